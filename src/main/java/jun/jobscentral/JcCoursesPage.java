/*
 * Lists one level of the course category tree as tappable rows, with the level chosen by a path of
 * category ids passed in the Bundle under "itemPath". Tapping a type 2 category pushes a new
 * instance of this page whose path is longer by one id. Tapping a type 1 category requests that
 * category's courses from the server with a progress dialog. finishData builds a course list page
 * when the reply has no error, and finishGrab pushes it only if it was built, so listCoursesPage
 * carries the result from one callback to the other.
 */
package jun.jobscentral;

import android.annotation.SuppressLint;
import android.os.Bundle;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import jun.tools.jsonrpc.GrabJsonData;
import jun.tools.ui.MyGroupItemView;
import jun.tools.ui.MyGroupLinearLayout;
import jun.tools.ui.MyNavActivity;
import jun.tools.ui.MyNavPageView;

import org.json.JSONObject;

@SuppressLint("ViewConstructor")
public class JcCoursesPage extends MyNavPageView  implements MyGroupItemView.OnMyItemClickListener,GrabJsonData.GrabListener,GrabJsonData.DataListener{
	MyGroupLinearLayout categoriesLayout;

	/**
	 * Category ids from the root down to this page's level; null or empty means the top level.
	 */
	ArrayList<String > coursePath;
	/**
	 * Category whose children are listed; it stays null at the top level and setMyNavBar reads its
	 * label for the title.
	 */
	CoreSystemData.CourseCategoryItem currentCateItem;
	/**
	 * Map shown right now, which onMyItemClick uses to look up tapped rows.
	 */
	LinkedHashMap<String, CoreSystemData.CourseCategoryItem> coursescates;
	JcListViewPage listCoursesPage;
	public JcCoursesPage(MyNavActivity context, Bundle status) {
		super(context, status);
		categoriesLayout=(MyGroupLinearLayout)findViewById(R.id.courses_categories);
		if(status!=null){
			coursePath=status.getStringArrayList("itemPath");
		}
		// If the system data isn't loaded yet, the list stays empty until setCategories is called.
		if(CoreJcController.jcSystem.didLoaded) setCategories();	
	}
	
	@Override
	public int getLayoutResId() {
		return R.layout.jc_courses;
	}


	public void setCategories(){
		int index=0;
		categoriesLayout.removeAllViews();
		currentCateItem=null;
		coursescates=CoreJcController.jcSystem.jobsCoursesCates;
		// Walks the path one level at a time, e.g. ["a","b"] takes "a" from the top map, then "b"
		// from a's subcategories, and lists b's subcategories. Each id must exist at its level.
		if(coursePath!=null && coursePath.size()>0){
			for(String parent_caid:coursePath){
				currentCateItem=coursescates.get(parent_caid);
				coursescates=currentCateItem.subCategories;
			}
		}
		for(Map.Entry<String,CoreSystemData.CourseCategoryItem> cateItem:coursescates.entrySet()){
			CoreSystemData.CourseCategoryItem item=cateItem.getValue();
			MyGroupItemView cateView=new MyGroupItemView(getContext());
			cateView.setItemTitle(item.label);
			// The row key is the item's cid, so the lookup in onMyItemClick only works while the
			// map's keys equal each item's cid.
			cateView.itemKey=item.cid;
			cateView.itemIndex=index;
			index++;
			categoriesLayout.addView(cateView);
			cateView.setMyItemClickListener(this);
		}

	}

	@Override
	public void setMyNavBar() {
		super.setMyNavBar();
		// A non-empty path marks a sub-level, which gets a back button and the category label as
		// its title. This relies on setCategories having set currentCateItem.
		if(coursePath!=null && coursePath.size()!=0) {
			navActivity.nav_bar.enableNavBackBtn();
			navActivity.nav_bar.setNavTitile(currentCateItem.label);
		}
		else navActivity.nav_bar.showNavBanner();
	}



	@Override
	public void onMyItemClick(MyGroupItemView itemView) {
		CoreSystemData.CourseCategoryItem clickedItem=coursescates.get(itemView.itemKey);
		// type 2: category with subcategories
		if(clickedItem.type==2) {
			ArrayList<String> nextPath=new ArrayList<String>();
			// The path is copied so this page's own path stays the same, e.g. ["a"] plus a tapped
			// "c" gives ["a","c"] to the new page.
			if(coursePath!=null) nextPath.addAll(coursePath);
			nextPath.add(clickedItem.cid);
			Bundle paramsBundle=new Bundle();
			paramsBundle.putStringArrayList("itemPath", nextPath);
			JcCoursesPage subPage=new JcCoursesPage(navActivity, paramsBundle);
			navActivity.pushNewPage(subPage);
			
			CoreJcController.log_msg(this, "Android.Course.Category.Main");
			GoogleAnalyticsTracker.getInstance().trackEvent("Android.Course.Category.Main", "Course_id", clickedItem.cid, 0);
			GoogleAnalyticsTracker.getInstance().trackEvent("Android.Course.Category.Main", "Course_label", clickedItem.label, 0);
		}
		// type 1: category listing courses
		else if(clickedItem.type==1) {
			// Cleared so finishGrab cannot push a page left over from an earlier request when this
			// one fails.
			listCoursesPage=null;
			GrabJsonData grabData=CoreJcController.createSIDJobsGrabData(CoreSystemData.JSON_COURSES_CATEGORY);
			JSONObject params=grabData.params;
			try{
				// The parent id is sent as "cid" only when there is a parent, and exceptions from
				// put are dropped.
				if(clickedItem.fatherItem!=null) params.put("cid", clickedItem.fatherItem.cid);
				params.put("clid", clickedItem.cid);
				params.put("page", clickedItem.page_no);
			}catch(Exception e){}
			grabData.setListener(this,this);
			grabData.showDialog(getContext());
			grabData.execute();
			
			CoreJcController.log_msg(this, "Android.Course.Category.Sub");
			GoogleAnalyticsTracker.getInstance().trackEvent("Android.Course.Category.Sub", clickedItem.label , clickedItem.cid, -1);
		}
		
	}

	@Override
	public void finishGrab(GrabJsonData grabbedData) {
		if(listCoursesPage!=null){
			listCoursesPage.finishCreate(grabbedData);
		 	navActivity.pushNewPage(listCoursesPage);
		}
	}

	@Override
	public void finishData(GrabJsonData grabbedData) {
		// On error no page is built, so finishGrab pushes nothing.
		if(grabbedData.Error!=null) return;
		listCoursesPage=new JcListViewPage(navActivity, null);
		listCoursesPage.setListType(JcItem.TYPE_COURSE);
		listCoursesPage.createPage(grabbedData.jsoncontent);
	}


}
