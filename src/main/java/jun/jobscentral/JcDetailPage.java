/*
 * Shows one job, course or article from a list and lets the user step to its neighbours. Two
 * detail views inflated from the same layout take turns: setDeatialPage points the shared widget
 * fields at one of them, setJcItem fills those widgets, and nextDetail slides the filled view in
 * and inflates a fresh spare. The bottom bar has previous and next, a favourite toggle, and an
 * action that opens an enquiry page for courses or sends an apply request for jobs. Tapping a
 * job's company line searches for that company's other jobs. Server replies come back through
 * finishData and finishGrab.
 */
package jun.jobscentral;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.util.ArrayList;

import jun.tools.jsonrpc.GrabJsonData;
import jun.tools.ui.MyEasyLaunch;
import jun.tools.ui.MyNavActivity;
import jun.tools.ui.MyVerticalPageView;

@SuppressLint("ViewConstructor")
public class JcDetailPage<T extends JcItem> extends JcNavPage implements GrabJsonData.GrabListener,GrabJsonData.DataListener{
	WebView webView;
	TextView title;
	TextView subTitle;
	TextView date;
	ImageView imageView;
	TextView author;
	T jcItem;
	/**
	 * Position of jcItem in listJcItem, which decides whether previous and next are enabled.
	 */
	int index;
	ArrayList<T> listJcItem;
	WebViewClient webListener = new PageWebListener();
	/**
	 * When true, reloadWebView loads an empty document instead of the item's HTML.
	 */
	boolean trim=false;
	View nextBtn,preBtn;
	Button actionBtn;
	ImageButton markBtn;
	/**
	 * Spare view that is filled off screen before it slides in. currentdetailPage is the one on
	 * display.
	 */
	ScrollView nextDetailPage;
	ScrollView currentdetailPage;
	MyVerticalPageView  contentPageView;
	/**
	 * Result page of the company search. finishData builds it and finishGrab pushes it.
	 */
	JcListViewPage listJobsPage;
	
	
	public JcDetailPage(MyNavActivity context, Bundle status) {
		super(context, status);
		nextBtn=bindClickListener(R.id.detail_bottom_next);
		preBtn=bindClickListener(R.id.detail_bottom_prev);
		actionBtn=(Button)bindClickListener(R.id.detail_bottom_action);
		markBtn=(ImageButton)bindClickListener(R.id.detail_bottom_mark);
		contentPageView=(MyVerticalPageView)findViewById(R.id.detail_content);
		
		// Both views are set up, but only the current one is added and bound. setJcItems must run
		// before the page is shown, because setMyNavBar reads jcItem.title.
		currentdetailPage=(ScrollView)inflate(context, R.layout.jc_detail_content, null);
		nextDetailPage=(ScrollView)inflate(context, R.layout.jc_detail_content, null);
		
		initDetailPage(nextDetailPage);
		initDetailPage(currentdetailPage);
		setDeatialPage(currentdetailPage);
		contentPageView.addView(currentdetailPage);

	}
	@SuppressLint("SetJavaScriptEnabled")
	public void initDetailPage(ScrollView detailPage){
		WebView webView=(WebView)detailPage.findViewById(R.id.detail_content_webview);
		
		webView.setDrawingCacheEnabled(true);
		webView.getSettings().setAppCacheEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		webView.getSettings().setDatabaseEnabled(true);
		// Script, DOM storage and database support are on for the item HTML. The view is made
		// non-focusable and non-clickable so it does not take focus.
		webView.getSettings().setJavaScriptEnabled(true);
		// Link taps go through PageWebListener instead of loading inside the view.
		webView.setWebViewClient(webListener);
		webView.setFocusableInTouchMode(false);
		webView.setFocusable(false);
		webView.setClickable(false);
		
	}
	public void setDeatialPage(ScrollView detailPage){
		detailPage.scrollTo(0, 0);
		title=(TextView)detailPage.findViewById(R.id.detail_content_title); 
		// The subtitle gets the click listener so that tapping a job's company line reaches
		// onClick.
		subTitle=(TextView)bindClickListener(detailPage,R.id.detail_content_subtitle);
		date =(TextView)detailPage.findViewById(R.id.detail_content_date);
		imageView=(ImageView)detailPage.findViewById(R.id.detail_content_image);
		author=(TextView)detailPage.findViewById(R.id.detail_content_author);
		webView=(WebView)detailPage.findViewById(R.id.detail_content_webview);
	}
	@Override
	public int getLayoutResId() {
		return R.layout.jc_detail_page;
	}
	@Override
	public void setMyNavBar() {
		super.setMyNavBar();
		navActivity.nav_bar.setNavTitile(jcItem.title);
		navActivity.nav_bar.enableNavBackBtn();
		navActivity.nav_bar.enableNavActionBtn("Share");
	}
	@Override
	public void onResume() {
		super.onResume();
		CoreJcController.getInstance().hideTab();
	}
	
