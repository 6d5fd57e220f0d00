/*
 * Launcher tab activity whose onCreate builds five tabs, each starting MyNavActivity with a
 * "rootClassName" extra that names a page class. It registers itself with CoreJcController before
 * setting up the user account. The selected tab's colour is tracked in tab_index and redrawn by
 * setTabIndex whenever onTabChanged sees a new index. When Google Play services are available and
 * no registration id is stored, a background task registers with Google Cloud Messaging, sends the
 * id to the server and stores it. Push data arriving in a new intent under "bundle" goes to
 * PushNotification.
 */
package jun.jobscentral;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.TabHost;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

import jun.tools.ui.MyNavActivity;

import nkt.android.tools.AppRater;
import nkt.android.tools.PushNotification;

public class JobsCentralActivity extends TabActivity 
implements TabHost.OnTabChangeListener {

	TabHost tabHost;
	/**
	 * Stays -1 until onCreate selects tab 0; onTabChanged compares against it to skip repainting
	 * the tab that is already selected.
	 */
	int tab_index = -1;
	static boolean checkMsg;
	AtomicInteger msgId = new AtomicInteger(); 

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		CoreJcController.log_msg(this, "~~ onCreate ~~");
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.main); 
	     
	    
	    tabHost = getTabHost();
	    Resources res = getResources();
	    

	    // 浏览页签
	    Intent browserintent = new Intent();
	    // Every tab runs MyNavActivity and differs only in this class name, plus an extra Bundle
	    // for the articles tab.
	    browserintent.putExtra("rootClassName", "jun.jobscentral.JcBrowserPage");
	    browserintent.setClass(this, MyNavActivity.class);
	    TabHost.TabSpec tabBrowser = tabHost
	        .newTabSpec(CoreJcController.tabTitle[0]).setIndicator(CoreJcController.tabTitle[0],
	            res.getDrawable(R.drawable.icon_tab_1))
	        .setContent(browserintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	    tabHost.addTab(tabBrowser);
	    
  

	     
	    //使用Intent
	    Intent searchintent = new Intent();
	    searchintent.putExtra("rootClassName", "jun.jobscentral.JcSearchPage");
	    searchintent.setClass(this, MyNavActivity.class);

	    
	    TabHost.TabSpec tabSearch = tabHost
	        .newTabSpec(CoreJcController.tabTitle[1]).setIndicator(CoreJcController.tabTitle[1], res.getDrawable(R.drawable.icon_tab_2))
	        .setContent(searchintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	    tabHost.addTab(tabSearch); 
 
	    
	    //课程页签
	    Intent coursesintent = new Intent();
	    coursesintent.putExtra("rootClassName", "jun.jobscentral.JcCoursesPage");
	    coursesintent.setClass(this, MyNavActivity.class);
	    TabHost.TabSpec coursesSpec = tabHost
	        .newTabSpec(CoreJcController.tabTitle[2]).setIndicator(CoreJcController.tabTitle[2],res.getDrawable(R.drawable.icon_tab_3))
	        .setContent(coursesintent);
	    tabHost.addTab(coursesSpec);   
	    
	    
	    
	    //文章页签
	    Intent articlesintent = new Intent();
	    articlesintent.putExtra("rootClassName", "jun.jobscentral.JcListViewPage");
	    
	    Bundle pageBundle = new Bundle();
	    // The articles tab reuses JcListViewPage. Its settings go in a nested Bundle under
	    // "NavPageBundle", with ListType 2.
	    pageBundle.putInt(JcListViewPage.TypeKeyBundle, JcItem.TYPE_ARTICLE);
	    articlesintent.putExtra(MyNavActivity.ExtraBundle, pageBundle);

	    
	    articlesintent.setClass(this, MyNavActivity.class);
	    TabHost.TabSpec articlesSpec = tabHost
	        .newTabSpec(CoreJcController.tabTitle[3]).setIndicator(CoreJcController.tabTitle[3],res.getDrawable(R.drawable.icon_tab_4))
	        .setContent(articlesintent);
	    tabHost.addTab(articlesSpec);
	    
	    
	    
	    
	    
	    //我的页签
	    Intent accountintent = new Intent();
	    accountintent.putExtra("rootClassName", "jun.jobscentral.JcAccountPage");
	    accountintent.setClass(this, MyNavActivity.class);
	    TabHost.TabSpec accountSpec = tabHost
	        .newTabSpec(CoreJcController.tabTitle[4]).setIndicator(CoreJcController.tabTitle[4],res.getDrawable(R.drawable.icon_tab_5))
	        .setContent(accountintent);
	    tabHost.addTab(accountSpec);
	    
	    //监听TabChange  
	    tabHost.setOnTabChangedListener(this);
	    
	    // The first tab is highlighted here, because onTabChanged repaints only when the index
	    // differs from tab_index.
	    tab_index = 0;
	    setTabIndex(tab_index); 
 
	    
	    
	    // The controller gets this activity before initUserAccount runs and loses it again in
	    // onDestroy.
	    CoreJcController.setRootActivity(this);
	    CoreJcController.getInstance().initUserAccount(this);
	    

		if(checkPlayServices())
		{
			regid = CoreJcController.getValidRegistrationId();
			// An empty id means none is stored, so registration is started in the background.
			if (regid.length() == 0) {
			    registerBackground();
			}
			
		    // gcm is assigned only after registerBackground has started, which is why the
		    // background task fetches its own instance while gcm is still null.
		    gcm = GoogleCloudMessaging.getInstance(this);
			
		}
	    
	    AppRater.app_launched(this);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		new PushNotification(this).doPromptOnResume();
	}

	protected void onDestroy()
	{
		CoreJcController.log_msg(this, "~~ onDestroy ~~");
		
		// The controller is shut down and the root reference cleared before the framework's own
		// teardown runs.
		CoreJcController.getInstance().quitJcApp();
		CoreJcController.setRootActivity(null);
		super.onDestroy();
	}
	
	@Override
	public void onLowMemory()
	{
		CoreJcController.log_msg(this, "~~ onLowMemory ~~");
		super.onLowMemory();
		CoreJcController.getInstance().freeMemory();
	}

	
	@Override
    public void onNewIntent(Intent intent) {
    	CoreJcController.log_msg(this, "~~ onNewIntent ~~");
		// Only intents carrying a "bundle" extra are treated as push data; any other new intent is
		// just logged.
		Bundle data = intent.getBundleExtra("bundle");

		if(data!=null)
		{
			CoreJcController.log_msg(this, "~~ data: " + data.toString());
			PushNotification pn = new PushNotification(this);
			pn.processPushedData(data);
			pn.doPrompt();
		}
    }
	
  
	
	public void onTabChanged(String tabId) {
		CoreJcController.log_msg(this, "~~ onTabChanged ~~");
 
		try
		{
	      // A failed cast or any other exception is swallowed, leaving the map and the tab colours
	      // unchanged.
	      MyNavActivity currentActivity = (MyNavActivity)getCurrentActivity();
	      if(currentActivity != null)
	      {
	    	  if(CoreJcController.tabActivities != null )
	    	  {
	    		  // Maps the tab id to the activity returned by getCurrentActivity; skipped when
	    		  // the map is null.
	    		  CoreJcController.tabActivities.put(tabId, currentActivity);
	    	  }
	      }
	      
	      int index = tabHost.getCurrentTab();
		  if (tab_index != index)
		  { 
			  setTabIndex(index);
		  }
		}
		catch(Exception e)
		{
		}
    }
  
    public void setTabIndex(int index)
    {
    	CoreJcController.log_msg(this, "~~ setTabIndex ~~");
    	tab_index = index;
    	// All tabs are painted white first and then the selected one orange, so exactly one tab is
    	// highlighted. index must be a valid tab position, since getChildAt returns null
    	// otherwise.
    	for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) 
    	{
  			tabHost.getTabWidget().getChildAt(i)
  					.setBackgroundColor(
  							Color.parseColor("#FFFFFF")); // unselected
  		}
  		tabHost
  				.getTabWidget()
  				.getChildAt(tab_index)
  				.setBackgroundColor(Color.parseColor("#f15722")); // selected
    }
    
    

    private boolean checkPlayServices()
    {
    	 // Becomes true only when isGooglePlayServicesAvailable returns SUCCESS. A
    	 // user-recoverable error shows the services error dialog with the request code, and other
    	 // errors just log. Any exception is logged and false is returned.
    	 boolean b = false;
    	 int resultCode = 0;
    	try
		{
	        resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
	        Log.v("JC", "resultCode: "+resultCode);
	        
	        if (resultCode != ConnectionResult.SUCCESS) {
	            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
	                GooglePlayServicesUtil.getErrorDialog(resultCode, this,
	                        CoreSystemData.PLAY_SERVICES_RESOLUTION_REQUEST).show();
	            } else {
	                Log.i("GooglePlayServices", "This device is not supported.");
	            }
	        }
	        else
	        	b =true;
		}
		catch(Exception e)
		{
			Log.e("GooglePlayServices", e.getMessage());
		}
        return b;
    }
    
    
    
    //GCM Relate_____________________________________________
    Context context;
    GoogleCloudMessaging gcm;
    SharedPreferences prefs; 
    /**
     * Set in onCreate from storage and overwritten later by the background task on its worker
     * thread.
     */
    String regid;
    
    private void registerBackground() {
    	CoreJcController.log_msg(this, "~~ registerBackground ~~");
        new AsyncTask() {  
			@Override
			protected Object doInBackground(Object... params) {
				CoreJcController.log_msg(this, "~~ doInBackground ~~");
                String msg = "";
                try {
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(JobsCentralActivity.this);
                    }
                    // register does blocking network I/O, which is why it runs inside
                    // doInBackground.
                    regid = gcm.register(CoreSystemData.SENDER_ID);
                    msg = "Device registered, registration id=" + regid;
                    // After logging, the id is sent to the server first and only then stored
                    // through setRegistrationId.
                    CoreJcController.log_msg(this, "~~ "+msg);

                    // Send the registration ID to the server.
                    CoreJcController.getInstance().doSendRegIdToServer(regid); 

                    // Persist the regID - no need to register again.
                    CoreJcController.setRegistrationId(regid);
                } catch (IOException ex) {
                    // On IOException the id is neither sent to the server nor stored; only the
                    // message changes.
                    msg = "Error :" + ex.getMessage();
                }
                return msg;
            }	
        }.execute(null, null, null); 
    }
     
    
}
