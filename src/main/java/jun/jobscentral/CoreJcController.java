/*
 * Acts as the app-wide hub, created once through getInstance, that holds the shared static state
 * every screen reads. On construction it detects location features, reads the app name and
 * version, picks a default country, builds the system data, the observer center and the item
 * caches, restores marked items and search history from private files, and loads cached system
 * variables or fetches them at once. The default country comes from the geocoded last network
 * location, then the SIM or network country, and a saved preference overrides it. Server requests
 * are GrabJsonData objects built by createJobsGrabData and its session variants. Replies to login,
 * register and system-variable requests return through finishData, which updates the account or
 * system state and notifies observers by key. GCM registration details live in a separate
 * preference file, and the analytics session restarts whenever the location changes.
 */
package jun.jobscentral;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TabWidget;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import jun.tools.jsonrpc.GrabJsonData;
import jun.tools.jsonrpc.JSONRPCClient;
import jun.tools.ui.MyCoreObserver;
import jun.tools.ui.MyEasyLaunch;
import jun.tools.ui.MyNavActivity;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements both GrabJsonData listener interfaces so that requests it starts with itself as
 * listener report back through finishData and finishGrab.
 */
public class CoreJcController implements GrabJsonData.DataListener, GrabJsonData.GrabListener {
	public static final boolean debug = false;
	/**
	 * Lazily created by getInstance. The constructor is private, so every static helper that calls
	 * getInstance can trigger the full constructor on first use.
	 */
	private static CoreJcController controller;

	public static String appName;
	public static String appVersion;
	public static String htmlstyle;
	/**
	 * Ends up true only when the device reports the location, network location and GPS features
	 * together.
	 */
	public static boolean hasGPS;
	public static boolean isConnectedToInternet;
	static UserAccount currentAccount;

	public static JobsCentralActivity rootActivity;
	public static Activity currentActivity;
	public static Activity currentFullActivity;
	public static CoreSystemData jcSystem;
	public static CoreObserverCenter observerCenter;
	public static HashMap<String, MyNavActivity> tabActivities;
	public static ArrayList<SearchRecord> searchHistory;

	// for my saved list
	public static ArrayList<ArrayList<JcItem>> markedList;
	public static HashMap<String, JcJob> allJobs;
	public static HashMap<String, JcCourse> allCourses;
	public static HashMap<String, JcArticle> allArticles;

	static final String[] tabTitle = new String[] { "Browse", "Search", "Courses", "Articles", "Account" };

	static final String SystemFile = "systemVar";
	static SharedPreferences sharedPref;
	static SharedPreferences.Editor sharedEdit;

	/**
	 * Set when a login or register request is sent and cleared in finishData, so a second attempt
	 * is refused while one is in flight.
	 */
	static boolean isLogining = false;
	static boolean isUserLogin = false;

	/**
	 * The order of these names must match the Class array in initMarkedList and the slot order of
	 * markedList.
	 */
	static String[] Maredfiles = { "markedjobs", "markedcourses", "markedarticles" };
	final static String MarkedJobsFile = Maredfiles[0];
	final static String MarkedCoursesFile = Maredfiles[1];
	final static String MarkedArticlesFile = Maredfiles[2];

	static final String default_country_key = "default_country";

	/**
	 * Not synchronized. The first call runs the constructor on the calling thread, and that
	 * constructor may include a blocking network request.
	 */
	public static CoreJcController getInstance() {
		if (controller == null) {
			controller = new CoreJcController();
		}
		return controller;
	}

	@SuppressLint("DefaultLocale")
	private CoreJcController() {
		log_msg(this, "~~ Create CoreJcController ~~");
		// check has GPS feature(support)
		PackageManager pm = JcApp.getcontext().getPackageManager();
		// Each later check runs only if the earlier one passed, so a missing location, network
		// location or GPS feature leaves hasGPS false.
		hasGPS = pm.hasSystemFeature(PackageManager.FEATURE_LOCATION);
		if (hasGPS)
			hasGPS = pm.hasSystemFeature(PackageManager.FEATURE_LOCATION_NETWORK);
		if (hasGPS)
			hasGPS = pm.hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS);

		// If the package lookup fails, appName and appVersion keep their earlier values, which are
		// null on first creation.
		try {
			appVersion = JcApp.getcontext().getPackageManager()
					.getPackageInfo(JcApp.getcontext().getPackageName(), 0).versionName;
			// Concatenating with "" turns the CharSequence label into a String.
			appName = "" + JcApp.getcontext().getPackageManager()
					.getApplicationLabel(JcApp.getcontext().getApplicationInfo());
		} catch (PackageManager.NameNotFoundException e) {
		}
		// If reading fails, htmlstyle keeps its earlier value, which is null on first creation.
		try {
			htmlstyle = JcApp.ReadFromfile("htmlstyle.txt");
		} catch (Exception e) {
		}

		// The same preferences and editor are handed to UserAccount, and the saved default country
		// is stored here too.
		sharedPref = JcApp.getcontext().getSharedPreferences("JCdata", Context.MODE_PRIVATE);
		sharedEdit = sharedPref.edit();