	public void updateToolBar(){
		preBtn.setEnabled(true);nextBtn.setEnabled(true);
		// E.g. with 3 items, index 0 disables previous and index 2 disables next; with a single
		// item both are disabled.
		if(index<=0) preBtn.setEnabled(false);
		if(index>=listJcItem.size()-1) nextBtn.setEnabled(false);
		
		if(jcItem.isMarked) markBtn.setImageResource(R.drawable.ic_unmarked);
		else markBtn.setImageResource(R.drawable.ic_marked);
	}
	
	public void nextDetail(int newindex,boolean	isNext){
		// Taps are ignored while the slide animation runs, so two swaps never overlap.
		if(contentPageView.inAnimation==true) return;
		if(newindex>=0&&newindex<listJcItem.size()){
			// The fields are pointed at the spare view before setJcItem, so the new item fills the
			// off-screen view.
			setDeatialPage(nextDetailPage);
			index=newindex;
			setJcItem(listJcItem.get(index));
			if(isNext==true) contentPageView.bottomNextPage(nextDetailPage);
			else contentPageView.topNextPage(nextDetailPage);
			// The shown view becomes current and a new spare is inflated for the next step.
			currentdetailPage=nextDetailPage;
			nextDetailPage=(ScrollView) inflate(getContext(), R.layout.jc_detail_content, null);
			initDetailPage(nextDetailPage);
			setMyNavBar();
		}
	}


