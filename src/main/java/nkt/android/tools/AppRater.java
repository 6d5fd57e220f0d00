/*
 * Keeps its state in the "apprater" preferences under three keys: the launch count, the
 * first-launch time in milliseconds, and a flag that stops all asking. app_launched has to be
 * called once per launch. It bumps and saves the count before checking both thresholds, and only
 * then passes the same editor to showRateDialog. Each dialog button writes through that editor and
 * reports the choice to CoreJcController.
 */
package nkt.android.tools;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import jun.jobscentral.CoreJcController;
import jun.jobscentral.R;

/**
 * Counts launches and days since the first one, and once both are due asks the user to rate the
 * app. "Remind me later" starts both counts again; "Rate" and "No, thanks" stop the asking.
 */
public class AppRater {
	static final String PREFS_NAME = "apprater";
	/**
	 * The prompt needs both limits to be reached; neither one alone is enough.
	 */
	static final int DAYS_UNTIL_PROMPT = 3;
	static final int LAUNCHES_UNTIL_PROMPT = 7;

	public static void app_launched(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// Once the flag is set, launches are no longer counted or saved.
		if (prefs.getBoolean("dontshowagain", false))
			return;

		SharedPreferences.Editor editor = prefs.edit();
		long launchCount = prefs.getLong("launch_count", 0) + 1;
		editor.putLong("launch_count", launchCount);
		long firstLaunch = prefs.getLong("date_firstlaunch", 0);
		// A stored 0 means no launch has been recorded yet. The first call stores the current
		// time, and later calls keep it.
		if (firstLaunch == 0) {
			firstLaunch = System.currentTimeMillis();
			editor.putLong("date_firstlaunch", firstLaunch);
		}
		// The commit runs before the check, so the new count is kept even if the dialog is never
		// answered.
		editor.commit();

		// Three days is 3 * 24 * 60 * 60 * 1000 = 259,200,000 ms, and 24L makes the product long.
		// With a first launch at time T, the seventh or a later launch prompts once the time
		// reaches T + 259,200,000.
		if (launchCount >= LAUNCHES_UNTIL_PROMPT
				&& System.currentTimeMillis() >= firstLaunch + DAYS_UNTIL_PROMPT * 24L * 60 * 60 * 1000) {
			// The dialog comes back on every later launch until one of its buttons changes the
			// stored state.
			showRateDialog(context, editor);
		}
	}

	static void showRateDialog(final Context context, final SharedPreferences.Editor editor) {
		// This event is reported as the dialog is about to show, before the user makes any choice.
		CoreJcController.didLaunchAppRater();
		String appName = context.getString(R.string.app_name);
		new AlertDialog.Builder(context)
				.setTitle("Rate " + appName)
				.setMessage("If you enjoy using " + appName + ", please take a moment to rate it. Thanks for your support!")
				.setPositiveButton("Rate", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						CoreJcController.didRateAppRater();
						// The flag is committed before the store is opened, so the next launch
						// returns at once.
						editor.putBoolean("dontshowagain", true).commit();
						context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
					}
				})
				.setNeutralButton("Remind me later", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						CoreJcController.didRemindAgainAppRater();
						// Resetting the count to 0 and the first launch to now means seven more
						// launches and three more days before the next ask.
						editor.putLong("launch_count", 0).putLong("date_firstlaunch", System.currentTimeMillis()).commit();
					}
				})
				.setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						CoreJcController.didIgnoreAppRater();
						editor.putBoolean("dontshowagain", true).commit();
					}
				})
				.create().show();
	}
}
