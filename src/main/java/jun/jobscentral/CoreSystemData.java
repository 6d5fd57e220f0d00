/*
 * Holds app-wide constants (server URLs, RPC method names, tracking labels and push-message
 * settings) together with per-instance configuration parsed from a system JSON response.
 * setJcSystem takes the "result" object and hands it to updateTabs, which dispatches the jobTab,
 * searchTab, accountTab and courseTab sections to their setters; it then builds the location map.
 * Each location keeps its own JSON, and selecting a location runs updateTabs again with that JSON,
 * so location data overrides whichever tabs it contains. Several static method-name fields are
 * overwritten by server "method" values and are shared by all instances. Each parsing section logs
 * and swallows its own exceptions, so one bad section leaves the others intact.
 */
package jun.jobscentral;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.util.Base64;

import java.util.LinkedHashMap;
import java.util.LinkedList;

import jun.tools.jsonrpc.GrabJsonData;
import jun.tools.ui.MySimplyOptionItem;

import org.json.JSONArray;
import org.json.JSONObject;

public class CoreSystemData {
	
	public static final int defaultNavColor = 0xFFF15722;
	
	public static final String GCM_SHAREDPREFS_NAME = "JCGCM";
	public static final String PROPERTY_REG_ID = "registration_id";
	public static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	
	public static final String GCM_TAG = "GCM";
	
	
	public static boolean DebugAPI = false;
	public static boolean LOG_MSG = false;
	
	
	public static boolean ga_debug = false;
	
	public static final String ga_id_sg = "UA-XXXXXXXX-1";
	public static final String ga_id_my = "UA-XXXXXXXX-2";
	

	
	public static final String ga_mobile_platform = "Android";
	public static final String ga_mobile_userlogin = "UserLogin";
	public static final String ga_mobile_usersignup = "UserSignup";
	public static final String ga_mobile_fullsite = "FullSite";
	
	public static final String ga_mobile_jobsearch = "JobSearch";
	public static final String ga_mobile_jobview = "JobView";
	public static final String ga_mobile_jobshare = "JobShare";
	public static final String ga_mobile_jobsave = "JobSave";
	public static final String ga_mobile_jobapply = "JobApply";
	
	public static final String ga_mobile_articleview = "ArticleView";
	public static final String ga_mobile_articleshare = "ArticleShare";
	public static final String ga_mobile_articlesave = "ArticleSave";
	
	public static final String ga_mobile_courseview = "CourseView";
	public static final String ga_mobile_courseshare = "CourseShare";
	public static final String ga_mobile_coursesave = "CourseSave";
	public static final String ga_mobile_courseenquiry = "CourseEnquiry";
	
	public static final String ga_mobile_gcm = "PushNotification";
	
	public static final String ga_mobile_apprater = "AppRater";
	
	
	
	public static final String ga_gcm = "Android.PushNotification";
	public static final String ga_gcm_redirect = "Android.PushNotification.Redirect";

	public static final String ga_apprater_remind = "Android.AppRater.Remind";
	public static final String ga_apprater_ignore = "Android.AppRater.Ignore";
	public static final String ga_apprater_rate = "Android.AppRater.Rate";
	public static final String ga_job_category = "Android.Job.Category";
	public static final String ga_job_page = "Android.Job.DetailPage";
	public static final String ga_job_company = "Android.Job.SeeCompany";
	public static final String ga_job_search = "Android.Job.Search";

	public static final String ga_course_category = "Android.Course.Category.Main";
	public static final String ga_course_subcate = "Android.Course.Category.Sub";
	public static final String ga_course_page = "Android.Course.DetailPage";
	public static final String ga_course_enquiry = "Android.User.Enquiry.Course";
	
	public static final String ga_article_page = "Android.Article.DetailPage";
	public static final String ga_user_login = "Android.User.Login";
	public static final String ga_user_signup = "Android.User.Signup";
	public static final String ga_user_favorite = "Android.User.Favorite";
	public static final String ga_user_ApplyJob = "Android.User.Apply.Job";
	