	public void setJcItem(T item){
		jcItem=item;
		// All three widgets are made visible first, then each type hides what it doesn't use. Any
		// other type keeps all three and logs nothing.
		subTitle.setVisibility(View.VISIBLE);
		imageView.setVisibility(View.VISIBLE);
		author.setVisibility(View.VISIBLE);
		title.setText(jcItem.title);
		subTitle.setText(jcItem.company);
		if(jcItem.type==JcItem.TYPE_JOB) {
			// This hint marks the company line that onClick turns into a search.
			subTitle.append(" (see other jobs)");
			imageView.setVisibility(View.GONE);
			author.setVisibility(View.GONE);
			
			CoreJcController.log_msg(this,"JobView");
			CoreJcController.log_msg(this, "Android.Job.DetailPage");
			GoogleAnalyticsTracker.getInstance().trackEvent("JobView", "Android", "", 0);
			GoogleAnalyticsTracker.getInstance().trackEvent("Android.Job.DetailPage", "Job_id", jcItem.id, 0);
		}
		else if(jcItem.type==JcItem.TYPE_COURSE) {
			imageView.setVisibility(View.GONE);
			author.setVisibility(View.GONE);
			

			CoreJcController.log_msg(this,"CourseView");
			CoreJcController.log_msg(this, "Android.Course.DetailPage");
			GoogleAnalyticsTracker.getInstance().trackEvent("CourseView", "Android", "", 0);
			GoogleAnalyticsTracker.getInstance().trackEvent("Android.Course.DetailPage", "Course_id", jcItem.id, 0);
		}
		else if(jcItem.type==JcItem.TYPE_ARTICLE){
			subTitle.setVisibility(View.GONE);
			jcItem.iconImg.showOnViewImage(imageView);
			author.setText(jcItem.author);
			author.setVisibility(View.GONE);
			CoreJcController.log_msg(this, "ArticleView");
			CoreJcController.log_msg(this, "Android.Article.DetailPage");
			GoogleAnalyticsTracker.getInstance().trackEvent("ArticleView", "Android", "", 0);
			GoogleAnalyticsTracker.getInstance().trackEvent("Android.Article.DetailPage", "Article_id", jcItem.id, 0);
		}
		date.setText(jcItem.date);
		// Run last because both read the item that was just set.
		reloadWebView();
		updateToolBar();
	}
	public void setJcItems(ArrayList<T> listjobs,int newindex){
		// newindex must lie within listjobs. The action label is set only here, so stepping
		// through the list keeps the label chosen for the starting item, and it is hidden for
		// articles.
		index=newindex;
		listJcItem=listjobs;
		T jcItem=listjobs.get(index);
		if(jcItem instanceof JcJob) actionBtn.setText("APPLY");
		else if(jcItem instanceof JcCourse) actionBtn.setText("ENQUIRY");
		else actionBtn.setVisibility(View.GONE);

		setJcItem(jcItem);
	}
	public void reloadWebView(){
		if(trim==true) webView.loadData("","text/html", "UTF-8");
		else webView.loadDataWithBaseURL("http://direct.portal.example", jcItem.detailHtml,"text/html", "UTF-8",null);
	}
	
	@Override
	public void onNavActionClick() {
		// "Job" is the default for any type other than article or course.
		String type="Job";
		if(jcItem.type==JcItem.TYPE_ARTICLE) {
			type="Article";
			CoreJcController.log_msg(this, "ArticleShare");
			GoogleAnalyticsTracker.getInstance().trackEvent("ArticleShare", "Android", "", 0);
		}else if(jcItem.type==JcItem.TYPE_COURSE) {
			type="Course";
			CoreJcController.log_msg(this, "CourseShare");
			GoogleAnalyticsTracker.getInstance().trackEvent("CourseShare", "Android", "", 0);
		}
		else {
			CoreJcController.log_msg(this, "JobShare");
			GoogleAnalyticsTracker.getInstance().trackEvent("JobShare", "Android", "", 0);
		}
		String subject="Great "+type+" on portal.example";
		// The shared text is the title, then the link on the next line when there is one.
		String content=jcItem.title+"\n";
		if(jcItem.link_url!=null){//not every item has a link
			content+=jcItem.link_url;
		}
		
		MyEasyLaunch.shareOn(getContext(), subject, content);
		
	}
	
	
	
