/*
 * Shows a list of jobs, courses or articles, either one type alone or as favourites with tabs for
 * the three types. The constructor builds one adapter per type, reads the list type from the
 * bundle and picks the adapter to show. Loads run through GrabJsonData: finishData appends the
 * response rows to the current adapter via addPage, and finishGrab keeps the request and its
 * nextPage params so the More footer can fetch the next page from a copy of that request.
 * showFooter, loadingData and grabData are shared by these steps, and a load in progress blocks
 * another.
 */
package jun.jobscentral;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import jun.tools.jsonrpc.GrabJsonData;
import jun.tools.ui.MyEasyLaunch;
import jun.tools.ui.MyNavActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ViewConstructor")
public class JcListViewPage extends JcNavPage
 implements GrabJsonData.GrabListener,GrabJsonData.DataListener{
	public static boolean isShowingJobDetail=false;
	/**
	 * List type codes index titles with an offset of one: -1 gives Favourites, 0 Jobs, 1 Courses,
	 * 2 Articles, 3 My Job Agent.
	 */
	static final int List_Favourites=-1;
	static final String[] titles ={"Favourites","Jobs","Courses","Articles","My Job Agent"};
	static final String TypeKeyBundle="ListType";
	public class ItemClickListener implements AdapterView.OnItemClickListener {
		/**
		 * ListView gives the footer view an id of -1, so a negative id means the More row; adapter
		 * rows have non-negative ids used as list indexes.
		 */
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if(id>=0)
				showJobDetail((int) id);
			else
				onClickMore();
		}
	}
	boolean showFooter=false;
	boolean loadingData=false;
	/**
	 * Remembers whether the favourite jobs tab had a More footer while another tab is shown.
	 */
	boolean favoriteJob_showFull;
	/**
	 * list_type is the page kind (see titles); currentShowList is the JcItem type whose adapter is
	 * on screen.
	 */
	int list_type,currentShowList;
	String title = "";
	/**
	 * Last finished request; loadData copies it for the next page, and null means start from page
	 * one.
	 */
	GrabJsonData grabData;
	/**
	 * nextPage object from the last response; its keys overwrite the copied request's params.
	 */
	JSONObject nextPageParams;
	JcUnitItemsAdapter<JcItem> adapterJobs, adapterArticles, adapterCourses;
	JcUnitItemsAdapter<JcItem> currentAdapter;
	/**
	 * Tabs in JcItem type order (jobs, courses, articles), so a tab index doubles as a type code.
	 */
	RadioButton[] segBtn=new RadioButton[3];
	ListView listView;
	RadioGroup typeTabs;
	View moreView;
	TextView moveText;
	ProgressBar moreRefresh;

	public JcListViewPage(MyNavActivity context, Bundle bundle) {
		super(context, bundle);
		listView = (ListView)findViewById(R.id.list_view);
		initAdaper();
		moreView=inflate(context, R.layout.jc_list_item_more, null);
		moveText=(TextView)moreView.findViewById(R.id.item_more_text);
		moreRefresh=(ProgressBar)moreView.findViewById(R.id.item_more_refresh);
		typeTabs=(RadioGroup)findViewById(R.id.list_type_tabs);
		segBtn[0]=(RadioButton) bindClickListener(R.id.list_check_jobs);
		segBtn[1]=(RadioButton) bindClickListener(R.id.list_check_courses);
		segBtn[2]=(RadioButton) bindClickListener(R.id.list_check_articles);
		initSegBtn(0);
		listView.setOnItemClickListener(new ItemClickListener());
		// This local shadows the field, which setListType sets; the default 0 shows jobs.
		int list_type=0;
		if(bundle!=null){
			list_type=bundle.getInt(TypeKeyBundle,list_type);
		}
		setListType(list_type);
	}
	
	public void initAdaper() {
		adapterJobs = new JcUnitItemsAdapter<JcItem> (getContext(),JcItem.TYPE_JOB);
		adapterCourses = new JcUnitItemsAdapter<JcItem> (getContext(),JcItem.TYPE_COURSE);
		adapterArticles = new JcUnitItemsAdapter<JcItem> (getContext(),JcItem.TYPE_ARTICLE);
	}
	
	/**
	 * Types 0 to 2 map straight to a JcItem type; 3 and above show the jobs adapter without tabs.
	 */
	public void setListType(int type){
		list_type = type;
		// For example, type 1 gives titles[2], "Courses".
		title=titles[list_type+1];
		if(type==List_Favourites){
			typeTabs.setVisibility(View.VISIBLE);
			setShowList(JcItem.TYPE_JOB);
			
		}else if(type<3){
			typeTabs.setVisibility(View.GONE);
			setShowList(type);
		}else{
			typeTabs.setVisibility(View.GONE);
			setShowList(JcItem.TYPE_JOB);
		}
	}
	
	public void setShowList(int show_list){
		// In favourites, each switch saves the job tab's footer state and restores it on return,
		// while the course and article tabs show no footer.
		if(list_type==List_Favourites){
			if(currentShowList==JcItem.TYPE_JOB)favoriteJob_showFull=showFooter;
			if(show_list!=JcItem.TYPE_JOB)
				showFooter=false;
			else
				showFooter=favoriteJob_showFull;
		}
		currentShowList = show_list;
		if(currentShowList==JcItem.TYPE_JOB){
			currentAdapter=adapterJobs;
		}
		else if(currentShowList==JcItem.TYPE_ARTICLE){
			currentAdapter=adapterArticles;
		}
		else if(currentShowList==JcItem.TYPE_COURSE){
			currentAdapter=adapterCourses;
		}
		// The footer is removed and re-added before setAdapter so it appears at most once;
		// ListView wraps the adapter to include it.
		listView.removeFooterView(moreView);
		if(showFooter)listView.addFooterView(moreView,null,true);
		listView.setAdapter(currentAdapter);
	}
	 
	@Override
	public void setMyNavBar(){
		super.setMyNavBar();
		navActivity.nav_bar.setNavTitile(title);
		// List type 2 (articles) shows the banner in place of a back button, and type 3 gets an
		// image action button.
		if(list_type !=JcItem.TYPE_ARTICLE)
			navActivity.nav_bar.enableNavBackBtn();
		else 
			navActivity.nav_bar.showNavBanner();
		if(list_type==3)
			navActivity.nav_bar.enableNavActionImageBtn();
	}

	@Override
	public void onNavActionClick() {
		// Asks before leaving for the website; Cancel only closes the dialog.
		AlertDialog dialog = new AlertDialog.Builder(getContext())
		.setMessage("You can edit your Job Agent preferences on our website.Click \"OK\" to edit!")
		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				MyEasyLaunch.openExtendWeb(getContext(), "http://careers-portal.example/?mobileDesktop=1");
			}
		})
		.setNegativeButton("Cancel", null)
		.create();
		dialog.show();
	}
	@Override
	public void clearData() {
		// Empties all three adapters and forgets the last request, so the next loadData starts
		// from page one.
		adapterJobs.clear();
		adapterArticles.clear();
		adapterCourses.clear();
		grabData = null;
		currentAdapter.notifyDataSetChanged();
	}

	@Override
	public void onResume() {
		super.onResume();
		CoreJcController.getInstance().showTab();
		// An article list loads its first page on resume when empty.
		if(list_type==JcItem.TYPE_ARTICLE && currentAdapter.getCount()==0) loadData();
	}
	@Override
	public int getLayoutResId() {
		return R.layout.jc_listview;
	}
	
	public void createFavourites(){
		// Each adapter is cleared, then pointed at the markedList entry for its type. The courses
		// tab is hidden unless the location id is "sg".
		adapterJobs.clear();
		if(!CoreJcController.jcSystem.currentLocId.equalsIgnoreCase("sg"))
			segBtn[1].setVisibility(View.GONE);
		adapterJobs.arraylist = CoreJcController.markedList.get(JcItem.TYPE_JOB);
		adapterCourses.clear();
		adapterCourses.arraylist = CoreJcController.markedList.get(JcItem.TYPE_COURSE);
		adapterArticles.clear();
		adapterArticles.arraylist = CoreJcController.markedList.get(JcItem.TYPE_ARTICLE);
	}
	
	/**
	 * Shows the tab at index in white and greys the others.
	 */
	public void initSegBtn(int index){
		for (int i = 0; i < segBtn.length; i++) {
			segBtn[i].setTextColor(Color.GRAY);
		}
		segBtn[index].setTextColor(Color.WHITE);
	}
	
	public void setSegBtn(int index){
	initSegBtn(index);
	}

	/**
	 * Only the jobs adapter is cleared before appending; with jobs showing, this replaces its
	 * rows.
	 */
	public void createPage(JSONObject data){
		adapterJobs.clear();
		addPage(data);
	}
	
	/**
	 * Reads result.jobs, course or article by the shown type, builds items with the matching
	 * createItem and appends the non-null ones to the current adapter. Items built in a favourites
	 * list are marked. A missing array throws and is only logged, keeping rows added so far.
	 */
	public void addPage(JSONObject data){
		try {
			JSONArray array=null;
			switch (currentShowList) {
			case JcItem.TYPE_JOB:
				array = data.optJSONObject("result").optJSONArray("jobs");
				break;
			case JcItem.TYPE_COURSE:
				array = data.optJSONObject("result").optJSONArray("course");
				break;
			case JcItem.TYPE_ARTICLE:
				array = data.optJSONObject("result").optJSONArray("article");
				break;
			default:
				break;
			}

			int count = array.length();
			for (int i = 0; i < count; i++) {
				JSONObject unit = array.optJSONObject(i);
				JcItem item=null;
				switch (currentShowList) {
				case JcItem.TYPE_JOB:
					item = JcJob.createItem(unit);
					break;
				case JcItem.TYPE_COURSE:
					item = JcCourse.createItem(unit);
					break;
				case JcItem.TYPE_ARTICLE:
					item = JcArticle.createItem(unit);
					break;
				default:
					break;
				}
				if(item!=null){
					currentAdapter.add(item);
				}
				if(list_type==List_Favourites && item!=null)
					item.isMarked=true;
			}
		} catch (Exception e) {
			CoreJcController.Log("List "+currentShowList+" data error "+e);
		}
	}
	
	@Override
	public void onClick(View v) {
		for (int i = 0; i < segBtn.length; i++) {
			if(v == segBtn[i]){
				// Only a tap that leaves the tab checked switches lists; the tab index is used
				// directly as the JcItem type.
				if(segBtn[i].isChecked()){
					setSegBtn(i);
					setShowList(i);
				}
				return;
			}
		}
	}

	public void onClickMore() {
		loadData();
	}
	
	/**
	 * Copies the last request, registers it through pushSIDGrabData, then overlays every nextPage
	 * key: a nextPage of {"page": 2} replaces the old page value while the other search params
	 * stay. A key whose put fails is skipped.
	 */
	public GrabJsonData copyGrabDataParams(){
		GrabJsonData newgrabData = CoreJcController.pushSIDGrabData(GrabJsonData.copyGrab(grabData),false);
		JSONArray names = nextPageParams.names();
		if(names!=null)
			for(int i=0;i<names.length();i++)
				try {
					String name = names.optString(i);
					newgrabData.params.put(name , nextPageParams.get(name));
				} catch (Exception e) {
				}
		return newgrabData;
	}

	/**
	 * Same flow as loadData, except the first request fetches page 1 of the user's favourite jobs.
	 */
	public void loadFavoriteJob() {
		if(!loadingData){
			loadingData=true;
			moreRefresh.setVisibility(View.VISIBLE);
			GrabJsonData newgrabData = null;
			if(grabData!=null){
				newgrabData = copyGrabDataParams();
			}else{
				newgrabData = CoreJcController.createSIDJobsGrabData(CoreSystemData.JSON_USER_FAVORITE_JOB);
				try {
					newgrabData.params.put("page", "1");
				} catch (Exception e) {
				}
			}
			newgrabData.setListener(this,this);
			newgrabData.showDialog(getContext());
			newgrabData.execute();
		}
	}

	public void loadData() {
		CoreJcController.Log("load List="+currentShowList);
		// loadingData blocks overlapping requests until finishGrab clears it. Without an earlier
		// request a first page is built only for articles.
		if(!loadingData){
			loadingData=true;
			moreRefresh.setVisibility(View.VISIBLE);
			GrabJsonData newgrabData = null;
			if(grabData!=null){
				newgrabData = copyGrabDataParams();
			}else{
				switch (currentShowList) {
				case JcItem.TYPE_ARTICLE:
					newgrabData = CoreJcController.createSIDJobsGrabData(CoreSystemData.JSON_ARTICLES);
					try {
						newgrabData.params.put("page", "1");
					} catch (Exception e) {
					}
					break;
				default:
					break;
				}
			}
			try {
				CoreJcController.log_msg(this, "loadData: ");
				CoreJcController.log_msg(this, newgrabData.params.toString(2));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			newgrabData.setListener(this,this);
			newgrabData.showDialog(getContext());
			newgrabData.execute();
		}
	}
	 

	/**
	 * Gives the detail page the whole current list and the tapped index. An IllegalStateException
	 * while pushing is ignored, leaving this page on screen.
	 */
	public void showJobDetail(int index){
		try {
			JcDetailPage<JcItem> detailPage = new JcDetailPage<JcItem>(navActivity, null);
			detailPage.setJcItems(currentAdapter.arraylist, index);
			navActivity.pushNewPage(detailPage);
		} catch (IllegalStateException e) {
		}
	}

	/**
	 * JcSearchHistoryPage also calls this on a page it built, passing its own search request, so
	 * paging continues from that search.
	 */
	public void finishCreate(GrabJsonData grabData) {
		moreRefresh.setVisibility(View.GONE);
		setGrabdata(grabData);
		currentAdapter.notifyDataSetChanged();
	}

	/**
	 * A missing or failed request leaves the earlier grabData and footer as they were. Otherwise
	 * the request is kept for paging; the footer is shown when the response has result.nextPage
	 * and removed when not, and each branch returns early when the footer already matches.
	 */
	private void setGrabdata(GrabJsonData data){
		if(data==null)
			return;
		if(data.Error!=null)
			return;
		data = CoreJcController.removeSIDGrabData(data,true);
		try {
			CoreJcController.log_msg(this, "setGrabdata: ");
			CoreJcController.log_msg(this, data.params.toString(2));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		grabData=data;
		try {
			nextPageParams = data.jsoncontent.getJSONObject("result").getJSONObject("nextPage");
		} catch (Exception e) {
			CoreJcController.Log("non nextPage");
			nextPageParams=null;
		}
		if(nextPageParams==null){
			if(!showFooter)
				return;
			showFooter=false;
			listView.removeFooterView(moreView);
		}else{
			if(showFooter)
				return;
			showFooter=true;
			moreView.setVisibility(View.VISIBLE);
			// setShowList re-adds the footer now that showFooter is true.
			setShowList(currentShowList);
			
		}
	}
	
	@Override
	public void finishGrab(GrabJsonData grab) {
		// Clearing the flag lets the More row start another load.
		loadingData=false;
		finishCreate(grab);
	}

	@Override
	public void finishData(GrabJsonData grab) {
		// Rows are added only for an error-free response; the list refresh happens in
		// finishCreate.
		if(grab.Error==null){
			addPage(grab.jsoncontent);
		}
	}

}