	public static final String SERVER_DOMAIN = "direct.server.example";
	public static final String SERVER_URL = "http://" + SERVER_DOMAIN + "/";
	public static final String SERVER_SERVICES_URL = SERVER_URL + "m_api/";
	public static final String SERVER_SERVICES_DEBUG_URL = SERVER_SERVICES_URL + "main/api_debug";

	public static final String FacebookAppId = "YOUR_FACEBOOK_APP_ID";
	
	public static int navColor = defaultNavColor;
	public static final String PROPERTY_APP_VERSION = "appVersion";
	public static final String PROPERTY_ON_SERVER_EXPIRATION_TIME =
	        "onServerExpirationTimeMs";
	/**
	 * 1000 * 60 * 60 * 24 * 7 = 604,800,000 ms, which is seven days. The product is computed in
	 * int arithmetic and stays below the int maximum of about 2.147e9, so it widens to long
	 * without overflow.
	 */
	public static final long REGISTRATION_EXPIRY_TIME_MS = 1000 * 60 * 60 * 24 * 7;

	
	public static String JSON_PLATFORM = "android";
	
	public static String JSON_SYSTEMVAR = "app.system";
	public static String JSON_JOBS_CATEGORY = "jobs.list";
	public static String JSON_JOBS_SEARCH = "jobs.search";
	public static String JSON_ARTICLES = "article.list";
	public static String JSON_COURSES_CATEGORY = "course.list";
	public static String JSON_USER_FAVORITE_JOB = "user.favorite.job";
	public static String JSON_JOBS_AGENT = "user.agent.job";
	public static String JSON_USER_LOGIN = "user.login";
	public static String JSON_USER_REGISTER = "user.register";
	public static String JSON_USER_FAVORITE = "user.favorite.change";
	public static String JSON_USER_LOGOUT = "user.logout";
	public static String JSON_JOB_APPLY = "user.job.apply";
	
	public static String JSON_COURSE_ENQUIRY = "course.enquiry";
	
	
	public static String JSON_GCM_DEVICE_ADD = "push.device.add";
	public static String JSON_GCM_DEVICE_REMOVE = "push.device.remove";
	public static String JSON_GCM_FETCH = "push.data.fetch";
	
	public static String SENDER_ID = "YOUR_GCM_SENDER_ID";
	
	
	/**
	 * Switches every debug flag together, including the JSON grabber's message output. In debug
	 * mode navColor becomes Color.BLUE; otherwise it returns to defaultNavColor.
	 */
	public static void changeDebugAPI(boolean isDebug) {
		DebugAPI = isDebug;
		LOG_MSG = isDebug;
		ga_debug = isDebug;
		
		navColor = (DebugAPI) ? Color.BLUE : defaultNavColor;
		GrabJsonData.showDebugMsg = isDebug;
	}
	
	
	
	
	

	/**
	 * These are fallback icons chosen by a category's array position in createJobsCategoryItem.
	 * With 11 entries, positions 0 to 10 get an icon when the server sends none, and later
	 * positions get no icon.
	 */
	public String[] category_icons = {
			"ic_lastest.png",
			"ic_managerial.png",
			"ic_brightminds.png",
			"ic_admin.png",
			"ic_banking.png",
			"ic_engineering.png",
			"ic_it.png",
			"ic_marketing.png",
			"ic_sales.png",
			"ic_temporary.png",
			"ic_others.png"
	};
	
	
	
	/**
	 * Static default for the search keyword field id, which setSearch replaces with the id of the
	 * first search option.
	 */
	public static String keyword_id = "keyword";
	
	/**
	 * The location id exactly as given or as stored in a LocationOption. currentLocID below is its
	 * upper-case copy, and setLocation re-derives it every time.
	 */
	public String currentLocId;
	public String currentLocID;
	public static String currentLocationLabel;
	
	/**
	 * Id of the location at index 0 of the last parsed array. setJcSystem falls back to it when
	 * the current id is not in the map.
	 */
	public String temp_locID;
	
