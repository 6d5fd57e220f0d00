// Starts the app in its host, Robolectric (a stand-in for an Android device): the portal
// stand-in, the splash on the looper's clock, then the main screen whose JobsCentralActivity the
// splash starts. It prints the texts of each tab's page and saves target/main-screen.png.
// Run: mvn -B test -Dtest=AppLauncher
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;

import jun.jobscentral.JobsCentralActivity;
import jun.jobscentral.OpenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

	@Test
	public void start() throws Exception {
		PortalServer.start();
		// The host runs AsyncTask work at once and hands its results on through the main looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

		Robolectric.buildActivity(OpenActivity.class).setup();
		Intent next = null;
		for (int i = 0; i < 200 && next == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
			next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		if (next == null)
			throw new IllegalStateException("the splash started nothing");

		JobsCentralActivity main = Robolectric.buildActivity(JobsCentralActivity.class, next).setup().get();
		TabHost tabs = main.getTabHost();
		for (int i = tabs.getTabWidget().getTabCount() - 1; i >= 0; i--) {
			tabs.setCurrentTab(i);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
			Activity tab = main.getCurrentActivity();
			System.out.println("== " + tabs.getCurrentTabTag() + " ==");
			System.out.println(texts(tab.getWindow().getDecorView(), new StringBuilder()).toString().replace("|", "\n"));
		}

		View screen = main.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: target/main-screen.png");
	}

	/** Texts of the shown TextViews under view, in order, each followed by "|". */
	public static StringBuilder texts(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE)
			return out;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			out.append(((TextView) view).getText()).append('|');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts(((ViewGroup) view).getChildAt(i), out);
		return out;
	}
}
