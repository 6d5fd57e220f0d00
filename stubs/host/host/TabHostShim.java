// Host shim for Robolectric, which stands in for Android here: Robolectric's own TabHost,
// TabActivity and ViewAnimator shadows only record tabs and flip views without animating, and the
// real LocalActivityManager can't start activities inside it. These shadows (registered in
// src/test/resources/robolectric.properties) let the real TabHost, TabSpec, TabActivity,
// ActivityGroup and ViewAnimator code run, and start each tab's activity through Robolectric.
package host;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;
import android.widget.ViewAnimator;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

public class TabHostShim {

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(ViewAnimator.class)
	public static class RealViewAnimator extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivity {
	}

	@Implements(ActivityGroup.class)
	public static class RealActivityGroup extends ShadowActivity {
	}

	/**
	 * Builds each tab's activity once (created, started and resumed, not made visible) and keeps it
	 * by tab id; switching tabs pauses the one left and resumes the one shown.
	 */
	@Implements(LocalActivityManager.class)
	public static class TabActivityManager {
		private final Map<String, ActivityController<? extends Activity>> tabs = new HashMap<String, ActivityController<? extends Activity>>();
		private ActivityController<? extends Activity> current;

		@Implementation
		protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
			ActivityController<? extends Activity> tab = tabs.get(id);
			if (tab == null || tab != current) {
				if (current != null)
					current.pause();
				if (tab == null) {
					Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
					tabs.put(id, tab = Robolectric.buildActivity(type, intent).create().start().postCreate(null).resume());
				} else {
					tab.resume();
				}
				current = tab;
			}
			return tab.get().getWindow();
		}

		@Implementation
		protected Activity getCurrentActivity() {
			return current == null ? null : current.get();
		}
	}
}