	public LinkedList<JobsCategoryItem> jobsCategories = new LinkedList<JobsCategoryItem>();
	public LinkedList<JobsSearchField> jobsSearchFields = new LinkedList<JobsSearchField>();
	public LinkedHashMap<String, CourseCategoryItem> jobsCoursesCates = new LinkedHashMap<String, CourseCategoryItem>();
	
	public LinkedHashMap<String, LocationOption> jobsLacations = new LinkedHashMap<String, LocationOption>();
	
	public CourseEnquiryField natureEnquiry = new CourseEnquiryField();
	
	public String about_terms;
	public String about_disclaimer;
	
	public boolean isUpdateing;
	/**
	 * Set to true at the end of setJcSystem even when individual sections failed to parse.
	 */
	public boolean didLoaded;
	
	
	@SuppressLint("DefaultLocale")
	public CoreSystemData(String mylocID) {
		super();
		
		currentLocId = mylocID;
		// mylocID must be non-null, or toUpperCase throws a NullPointerException.
		currentLocID = currentLocId.toUpperCase();
	}
	
	/**
	 * Throws NullPointerException when the response has no "result" object. The top-level tabs are
	 * applied first and the locations second. A location matching currentLocId calls setLocation
	 * during parsing, which applies that location's tabs over the top-level ones.
	 */
	public void setJcSystem(JSONObject jsonObject) throws NullPointerException {
		JSONObject jsonData = jsonObject.optJSONObject("result");
		
		if (jsonData == null) throw new NullPointerException();
		
		updateTabs(jsonData);
		
		
		JSONArray otherData = jsonData.optJSONArray("locations");
		if (otherData != null) setLocations(otherData);
		
		
		// fall back to the first location when the current one is unknown
		if (!jobsLacations.containsKey(currentLocId)) setLocation(temp_locID);
		// When the locations array was empty or missing, the lookup of temp_locID finds nothing
		// and setLocation changes nothing, but loading is still marked done.
		didLoaded = true;
	}
	
	/**
	 * Each tab is replaced only when its key is present, so a location's JSON that carries only
	 * some tabs leaves the other tabs as they were.
	 */
	public void updateTabs(JSONObject jsonData) {
		//browser...
		JSONObject otherData = jsonData.optJSONObject("jobTab");
		if (otherData != null) setBrowser(otherData);
		
		//search...
		otherData = jsonData.optJSONObject("searchTab");
		if (otherData != null) setSearch(otherData);
		
		//account...
		otherData = jsonData.optJSONObject("accountTab");
		if (otherData != null) setAccount(otherData);
		
		//courses...
		otherData = jsonData.optJSONObject("courseTab");
		if (otherData != null) setCourses(otherData);
	}
	
	/**
	 * The list is cleared before the loop. A missing "categories" array makes length() throw, and
	 * the catch logs it, leaving the list empty. Items rejected by createJobsCategoryItem are
	 * skipped, but the array position i is still passed, so a rejected item still uses up its icon
	 * slot.
	 */
	public void setBrowser(JSONObject jsonData) {
		try {
			
			// The current value is the fallback, so a response without "method" keeps the previous
			// method name.
			JSON_JOBS_CATEGORY = jsonData.optString("method", JSON_JOBS_CATEGORY);
			int i;
			JSONArray categories = jsonData.optJSONArray("categories");
			jobsCategories.clear();
			for (i = 0; i < categories.length(); i++) {
				JSONObject singleItem = categories.getJSONObject(i);
				JobsCategoryItem temItem = createJobsCategoryItem(singleItem, i);
				if (temItem != null) jobsCategories.add(temItem);
			}
			
		} catch (Exception e) {
			CoreJcController.Log("Browser Data Error " + e);
			
		}
	}
	
