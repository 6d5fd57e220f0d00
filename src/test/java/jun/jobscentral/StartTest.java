package jun.jobscentral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import jun.tools.ui.MyNavActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppTest {

	@Test
	public void splashOpensTheFiveTabsWithTheServersCategories() throws Exception {
		OpenActivity splash = Robolectric.buildActivity(OpenActivity.class).setup().get();
		idle();
		assertEquals(View.VISIBLE, splash.ib.getVisibility());
		Intent next = null;
		for (int i = 0; i < 100 && next == null; i++) {
			idle();
			Thread.sleep(50);
			next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		assertNotNull(next);
		main = Robolectric.buildActivity(JobsCentralActivity.class, next).setup().get();
		idle();
		assertEquals(5, main.getTabWidget().getTabCount());
		String browse = texts(((MyNavActivity) main.getCurrentActivity()).navList.getFirst());
		System.out.println(browse);
		assertTrue(browse.contains("Latest Jobs|Managerial|"));
	}
}
