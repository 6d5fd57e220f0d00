/*
 * Checks AppRater's rules through the app itself: when the dialog shows, what each button stores
 * for the next launch, and which analytics events are logged. A due state is set by writing the
 * rater's preferences directly. Events are read back from the log.
 */
package jun.jobscentral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;

import nkt.android.tools.AppRater;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class AppRaterTest extends AppTest {

	/** Launches as often as needed for the seventh, over three days after the first. */
	AlertDialog launchWhenDue() {
		// A count of 6 plus this launch gives 7, and a first launch four days back passes the
		// three-day limit. dialog() returns null once asking has stopped.
		main.getSharedPreferences("apprater", Context.MODE_PRIVATE).edit().putLong("launch_count", 6)
				.putLong("date_firstlaunch", System.currentTimeMillis() - 4 * 24 * 60 * 60 * 1000L).commit();
		AppRater.app_launched(main);
		idle();
		return dialog();
	}

	static boolean reported(String event) {
		// Events are matched on INFO lines under this tag. The trailing space stops one event name
		// from matching a longer name that starts with it.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GoogleAnalyticsTracker"))
			if (item.type == Log.INFO && item.msg.startsWith("event " + event + " "))
				return true;
		return false;
	}

	@Test
	public void asksOnlyWhenDueAndRateOpensTheStore() {
		launch();
		// A plain launch is not yet due, so no dialog shows.
		AppRater.app_launched(main);
		idle();
		assertNull(dialog());
		AlertDialog ask = launchWhenDue();
		assertTrue(reported("AppRater"));
		press(ask, AlertDialog.BUTTON_POSITIVE);
		assertTrue(reported("Android.AppRater.Rate"));
		assertEquals("market://details?id=jun.jobscentral", shadowOf(main.getApplication()).getNextStartedActivity().getDataString());
		// After Rate, even a due state shows nothing.
		assertNull(launchWhenDue());
	}

	@Test
	public void remindLaterAsksAgainLaterAndNoThanksEndsTheAsking() {
		launch();
		press(launchWhenDue(), AlertDialog.BUTTON_NEUTRAL);
		assertTrue(reported("Android.AppRater.Remind"));
		// Remind later reset the count and the date, so this launch is not due.
		AppRater.app_launched(main);
		idle();
		assertNull(dialog());

		press(launchWhenDue(), AlertDialog.BUTTON_NEGATIVE);
		assertTrue(reported("Android.AppRater.Ignore"));
		// No, thanks stops the asking just as Rate does.
		assertNull(launchWhenDue());
	}
}
