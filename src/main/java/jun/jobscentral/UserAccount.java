/*
 * Keeps the signed-in user's session and profile, restoring it from SharedPreferences on
 * construction and writing it back through the shared editor. The user counts as logged in only
 * while the stored expiration, in epoch seconds, is not earlier than the current time.
 * loginUserAccount fills the fields from a server result and saves them, and logoutUserAccount
 * clears both the fields and most stored keys. Email and password are held both plain and
 * Base64-encoded, and only the encoded forms are stored. The class is also both listeners of a
 * GrabJsonData request that replaces the marked job list with the user's favourite jobs.
 */
package jun.jobscentral;

import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Base64;

import java.util.Date;

import jun.tools.jsonrpc.GrabJsonData;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserAccount implements GrabJsonData.GrabListener,GrabJsonData.DataListener{

    boolean isLogin;
    /**
     * True only when the school value is non-null, non-empty and not "jf" in any letter case, for
     * example "JF" gives false.
     */
    boolean isBM;
    String CBID;
    String user_session_id;    
    /**
     * Session expiry in epoch seconds, taken from the server's "expiration" field; 0 means none is
     * stored.
     */
    long sid_timestamp;
    String user_id;
    String user_email;
    String user_email_based64;
    String user_fullname;
    String user_lasttime;
    String user_school;
    /**
     * Captured once at construction, so login validity is not rechecked later in this object's
     * life.
     */
    int now_timestamp;
    String user_password;
    String user_password_base64;
    SharedPreferences pref;
	SharedPreferences.Editor editor;
	/**
	 * Prevents overlapping favourite fetches: set when a request starts and cleared only in
	 * finishGrab.
	 */
	boolean loadingData;
	
	UserAccount(SharedPreferences pref,SharedPreferences.Editor editor){
		this.pref=pref;
		this.editor=editor;
		isLogin=false;
	isBM=false;
		// Milliseconds are divided by 1000 to match the seconds in sid_timestamp, for example
		// 1700000000123 ms becomes 1700000000.
		now_timestamp=(int)(new Date().getTime()/1000);
        user_session_id=pref.getString("userSID", null); 
        sid_timestamp=pref.getLong("timestamp", 0);
        CoreJcController.log_msg(this,"sid_time"+sid_timestamp+" now="+now_timestamp);
         // Needs both a stored SID and a non-zero expiry, otherwise every profile field stays null
         // and isLogin stays false.
         if((user_session_id!=null) && (sid_timestamp!=0)){
             
        	 // Equal timestamps still count as valid. On expiry nothing else is loaded, but the
        	 // stored keys stay until logout or the next save.
        	 if(now_timestamp<=sid_timestamp){
        		 isLogin=true;
        		 // user_id comes from decoding the session id, so the "userID" key written by
        		 // saveUserAccount is never read back here.
        		 byte[] base64_user=Base64.decode(user_session_id,Base64.DEFAULT);
        		 user_id=new String(base64_user);
        		 
        	 
        	 CBID=pref.getString("CBID",null);
        	 user_email_based64=pref.getString("userEmail",null);
        	 user_password_base64=pref.getString("userNo",null);
        	 user_fullname=pref.getString("fullName",null);
        	 user_lasttime=pref.getString("lastlogin",null);
        	 user_school=pref.getString("school",null);
        	 if((user_school!=null) && (!user_school.equalsIgnoreCase("")) && (!user_school.equalsIgnoreCase("jf"))){
         		isBM=true;
         	 }
        	 // A missing key leaves the matching plain value null.
        	 if(user_email_based64!=null){
        	 byte[] base64_email=Base64.decode(user_email_based64,Base64.DEFAULT);
        	 user_email=new String(base64_email);
        	 }
        	 if(user_password_base64!=null){
        	 byte[] base64_userno=Base64.decode(user_password_base64,Base64.DEFAULT);
        	 user_password=new String(base64_userno);
        	 }
        	 }
        	 
         }
         CoreJcController.log_msg(this,"UserAccount - Init");
         CoreJcController.log_msg(this,"now_timestamp: "+now_timestamp);
         CoreJcController.log_msg(this,"sid_timestamp: "+sid_timestamp);
         CoreJcController.log_msg(this,"CBID: "+CBID);
         CoreJcController.log_msg(this,"user_session_id: "+user_session_id);
         CoreJcController.log_msg(this,"user_id: "+user_id);
         CoreJcController.log_msg(this,"user_fullname: "+user_fullname);
         CoreJcController.log_msg(this,"user_lasttime: "+user_lasttime);
         CoreJcController.log_msg(this,"user_email: "+user_email);
         CoreJcController.log_msg(this,"user_school:"+user_school);
	}
	
	/**
	 * Writes every field, including nulls, and commits synchronously. "lastlogin" is written here
	 * but is not among the keys logoutUserAccount removes, so it outlasts a logout.
	 */
	public  void saveUserAccount() {
	    editor.putLong("timestamp", sid_timestamp);
		editor.putString("CBID", CBID);
		editor.putString("userID", user_id);
		editor.putString("userSID", user_session_id);
		editor.putString("fullName", user_fullname);
		editor.putString("userEmail",user_email_based64);
		editor.putString("userNo",user_password_base64);
		editor.putString("lastlogin", user_lasttime);
		editor.putString("school",user_school);
		editor.commit();	
	}
	
	/**
	 * Strips line breaks from the input and again from the encoded text, because Base64.DEFAULT
	 * wraps its output with newlines. Nothing is persisted until saveUserAccount is called.
	 */
	public void setUser(String email,String pwd){
		user_email= email.replaceAll("\n", ""); 
		user_password=pwd.replaceAll("\n", "");	
	    user_email_based64= Base64.encodeToString(user_email.getBytes(),Base64.DEFAULT).replaceAll("\n", "");
		user_password_base64=Base64.encodeToString(user_password.getBytes(),Base64.DEFAULT).replaceAll("\n", "");
		System.out.println(" base64 changed length="+user_email_based64.length());
	}
	
	public void logoutUserAccount(){
		isLogin=false;
		isBM=false;
		     user_fullname=null;
		     user_email=null;
		     CBID=null;
		     user_id=null;
		     user_session_id=null;
		     user_email_based64=null;
		     user_password=null;
		     user_password_base64=null;
		     user_school=null;
			editor.remove("userEmail");
			editor.remove("userNo");
			editor.remove("CBID");
			editor.remove("userID");
			editor.remove("userSID");
			editor.remove("timestamp");
			editor.remove("fullName");
			editor.remove("school");
		    editor.commit();	
	}
	
	
	    /**
	     * Expects {"result":{CBID, SID, email, fullname, expiration, lastlogin, optional school}},
	     * with email and fullname Base64-encoded. A missing required key or a bad decode returns
	     * false, and fields assigned before the failure keep their new values.
	     */
	    boolean loginUserAccount(JSONObject jsoncontent){
		 try{	
         JSONObject result=jsoncontent.getJSONObject("result");
         this.CBID=  result.getString("CBID");  
         user_session_id=result.getString("SID");
         byte[] base64_user=Base64.decode(user_session_id,Base64.DEFAULT);
		 user_id=new String(base64_user);
		 
	    base64_user=Base64.decode(result.getString("email"),Base64.DEFAULT);
		user_email=new String(base64_user);
		user_email_based64= Base64.encodeToString(user_email.getBytes(),Base64.DEFAULT);
		
		
		base64_user=Base64.decode(result.getString("fullname"),Base64.DEFAULT);
		user_fullname=new String(base64_user);
		
		sid_timestamp= result.getLong("expiration");
		user_lasttime=result.getString("lastlogin");
		
		// An absent "school" yields null here, so isBM is left unchanged.
		user_school=result.optString("school", null);		
		if((user_school!=null) && (!user_school.equalsIgnoreCase("")) && (!user_school.equalsIgnoreCase("jf"))){
			isBM=true;
		}
		isLogin=true;
		  // Saved before returning, so the constructor can restore the session on the next start.
		  saveUserAccount();
         CoreJcController.log_msg(this,"loginUserAccount: "+result.toString());
		 }catch(Exception e){
			 return false;
		 }		
		return isLogin;
	}
	    
/**
 * Posts the load to the main looper, so callers on any thread end up starting the AsyncTask from
 * the main thread.
 */
public void startPullFavorite(){
	    Handler mainHandler = new Handler(CoreJcController.rootActivity.getMainLooper());
			Runnable r=new Runnable() {
			@Override
			public void run() {
				loadFavoriteJob();
			}
		  };
		  mainHandler.post(r);
	    }	
	    
    public void loadFavoriteJob(){
    	if(!loadingData){
    		// Only location id "sg" triggers a request; otherwise nothing happens and loadingData
    		// stays false.
    		if(CoreJcController.jcSystem.currentLocId.equalsIgnoreCase("sg")){
    		loadingData=true;
    		GrabJsonData newgrabData=CoreJcController.createSIDJobsGrabData(CoreSystemData.JSON_USER_FAVORITE_JOB);
    		newgrabData.setListener(this,this);
    		newgrabData.execute();
    		}
    	}
    }
	    
	@Override
	public void finishGrab(GrabJsonData grab) {
		loadingData=false;
		
		
	}
	@Override
	public void finishData(GrabJsonData grab) {
		int count;
		  try{
			  if(grab.Error==null){				    
		        JSONArray array=grab.jsoncontent.optJSONObject("result").optJSONArray("jobs");
			    count=array.length();
			    CoreJcController.clearMarkedList(JcItem.TYPE_JOB);
		        for(int i=0;i<count;i++){
			     CoreJcController.addMarked(JcJob.createItem(array.optJSONObject(i)),false);
		        }
			   }
		      }catch(Exception e){}
	}
	
	
	
	
}
