// Stand-in for the Google Analytics tracker (not served by any registry): it logs what it is told
// under the tag "GoogleAnalyticsTracker"; only the members the app calls.
package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

public class GoogleAnalyticsTracker {
	private static final String TAG = "GoogleAnalyticsTracker";
	private static final GoogleAnalyticsTracker instance = new GoogleAnalyticsTracker();
	private String accountId;

	public static GoogleAnalyticsTracker getInstance() {
		return instance;
	}

	public void setDebug(boolean debug) {
		Log.i(TAG, "debug " + debug);
	}

	public void startNewSession(String accountId, int dispatchPeriod, Context context) {
		this.accountId = accountId;
		Log.i(TAG, "session " + accountId + " every " + dispatchPeriod + "s");
	}

	public void trackPageView(String page) {
		Log.i(TAG, "page " + page);
	}

	public void trackEvent(String category, String action, String label, int value) {
		Log.i(TAG, "event " + category + " " + action + " " + label + " " + value);
	}

	public boolean dispatch() {
		Log.i(TAG, "dispatch " + accountId);
		return accountId != null;
	}

	public void stopSession() {
		Log.i(TAG, "stop " + accountId);
		accountId = null;
	}
}
