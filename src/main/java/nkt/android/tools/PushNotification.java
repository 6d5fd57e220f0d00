/*
 * Holds one push message (id, type, timestamp, title, alert text, URL and two button labels) and
 * drives its display. Data comes either from a push Bundle through processPushedData, or for an id
 * saved in the pending list, from the server: doPromptOnResume picks the last saved id,
 * fetchDataFromServer requests it, finishData parses the JSON into the fields and finishGrab calls
 * doPrompt. doPrompt picks a dialog by type, then removes the id from the pending list and reports
 * it read. The pending list is one comma-separated string of ids in SharedPreferences, appended to
 * by doSaveInSharedPrefs.
 */
package nkt.android.tools;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import jun.jobscentral.CoreJcController;
import jun.jobscentral.CoreSystemData;
import jun.jobscentral.JcApp;
import jun.jobscentral.R;
import jun.tools.jsonrpc.GrabJsonData;

import org.json.JSONException;
import org.json.JSONObject;

public class PushNotification implements GrabJsonData.DataListener, GrabJsonData.GrabListener {	
	public static final String MESSAGE_ID = "id";
	public static final String MESSAGE_TYPE = "type";
	public static final String MESSAGE_TIMESTAMP = "timestamp";
	public static final String MESSAGE_TITLE = "title";
	public static final String MESSAGE_ALERT = "alert";
	public static final String MESSAGE_URL = "url";
	public static final String MESSAGE_BTN1 = "btn1";
	public static final String MESSAGE_BTN2 = "btn2";
	public static final String MESSAGE_BUNDLE = "bundle";
	
	/**
	 * The type values doPrompt matches: TYPE_PROMPT shows a one-button dialog and TYPE_REDIRECT
	 * shows the two-button dialog with a URL.
	 */
	public static final int TYPE_PROMPT = 1;
	public static final int TYPE_REDIRECT = 2;

	// predefined jcef Push type
	public static final int TYPE_JCEF_REGISTER = 99;
	public static final int TYPE_JCEF_REMINDER = 98;
	
	public static final String TAG = "GCM";
	
	/**
	 * Preference file and key holding the pending ids, for example "12,15".
	 */
	public static final String PREFNAME_PENDING_NOTIFICATION = "MyPendingNotification";
	public static final String PREFKEY_PENDING_NOTIFICATION = "PendingNotification";
	

	public int id;
	public int type;
	public long timestamp;
	public String title;
	public String alert;
	public String url;
	public String btn1;
	public String btn2;
	/**
	 * Set only when processFetchedData fails to parse; finishGrab then skips the prompt. reset()
	 * does not clear it.
	 */
	public String error;
	
	/**
	 * Mirror of the fields, rebuilt by mergeData.
	 */
	public Bundle bundle;
	Context ctx;
	
