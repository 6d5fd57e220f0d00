/*
 * Runs one JSON-RPC request as an AsyncTask, or reads a bundled JSON file when isDebug is set, and
 * exposes the reply and any error through public fields. Callers build it with createGrab or
 * sharedSesionGrab, set listeners, optionally a dialog, and then execute it. onPreExecute shows
 * the dialog. doInBackground calls pullData and then the DataListener on the worker thread.
 * onPostExecute dismisses the dialog, toasts any error and calls the GrabListener on the UI
 * thread. Because an AsyncTask instance runs only once, copyGrab builds a fresh instance with the
 * same setup.
 */
package jun.tools.jsonrpc;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import jun.jobscentral.CoreJcController;
import jun.jobscentral.CoreSystemData;
import jun.jobscentral.JcApp;

import org.json.JSONException;
import org.json.JSONObject;

public class GrabJsonData  extends AsyncTask<Void,Void,Void> {

	/**
	 * Created lazily from the URL of the first sharedSesionGrab call; later calls reuse it, along
	 * with that URL, whatever URL they pass.
	 */
	static JSONRPCClient sessionClient;
	
	public static boolean showDebugMsg=false;
	public static final int GRAB_RPC=0,
                            GRAB_JSON=1;
		
    public static String dataErrorMsg="Network unavailable.";
    public static String connectionErrorMsg="Network unavailable.";
    private ProgressDialog Dialog;
    public int json_id;
    public JSONObject jsoncontent;
    /**
     * Holds any failure text, either transport or server; a server error is copied here from
     * ServerError.
     */
    public String Error=null;	
    public String ServerError=null;
    public String url;
    public  String method;
    public  JSONObject params;
    public  String json_request;
    public boolean isDebug;
    int grab_type=GRAB_RPC;
    public interface GrabListener{
    	public void finishGrab(GrabJsonData grab);
    }
    public interface DataListener{
    	public void finishData(GrabJsonData grab);
    }
    public GrabListener grablistener;
    public DataListener datalistener;
    public Object tag;
    JSONRPCClient client;
    boolean showDialog=false;
    Context context;
    
    private GrabJsonData(String json_url,String method,JSONObject params){
    	grab_type=GRAB_RPC;
    	this.url=json_url;
        client=JSONRPCClient.create(this.url);
		this.method=method;
		this.params=params;
    }
    
    /**
     * The copy shares the original's client, but its listeners and dialog settings are not copied
     * and must be set again.
     */
    public static GrabJsonData copyGrab(GrabJsonData grabData){
    	GrabJsonData grab= new GrabJsonData(grabData.url,grabData.method,grabData.params);
    	grab.client=grabData.client;
    	grab.Error=null;
    	grab.tag=grabData. tag;
    	grab.json_id=grabData.json_id;
    	grab.json_request=grabData.json_request;
    	grab.grab_type=grabData.grab_type;
    	grab.isDebug=grabData.isDebug;
		return grab;
    }
    
	public static GrabJsonData createGrab(String json_url,String method,JSONObject params){
		// Replacing null with an empty object keeps params.toString(2) in pullData from failing.
		if(params==null){
			params=new JSONObject();
		}
		return new GrabJsonData(json_url,method,params);
	}
	
	public static GrabJsonData sharedSesionGrab(String json_url,String method,JSONObject params){
		GrabJsonData  grab=createGrab(json_url,method,params);
		if(sessionClient==null){
			sessionClient=JSONRPCClient.create(json_url);
		}
		grab.client=sessionClient;
		grab.grab_type=GRAB_JSON;
		return grab;
	}
	
	/**
	 * On a shared session client this changes the target for every grab that uses it.
	 */
	public void setUrl(String url){
		client.serviceUri=url;
	}
	
	public void setListener(DataListener datalistener,GrabListener grablistener){
		this.datalistener=datalistener;
		this.grablistener=grablistener;
	}
	
	public void showDialog(Context context){
		showDialog=true;
		this.context=context;
	}
	