	@Override
	public void onClick(View v) {
		if(v==nextBtn){			
			// Moves by one item; nextDetail ignores indexes past either end.
			nextDetail(index+1, true);
		}else if(v==preBtn){
			nextDetail(index-1, false);
		}else if(v==markBtn){
			// Toggles the favourite, then updateToolBar redraws the icon from jcItem.isMarked.
			if(jcItem.isMarked==true){
				CoreJcController.removeMarked(jcItem);
				MyEasyLaunch.showToast(getContext(), "Removed from your Favourites.");
				
			}else{
				CoreJcController.addMarked(jcItem, true);
				MyEasyLaunch.showToast(getContext(), "Added to your Favourites.");
			}
			updateToolBar();
		}else if(v==actionBtn ){
			if(jcItem.type==JcItem.TYPE_COURSE){
				JcEnquiryPage enquiryPage=new JcEnquiryPage(navActivity,null);
				enquiryPage.courseItem=jcItem;
				navActivity.pushNewPage(enquiryPage);
			}else if(jcItem.type==JcItem.TYPE_JOB){
				// Applying needs a logged-in user, and the request sends the job id. The reply is
				// shown in finishGrab.
				if(CoreJcController.isUserLogin==true){
					GrabJsonData grabData=CoreJcController.createSIDJobsGrabData(CoreSystemData.JSON_JOB_APPLY);
					try{
						grabData.params.put("jobid", jcItem.id);
					}catch(Exception e){}
					grabData.setListener(this,this);
					grabData.showDialog(getContext());
					grabData.execute();
				}else
					MyEasyLaunch.showSimpleMsg(getContext(), "You need to login to your CareerHub account before applying for jobs.");
			}
		}else if(v==subTitle&&jcItem.type==JcItem.TYPE_JOB){
			// Cleared so that a failed search pushes no page left over from an earlier one.
			listJobsPage=null;
			//search the server for other jobs of this company
			GrabJsonData grabData=CoreJcController.createSIDJobsGrabData(CoreSystemData.JSON_JOBS_SEARCH);
			try{
				// Asks for the first page with the company name as the keyword and sets every
				// configured search field to -1.
				grabData.params.put("page", "1");
				grabData.params.put(CoreSystemData.keyword_id, jcItem.company);
				for(CoreSystemData.JobsSearchField itemField:CoreJcController.jcSystem.jobsSearchFields){
					grabData.params.put(itemField.id, -1);
				}
			}catch(Exception e){}
			grabData.setListener(this,this);
			grabData.showDialog(getContext());
			grabData.execute();
			CoreJcController.log_msg(this, "Android.Job.SeeCompany");
			GoogleAnalyticsTracker.getInstance().trackEvent("Android.Job.SeeCompany", "CompanyName", jcItem.company, 0);
		}

	}
	
	@Override
	public void finishGrab(GrabJsonData grabbedData) {
		// Dispatches on which request finished: a search pushes the page built in finishData, and
		// an apply shows the server's message.
		if( grabbedData.json_request==CoreSystemData.JSON_JOBS_SEARCH) {
			if(listJobsPage!=null){
				listJobsPage.finishCreate(grabbedData);
			 	navActivity.pushNewPage(listJobsPage);
			}
		}else if( grabbedData.json_request==CoreSystemData.JSON_JOB_APPLY) {
			// A failed apply skips both the analytics and the message.
			if(grabbedData.Error!=null) return;
			CoreJcController.log_msg(this,"JobApply");
			CoreJcController.log_msg(this, "Android.User.Apply.Job");
			GoogleAnalyticsTracker.getInstance().trackEvent("JobApply", "Android", "", 0);
			GoogleAnalyticsTracker.getInstance().trackEvent("Android.User.Apply.Job", "CompanyName", jcItem.company, 0);
			GoogleAnalyticsTracker.getInstance().trackEvent("Android.User.Apply.Job", "Job_ID", jcItem.id, 0);
			try {
				// A reply with no "result" object makes this throw, which is caught, so nothing is
				// shown.
				String msg=grabbedData.jsoncontent.optJSONObject("result").optString("msg");
				MyEasyLaunch.showSimpleMsg(getContext(), msg);
			}catch(Exception e){}
		}
		
	}
	
	@Override
	public void finishData(GrabJsonData grabbedData) {
		// A search reply that succeeds becomes a list page. A server error is handed to
		// checkAccountSID, and apply replies need nothing here.
		if(grabbedData.Error==null) {		
			if(grabbedData.json_request==CoreSystemData.JSON_JOBS_SEARCH){
				listJobsPage=new JcListViewPage(navActivity,null);
				listJobsPage.createPage(grabbedData.jsoncontent);
			}
		}else if(grabbedData.ServerError!=null){
			CoreJcController.getInstance().checkAccountSID(grabbedData);
		}
	}

	
	
	/**
	 * Returning true for every URL keeps the WebView from loading the link itself and opens it
	 * through openExtendWeb.
	 */
	class PageWebListener extends WebViewClient {  
		@Override  
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			MyEasyLaunch.openExtendWeb(getContext(), url);
			return true;
		}
	}
	
}
