/*
 * Drives the Account tab through login, logout, sign-up, a country change, the about and
 * favourites pages and the job agent. It checks what the views show, CoreJcController.isUserLogin,
 * and the params of the requests the portal received. Each test starts with launch(). Later steps
 * rely on state left by earlier steps in the same test, such as a login or the page on top of a
 * tab's stack.
 */
package jun.jobscentral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import jun.tools.ui.MyNavActivity;

import org.junit.Test;

public class AccountTest extends AppTest {

	/**
	 * Tab 4 holds the Account page. page() casts the top of that tab's stack, so the cast fails if
	 * another page has been pushed over it.
	 */
	JcAccountPage account() {
		tab(4);
		return page(JcAccountPage.class);
	}

	@Test
	public void wrongPasswordShowsTheServersTextThenLoginAndLogout() throws Exception {
		launch();
		login("alice@example.com", "wrong");
		// A failed login shows its error in a dialog and leaves the flag false.
		assertEquals("Invalid email or password.", shadowOf(dialog()).getMessage().toString());
		assertFalse(CoreJcController.isUserLogin);
		// The dialog is dismissed so that dialog() cannot return it again after the next login.
		dialog().dismiss();

		login("alice@example.com", "alice123");
		JcAccountPage account = account();
		assertEquals("You are currently logged in:", account.loginInfoView.getText().toString());
		assertEquals("alice@example.com", account.emailView.detailView.getText().toString());
		assertEquals("Alice Tan", account.fullNameView.detailView.getText().toString());

		click(account.logoutBtn);
		// The logout request carries the session id Base64-encoded, and decoding it gives back the
		// id checked here.
		assertEquals("1001", new String(android.util.Base64.decode(lastRequest("user.logout").getString("SID"), 0)));
		// After logout the same page object shows its login panel again.
		assertEquals(View.VISIBLE, account.loginPanel.getVisibility());
		assertFalse(CoreJcController.isUserLogin);
	}

	@Test
	public void signUpShowsTheReplyAndOkCloses() throws Exception {
		launch();
		JcAccountPage account = account();
		click(account.signBtn);
		JcSignUpPage signUp = page(JcSignUpPage.class);
		signUp.mailView.inputView.setText("dave@example.com");
		signUp.pwdView.inputView.setText("dave123");
		click(signUp.signBtn);
		AlertDialog reply = dialog();
		assertEquals("Welcome! Your account dave@example.com has been created.", shadowOf(reply).getMessage().toString());
		press(reply, AlertDialog.BUTTON_POSITIVE);
		// Pressing OK pops the sign-up page, which leaves the Account page on top of its tab.
		assertEquals(account, account.navActivity.navList.getLast());
		assertTrue(CoreJcController.isUserLogin);
		// Request fields are sent Base64-encoded, so the check compares against the encoded form.
		assertEquals("ZGF2ZUBleGFtcGxlLmNvbQ==", lastRequest("user.register").getString("email"));
	}

	@Test
	public void countryChangeHidesCoursesAndResetsTheTabs() throws Exception {
		launch();
		login("alice@example.com", "alice123");
		tab(3);
		// Opening the first article gives tab 3 a second page, so the country change can be seen
		// to reset it.
		clickRow(page(JcListViewPage.class).listView, 0);
		JcAccountPage account = account();
		click(account.locationBtn);
		// Item 1 of the country list is the one shown as "Malaysia".
		pick(dialog(), 1);
		assertEquals("Malaysia", account.locationView.detailView.getText().toString());
		// The change hides the third tab, ends the login and leaves tab 3 with only its root page.
		assertEquals(View.GONE, main.getTabWidget().getChildAt(2).getVisibility());
		assertFalse(CoreJcController.isUserLogin);
		assertEquals(1, ((MyNavActivity) tab(3)).navList.size());

		tab(0);
		click(page(JcBrowserPage.class).categoriesLayout.getChildAt(0));
		// The next job list asks for the new country's code.
		assertEquals("my", lastRequest("jobs.list").getString("location"));
		assertEquals("Web Developer", page(JcListViewPage.class).adapterJobs.arraylist.get(0).title);
	}

	@Test
	public void aboutTermsFavouritesAndDebugSwitch() throws Exception {
		launch();
		JcAccountPage account = account();
		click(account.aboutBtn);
		JcAboutPage about = page(JcAboutPage.class);
		assertEquals("1.0", about.appVersion.detailView.getText().toString());
		click(about.termBtn);
		WebviewPage terms = page(WebviewPage.class);
		assertTrue(shadowOf(terms.webview).getLastLoadData().data.contains("Terms of Use"));
		back();
		click(about.contactBtn);
		// getNextStartedActivity takes the mail intent off the queue, so a later call no longer
		// sees it.
		Intent mail = shadowOf(main.getApplication()).getNextStartedActivity();
		assertEquals("mailto:enquiry@careerportal.example", mail.getDataString());
		back();

		click(account.favoriteBtn);
		JcListViewPage favourites = page(JcListViewPage.class);
		assertEquals(View.VISIBLE, favourites.typeTabs.getVisibility());
		// performClick bypasses click(), so idle() has to run the looper itself.
		favourites.segBtn[2].performClick();
		idle();
		assertEquals(favourites.adapterArticles, favourites.listView.getAdapter());
		back();

		// The debug row stays hidden until this exact address is typed into the login email field.
		// Setting the text is enough, with no click needed.
		assertEquals(View.GONE, account.debugView.getVisibility());
		account.userInputView.inputView.setText("debug@careerportal.example");
		assertEquals(View.VISIBLE, account.debugView.getVisibility());
	}

	@Test
	public void jobAgentListItsActionAndAnEndedSession() throws Exception {
		launch();
		login("bob@example.com", "bob123");
		JcAccountPage account = account();
		click(account.agentBtn);
		JcListViewPage agent = page(JcListViewPage.class);
		assertEquals("My Job Agent", agent.title);
		assertEquals(4, agent.adapterJobs.getCount());
		// The agent list shows a nav-bar action. Confirming its dialog opens the full site in a
		// browser.
		View action = agent.navActivity.nav_bar.findViewById(R.id.nav_action_Ibtn);
		assertEquals(View.VISIBLE, action.getVisibility());
		click(action);
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals("http://careers-portal.example/?mobileDesktop=1",
				shadowOf(main.getApplication()).getNextStartedActivity().getDataString());
		back();

		// Bob logs in on another device, which ends this session.
		HttpURLConnection other = (HttpURLConnection) new URL("http://api.portal.example/m_api/").openConnection();
		other.setDoOutput(true);
		// Params are Base64-encoded, the same way the app sends them.
		other.getOutputStream().write("{\"method\":\"user.login\",\"params\":{\"email\":\"Ym9iQGV4YW1wbGUuY29t\",\"password\":\"Ym9iMTIz\"}}".getBytes(StandardCharsets.UTF_8));
		assertEquals(200, other.getResponseCode());
		// The logins are counted before the click, so the app's own retry can be measured.
		int logins = count("user.login");
		click(account.agentBtn);
		// The agent request fails with the session error. The app stays on the Account page, shows
		// the error, logs in once more by itself and keeps the flag true.
		assertEquals(account, account.navActivity.navList.getLast());
		assertEquals("SID_FALSE,Please try it again", shadowOf(dialog()).getMessage().toString());
		assertEquals(logins + 1, count("user.login"));
		assertTrue(CoreJcController.isUserLogin);
	}
}
