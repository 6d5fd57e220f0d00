/*
 * Sends each request as one HTTP POST through Apache HttpClient and parses the whole reply body as
 * a JSONObject. The body carries only "method" and "params", with no "id" or "jsonrpc" member.
 * Timeouts are stored on the instance and applied to each new request. Every protocol, I/O,
 * encoding or parse failure is wrapped in a JSONRPCException.
 */
package jun.tools.jsonrpc;

import java.io.IOException;
import java.nio.charset.UnsupportedCharsetException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONRPCClient {
	private static final String ContentType = "application/json";

	/**
	 * In milliseconds; Apache HttpClient treats 0 as no timeout.
	 */
	protected int soTimeout = 0;
	protected int connectionTimeout = 0;
	/**
	 * One client per instance, reused for every call, so its default cookie store carries cookies
	 * from one call to the next.
	 */
	private HttpClient httpClient;
	public String serviceUri;

	public JSONRPCClient(String serviceUri) {
		httpClient = new DefaultHttpClient();
		this.serviceUri = serviceUri;
	}

	/**
	 * For example call("m", {"a":1}) sends {"method":"m","params":{"a":1}}. A null method with
	 * non-null params sends {}, dropping the params, and if both are null the POST has no body.
	 */
	public JSONObject call(String method, JSONObject params) throws JSONRPCException {
		JSONObject completeJSONRequest = null;
		if (method != null || params != null) {
			try{
			completeJSONRequest = new JSONObject();
			if (method != null) {
				completeJSONRequest.put("method", method);
				if (params != null) {
					completeJSONRequest.put("params", params);
				}
			}

			}catch (JSONException e) {
				throw new JSONRPCException("Invalid JSON request", e);
			}
		}
		return this.doJSONRequest(completeJSONRequest);
	}

	protected JSONObject doJSONRequest(JSONObject completeJSONRequest) throws JSONRPCException {
		if(GrabJsonData.showDebugMsg)
		System.out.println("JSON URL="+serviceUri);
		// A new POST is built from serviceUri on every call, so a changed serviceUri takes effect
		// on the next request.
		HttpPost httpPost = new HttpPost(this.serviceUri);

		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, this.getConnectionTimeout());
		HttpConnectionParams.setSoTimeout(httpParameters, this.getSoTimeout());
		httpPost.setParams(httpParameters);

		httpPost.setHeader("Content-Type", ContentType);

		if (completeJSONRequest != null) {
			try {
				 if(GrabJsonData.showDebugMsg)
				 System.out.println("POST="+completeJSONRequest.toString());
				StringEntity stringEntity = new StringEntity(completeJSONRequest.toString(), "UTF-8");

				// Fix content type
				stringEntity.setContentType(ContentType);

				httpPost.setEntity(stringEntity);
			} catch (UnsupportedCharsetException unsupportedEncodingException) {
				if(GrabJsonData.showDebugMsg)
				System.out.println("encoding POST error="+unsupportedEncodingException);
				throw new JSONRPCException("Unsupported encoding", unsupportedEncodingException);
			}
		}

		try {
			HttpResponse response = this.httpClient.execute(httpPost);

			// The HTTP status is not checked, so a non-JSON body such as an error page surfaces as
			// an "Invalid JSON response" exception.
			String stringResponse = EntityUtils.toString(response.getEntity());
			if(GrabJsonData.showDebugMsg)
			System.out.println("Response="+stringResponse);
			return new JSONObject(stringResponse);

		} catch (ClientProtocolException clientProtocolException) {

			throw new JSONRPCException("HTTP error="+clientProtocolException, clientProtocolException);
		} catch (IOException ioException) {
			throw new JSONRPCException("IO error="+ioException, ioException);
		} catch (JSONException invalidJSONResponse) {
			throw new JSONRPCException("Invalid JSON response error="+ invalidJSONResponse, invalidJSONResponse);
		}
	}

	public static JSONRPCClient create(String serviceUri) {
		return new JSONRPCClient(serviceUri);
	}

	public int getSoTimeout() {
		return soTimeout;
	}

	public void setSoTimeout(int soTimeout) {
		this.soTimeout = soTimeout;
	}

	public int getConnectionTimeout() {
		return connectionTimeout;
	}

	public void setConnectionTimeout(int connectionTimeout) {
		this.connectionTimeout = connectionTimeout;
	}
}