	/**
	 * which must be a valid index into options, or LinkedList.get throws. Resetting first ensures
	 * only one option stays selected.
	 */
	public void selectCourseNatureEnquiry(int which) {
		resetCourseNatureEnquiry();
		natureEnquiry.selected_index = which;
		natureEnquiry.options.get(which).isSelected = true;
	}
	public void resetCourseNatureEnquiry() {
		// -1 marks that no option is selected.
		natureEnquiry.selected_index = -1;
		for (SimplyOptionItem temItem : natureEnquiry.options) {
			temItem.isSelected = false;
		}
	}
	/**
	 * Categories are keyed by cid, so a repeated cid replaces the earlier item while keeping that
	 * key's first insertion position in the LinkedHashMap. "enquiry" and its "options" are read
	 * with getters that throw, and the categories parsed before such a failure stay in place. Only
	 * an option whose id is "nature" (any case) is used, and its option list is rebuilt from
	 * scratch.
	 */
	public void setCourses(JSONObject jsonData) {
		try {
			
			JSON_COURSES_CATEGORY = jsonData.optString("method", JSON_COURSES_CATEGORY);
			int i;
			JSONArray categories = jsonData.optJSONArray("categories");
			jobsCoursesCates.clear();
			for (i = 0; i < categories.length(); i++) {
				JSONObject singleItem = categories.getJSONObject(i);
				CourseCategoryItem temItem = createCourseCategoryItem(singleItem);
				if (temItem != null) jobsCoursesCates.put(temItem.cid, temItem);
			}
			
			
			JSONObject enquiryData = jsonData.getJSONObject("enquiry");
			JSON_COURSE_ENQUIRY = enquiryData.optString("method", JSON_COURSE_ENQUIRY);
			
			JSONArray jsonArray = enquiryData.getJSONArray("options");
			for (i = 0; i < jsonArray.length(); i++) {
				JSONObject singleItem = jsonArray.getJSONObject(i);
				String fieldID =  singleItem.optString("id");
				
				if (fieldID.equalsIgnoreCase("nature")) {
					natureEnquiry.label = singleItem.optString("label", "Nature of Enquiry");
					natureEnquiry.id = singleItem.optString("id");
					natureEnquiry.options.clear();
					JSONArray values = singleItem.optJSONArray("value");
					int j;
					for (j = 0; j < values.length(); j++) {
						JSONObject unitItem = values.getJSONObject(j);
						SimplyOptionItem temOption = new SimplyOptionItem();
						
						temOption.id = unitItem.optString("id");
						// The option's value mirrors its id.
						temOption.value = temOption.id;
						temOption.label = unitItem.optString("label");
						temOption.isSelected = false;
						
						if (temOption != null) natureEnquiry.options.add(temOption);
					}
				}
			}
			
		} catch (Exception e) {
			CoreJcController.Log("Top Courses Data Error " + e);
			
		}
	}
	
	/**
	 * Entry 0 supplies only keyword_id, and later entries become fields. For example, three
	 * options give one keyword id and two search fields.
	 */
	public void setSearch(JSONObject jsonData) {
		try {
			JSON_JOBS_SEARCH = jsonData.optString("method", JSON_JOBS_SEARCH);
			JSONArray jsonArray = jsonData.optJSONArray("options");
			jobsSearchFields.clear();
			int i;
			for (i = 0; i < jsonArray.length(); i++) {
				JSONObject singleItem = jsonArray.getJSONObject(i);
				// the first option only carries the keyword field id
				if (i == 0) {
					keyword_id = singleItem.optString("id", keyword_id);
				} else {
					JobsSearchField temItem = createSearchField(singleItem);
					if (temItem != null) jobsSearchFields.add(temItem);
				}
			}
			
		} catch (Exception e) {
			CoreJcController.Log("Search Data Error " + e);
			
		}
	}
	
