/*
 * Checks the splash, OpenActivity, and its hand-over to JobsCentralActivity with five tabs.
 * nextActivity() polls for the activity that the splash starts, because the splash starts it only
 * after its clock runs, not during setup. The tests then build JobsCentralActivity from that same
 * intent. One test gives the device a ready SIM in network country "my" and expects that country,
 * a change in ib's visibility, and the move on to the main activity. Another clicks iv and checks
 * the link it opens before clicking ib.
 */
package jun.jobscentral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;

import jun.tools.ui.MyNavActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppTest {

	/** Lets the splash's clock run until it starts the next activity. */
	static Intent nextActivity() throws InterruptedException {
		Intent next = null;
		// The loop runs up to 100 rounds of idle() and a 50 ms sleep, about 5 seconds in all,
		// before assertNotNull fails.
		for (int i = 0; i < 100 && next == null; i++) {
			idle();
			Thread.sleep(50);
			next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		assertNotNull(next);
		return next;
	}

	@Test
	public void splashOpensTheFiveTabsWithTheServersCategories() throws Exception {
		OpenActivity splash = Robolectric.buildActivity(OpenActivity.class).setup().get();
		idle();
		assertEquals(View.VISIBLE, splash.ib.getVisibility());
		// Reusing the started intent gives JobsCentralActivity whatever the splash put into it.
		main = Robolectric.buildActivity(JobsCentralActivity.class, nextActivity()).setup().get();
		idle();
		assertEquals(5, main.getTabWidget().getTabCount());
		String browse = texts(((MyNavActivity) main.getCurrentActivity()).navList.getFirst());
		// The expected text implies that the shown texts are joined by "|", and that "Latest Jobs"
		// comes directly before "Managerial".
		assertTrue(browse.contains("Latest Jobs|Managerial|"));
	}

	@Test
	public void withoutABannerTheSplashGoesOnAfterTheLogo() throws Exception {
		// The device is given telephony, a ready SIM and network country "my". The assert expects
		// the splash to read its country from there.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
		TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setSimState(TelephonyManager.SIM_STATE_READY);
		shadowOf(phone).setNetworkCountryIso("my");
		OpenActivity splash = Robolectric.buildActivity(OpenActivity.class).setup().get();
		assertEquals("my", splash.country);
		assertEquals(View.INVISIBLE, splash.ib.getVisibility());
		assertEquals(JobsCentralActivity.class.getName(), nextActivity().getComponent().getClassName());
	}

	@Test
	public void theBannerLinksToItsPageAndSkipGoesOnAtOnce() throws Exception {
		OpenActivity splash = Robolectric.buildActivity(OpenActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		splash.iv.performClick();
		Intent link = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The link is expected to carry the splash id, country "sg" and the splash's own width and
		// height as path parts.
		assertEquals("http://careers-portal.example/m_api/splash/link/" + splash._splashid + "/sg/android/" + splash.width + "/" + splash.height, link.getDataString());
		splash.ib.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The loop waits up to about 5 seconds for the splash to be finishing before it reads the
		// activity that was started.
		for (int i = 0; i < 100 && !splash.isFinishing(); i++)
			Thread.sleep(50);
		assertEquals(JobsCentralActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}
}