	/**
	 * These defaults persist for any field that the incoming data leaves absent, because both
	 * parsers overwrite only present values.
	 */
	public PushNotification(Context ctx) {
		this.ctx = ctx;
		
		this.id = 0;
		this.type = 0;
		this.timestamp = 0;
		this.title = JcApp.getcontext().getString(R.string.app_name);
		this.alert = "";
		this.url = "";
		this.btn1 = "";
		this.btn2 = "";
		
		this.bundle = new Bundle();
	}
	
	
	public void doPrompt() {
		// An empty alert shows nothing, but the cleanup after this block still runs. The show
		// methods release the wake lock themselves, so only the default branch, which shows no
		// dialog, releases it here.
		if(!this.alert.equalsIgnoreCase("")) {
			WakeLocker.acquire(this.ctx.getApplicationContext());
			AlertDialogManager alertDialog = new AlertDialogManager();

			switch(this.type) {
			case TYPE_PROMPT:
				alertDialog.showAlertDialog(ctx, this.title, this.alert, false);
				break;
			case TYPE_REDIRECT:
				alertDialog.showOptionDialog(ctx, this.title, this.alert, false, this.url, this.btn1, this.btn2, String.valueOf(this.id));
				break;
			default:
				WakeLocker.release();
				break;
			}
			
			
		}
		
		// Runs whether or not a dialog appeared, so the id leaves the pending list either way.
		doRemoveInSharedPrefs();
		CoreJcController.didReadGCM(this.id);
	}
	
	
	public void doPromptOnResume() {
		SharedPreferences prefs = this.ctx.getSharedPreferences(PREFNAME_PENDING_NOTIFICATION, Context.MODE_PRIVATE);
		String csv = prefs.getString(PREFKEY_PENDING_NOTIFICATION, "");
		String[]idList = null;
		
		if(!csv.equalsIgnoreCase("")) {
			idList = csv.split(",");
			MyFunctions.print_r("Pending Notification", idList);
			
			// Only the last saved id is fetched: "12,15" fetches 15, and after its prompt removes
			// it, 12 remains for a later resume.
			id = Integer.parseInt(idList[idList.length-1]);
			// Passes itself as both listeners, so finishData and finishGrab on this object handle
			// the reply.
			this.fetchDataFromServer(this, this);
		}
	}
	
	
	public void doRemoveInSharedPrefs() {
		NotificationManager mNotificationManager = (NotificationManager) this.ctx.getSystemService(Context.NOTIFICATION_SERVICE);
	    // Cancels every notification of the app, not just this id's.
	    mNotificationManager.cancelAll();
	    SharedPreferences prefs = this.ctx.getSharedPreferences(PREFNAME_PENDING_NOTIFICATION, Context.MODE_PRIVATE);
		String csv = prefs.getString(PREFKEY_PENDING_NOTIFICATION, "");
		String newCsv = csv;
		String[]idList = null;

		
		if(!csv.equalsIgnoreCase("")) {
			idList = csv.split(",");
			MyFunctions.print_r("Pending Notification", idList);
			
			if(idList!=null && idList.length>0) {
				// Removes the first match: "12,15" with id 15 becomes "12", and removing the only
				// id stores "", which doSaveInSharedPrefs treats as an empty list.
				idList = MyFunctions.remove_in_array(String.valueOf(this.id), idList);
				MyFunctions.print_r("Pending Notification", idList);
				
				newCsv = MyFunctions.implode(idList, ",");
				
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString(PREFKEY_PENDING_NOTIFICATION, newCsv);
				editor.commit();
			}
		}
		
		
	}
	
	
	public void doSaveInSharedPrefs() {
		SharedPreferences prefs = this.ctx.getSharedPreferences(PREFNAME_PENDING_NOTIFICATION, Context.MODE_PRIVATE);
		String csv = prefs.getString(PREFKEY_PENDING_NOTIFICATION, "");
		String newCsv = csv; 
		String[]idList = null;
		
		if(!csv.equalsIgnoreCase("")) {
			idList = csv.split(",");
			MyFunctions.print_r("Pending Notification", idList);
			
			if(idList!=null && idList.length>0) {
				// Appends only if absent: "12" with id 15 becomes "12,15", and id 12 leaves it
				// unchanged.
				if(!MyFunctions.in_array(String.valueOf(this.id), idList))
					newCsv += ","+this.id;
			}
		} else {
			newCsv = this.id+"";
		}
		
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PREFKEY_PENDING_NOTIFICATION, newCsv);
		editor.commit();
	}
	
	
	public void processPushedData(Bundle data){
		if(data != null) {
			try {
				// Values may arrive as strings or ints: a string is parsed, and otherwise a
				// non-zero int is taken. Each field has its own try, so a bad number is logged,
				// keeps the previous value and does not stop the other fields.
				if(data.containsKey(MESSAGE_ID)) {
					if(data.getString(MESSAGE_ID)!=null)
						id = Integer.parseInt(data.getString(MESSAGE_ID));
					else if(data.getInt(MESSAGE_ID)!=0)
						id = data.getInt(MESSAGE_ID);
				}
			} catch (NumberFormatException nfe){
				Log.e(TAG, "NumberFormatException: " + nfe.getMessage());
			}
			
			try{
				if(data.containsKey(MESSAGE_TYPE)) {
					if(data.getString(MESSAGE_TYPE)!=null)
						type = Integer.parseInt(data.getString(MESSAGE_TYPE));
					else if(data.getInt(MESSAGE_TYPE)!=0)
						type = data.getInt(MESSAGE_TYPE);
				}
			} catch (NumberFormatException nfe){
				Log.e(TAG, "NumberFormatException: " + nfe.getMessage());
			}
			
			try{
				if(data.containsKey(MESSAGE_TIMESTAMP)) {
					if(data.getString(MESSAGE_TIMESTAMP)!=null)
						timestamp = Long.parseLong(data.getString(MESSAGE_TIMESTAMP));
					else if(data.getLong(MESSAGE_TIMESTAMP)!=0)
						timestamp = data.getLong(MESSAGE_TIMESTAMP);
				}
			} catch (NumberFormatException nfe){
				Log.e(TAG, "~~ NumberFormatException: " + nfe.getMessage());
			}
			
			// String fields are overwritten only when present in the Bundle.
			if(data.getString(MESSAGE_TITLE)!=null)
				title = data.getString(MESSAGE_TITLE);
			
			if(data.getString(MESSAGE_ALERT)!=null)
				alert = data.getString(MESSAGE_ALERT);
			
			if(data.getString(MESSAGE_URL)!=null)
				url = data.getString(MESSAGE_URL);
			
			if(data.getString(MESSAGE_BTN1)!=null)
				btn1 = data.getString(MESSAGE_BTN1);
			
			if(data.getString(MESSAGE_BTN2)!=null)
				btn2 = data.getString(MESSAGE_BTN2);
			
			mergeData();
			output();
		}
	}
	
	
	public void processFetchedData(JSONObject data) {
		
		try{
			// A missing "result" throws before any field changes; the catch records error. Zero
			// numbers and empty strings count as absent, so the server cannot clear a field this
			// way.
			JSONObject send = data.getJSONObject("result");
			
			if(send.optInt(MESSAGE_ID) != 0)
				this.id = send.optInt(MESSAGE_ID);
			
			if(send.optInt(MESSAGE_TYPE) != 0)
				this.type = send.optInt(MESSAGE_TYPE);
			
			if(send.optLong(MESSAGE_TIMESTAMP) != 0)
				this.timestamp = send.optLong(MESSAGE_TIMESTAMP);
			
			if(!send.optString(MESSAGE_TITLE).equalsIgnoreCase(""))
				this.title = send.optString(MESSAGE_TITLE);
			
			if(!send.optString(MESSAGE_ALERT).equalsIgnoreCase(""))
				this.alert = send.optString(MESSAGE_ALERT);
			
			if(!send.optString(MESSAGE_URL).equalsIgnoreCase(""))
				this.url = send.optString(MESSAGE_URL);
			
			if(!send.optString(MESSAGE_BTN1).equalsIgnoreCase(""))
				this.btn1 = send.optString(MESSAGE_BTN1);
			

			if(!send.optString(MESSAGE_BTN2).equalsIgnoreCase(""))
				this.btn2 = send.optString(MESSAGE_BTN2);
			
			
			mergeData();
			
		} catch(JSONException je) {
			Log.e(TAG, je.getMessage());
			this.error = je.getMessage();
		}
		
		// Logs the state even after a parse failure.
		output();
	}
	
	

	/**
	 * Restores the constructor defaults; error and ctx are left as they are.
	 */
	public void reset() {
		this.id = 0;
		this.type = 0;
		this.timestamp = 0;
		this.title = JcApp.getcontext().getString(R.string.app_name);
		this.alert = "";
		this.url = "";
		this.btn1 = "";
		this.btn2 = "";
		
		this.bundle = new Bundle();
	}
	
	
	public void mergeData() {	
		bundle.putInt(MESSAGE_ID, this.id);
		bundle.putInt(MESSAGE_TYPE, this.type);
		bundle.putLong(MESSAGE_TIMESTAMP, this.timestamp);
		bundle.putString(MESSAGE_TITLE, this.title);
		bundle.putString(MESSAGE_ALERT, this.alert);
		bundle.putString(MESSAGE_URL, this.url);
		bundle.putString(MESSAGE_BTN1, this.btn1);	
		bundle.putString(MESSAGE_BTN2, this.btn2);	
	}
	
	
	public void output() {
		CoreJcController.log_msg(this, "==================================");
		CoreJcController.log_msg(this, "~~ output ~~");	
		CoreJcController.log_msg(this, "==================================");
		CoreJcController.log_msg(this, "~~ PushId: " + this.id);
		CoreJcController.log_msg(this, "~~ PushType: " + this.type);
		CoreJcController.log_msg(this, "~~ Timestamp: " + this.timestamp);
		CoreJcController.log_msg(this, "~~ Title: " + this.title);
		CoreJcController.log_msg(this, "~~ Alert: " + this.alert);
		CoreJcController.log_msg(this, "~~ Url: " + this.url);
		CoreJcController.log_msg(this, "~~ btn1: " + this.btn1);
		CoreJcController.log_msg(this, "~~ btn2: " + this.btn2);
		CoreJcController.log_msg(this, "~~ Error: " + this.error);
		CoreJcController.log_msg(this, "~~ Data: " + this.bundle);
		CoreJcController.log_msg(this, "==================================");		
	}
	
	
	public void fetchDataFromServer(GrabJsonData.DataListener dataListener, GrabJsonData.GrabListener grablistener) {
		GrabJsonData grabData = CoreJcController.createSIDJobsGrabData(CoreSystemData.JSON_GCM_FETCH);

		try{
			// The request sends the current id as push_id; a failure to set the parameter is
			// ignored.
			grabData.params.put("push_id", this.id);
		} catch (Exception e) {}

		// A null data listener falls back to this object.
		grabData.setListener(dataListener==null?this:dataListener, grablistener);
		grabData.execute();
	}
	
	
	@Override
	public void finishData(GrabJsonData grab) {
		// The JSON is parsed only when the request reported no error.
		if (grab.Error == null) {
			// To process fetched JSON data 
			processFetchedData(grab.jsoncontent);
		}
	}


	@Override
	public void finishGrab(GrabJsonData grab) {
		// The dialog is shown only when the request succeeded and parsing did not set error.
		if (grab.Error == null && this.error == null) {
			// pop up alertDialog
			doPrompt();
		}
	}
}
