/*
 * Drives the browse tab. It lists job categories from the loaded system data, swaps a sign-in
 * panel for a welcome message depending on login state, and opens favourites, job-agent results or
 * the full website. Category and agent taps start a GrabJsonData request with this page as both
 * listeners, and finishGrab builds and pushes a list page from the response. One category stays
 * hidden unless the current account has isBM set; setCategories records its position in
 * brightmindsIndex and doSetVisibilityBrightminds reads it. Account-update notifications force a
 * rebuild that reapplies both.
 */
package jun.jobscentral;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import jun.tools.jsonrpc.GrabJsonData;
import jun.tools.ui.MyEasyLaunch;
import jun.tools.ui.MyGroupItemView;
import jun.tools.ui.MyGroupLinearLayout;
import jun.tools.ui.MyNavActivity;

@SuppressLint("ViewConstructor")
public class JcBrowserPage extends JcNavPage 
		implements MyGroupItemView.OnMyItemClickListener,
		GrabJsonData.GrabListener,GrabJsonData.DataListener
{
	MyGroupLinearLayout categoriesLayout;
	View signInView;
	View fullWebView;
	View userFavView;
	View userAgentView;
	MyGroupItemView welcomeMsg;
	View signPanel;
	View welcomePanel;
	/**
	 * Child position of the restricted category in categoriesLayout; -1 means none was found, so
	 * nothing is hidden.
	 */
	int brightmindsIndex = -1;
	public JcBrowserPage(MyNavActivity context, Bundle bundle) {
		super(context, bundle);
		
		categoriesLayout = (MyGroupLinearLayout) findViewById(R.id.browser_categories);
		signInView = bindClickListener(R.id.browser_sign);
		fullWebView = bindClickListener(R.id.browser_fullweb);
		userFavView = bindClickListener(R.id.browser_favourites);
		userAgentView = bindClickListener(R.id.browser_agent);
		welcomeMsg = (MyGroupItemView) findViewById(R.id.browser_welcome_msg);
		signPanel = findViewById(R.id.browser_login_panel);
		welcomePanel = findViewById(R.id.browser_welcome_panel);
		
		// Category rows are built only once system data has loaded; otherwise the layout stays
		// empty and the visibility step returns early.
		if(CoreJcController.jcSystem.didLoaded)
		{
			setCategories();
		}
		
		rebuildPage();
		
		CoreJcController.observerCenter.addObserver(CoreObserverCenter.KeyUpdatedUserAccount, this); 

	}
	


	@Override
	public int getLayoutResId() {
		return R.layout.jc_browser;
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
		
		CoreJcController.log_msg(this, "~~ rebuildPage ~~");
		
		updateLoginState();
		doSetVisibilityBrightminds();
	}

	@Override
	public void onClick(View v) {
		if(v==signInView)
		{
			// Switches the root tab host to its tab at index 4 instead of pushing a page.
			CoreJcController.rootActivity.tabHost.setCurrentTab(4);
		}
		else if(v==fullWebView)
		{
			CoreJcController.log_msg(this,"FullSite");
    		GoogleAnalyticsTracker.getInstance().trackEvent("FullSite", "Android", "", 0);
			// Only the "sg" location id opens the first site; every other id, including an unknown
			// one, opens the second.
			if( CoreJcController.jcSystem.currentLocId.equals("sg"))
				MyEasyLaunch.openExtendWeb(getContext(), "http://careerportal-sg.example/?mobileDesktop=1");
			else
				MyEasyLaunch.openExtendWeb(getContext(), "http://careerportal-my.example/?mobileDesktop=1");
		}
		else if(v==userFavView)
		{
			JcListViewPage listJobsPage = new JcListViewPage(navActivity, null);
			listJobsPage.setListType(JcListViewPage.List_Favourites);
			listJobsPage.createFavourites();
			navActivity.pushNewPage(listJobsPage);
		}
		else if(v==userAgentView)
		{
			// Cleared so that a failed request leaves nothing to push.
			listJobsPage = null;
			
			GrabJsonData grab = CoreJcController.createSIDJobsGrabData(CoreSystemData.JSON_JOBS_AGENT);
	    	grab.setListener(this, this);
	    	grab.showDialog(getContext());
	    	grab.execute();
		}
	}

	@Override
	public void onMyItemClick(MyGroupItemView view) 
	{
		// setCategories assigned itemIndex in list order, so it indexes jobsCategories directly;
		// the list must not change between building the rows and a tap.
		CoreSystemData.JobsCategoryItem item = CoreJcController.jcSystem.jobsCategories.get(view.itemIndex);
		
		listJobsPage = null;
		
    	GrabJsonData grab = CoreJcController.createSIDJobsGrabData(CoreSystemData.JSON_JOBS_CATEGORY);
    	// A failure while adding a parameter is ignored and the request still runs.
    	try {
    		grab.params.put("category", item.id);
    		grab.params.put("page", item.page_no);
    	} catch (Exception e) {
    	}
    	grab.setListener(this, this);
    	grab.showDialog(getContext());
    	grab.execute();
    	
    	CoreJcController.log_msg(this,"Android.Job.Category");
		GoogleAnalyticsTracker.getInstance().trackEvent("Android.Job.Category", "Category_id", item.id, 0);
		GoogleAnalyticsTracker.getInstance().trackEvent("Android.Job.Category", "Label", item.label, 0);
	}


	@Override
	public void finishData(GrabJsonData grab) {
		
	}

	@Override
	public void finishGrab(GrabJsonData grab) {
		// On success a fresh list page is built; on error listJobsPage keeps the null set by the
		// click handler, so nothing is pushed.
		if( grab.Error == null )
		{
			listJobsPage = new JcListViewPage(navActivity, null);
			listJobsPage.createPage(grab.jsoncontent );
		}
		
		if( listJobsPage != null )
		{
			listJobsPage.finishCreate(grab);
			// Agent results get list type 3, the same value JcAccountPage sets.
			if( grab.json_request == CoreSystemData.JSON_JOBS_AGENT )
				listJobsPage.setListType(3);
			navActivity.pushNewPage(listJobsPage);
		}
	}
	
	JcListViewPage listJobsPage;
	@Override
	public void receivedNotification(String key, Error error)
	{
		super.receivedNotification(key, error);
		if( key ==CoreObserverCenter.KeyUpdatedUserAccount )
		{
			if( error == null )
			{
				receivdForceRebuild();
			}
		}
	} 
	/**
	 * Rebuilds all category rows and records the restricted category's position; if that id
	 * appears more than once, the last index wins. Rows whose icon_url is null get no icon.
	 */
	public void setCategories()
	{
		categoriesLayout.removeAllViews();
		int index = 0;
		for(CoreSystemData.JobsCategoryItem item : CoreJcController.jcSystem.jobsCategories)
		{
			CoreJcController.log_msg(this,item.id);

			if( item.id.equalsIgnoreCase( "brightminds" ) )
			{
				brightmindsIndex = index;
				
			}
			
			MyGroupItemView view = new MyGroupItemView(getContext());
			view.setItemTitle(item.label);
			
			if( item.icon_url != null )
			{
				view.setLeftIcon(JcApp.ImageFromfile( item.icon_url ));
			}
			view.itemIndex = index++;
			view.setMyItemClickListener(this);
			categoriesLayout.addView(view);
		}
	}
	
	// the brightminds category is shown only to BM accounts
	public void doSetVisibilityBrightminds()
	{
		CoreJcController.log_msg(this, "~~ doSetVisibilityBrightminds ~~");
		// Returns early when setCategories found no restricted category, or when the layout is
		// missing.
		if( categoriesLayout == null || brightmindsIndex < 0 )
			return;
		
		MyGroupItemView brightmindsView = (MyGroupItemView) categoriesLayout.getChildAt(brightmindsIndex);
		
		if( brightmindsView == null )
			return;
		
		if( CoreJcController.currentAccount != null && CoreJcController.currentAccount.isBM )
		{
			brightmindsView.setVisibility(View.VISIBLE);
		}
		else
		{
			brightmindsView.setVisibility(View.GONE);
		}
			
	}
	
	public void updateLoginState()
	{
		if( CoreJcController.isUserLogin )
		{
			signPanel.setVisibility(View.GONE);
			welcomePanel.setVisibility(View.VISIBLE);
			String displayName = CoreJcController.currentAccount.user_fullname;
			// Falls back to the email when the full name is null or empty.
			if( displayName == null || displayName.length() == 0)
				displayName = CoreJcController.currentAccount.user_email;
			
			welcomeMsg.titleView.setText(displayName);
		}
		else
		{
			signPanel.setVisibility(View.VISIBLE);
			welcomePanel.setVisibility(View.GONE);
		}
		
	}
}