		// get current country
		String country = null;
		// Use GPS location data
		// device doesn't really have gps but we can get location data through
		// network, WIFI
		boolean hasLocationNetwork = pm.hasSystemFeature(PackageManager.FEATURE_LOCATION_NETWORK);
		// The first source is the last known network location, used only when a network is
		// connected and the network provider is enabled. Any geocoder failure just leaves country
		// null.
		if (hasLocationNetwork) {
			LocationManager locationManager = (LocationManager) JcApp.getcontext().getSystemService(Context.LOCATION_SERVICE);
			ConnectivityManager conMgr = (ConnectivityManager) JcApp.getcontext().getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
			if (activeNetwork != null && activeNetwork.isConnected()) {
				// only when network providers are enable
				if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
					Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
					if (location != null) {
						try {
							Geocoder geocoder = new Geocoder(JcApp.getcontext(), Locale.getDefault());
							// Asks for at most one address, and only its country code is used.
							List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
							if (addresses != null && addresses.size() > 0) {
								Address address = addresses.get(0);
								country = address.getCountryCode();
							}
						} catch (Exception e) {
							Log.i("JC", "Geocoder Error: " + e.getMessage());
						}
					}
				}
			}
		}
		// Falls back to telephony only when the location path produced nothing and the SIM reports
		// ready.
		if (country == null) {
			// Get data from sim card and network
			boolean hasTelephony = pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
			if (hasTelephony) {
				TelephonyManager tm = (TelephonyManager) JcApp.getcontext().getSystemService(Context.TELEPHONY_SERVICE);
				// only when the SIM card is ready
				if (tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
					// CDMA phones take the country from the SIM; other phone types take it from
					// the network they are registered on.
					if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
						country = tm.getSimCountryIso();
					}
					else {
						country = tm.getNetworkCountryIso();
					}
				}
			}
		}
        // Reduces the result to two values. For example, "MY" becomes "my", while "id", an empty
        // string or null all become "sg".
        if (country != null && country.equalsIgnoreCase("my")) {
            country = "my";
        }
        else {
            country = "sg";
        }
		// A country saved earlier by updateCurrentLocation wins over the detected one.
		String defaultCountry = sharedPref.getString(default_country_key, country.toLowerCase());
		Log.i("JC", "defaultCountry=" + defaultCountry);

		// jcSystem must exist before the calls below, because loadJcSystemFile and connectSysVar
		// both write into it.
		jcSystem = new CoreSystemData(defaultCountry);
		observerCenter = new CoreObserverCenter();
		tabActivities = new HashMap<String, MyNavActivity>();
		allJobs = new HashMap<String, JcJob>();
		allArticles = new HashMap<String, JcArticle>();
		allCourses = new HashMap<String, JcCourse>();

		initMarkedList();
		// load search history if exist
		initSearchHistory();
		// load system data if exist
		if (!loadJcSystemFile()) {
			// Without a cached system file, the variables are fetched synchronously so that
			// jcSystem is filled before the constructor returns.
			connectSysVar(false, null);
		}
	}

	/**
	 * Starts an async system-variable refresh, then rebuilds the account from preferences. A
	 * stored logged-out state leads to autoLogin; a stored logged-in state notifies observers and
	 * starts pulling favorites.
	 */
	public void initUserAccount(Context context) {
		log_msg(this, "~~ initUserAccount ~~");
		connectSysVar(true, null);
		currentAccount = new UserAccount(sharedPref, sharedEdit);
		isUserLogin = currentAccount.isLogin;
		if (!isUserLogin)
			autoLogin();
		else {
			observerCenter.notifyObservers(CoreObserverCenter.KeyUpdatedUserAccount, null);
			currentAccount.startPullFavorite();
		}
	}

	/**
	 * Restores the list saved by Java serialization under "SearchRecord". Any exception, such as a
	 * missing file on first run or unreadable data, starts an empty history instead.
	 */
	public void initSearchHistory() {
		log_msg(this, "~~ initSearchHistory ~~");
		try (FileInputStream fis = JcApp.getcontext().openFileInput("SearchRecord")) {
			ObjectInputStream is = new ObjectInputStream(fis);
			Object readObject = is.readObject();
			if (readObject instanceof ArrayList<?>)
				searchHistory = (ArrayList<SearchRecord>) readObject;
			is.close();
		} catch (Exception e) {
			Log("initSearch File error " + e);
			searchHistory = new ArrayList<SearchRecord>();
		}
	}

	/**
	 * Writes the whole list with Java serialization, so SearchRecord objects must remain
	 * Serializable for this to succeed.
	 */
	public void saveSearchHistory() {
		try {
			FileOutputStream fos = JcApp.getcontext().openFileOutput("SearchRecord", Context.MODE_PRIVATE);
			ObjectOutputStream os = new ObjectOutputStream(fos);
			os.writeObject(searchHistory);
			os.close();
		} catch (Exception e) {
			Log("save Search File error " + e);
			searchHistory = new ArrayList<SearchRecord>();
		}
	}

	/**
	 * For each slot it reads a JSON array and builds items through the static
	 * createItem(JSONObject) of JcJob, JcCourse or JcArticle, flagging each one as marked.
	 */
	public void initMarkedList() {
		log_msg(this, "~~ initMarkedList ~~");
		markedList = new ArrayList<ArrayList<JcItem>>();
		Class[] jcItems = new Class[] { JcJob.class, JcCourse.class, JcArticle.class };
		for (int j = 0; j < Maredfiles.length; j++) {
			ArrayList<JcItem> list = new ArrayList<JcItem>();
			markedList.add(list);
			try {
				String jsonData = loadFromFile(Maredfiles[j]);
				JSONArray array = new JSONArray(jsonData);
				for (int i = 0; i < array.length(); i++) {
					JSONObject rawData = array.getJSONObject(i);
					// Passing null to invoke means createItem must be static. A throw here ends
					// only the current slot: items parsed before it are kept, and the other slots
					// still load.
					JcItem item = (JcItem) jcItems[j].getDeclaredMethod("createItem", JSONObject.class).invoke(null, rawData);
					item.isMarked = true;
					list.add(item);
				}
			} catch (Exception e) {
				Log("initMarked " + Maredfiles[j] + " error " + e);
			}
			// Logs the outer list size, which grows from 1 to 3 as the slots are added.
			Log("list length=" + markedList.size());
		}
	}

	/**
	 * Clears the marked flag on each item so that cached copies elsewhere stop showing as saved,
	 * then empties every slot and deletes its file. No server request is sent.
	 */
	public void clearMarkedList() {
		log_msg(this, "~~ clearMarkedList ~~");
		for (int j = 0; j < Maredfiles.length; j++) {
			ArrayList<JcItem> list = markedList.get(j);
			for (JcItem item : list)
				item.isMarked = false;
			list.clear();
			deleteInfoFile(Maredfiles[j]);
		}
	}

	/**
	 * Each slot is saved as a JSON array of the items' rawJson. An IOException in one slot is
	 * logged and the remaining slots are still written.
	 */
	public void saveMarkedList() {
		log_msg(this, "~~ saveMarkedList ~~");
		for (int j = 0; j < Maredfiles.length; j++) {
			try {
				JSONArray array = new JSONArray();

				ArrayList<JcItem> list = markedList.get(j);
				for (JcItem item : list) {
					array.put(item.rawJson);
				}
				String jsonData = array.toString();
				saveIntoFile(jsonData, Maredfiles[j]);
			} catch (IOException e) {
				Log("Save MarkedFile " + Maredfiles[j] + " error " + e);
			}
		}
	}

	/**
	 * saveIntoFile writes nothing while CoreSystemData.DebugAPI is true, so the order here matters
	 * for the saves below.
	 */
	public void quitJcApp() {
		log_msg(this, "~~ quitJcApp ~~");
		CoreSystemData.changeDebugAPI(false);
		saveMarkedList();
		saveSearchHistory();
		try {
			this.stopGA();
		} catch (Exception e) {
			System.out.print("StopGA: " + e.getMessage());
		}
	}

	/**
	 * Passing null forgets every tab's navigation activity. Otherwise it records the current tab's
	 * MyNavActivity, sets the course tab visibility and starts an analytics session.
	 */
	public static void setRootActivity(JobsCentralActivity activity) {
		rootActivity = activity;
		if (activity == null) {
			tabActivities.clear();
		}
		else {
			try {
				MyNavActivity current = (MyNavActivity) activity.getCurrentActivity();
				String currentTab = activity.getTabHost().getCurrentTabTag();
				if (current != null && currentTab != null)
					tabActivities.put(currentTab, current);
				// Hides the tab at index 2 for location "my" and shows it otherwise. A null
				// jcSystem or a missing tab throws, and the empty catch swallows it.
				if (jcSystem.currentLocId.equalsIgnoreCase("my"))
					setTabHide(2, true);
				else
					setTabHide(2, false);
			} catch (Exception e) {
			}
			try {
				getInstance().startGA();
				log_msg(getInstance(), "GA STARTED!");
			} catch (Exception e) {
				System.out.print("StartGA: " + e.getMessage());
			}
		}
	}
	
	/**
	 * Pops every tab back to its root and clears the data of the remaining root page. The try sits
	 * inside the loop, so a failure in one tab does not stop the others.
	 */
	public void resetAllNavActivies() {
		for (MyNavActivity activity : tabActivities.values()) {
			try {
				activity.popToRoot(false);
				if (activity.navList.size() > 0) {
					JcNavPage page = (JcNavPage) activity.navList.getLast();
					page.clearData();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Returns false on a missing or unparsable file, and the constructor then fetches the
	 * variables from the server. Observers are notified only on success.
	 */
	public boolean loadJcSystemFile() {
		try {
			String systemFileData = loadFromFile(SystemFile);
			JSONObject jsonSyste = new JSONObject(systemFileData);
			jcSystem.setJcSystem(jsonSyste);
		} catch (Exception e) {
			Log("load system file error " + e);
			return false;
		}
		observerCenter.notifyObservers(CoreObserverCenter.KeyUpdatedSystemVar, null);
		Log("load system from file");
		return true;
	}

	public void freeMemory() {

	}

	public static void Log(String msg) {
		Log(msg, false);
	}

	/**
	 * Only the tag changes: debug messages go under "Jobs_debug" and all others under "Jobs_info".
	 */
	public static void Log(String msg, boolean debug) {
		if (debug)
			Log.i("Jobs_debug", msg);
		else
			Log.i("Jobs_info", msg);
	}

	/**
	 * Logs only when CoreSystemData.LOG_MSG is on. The tag uses the runtime class's simple name,
	 * so a call from this class logs as "JC-CoreJcController".
	 */
	public static void log_msg(Object classObj, String msg) {
		if (CoreSystemData.LOG_MSG) {
			Log.i("JC-" + classObj.getClass().getSimpleName(), msg);
		}
	}

	/**
	 * Full-screen activities and tabbed activities are tracked in separate fields, so setting one
	 * never clears the other.
	 */
	public static void setCurrentActivity(Activity activity, boolean isFull) {
		if (isFull)
			currentFullActivity = activity;
		else
			currentActivity = activity;
	}

	/**
	 * Slides the tab bar off screen with a negative bottom margin equal to its measured height.
	 * Before layout the height is 0, so the margin moves nothing.
	 */
	public void hideTab() {
		log_msg(this, "hideTab");
		if (rootActivity != null) {
			TabWidget tabwidget = rootActivity.getTabWidget();
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tabwidget.getLayoutParams();
			int height = tabwidget.getHeight();
			params.setMargins(0, 0, 0, -height);
		}
	}

	/**
	 * Restores a fixed bottom margin of -3 instead of the margin saved before hideTab.
	 */
	public void showTab() {
		log_msg(this, "showTab");
		if (rootActivity != null) {
			TabWidget tabwidget = rootActivity.getTabWidget();
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tabwidget.getLayoutParams();
			params.setMargins(0, 0, 0, -3);
		}
	}

	/**
	 * Exceptions are swallowed, including the null child returned for an index past the last tab.
	 */
	public static void setTabHide(int index, boolean hide) {
		log_msg(getInstance(), "setTabHide");
		if (rootActivity != null) {
			try {
				if (hide)
					rootActivity.tabHost.getTabWidget().getChildAt(index).setVisibility(View.GONE);
				else
					rootActivity.tabHost.getTabWidget().getChildAt(index).setVisibility(View.VISIBLE);
			} catch (Exception e) {
				// do nothing
			}
		}

	}

	public static void addObserver(String key, MyCoreObserver observer) {
		observerCenter.addObserver(key, observer);
	}

	public static void removeObserver(MyCoreObserver observer) {
		observerCenter.removeObserver(observer);
	}

	/**
	 * Every request carries location, platform and version. The version is the integer versionCode
	 * from the private getAppVersion, not the appVersion name string. The key is also stored in
	 * json_request, which finishData and finishGrab compare against.
	 */
	public static GrabJsonData createJobsGrabData(String key) {
		String url;
		if (CoreSystemData.DebugAPI == true)
			url = "http://api.portal.example/m_api/main/api_debug";
		else
			url = "http://api.portal.example/m_api/";

		GrabJsonData grabData = GrabJsonData.createGrab(url, key, null);
		try {
			grabData.params.put("location", jcSystem.currentLocId);
			grabData.params.put("platform", CoreSystemData.JSON_PLATFORM);
			grabData.params.put("version", CoreJcController.getAppVersion());
		} catch (Exception e) {
		}
		grabData.isDebug = debug;
		grabData.json_request = key;
		return grabData;
	}

	/**
	 * Session fields are added only while a user is logged in; otherwise the request is identical
	 * to createJobsGrabData.
	 */
	public static GrabJsonData createSIDJobsGrabData(String key) {
		GrabJsonData grabData = createJobsGrabData(key);
		try {
			if (isUserLogin) {
				grabData.params.put("CBID", currentAccount.CBID);
				grabData.params.put("SID", currentAccount.user_session_id);
				grabData.params.put("school", currentAccount.user_school);
			}
		} catch (Exception e) {
		}
		return grabData;
	}

	/**
	 * forceToPush adds the session fields even when no user is logged in, so currentAccount must
	 * already exist.
	 */
	public static GrabJsonData pushSIDGrabData(GrabJsonData grabData, boolean forceToPush) {
		try {
			if (forceToPush || isUserLogin) {
				grabData.params.put("CBID", currentAccount.CBID);
				grabData.params.put("SID", currentAccount.user_session_id);
				grabData.params.put("school", currentAccount.user_school);
			}
		} catch (Exception e) {

		}
		return grabData;
	}

	/**
	 * Strips the session fields when forced or when no user is logged in. It returns the same
	 * object for chaining.
	 */
	public static GrabJsonData removeSIDGrabData(GrabJsonData grabData, boolean forceToRemove) {
		try {
			if (forceToRemove || !isUserLogin) {
				grabData.params.remove("CBID");
				grabData.params.remove("SID");
				grabData.params.remove("school");
			}
		} catch (Exception e) {

		}
		return grabData;
	}

	/**
	 * The isUpdateing flag skips the call while another update is marked as running. The async
	 * path drops the location parameter and, when a listener is given, casts it to View for the
	 * progress dialog, so it must be a View.
	 */
	public void connectSysVar(boolean asyc, GrabJsonData.GrabListener listener) {
		// direct gab SystemVar
		if (!jcSystem.isUpdateing) {
			jcSystem.isUpdateing = true;
			if (asyc) {
				GrabJsonData grabData = CoreJcController.createSIDJobsGrabData(CoreSystemData.JSON_SYSTEMVAR);
				grabData.params.remove("location");
				grabData.setListener(this, listener);
				if (listener != null) {
					View view = (View) listener;
					grabData.showDialog(view.getContext());
				}
				grabData.execute();
			}
			else {
				// The blocking path posts with 10-second connect and read timeouts and passes the
				// parsed reply to updateSystemVar. Any failure is ignored, so observers get no
				// notice from this path.
				String url = "http://api.portal.example/m_api/";
				HttpClient httpClient = new DefaultHttpClient();
				HttpPost request = new HttpPost(url);

				HttpParams params = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(params, 10000);
				HttpConnectionParams.setSoTimeout(params, 10000);
				request.setParams(params);
				request.setHeader("Content-Type", "application/json");
				try {
					HttpResponse response = httpClient.execute(request);
					String responseString = EntityUtils.toString(response.getEntity());
					JSONObject jsonResponse = new JSONObject(responseString);
					System.out.println("init system=" + jsonResponse);
					this.updateSystemVar(jsonResponse);
				}
				catch (Exception e) {

				}
			}
			jcSystem.isUpdateing = false;
		}
	}

	public JSONObject pullJsonData(JSONRPCClient client, String json_request) throws Exception {
		return client.call(null, null);
	}

	/**
	 * Observers always receive KeyUpdatedSystemVar. The error is "Null Data" for a null reply,
	 * "Null Result Data" when parsing throws NullPointerException, and null after a success or a
	 * failed file save.
	 */
	public void updateSystemVar(JSONObject systemJson) {
		Error error = null;
		if (systemJson == null)
			error = new Error("Null Data");
		else
			try {
				jcSystem.setJcSystem(systemJson);
				saveIntoFile(systemJson.toString(), SystemFile);
				Log("save systemvar into file");
			} catch (NullPointerException e) {
				Log("Error systemVar data error=" + e);
				error = new Error("Null Result Data");
			} catch (IOException e) {
				Log("save systemVar file error=" + e);
			}
		observerCenter.notifyObservers(CoreObserverCenter.KeyUpdatedSystemVar, error);
	}

	// AutoLogin
	public boolean autoLogin() {
		boolean action = false;
		isUserLogin = false;
		observerCenter.notifyObservers(CoreObserverCenter.KeyUpdatedUserAccount, null);
		if (currentAccount.user_email != null && currentAccount.user_password != null) {
			loginUserAccount(currentAccount.user_email, currentAccount.user_password, null);
			action = true;
		}
		return action;
	}

	/**
	 * Clears one slot in memory only. Its file stays until saveMarkedList or clearMarkedList()
	 * runs.
	 */
	public static void clearMarkedList(int list_type) {
		log_msg(getInstance(), "clearMarkedList");
		ArrayList<JcItem> list = markedList.get(list_type);
		for (JcItem item : list)
			item.isMarked = false;
		list.clear();
	}

	/**
	 * Duplicates are skipped through contains, which relies on JcItem equality. When send is true,
	 * the server is asked to add the favorite, and an analytics event is logged for each newly
	 * added item.
	 */
	public static void addMarked(JcItem item, boolean send) {
		log_msg(getInstance(), "addMarked");
		ArrayList<JcItem> list = markedList.get(item.type);
		if (!list.contains(item)) {
			item.isMarked = true;
			list.add(item);
			// send http request to add marked list
			if (send) {
				GrabJsonData grabData = CoreJcController.createSIDJobsGrabData(CoreSystemData.JSON_USER_FAVORITE);
				grabData.isDebug = false;
				try {
					grabData.params.put("favorite_action", "add");
					grabData.params.put("favorite_type", JcItem.TYPE_NAME[item.type]);
					grabData.params.put("favorite_id", item.id);
				} catch (Exception e) {
				}
				grabData.setListener(null, null);
				grabData.execute();
			}

			switch (item.type) {
			case JcItem.TYPE_JOB:
				log_msg(getInstance(), "JobSave");
				GoogleAnalyticsTracker.getInstance().trackEvent("JobSave", "Android", "", 0);
				break;
			case JcItem.TYPE_COURSE:
				log_msg(getInstance(), "CourseSave");
				GoogleAnalyticsTracker.getInstance().trackEvent("CourseSave", "Android", "", 0);
				break;
			case JcItem.TYPE_ARTICLE:
				log_msg(getInstance(), "ArticleSave");
				GoogleAnalyticsTracker.getInstance().trackEvent("ArticleSave", "Android", "", 0);
				break;
			}
		}
	}

	/**
	 * Unlike addMarked, removal always sends the server request, and only when the item was
	 * actually in the list.
	 */
	public static void removeMarked(JcItem item) {
		log_msg(getInstance(), "removeMarked");
		ArrayList<JcItem> list = markedList.get(item.type);
		if (list.contains(item)) {
			item.isMarked = false;
			list.remove(item);

			GrabJsonData grabData = CoreJcController.createSIDJobsGrabData(CoreSystemData.JSON_USER_FAVORITE);

			grabData.isDebug = false;
			try {
				grabData.params.put("favorite_action", "remove");
				grabData.params.put("favorite_type", JcItem.TYPE_NAME[item.type]);
				grabData.params.put("favorite_id", item.id);
			} catch (Exception e) {
			}
			grabData.setListener(null, null);
			grabData.execute();
		}
	}

	public void showJcSystemError(Context context) {

	}

	/**
	 * Does nothing and returns false when the id equals the current one, ignoring case. Otherwise
	 * it clears saved items, logs out, notifies observers, stores the id as the default country,
	 * switches location, restarts analytics, resets the tabs and returns true.
	 */
	public boolean updateCurrentLocation(String location_id) {
		if (!jcSystem.currentLocId.equalsIgnoreCase(location_id)) {
			clearMarkedList();
			logoutCurrentUserAccount();
			observerCenter.notifyObservers(CoreObserverCenter.KeyChangeLocation, null);
			sharedEdit.putString(default_country_key, location_id);
			// commit writes synchronously, so the new default country is on disk before the switch
			// continues.
			sharedEdit.commit();
			try {
				this.stopGA();
			} catch (Exception e) {
				System.out.print("StopGA: " + e.getMessage());
			}
			
			// The analytics session is stopped before this call and restarted after it. startGA
			// chooses its tracking id from CoreSystemData.currentLocationLabel.
			jcSystem.setLocation(location_id);
			
			try {
				this.startGA();
			} catch (Exception e) {
				System.out.print("StartGA: " + e.getMessage());
			}
			if (jcSystem.currentLocId.equalsIgnoreCase("my"))
				setTabHide(2, true);
			else
				setTabHide(2, false);
			this.resetAllNavActivies();
			return true;
		}
		return false;
	}

	/**
	 * Returns false while another login or register is in flight. The credentials are stored in
	 * currentAccount before the request is built, because its base64 fields supply the parameters.
	 */
	public boolean singUpUserAccount(String mail, String pwd, GrabJsonData.GrabListener listener) {
		boolean isAct = false;
		if (!isLogining) {
			currentAccount.setUser(mail, pwd);
			GrabJsonData grabData = CoreJcController.createSIDJobsGrabData(CoreSystemData.JSON_USER_REGISTER);
			grabData.isDebug = false;
			try {
				grabData.params.put("email", currentAccount.user_email_based64);
				grabData.params.put("mobile_no", currentAccount.user_password_base64);
			} catch (Exception e) {
			}
			if (listener != null) {
				View view = (View) listener;
				grabData.showDialog(view.getContext());
			}
			isAct = true;
			isLogining = true;
			grabData.setListener(this, listener);
			grabData.execute();
		}
		return isAct;
	}

	/**
	 * Uses the same guard and flow as sign-up. The result arrives in finishData, which clears
	 * isLogining; a non-null listener must be a View so a dialog can be shown.
	 */
	public boolean loginUserAccount(String mail, String pwd, GrabJsonData.GrabListener listener) {
		boolean isAct = false;
		if (!isLogining) {
			log_msg(this, "loginUserAccount");
			log_msg(this, "user_session_id: " + currentAccount.user_session_id);
			log_msg(this, "user_id: " + currentAccount.user_id);
			log_msg(this, "user_email: " + currentAccount.user_email);
			currentAccount.setUser(mail, pwd);
			GrabJsonData grabData = CoreJcController.createSIDJobsGrabData(CoreSystemData.JSON_USER_LOGIN);
			grabData.isDebug = false;
			try {
				grabData.params.put("email", currentAccount.user_email_based64);
				grabData.params.put("password", currentAccount.user_password_base64);
			} catch (Exception e) {
			}
			if (listener != null) {
				View view = (View) listener;
				grabData.showDialog(view.getContext());
			}
			isAct = true;
			isLogining = true;
			grabData.setListener(this, listener);
			grabData.execute();
		}
		return isAct;
	}

	/**
	 * Returns false when the server reported "SID_FALSE" and starts autoLogin. The retry message
	 * is shown on the UI thread only if autoLogin actually sent a request, and it needs
	 * rootActivity set.
	 */
	public boolean checkAccountSID(GrabJsonData grabData) {
		if (grabData.ServerError != null && grabData.ServerError.equalsIgnoreCase("SID_FALSE")) {
			// do AutoLogin
			if (autoLogin()) {
				rootActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						MyEasyLaunch.showSimpleMsg(CoreJcController.rootActivity, "SID_FALSE,Please try it again");
					}
				});
			}
			return false;
		} else
			return true;
	}

	/**
	 * Local state is cleared right after the logout request is sent, without waiting for its
	 * reply. When no user is logged in, nothing happens.
	 */
	public void logoutCurrentUserAccount() {
		if (isUserLogin) {
			GrabJsonData grabData = CoreJcController.createSIDJobsGrabData(CoreSystemData.JSON_USER_LOGOUT);
			grabData.isDebug = false;
			try {
				grabData.params.put("email", currentAccount.user_email_based64);
				grabData.params.put("SID", currentAccount.user_session_id);
			} catch (Exception e) {
			}
			grabData.setListener(null, null);
			grabData.execute();
			isUserLogin = false;
			currentAccount.logoutUserAccount();
			observerCenter.notifyObservers(CoreObserverCenter.KeyUpdatedUserAccount, null);
		}
	}

	/**
	 * Sizes the buffer from available() and decodes with the platform default charset. A missing
	 * file throws FileNotFoundException, which callers treat as no data.
	 */
	public String loadFromFile(String filename) throws FileNotFoundException, IOException {
		FileInputStream fis = JcApp.getcontext().openFileInput(filename);
		byte[] buffer = new byte[fis.available()];
		fis.read(buffer);
		fis.close();
		return new String(buffer);
	}

	public void deleteInfoFile(String fileName) {
		try {
			JcApp.getcontext().deleteFile(fileName);
		} catch (Exception e) {
			Log("delete file error=" + e);
		}
	}

	/**
	 * Does nothing while DebugAPI is true. Otherwise it deletes the old file and writes the full
	 * content, replacing any earlier data.
	 */
	public void saveIntoFile(String content, String fileName) throws IOException {
		if (!CoreSystemData.DebugAPI) {
			try {
				JcApp.getcontext().deleteFile(fileName);
			} catch (Exception e) {
			}
			FileOutputStream fos = JcApp.getcontext().openFileOutput(fileName, Context.MODE_PRIVATE);
			fos.write(content.getBytes());
			fos.close();
		}
	}

	// /////////////////// GCM /////////////////////////
	static SharedPreferences getGCMPreferences() {
		log_msg(getInstance(), "~~ getGCMPreferences ~~");
		return JcApp.getcontext().getSharedPreferences(CoreSystemData.GCM_SHAREDPREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * @return Application's version code from the {@code PackageManager}.
	 */
	private static int getAppVersion() {
		log_msg(getInstance(), "~~ getAppVersion ~~");
		try {
			PackageInfo packageInfo = JcApp.getcontext().getPackageManager().getPackageInfo(JcApp.getcontext().getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// Should never happen
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	private static boolean isRegistrationExpired() {
		log_msg(getInstance(), "~~ isRegistrationExpired ~~");
		// checks if the information is not stale
		long expirationTime = getGCMPreferences().getLong(CoreSystemData.PROPERTY_ON_SERVER_EXPIRATION_TIME, -1);
		log_msg(getInstance(), "~~ expirationTime: " + expirationTime);
		return System.currentTimeMillis() > expirationTime;
	}

	private static String getLastRegisteredId() {
		log_msg(getInstance(), "~~ getLastRegisteredId ~~");
		// Get last 'registration id' stored locally
		String lastRegistrationId = getGCMPreferences().getString(CoreSystemData.PROPERTY_REG_ID, "");
		log_msg(getInstance(), "~~ LastRegisteredId: " + lastRegistrationId);
		if (lastRegistrationId.length() == 0) {
			log_msg(getInstance(), "~~ Last Registration not found.");
			return "";
		}
		return lastRegistrationId;
	}

	/**
	 * Gets the current registration id for application on GCM service, if there
	 * is one.
	 * <p>
	 * If result is empty, the registration has failed.
	 * 
	 * @return registration id, or empty string if the registration is not
	 *         complete.
	 */
	static String getValidRegistrationId() {
		log_msg(getInstance(), "~~ getValidRegistrationId ~~");
		final SharedPreferences prefs = getGCMPreferences();
		String registrationId = prefs.getString(CoreSystemData.PROPERTY_REG_ID, "");
		log_msg(getInstance(), "~~ registrationId: " + registrationId);
		if (registrationId.length() == 0) {
			Log.v(CoreSystemData.GCM_TAG, "Registration not found.");
			return "";
		}
		// check if app was updated or the registration expired
		int registeredVersion = prefs.getInt(CoreSystemData.PROPERTY_APP_VERSION, Integer.MIN_VALUE);
		log_msg(getInstance(), "~~ registeredVersion: " + registeredVersion);
		int currentVersion = getAppVersion();
		log_msg(getInstance(), "~~ currentVersion: " + currentVersion);
		if (registeredVersion != currentVersion || isRegistrationExpired()) {
			Log.v(CoreSystemData.GCM_TAG, "App version changed or registration expired.");
			return "";
		}
		return registrationId;
	}

	/**
	 * Stores the registration id, app versionCode, and expiration time in the
	 * application's {@code SharedPreferences}.
	 * 
	 * @param newRegId
	 *            registration id
	 */
	static void setRegistrationId(String newRegId) {
		log_msg(getInstance(), "~~ setRegistrationId ~~");
		final SharedPreferences prefs = getGCMPreferences();
		int appVersion = getAppVersion();
		Log.v(CoreSystemData.GCM_TAG, "Saving regId on app version " + appVersion);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(CoreSystemData.PROPERTY_REG_ID, newRegId);
		editor.putInt(CoreSystemData.PROPERTY_APP_VERSION, appVersion);
		// registration expires after one week
		long expirationTime = System.currentTimeMillis() + CoreSystemData.REGISTRATION_EXPIRY_TIME_MS;
		Log.v(CoreSystemData.GCM_TAG, "Setting registration expiry time to " + new Timestamp(expirationTime));
		editor.putLong(CoreSystemData.PROPERTY_ON_SERVER_EXPIRATION_TIME, expirationTime);
		// The id, version and expiry are committed together, so getValidRegistrationId sees all
		// three or none of them.
		editor.commit();
	}

	/**
	 * Logs a plain event, then a second event carrying the push id as its label, for example "7"
	 * for id 7.
	 */
	public static void didReadGCM(int pushId) {
		log_msg(getInstance(), "~~ didReadGCM ~~");
		log_msg(getInstance(), "PushNotification");
		GoogleAnalyticsTracker.getInstance().trackEvent("PushNotification", "Android", "", 0);
		GoogleAnalyticsTracker.getInstance().trackEvent(
			"Android" + "." + "PushNotification",
			"pushId", 
			String.valueOf(pushId),
			0
		);
	}

	/**
	 * Sends nothing when getValidRegistrationId returns "", which covers a missing, stale or
	 * outdated registration.
	 */
	public void doSendRegIdToServer() {
		String newRegistrationId = getValidRegistrationId();
		if (!newRegistrationId.equalsIgnoreCase(""))
			this.doSendRegIdToServer(newRegistrationId);
	}

	/**
	 * Sends the previously stored id next to the new one. Passing this as the grab listener makes
	 * finishGrab run once the request completes.
	 */
	public void doSendRegIdToServer(String newRegistrationId) {
		String lastRegistrationId = getLastRegisteredId();
		GrabJsonData grabData = CoreJcController.createSIDJobsGrabData(CoreSystemData.JSON_GCM_DEVICE_ADD);
		grabData.isDebug = false;
		try {
			grabData.params.put("last_device_token", lastRegistrationId);
			grabData.params.put("device_token", newRegistrationId);
		} catch (Exception e) {
		}
		grabData.setListener(null, this);
		grabData.execute();
	}

	private void didSendRegIdToServer() {
		log_msg(this, "~~ GCM registrationId added in server ~~");
	}

	/**
	 * Routes by comparing json_request with == against the CoreSystemData constants, so requests
	 * must be built with those exact constant objects to be recognised here.
	 */
	@Override
	public void finishData(GrabJsonData grab) {
		if (grab.json_request == CoreSystemData.JSON_USER_LOGIN || grab.json_request == CoreSystemData.JSON_USER_REGISTER) {
			if (grab.Error != null) {
				observerCenter.notifyObservers(CoreObserverCenter.KeyUpdatedUserAccount, new Error(grab.Error));
			}
			else {
				// currentAccount decides from the reply whether the login succeeded. On success,
				// favorites are pulled and the GCM id is sent so the server links the device to
				// the account.
				isUserLogin = currentAccount.loginUserAccount(grab.jsoncontent);
				if (isUserLogin) {
					observerCenter.notifyObservers(CoreObserverCenter.KeyUpdatedUserAccount, null);
					currentAccount.startPullFavorite();
					this.doSendRegIdToServer();
				}
				else {
					observerCenter.notifyObservers(CoreObserverCenter.KeyUpdatedUserAccount, new Error("Fail"));
				}
			}
			// Cleared after both success and failure, so a new login or sign-up can start.
			isLogining = false;
			log_msg(this, "user_session_id: " + currentAccount.user_session_id);
			log_msg(this, "user_id: " + currentAccount.user_id);
			log_msg(this, "user_email: " + currentAccount.user_email);
		}
		else if (grab.json_request == CoreSystemData.JSON_SYSTEMVAR) {
			if (grab.Error != null) {
				observerCenter.notifyObservers(CoreObserverCenter.KeyUpdatedSystemVar, new Error(grab.Error));
			}
			else {
				this.updateSystemVar(grab.jsoncontent);
			}
		}
	}

	@Override
	public void finishGrab(GrabJsonData grab) {
		log_msg(this, "~~ finishGrab ~~");
		// Only the GCM device request gets handling here; other requests that use this object as
		// grab listener are ignored.
		if (grab.json_request == CoreSystemData.JSON_GCM_DEVICE_ADD) {
			didSendRegIdToServer();
		}
	}

	////////////////// Google Analytics /////////////////////////////
	
	public void startGA() throws NullPointerException {
		Log("Start Google Analytics");
		GoogleAnalyticsTracker.getInstance().setDebug(CoreSystemData.ga_debug);
		if (CoreSystemData.DebugAPI) {
			GoogleAnalyticsTracker.getInstance().startNewSession("UA-XXXXXXXX-1", 20, this.rootActivity.getBaseContext());
		}
		else {
			String s = CoreSystemData.currentLocationLabel.equalsIgnoreCase("malaysia") ? "UA-XXXXXXXX-2" : "UA-XXXXXXXX-3";
			GoogleAnalyticsTracker.getInstance().startNewSession(
			s, 20, rootActivity.getBaseContext()
			);
		}
		
		GoogleAnalyticsTracker.getInstance().trackPageView("/BeginAndroidTrack");
		GoogleAnalyticsTracker.getInstance().dispatch();
	}

	/**
	 * Sends queued hits before ending the session so events already tracked are not held back.
	 */
	public void stopGA() throws NullPointerException {
		Log("Stop Google Analytics");
		GoogleAnalyticsTracker.getInstance().dispatch();
		GoogleAnalyticsTracker.getInstance().stopSession();
	}
	
	public static void didLaunchAppRater() {
		log_msg(CoreJcController.getInstance(), "AppRater");
		GoogleAnalyticsTracker.getInstance().trackEvent("AppRater", "Android", "", 0);
	}
	
	/**
	 * Reads currentAccount.user_id, so it needs initUserAccount to have run first, as do the other
	 * two rater events below.
	 */
	public static void didRateAppRater() {
		log_msg(CoreJcController.getInstance(), "Android.AppRater.Rate");
		GoogleAnalyticsTracker.getInstance().trackEvent(
			"Android.AppRater.Rate", "User_id", CoreJcController.currentAccount.user_id, 0
		);
	}
	
	public static void didRemindAgainAppRater() {
		log_msg(CoreJcController.getInstance(), "Android.AppRater.Remind");
		GoogleAnalyticsTracker.getInstance().trackEvent(
			"Android.AppRater.Remind", "User_id", CoreJcController.currentAccount.user_id, 0
		);
	}
	
	public static void didIgnoreAppRater() {
		log_msg(CoreJcController.getInstance(), "Android.AppRater.Ignore");
		GoogleAnalyticsTracker.getInstance().trackEvent(
			"Android.AppRater.Ignore", "User_id", CoreJcController.currentAccount.user_id, 0
		);
	}
}