	/**
	 * temp_locID is updated only when the entry at index 0 parses; if index 0 is rejected, it
	 * keeps its older value. The id match is case-insensitive. For example, a current "ab"
	 * matching a stored "AB" calls setLocation, which then sets currentLocId to "AB".
	 */
	public void setLocations(JSONArray jsonArray) {
		try {
			int i;
			jobsLacations.clear();
			for (i = 0; i < jsonArray.length(); i++) {
				JSONObject singleItem = jsonArray.getJSONObject(i);
				
				LocationOption temItem = createLocationOption(singleItem);
				if (temItem != null) {
					jobsLacations.put(temItem.id, temItem);
					if (i == 0) temp_locID = temItem.id;
					if (currentLocId != null && currentLocId.equalsIgnoreCase(temItem.id))
						setLocation(temItem.id);
				}
			}
			
		} catch (Exception e) {
			CoreJcController.Log("Locations Data Error " + e);
			
		}
	}
	
	
	@SuppressLint("DefaultLocale")
	public void setLocation(String loc_id) {
		// An id that is not in the map is ignored, leaving the selection and the tabs unchanged.
		LocationOption temLocation = jobsLacations.get(loc_id);
		if (temLocation != null) {
			// The old location is looked up by the previous currentLocId, so it must be deselected
			// before currentLocId is replaced.
			if (currentLocId != null) {
				LocationOption oldLocation = jobsLacations.get(currentLocId);
				if (oldLocation != null) oldLocation.isSelected = false;
			}
			currentLocId = temLocation.id;
			currentLocID = currentLocId.toUpperCase();
			// currentLocationLabel is static, so it is shared across instances, while the id
			// fields are per instance.
			currentLocationLabel = temLocation.label;
			temLocation.isSelected = true;
			
			JSONObject otherData = temLocation.jsonData;
			updateTabs(otherData);
		}
	}
	
	
	/**
	 * The terms and disclaimer values are Base64-decoded and turned into text with the platform
	 * default charset. A missing "about" or "terms" object throws before anything is set. A
	 * missing "disclaimer" throws after about_terms has already been updated.
	 */
	public void setAccount(JSONObject jsonData) {
		try {
			jsonData = jsonData.getJSONObject("about");
			about_terms = new String(Base64.decode(jsonData.getJSONObject("terms").optString("value"), Base64.DEFAULT));
			about_disclaimer = new String(Base64.decode(jsonData.getJSONObject("disclaimer").optString("value"), Base64.DEFAULT));
			
		} catch (Exception e) {
			CoreJcController.Log("Account Data Error " + e);
			
		}
	}
	
	
	
	
	
	/**
	 * Returns null when there is no "id". The label may stay null, and page_no defaults to "1". A
	 * missing or blank icon uses category_icons[index]. For example, index 3 gives "ic_admin.png",
	 * and index 11 or above leaves icon_url null.
	 */
	public JobsCategoryItem createJobsCategoryItem(JSONObject jsonData, int index) {
		JobsCategoryItem result_item;
		try {
			result_item = new JobsCategoryItem();
			
			result_item.id = jsonData.optString("id", null);
			if (result_item.id == null) throw new Exception("Jobs Category Id is null");
			
			result_item.label = jsonData.optString("label", null);
			result_item.page_no = jsonData.optString("page", "1");
			
			String picKey = jsonData.optString("icon", null);
			if (picKey == null || picKey.trim().equalsIgnoreCase("")) {
				if (index < category_icons.length) result_item.icon_url = category_icons[index];
			} else result_item.icon_url = picKey;
			
		} catch (Exception e) {
			CoreJcController.Log("Browser Category Data Error " + e);
			
			result_item = null;
		}
		return result_item;
	}
	/**
	 * The whole JSON object is kept so that setLocation can feed it to updateTabs. The label falls
	 * back to the id, and an item without "loc_id" is rejected with null.
	 */
	public LocationOption createLocationOption(JSONObject jsonData) {
		LocationOption result_item;
		try {
			result_item = new LocationOption();
			
			result_item.id = jsonData.optString("loc_id", null);
			if (result_item.id == null) throw new Exception("location Id is null");
			
			result_item.label = jsonData.optString("label", result_item.id);
			result_item.jsonData = jsonData;
			
		} catch (Exception e) {
			CoreJcController.Log("Location Data Error " + e);
			
			result_item = null;
		}
		return result_item;
	}
	
