/*
 * Search tab page that shows one tappable row for each entry in
 * CoreJcController.jcSystem.jobsSearchFields, with each row showing the label of that field's
 * selected option. Tapping a row opens a dialog for picking another option. Row position, field
 * index and currentIndex all refer to the same entry. A search reads the search bar text, puts a
 * SearchRecord at the front of the shared history and sends a JSON request. finishData builds a
 * result page when the response has no Error, and finishGrab pushes that page if one was built. An
 * error-free location change forces a rebuild that recreates the rows and resets every field to
 * its first option.
 */
package jun.jobscentral;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import jun.tools.jsonrpc.GrabJsonData;
import jun.tools.ui.MyGroupItemView;
import jun.tools.ui.MyGroupLinearLayout;
import jun.tools.ui.MyNavActivity;
import jun.tools.ui.MySearchBar;
import jun.tools.ui.MySimpleItemsAdapter;

@SuppressLint("ViewConstructor")
public class JcSearchPage extends JcNavPage 
implements MyGroupItemView.OnMyItemClickListener, 
GrabJsonData.GrabListener, GrabJsonData.DataListener ,MySearchBar.MySearchBarDelegate {
	
	 

	
	/**
	 * Index of the field whose option dialog was opened last; ItemClickListener applies the dialog
	 * choice to this field.
	 */
	int currentIndex = 0;
	/**
	 * Updated on each search-bar edit, but searchJobs overwrites it with the bar's text before
	 * using it.
	 */
	String currentSearchKey = "";
	
	/**
	 * Field initializers run after the superclass constructor returns and before the constructor
	 * body, so these references are already assigned when setDelegate runs.
	 */
	View clear_btn = bindClickListener(R.id.search_clear);
	View history_btn = bindClickListener(R.id.search_history);
	View search_btn = bindClickListener(R.id.search_btn);
	MyGroupLinearLayout searchOptions = (MyGroupLinearLayout)findViewById(R.id.search_options);
	
	MySearchBar searchBar  = (MySearchBar)findViewById(R.id.search_bar); 
	
	public void onClickAcceBtn() {
		
	}

	public void onCancelSearch() {
		
	}

	public void onChangeSearch(String newKey) {
		currentSearchKey = newKey;
	}

	/**
	 * The keyword argument is not used; searchJobs reads the text from the search bar itself.
	 */
	public void onGoSearch(String keyword) {
		searchJobs();
	}



	public void onBeginSearch() {
	}
	
	
	//--------------life cycle----------------------
	public JcSearchPage(MyNavActivity context, Bundle bundle)
	{ 
		super(context,bundle);
		searchBar.setDelegate(this);
		// Rows are built only once system data has loaded; otherwise the container is left empty
		// here.
		if(CoreJcController.jcSystem.didLoaded)
		{
			setSearchOptions();
		}
		CoreJcController.observerCenter.addObserver(CoreObserverCenter.KeyChangeLocation, this);
	}

	//--------- nav life cycle-------------------
	@Override
	public int getLayoutResId()
	{
		return R.layout.jc_search;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		searchBar.stopSearchState(false);
	}
	
	
	public void setMyNavBar()
	{
		super.setMyNavBar();
		navActivity.nav_bar.showNavBanner();
	}	
	

	public void setSearchOptions()
	{
		// Old rows are removed first so that child position i keeps matching jobsSearchFields
		// index i, which updateSearchOption relies on.
		searchOptions.removeAllViews();
		int index = 0;
		for (CoreSystemData.JobsSearchField item: CoreJcController.jcSystem.jobsSearchFields) 
		{
			MyGroupItemView itemview = new MyGroupItemView(getContext());
			itemview.setItemTitle(item.label);
			// Each field's selected_index must be a valid index into its options, or get throws.
			CoreSystemData.JobsSearchOption option  = item.options.get( item.selected_index );
			itemview.setItemDetail(option.label);
			itemview.itemIndex = index++;
			searchOptions.addView(itemview);
			itemview.setMyItemClickListener(this);
		}
	}
	
	/**
	 * Selects option 0 in every field. The rows must already exist, because updateSearchOption
	 * fetches each row by position.
	 */
	public void resetOptions()
	{
		int count = CoreJcController.jcSystem.jobsSearchFields.size();
		for(int i=0; i<count; ++i)
		{
			updateSearchOption(i,0);
		}
	}
	
	public void updateSearchOption(int field_index, int new_seleted)
	{
		MyGroupItemView view = (MyGroupItemView)searchOptions.getChildAt(field_index);
		CoreSystemData.JobsSearchField field = CoreJcController.jcSystem.jobsSearchFields.get(field_index);
		// The old choice is unflagged before moving, so only the new choice is left marked. For
		// example, selected_index 2 and new_seleted 0 unflags option 2, flags option 0 and shows
		// option 0's label.
		field.options.get(field.selected_index).isSelected = false;
		field.selected_index = new_seleted;
		CoreSystemData.JobsSearchOption option  = field.options.get(field.selected_index);
		option.isSelected = true;
		view.setItemDetail(option.label);
	}
	
	public void onMyItemClick(MyGroupItemView view) {
		 
		currentIndex = view.itemIndex;
		CoreSystemData.JobsSearchField field  = CoreJcController.jcSystem.jobsSearchFields.get(currentIndex);
		MySimpleItemsAdapter<CoreSystemData.JobsSearchOption> optionsAdapter = new MySimpleItemsAdapter<CoreSystemData.JobsSearchOption>(
				getContext());
		// The adapter gets the options in list order, so the dialog's which position equals the
		// option index passed to updateSearchOption.
		optionsAdapter.arraylist.addAll(field.options);
		
		AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(getContext());
		dlgBuilder.setAdapter(optionsAdapter, itemClickListener).setTitle(
				field.label);
		AlertDialog dlg = dlgBuilder.create();
		dlg.show();
	}
	
	public class ItemClickListener implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int which) {
			 updateSearchOption(currentIndex, which);
		}
	}

	
	/**
	 * One shared listener; it reads currentIndex when clicked, so the choice goes to the field
	 * whose dialog was opened last.
	 */
	ItemClickListener itemClickListener = new ItemClickListener();


    public void searchJobs()
    {
    	currentSearchKey = searchBar.getEditText();
    	if(currentSearchKey == null)
			currentSearchKey = "";

    	// Cleared before the request so that, when the response carries an Error and finishData
    	// builds nothing, finishGrab does not push the previous search's page.
    	listJobsPage = null;
    	GrabJsonData grabData = CoreJcController.createSIDJobsGrabData(CoreSystemData.JSON_JOBS_SEARCH);

    	SearchRecord searchRecord = new SearchRecord(currentSearchKey);
    	// Inserted at index 0, so the history lists the newest search first.
    	CoreJcController.searchHistory.add(0, searchRecord);
    	
    	// Any exception from put is swallowed, and the request still runs with whatever parameters
    	// were added before it.
    	try {
    		grabData.params.put("page", "1");
    		grabData.params.put(CoreSystemData.keyword_id, currentSearchKey);

    		// Every key/value pair the new record holds in seletedFields becomes an extra request
    		// parameter.
    		for(String key: searchRecord.seletedFields.keySet())
    		{
    			grabData.params.put(key,searchRecord.seletedFields.get(key));
    		}
    	} catch (Exception e) { 
    	}

    	grabData.setListener(this, this);
    	grabData.showDialog(getContext());   
    	grabData.execute();
    	
    	CoreJcController.log_msg(this, "JobSearch");
    	CoreJcController.log_msg(this, "Android.Job.Search");
    	GoogleAnalyticsTracker.getInstance().trackEvent("JobSearch",  "Android",  "", 0);
    	GoogleAnalyticsTracker.getInstance().trackEvent("Android.Job.Search",  "Keyword",  currentSearchKey, 0);

    }
	 
	public void onClick(View v) {
		// The three buttons are told apart by reference comparison with the views bound as fields.
		if (v == history_btn) {
			JcSearchHistoryPage searchHistoryPage = new JcSearchHistoryPage(
					navActivity, null);
			navActivity.pushNewPage(searchHistoryPage); 

		} else if (v == clear_btn) {
			resetOptions();
		} else if (v == search_btn) {
			searchJobs();  
		}
	}
	 
	JcListViewPage listJobsPage; 
	public void finishGrab(GrabJsonData grab) {
		// Null when the response had an Error, in which case nothing is pushed.
		if(listJobsPage!=null)
		{
			listJobsPage.finishCreate(grab);
			navActivity.pushNewPage(listJobsPage);
		}
	}

	public void finishData(GrabJsonData grab) {
		if(grab.Error == null)
		{
			listJobsPage = new JcListViewPage(navActivity, null);
			listJobsPage.createPage(grab.jsoncontent);
		}
	}
	
	

	@Override
	public void rebuildPage()
	{
		super.rebuildPage();
		// Rows are rebuilt for the current fields, then every field is reset to its first option.
		setSearchOptions();
		resetOptions();
	}

	public void receivedNotification(String key, Error error)
	{
		super.receivedNotification(key, error);
		// Only a location change without an error forces a rebuild.
		if(key == CoreObserverCenter.KeyChangeLocation && error == null)
		{
			receivdForceRebuild();
		}
	}
}
