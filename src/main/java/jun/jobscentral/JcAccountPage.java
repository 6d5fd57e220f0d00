/*
 * Drives the account tab. It switches between a login form and a logged-in summary, lets the user
 * pick a job location, and opens sub-pages for about, sign-up, favourites and job-agent results.
 * Login and job-agent requests run through GrabJsonData with this page as both listeners;
 * finishData builds the agent list page and finishGrab pushes it, so the two callbacks share
 * listAgentJobsPage. The page registers for account-update notifications, and each successful one
 * forces a rebuild that re-reads login state and the current location from the controller's static
 * fields.
 */
package jun.jobscentral;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import jun.tools.jsonrpc.GrabJsonData;
import jun.tools.ui.MyEasyLaunch;
import jun.tools.ui.MyGroupItemView;
import jun.tools.ui.MyNavActivity;
import jun.tools.ui.MySimpleItemsAdapter;

@SuppressLint("ViewConstructor") public class JcAccountPage extends JcNavPage
	implements GrabJsonData.GrabListener,GrabJsonData.DataListener,
		TextWatcher,MyGroupItemView.OnMyItemCheckListener
{
	/**
	 * Field initializers run only after the super constructor returns, so these lookups rely on
	 * the layout having been set up by then.
	 */
	View aboutBtn = bindClickListener(R.id.account_about);
	View locationBtn = bindClickListener(R.id.account_location);
	View agentBtn = bindClickListener(R.id.account_agent);
	View favoriteBtn = bindClickListener(R.id.account_favourites);
	
	TextView loginInfoView = (TextView) findViewById(R.id.account_login_info);
	MyGroupItemView lasttimeView = (MyGroupItemView) findViewById(R.id.account_lasttime);
	MyGroupItemView userInputView = (MyGroupItemView) findViewById(R.id.account_username);
	MyGroupItemView pwdInputView = (MyGroupItemView) findViewById(R.id.account_password);
	MyGroupItemView fullNameView = (MyGroupItemView) findViewById(R.id.account_fullname);
	MyGroupItemView emailView = (MyGroupItemView) findViewById(R.id.account_mailaddress);
	/**
	 * Binds the same row id as agentBtn; it is kept under this name so rebuildPage can show or
	 * hide it.
	 */
	MyGroupItemView jobAgentView = (MyGroupItemView) bindClickListener(R.id.account_agent);
	MyGroupItemView debugView = (MyGroupItemView) findViewById(R.id.account_debug_check);
	
	View loginPanel;
	View loginBtn;
	View signBtn;
	View logoutBtn;
	MyGroupItemView locationView;
	
	ItemClickListener itemClickListener;
	public JcAccountPage(MyNavActivity context, Bundle bundle) {
		super(context, bundle);
				
		debugView.setMyItemCheckListener(this);
		// The debug switch starts hidden; afterTextChanged is the only place that shows it again.
		debugView.setVisibility(View.GONE);
	
		userInputView.inputView.addTextChangedListener(this);
		
		loginPanel = findViewById(R.id.account_login_panel);
		loginBtn = bindClickListener(R.id.account_login_btn);
		signBtn = bindClickListener(R.id.account_sign_btn);
		
		logoutBtn = bindClickListener(R.id.account_logout_btn);
		locationView = (MyGroupItemView) findViewById(R.id.account_location);
		
		itemClickListener = new ItemClickListener();
		
		// The location label is filled here only once system data has loaded; rebuildPage below
		// calls setAccountPage again either way.
		if( CoreJcController.jcSystem.didLoaded )
			setAccountPage();
		
		pwdInputView.inputView.setTransformationMethod(new PasswordTransformationMethod());
		rebuildPage();
			
		// Subscribes to account updates so receivedNotification can refresh the page when the
		// account changes.
		CoreJcController.observerCenter.addObserver(CoreObserverCenter.KeyUpdatedUserAccount, this); 
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Asks the controller to show the tab bar each time this page comes back to the front.
		CoreJcController.getInstance().showTab();
	}

	@Override
	public int getLayoutResId() {
		return R.layout.jc_account;
	}
	
    @Override
	public void setMyNavBar()
    {
    	super.setMyNavBar();
    	navActivity.nav_bar.showNavBanner();
    }
    
	@Override
	public void rebuildPage() {
		super.rebuildPage();
		
		// The logged-in branch reads currentAccount directly, so a true isUserLogin needs a
		// non-null account.
		if( CoreJcController.isUserLogin )
		{
			loginInfoView.setText("You are currently logged in:");
			loginPanel.setVisibility(View.GONE);
			userInputView.setVisibility(View.GONE);
			pwdInputView.setVisibility(View.GONE);
			logoutBtn.setVisibility(View.VISIBLE);
			
			emailView.setVisibility(View.VISIBLE);
			fullNameView.setVisibility(View.VISIBLE);
			lasttimeView.setVisibility(View.VISIBLE);
			jobAgentView.setVisibility(View.VISIBLE);
			
			emailView.setItemDetail(CoreJcController.currentAccount.user_email);
			fullNameView.setItemDetail(CoreJcController.currentAccount.user_fullname);
			lasttimeView.setItemDetail(CoreJcController.currentAccount.user_lasttime);
			
		}
		else
		{
			loginInfoView.setText("Login with your CareerPortal account:");
			loginPanel.setVisibility(View.VISIBLE);
			userInputView.setVisibility(View.VISIBLE);
			pwdInputView.setVisibility(View.VISIBLE);
			logoutBtn.setVisibility(View.GONE);
			
			emailView.setVisibility(View.GONE);
			fullNameView.setVisibility(View.GONE);
			lasttimeView.setVisibility(View.GONE);
			jobAgentView.setVisibility(View.GONE);
			
		}
		
		// Refreshes the location label on every rebuild, including the one triggered by a change
		// in the location dialog.
		setAccountPage();
	}
    
	@Override
	public void onClick(View v) {
		if(v == aboutBtn)
		{
			JcAboutPage page = new JcAboutPage(navActivity, null);
			navActivity.pushNewPage(page);
			
		}
		else if(v == locationBtn) 
		{
			// Offers every location option from the loaded map, in the order that map's values()
			// iterates.
			MySimpleItemsAdapter<CoreSystemData.LocationOption> optionsAdapter = new MySimpleItemsAdapter<CoreSystemData.LocationOption>(getContext());
			optionsAdapter.arraylist.addAll(CoreJcController.jcSystem.jobsLacations.values());
			
			AlertDialog.Builder builder = new AlertDialog.Builder(getContext() );
			builder.setAdapter(optionsAdapter,itemClickListener)
			.setTitle("Country");
			builder.create().show();
		}
		else if(v == loginBtn) 
		{
			// Credentials go to the controller with this page as listener; the result is handled
			// in finishGrab under JSON_USER_LOGIN.
			String email = userInputView.inputView.getText().toString();
			String pwd = pwdInputView.inputView.getText().toString();
			CoreJcController.getInstance().loginUserAccount(email, pwd, this);
		}
		else if(v == signBtn) 
		{
			JcSignUpPage page = new JcSignUpPage(navActivity, null);
			navActivity.pushNewPage(page);
		}
		else if(v == logoutBtn) 
		{
			CoreJcController.getInstance().logoutCurrentUserAccount();
		}
		else if(v == agentBtn) 
		{
			// Cleared first so finishGrab pushes a page only if finishData built one for this
			// request.
			listAgentJobsPage = null;
			
			GrabJsonData grab = CoreJcController.createSIDJobsGrabData(CoreSystemData.JSON_JOBS_AGENT);
	    	grab.setListener(this, this);
	    	grab.showDialog(getContext());
	    	grab.execute();
	    	
		}
		else if(v == favoriteBtn) 
		{
			JcListViewPage listJobsPage = new JcListViewPage(navActivity, null);
			listJobsPage.setListType(JcListViewPage.List_Favourites);
			listJobsPage.createFavourites();
			navActivity.pushNewPage(listJobsPage);
		}
	}
	
	/**
	 * Looks up the current location id in the map; an unknown id leaves the label as it was
	 * instead of blanking it.
	 */
	public void setAccountPage()
	{
		CoreSystemData.LocationOption current_loc = CoreJcController.jcSystem.jobsLacations.get(CoreJcController.jcSystem.currentLocId);
		if( current_loc != null )
			locationView.setItemDetail(current_loc.label);
	}
	
    /**
     * Callback for the location dialog: which is the row position, so the chosen option is read
     * back from the dialog's own adapter.
     */
    public class ItemClickListener implements DialogInterface.OnClickListener{

		@Override
		public void onClick(DialogInterface dialog, int which) {		
			AlertDialog alertDialog = (AlertDialog) dialog;
			ListAdapter adapter = alertDialog.getListView().getAdapter();
			CoreSystemData.LocationOption item = (CoreSystemData.LocationOption) adapter.getItem(which);
			
			// Rebuilds only when the controller reports that the location was updated.
			if( CoreJcController.getInstance().updateCurrentLocation(item.id) )
				rebuildPage();
		}
    }
	// typing the hidden trigger address reveals the debug API switch
	@Override
	public void afterTextChanged(Editable s) {
		if( s.toString().equalsIgnoreCase("debug@careerportal.example") )
		{
			debugView.setVisibility(View.VISIBLE);
		}
		else
		{
			debugView.setVisibility(View.GONE);
		}
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}
	@Override
	public void receivedNotification(String key, Error error)
	{
		super.receivedNotification(key, error);
		// Only an account update without an error triggers a rebuild; an update carrying an error
		// gets just the parent's handling.
		if( key ==CoreObserverCenter.KeyUpdatedUserAccount )
		{
			if( error == null )
			{
				receivdForceRebuild();
			}
		}
	} 
	
	@Override
	public void onMyItemCheck(MyGroupItemView view) 
	{
		// Switches the API target, reconnects to reload the system variables with this page as
		// listener, then reruns onResume to show the tab bar again.
		CoreSystemData.changeDebugAPI(view.check_btn.isChecked());
		CoreJcController.getInstance().connectSysVar(true, this);
		this.onResume();
	}
	
	/**
	 * Set by finishData and read by finishGrab; null means there is no list to push.
	 */
	JcListViewPage listAgentJobsPage;
	@Override
	public void finishGrab(GrabJsonData grab) 
	{
		// The agent list is pushed only if finishData built it, which needs an accepted session
		// and no error.
		if( grab.json_request == CoreSystemData.JSON_JOBS_AGENT ) 
		{
			if( listAgentJobsPage != null  )
			{
				listAgentJobsPage.finishCreate(grab);
		    	navActivity.pushNewPage(listAgentJobsPage);
			}
		}
		else if( grab.json_request == CoreSystemData.JSON_USER_LOGIN )
	    {
	    	// Login has three outcomes here. A server message is shown as it is. A failed login
	    	// with neither ServerError nor Error shows the generic connection message, and a
	    	// failure that carries Error gets no extra message. A success is only logged and
	    	// tracked.
	    	if( grab.ServerError != null )
	    	{
	    		MyEasyLaunch.showSimpleMsg(getContext(), grab.ServerError);
	    	}
	    	else if(!CoreJcController.isUserLogin)
	    	{
	    		if( grab.Error == null )
	    			MyEasyLaunch.showToast(getContext(), GrabJsonData.connectionErrorMsg);
	    	}
	    	else if( CoreJcController.isUserLogin )
	    	{
	    		CoreJcController.log_msg(this,"UserLogin");
	    		CoreJcController.log_msg(this,"Android.User.Login");
	    		GoogleAnalyticsTracker.getInstance().trackEvent("UserLogin", "Android", "", 0);
	    		GoogleAnalyticsTracker.getInstance().trackEvent("Android.User.Login", "User_id", CoreJcController.currentAccount.user_id, 0);
	    		
	    	}
	    	
	    }
	}
	@Override
	public void finishData(GrabJsonData grab) 
	{
		// Builds the agent list page only when checkAccountSID accepts the response and Error is
		// null; otherwise listAgentJobsPage stays as the click left it, null, and nothing is
		// pushed.
		if( grab.json_request == CoreSystemData.JSON_JOBS_AGENT ) 
		{
			if( CoreJcController.getInstance().checkAccountSID(grab) )
				if( grab.Error == null )
				{
					listAgentJobsPage = new JcListViewPage(navActivity, null);
					listAgentJobsPage.createPage(grab.jsoncontent);
					// Uses the same list type value that JcBrowserPage sets for agent results.
					listAgentJobsPage.setListType(3);
				}
		}
		
	}
	
	

}
