package jun.jobscentral;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import java.time.Duration;
import java.util.List;

import host.AppLauncher;
import host.PortalServer;
import jun.tools.ui.MyNavActivity;
import jun.tools.ui.MyNavPageView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the app as the splash hands it on, against the portal stand-in, and drives it by clicks.
 * AsyncTask work runs at once; its results arrive through the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	static JobsCentralActivity main;
	ActivityController<JobsCentralActivity> mainController;

	@Before
	public void startPortal() throws Exception {
		PortalServer.start();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		ReflectionHelpers.setStaticField(CoreJcController.class, "controller", null);
		main = null;
	}

	JobsCentralActivity launch() {
		CoreJcController.getInstance();
		mainController = Robolectric.buildActivity(JobsCentralActivity.class).setup();
		main = mainController.get();
		idle();
		return main;
	}

	/** Leaves the app as the system ends it, then starts it again in a new process. */
	JobsCentralActivity restart() {
		mainController.pause().stop().destroy();
		ReflectionHelpers.setStaticField(CoreJcController.class, "controller", null);
		return launch();
	}

	/** Logs in on the Account tab, then goes back to the tab that was shown. */
	void login(String email, String password) {
		int shown = main.getTabHost().getCurrentTab();
		tab(4);
		JcAccountPage account = page(JcAccountPage.class);
		account.userInputView.inputView.setText(email);
		account.pwdInputView.inputView.setText(password);
		click(account.loginBtn);
		tab(shown);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
	}

	MyNavActivity tab(int index) {
		main.getTabHost().setCurrentTab(index);
		idle();
		return (MyNavActivity) main.getCurrentActivity();
	}

	<T extends MyNavPageView> T page(Class<T> type) {
		return type.cast(((MyNavActivity) main.getCurrentActivity()).navList.getLast());
	}

	/** The nav bar's Back button of the shown tab. */
	static void back() {
		click(((MyNavActivity) main.getCurrentActivity()).nav_bar.findViewById(R.id.nav_back_btn));
	}

	static void click(View view) {
		view.performClick();
		idle();
	}

	static void clickRow(ListView list, int position) {
		list.performItemClick(null, position, list.getAdapter().getItemId(position));
		idle();
	}

	/** The newest dialog on screen that is not a progress dialog. */
	static AlertDialog dialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--)
			if (shown.get(i) instanceof AlertDialog && !(shown.get(i) instanceof ProgressDialog) && shown.get(i).isShowing())
				return (AlertDialog) shown.get(i);
		return null;
	}

	static void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		idle();
	}

	static void pick(AlertDialog dialog, int position) {
		shadowOf(dialog).clickOnItem(position);
		idle();
	}

	static String texts(View view) {
		return AppLauncher.texts(view, new StringBuilder()).toString();
	}

	/** How many requests of this method the portal got. */
	static int count(String method) throws Exception {
		int count = 0;
		for (Object request : PortalServer.received.toArray())
			if (((JSONObject) request).getString("method").equals(method))
				count++;
		return count;
	}

	/** The params of the newest request of this method the portal got. */
	static JSONObject lastRequest(String method) throws Exception {
		synchronized (PortalServer.received) {
			for (int i = PortalServer.received.size() - 1; i >= 0; i--)
				if (PortalServer.received.get(i).getString("method").equals(method))
					return PortalServer.received.get(i).getJSONObject("params");
		}
		return null;
	}
}