	/**
	 * selected_index starts at 0, so the first option is marked selected and every other option is
	 * not. A missing "value" array makes length() throw, so the field is returned as null and
	 * setSearch skips it.
	 */
	public JobsSearchField createSearchField(JSONObject jsonData) {
		JobsSearchField temItem;
		try {
			temItem = new JobsSearchField();
			
			temItem.id = jsonData.optString("id", null);
			if (temItem.id == null) throw new Exception("SearchField Key is null");
			
			temItem.label = jsonData.optString("label", null);
			JSONArray optionsData = jsonData.optJSONArray("value");
			temItem.selected_index = 0;
			
			int i;
			for (i = 0; i < optionsData.length(); i++) {
				JSONObject singleItem = optionsData.getJSONObject(i);
				
				JobsSearchOption temOption = new JobsSearchOption();
				temOption.value = singleItem.optString("id");
				temOption.label = singleItem.optString("label");
				if (i == temItem.selected_index) {
					temOption.isSelected = true;
				} else temOption.isSelected = false;
				
				temItem.options.add(temOption);
			}
			
		} catch (Exception e) {
			CoreJcController.Log("Search Field Data Error " + e);
			
			temItem = null;
		}
		return temItem;
	}
	
	/**
	 * cid is taken from "cid", then from "clid". When neither is present, cid stays null and the
	 * item is still returned. Sub-categories are built recursively and linked back through
	 * fatherItem. A non-object sub entry makes optJSONObject return null; the recursive call then
	 * throws inside its own try and returns null, and that entry is skipped.
	 */
	public CourseCategoryItem createCourseCategoryItem(JSONObject jsonData) {
		CourseCategoryItem result_item;
		try {
			result_item = new CourseCategoryItem();
			
			result_item.cid = jsonData.optString("cid", null);
			if (result_item.cid == null) result_item.cid = jsonData.optString("clid", null);
			
			result_item.label = jsonData.optString("label", null);
			result_item.page_no = jsonData.optString("page", "1");
			
			// type 2: has sub categories, type 1: leaf category
			JSONArray subsData = jsonData.optJSONArray("subCategories");
			// An empty or absent subCategories array makes the item type 1; any parsed sub-array
			// makes it type 2, even if every sub entry was rejected.
			if (subsData != null && subsData.length() != 0) {
				int i;
				for (i = 0; i < subsData.length(); i++) {
					JSONObject singleItem = subsData.optJSONObject(i);
					CourseCategoryItem subItem = createCourseCategoryItem(singleItem);
					if (subItem != null) {
						subItem.fatherItem = result_item;
						result_item.subCategories.put(subItem.cid, subItem);
					}
				}
				result_item.type = 2;
			} else result_item.type = 1;
			
		} catch (Exception e) {
			CoreJcController.Log("Courese sub Category Data Error " + e);
			
			result_item = null;
		}
		return result_item;
	}
	
	
	
	
	
	/**
	 * This inner class is not static, so each instance needs an enclosing CoreSystemData. The same
	 * applies to the other inner classes below.
	 */
	public class SimplyOptionItem extends MySimplyOptionItem {
		String value;
	}
	public class JobsSearchField {
		String id;
		String label;
		/**
		 * Index of the selected option, set to 0 by createSearchField.
		 */
		int selected_index;
		LinkedList<JobsSearchOption> options = new LinkedList<JobsSearchOption>();
	}

	public class JobsSearchOption extends MySimplyOptionItem {
		String value;
	}
	
	public class JobsCategoryItem {
		String id;
		String label;
		String page_no;
		String icon_url;
		int icon_type;
	}
	
	public class CourseCategoryItem {
		String cid;
		String label;
		String page_no;
		int type;
		String selected_value;
		/**
		 * Keyed by sub-category cid in server order.
		 */
		LinkedHashMap<String, CourseCategoryItem> subCategories = new LinkedHashMap<String, CoreSystemData.CourseCategoryItem>();
		
		/**
		 * Null for top-level categories; set to the parent for sub-categories.
		 */
		CourseCategoryItem fatherItem;
	}
	
	public class CourseEnquiryField {
		String label;
		String id;
		LinkedList<SimplyOptionItem> options = new LinkedList<SimplyOptionItem>();
		
		int selected_index;
		
		CourseEnquiryField() {}
	}
	
	public class LocationOption extends MySimplyOptionItem{
		/**
		 * The raw location JSON that setLocation passes to updateTabs.
		 */
		JSONObject jsonData;
	}

}