	private void doInDebugMode(){
		try {			
			Thread.sleep(1000);
		   // Request ids are compared by reference, so json_request must be the CoreSystemData
		   // constant itself. Any other request leaves jsoncontent null.
		   if(json_request==CoreSystemData.JSON_SYSTEMVAR){
			this.jsoncontent=  new JSONObject(JcApp.ReadFromfile("systemvar.json"));			
		   }else if(json_request==CoreSystemData.JSON_JOBS_CATEGORY){
			this.jsoncontent=  new JSONObject(JcApp.ReadFromfile("listjobs.json"));
		  }else if(json_request==CoreSystemData.JSON_COURSES_CATEGORY){
			this.jsoncontent=  new JSONObject(JcApp.ReadFromfile("course.json"));
		   }else if(json_request==CoreSystemData.JSON_ARTICLES){
			this.jsoncontent=  new JSONObject(JcApp.ReadFromfile("jcarticle.json"));
		   }
		} catch (Exception e) {
			 Error=e.getMessage();
			  if(showDebugMsg) 
			  System.out.println("Error="+e);
		}
	}
	
	@Override
    protected void onPreExecute() {
		if(showDialog){
		try{
		 Dialog = getWaitdialog(context,null);
		 Dialog.show();
		}catch(Exception e){
		  Dialog =null;	
		}
		
		}
    }
	
	public  void pullData() throws JSONRPCException{
		
		if(isDebug){
			doInDebugMode();
		}else {	
			// Timeouts are in milliseconds: 20 s to connect and 60 s per read. They are set on
			// every pull, overwriting a shared client's values.
			client.setConnectionTimeout(20*1000);
			client.setSoTimeout(60*1000);
			try {
				CoreJcController.log_msg(this,"Method:" +method+"; "+params.toString(2));
			} catch (JSONException e) {
				
			}
			this.jsoncontent = client.call(method, params);
		    // A non-empty "error" value marks the grab as failed, but jsoncontent still holds the
		    // full reply.
		    if(jsoncontent.has("error")){
		    	String jsonError=jsoncontent.optString("error","");
		    	if(jsonError.length()!=0){
		    		this.ServerError=jsonError;
		    		this.Error=this.ServerError;
		    	}
		    	
		    }
	     }

		}
	
	@Override
	protected Void doInBackground(Void... unused) {
		  try {
			 pullData();
			} catch (JSONRPCException e) {
				Error=e.getMessage();
				if(showDebugMsg) 
				 System.out.println("Pull JSON Error="+Error);
			}
		    if(datalistener!=null){
		    	datalistener.finishData(this);
		    }
		return null;
	}
	
	@Override
    protected void onPostExecute(Void unused) {
    	if(showDialog){
    	 try{
			 if((Dialog!=null) && Dialog.isShowing())
				 Dialog.dismiss();
			 // The server error "SID_FALSE" suppresses the toast. Other server errors show their
			 // own text, and transport errors show dataErrorMsg unless showDebugMsg is set. All of
			 // this happens only when showDialog is set.
			 if(this.ServerError!=null){
				 if(!this.ServerError.equalsIgnoreCase("SID_FALSE"))
			        Toast.makeText(context,this.ServerError,Toast.LENGTH_LONG).show();
				}else if(Error!=null)
			 Toast.makeText(context,showDebugMsg?Error:dataErrorMsg,Toast.LENGTH_LONG).show();
		} catch(Exception e){
			
		}
    	}
	   // Called whether or not a dialog was used.
	   if(grablistener!=null)
		grablistener.finishGrab(this);
    }
	
    public static ProgressDialog getWaitdialog(Context context,String msg){
    	// Non-cancellable, indeterminate and in the Theme_Panel style; a null message falls back
    	// to a default loading text.
    	final ProgressDialog  dialog = new ProgressDialog(context,android.R.style.Theme_Panel);
		dialog.setCancelable(false);
		if(msg==null){
		dialog.setMessage("loading,please wait ...");
		}else{
		dialog.setMessage(msg);	
		}
		dialog.setIndeterminate(true);
		return dialog;
    }

}
