/*
 * Lists saved searches from CoreJcController.searchHistory and reruns one when tapped. A tap
 * builds a jobs-search request from the record's keyword and selected fields. finishData builds a
 * new JcListViewPage from the response, and finishGrab hands it the request and pushes it. The nav
 * action button clears the whole history.
 */
package jun.jobscentral;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.Set;

import jun.tools.jsonrpc.GrabJsonData;
import jun.tools.ui.MyNavActivity;

@SuppressLint("ViewConstructor")
public class JcSearchHistoryPage extends JcNavPage implements GrabJsonData.GrabListener,GrabJsonData.DataListener{
	
	
	public class ItemClickListener implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if(id>=0){
				// Reset so a failed search does not push a page left from an earlier tap.
				listJobsPage = null;
				SearchRecord record = adapter.arraylist.get((int) id);
				GrabJsonData grabData = CoreJcController.createSIDJobsGrabData(CoreSystemData.JSON_JOBS_SEARCH);
				try {
					grabData.params.put("page","1");
					grabData.params.put(CoreSystemData.keyword_id, record.keyword);
					// Record fields are put after page and keyword, so a field with the same key
					// overrides them.
					Set<String> keyset = record.seletedFields.keySet();
					for (String key : keyset) {
						grabData.params.put(key,record.seletedFields.get(key));
					}
				} catch (Exception e) {
				}
				grabData.setListener(JcSearchHistoryPage.this, JcSearchHistoryPage.this);
				grabData.showDialog(getContext());
				grabData.execute();
			}
		}
	}
	boolean loadingData=false;
	String title = "";
	JcSearchRecordAdapter adapter ;
	ListView listView ;
	JcListViewPage listJobsPage;
	public JcSearchHistoryPage(MyNavActivity context, Bundle bundle) {
		super(context, bundle);
		listView = (ListView)findViewById(R.id.list_view);

		findViewById(R.id.list_type_tabs).setVisibility(View.GONE);
		adapter = new  JcSearchRecordAdapter(getContext());
		// The adapter holds the controller's history list itself, so clearing it in
		// onNavActionClick empties this view as well.
		adapter.arraylist = CoreJcController.searchHistory;
		title="Search History";
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new ItemClickListener());
	}
	
	@Override
	public void setMyNavBar(){
		super.setMyNavBar();
		navActivity.nav_bar.setNavTitile(title);
		navActivity.nav_bar.enableNavBackBtn();
		navActivity.nav_bar.enableNavActionBtn("Clear All");
	}
	
	@Override
	public int getLayoutResId() {
		return R.layout.jc_listview;
	}

	@Override
	public void onNavActionClick() {
		CoreJcController.searchHistory.clear();
		adapter.notifyDataSetChanged();
	}
	

	@Override
	public void finishGrab(GrabJsonData grab) {
		// No page is pushed when finishData built none, as after an error.
		if(listJobsPage==null)
			return;
		listJobsPage.finishCreate(grab);
		navActivity.pushNewPage(listJobsPage);
	}

	@Override
	public void finishData(GrabJsonData grab) {
		if(grab.Error==null){
			listJobsPage = new JcListViewPage(navActivity, null);
			listJobsPage.createPage(grab.jsoncontent);
		}
	}

}
