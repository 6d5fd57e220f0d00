/*
 * Checks the Browse tab: a category list paged by its "more" row, a job opened from page 2, and
 * how the panels and third category change with a login.
 */
package jun.jobscentral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import jun.tools.ui.MyGroupItemView;
import jun.tools.ui.MyGroupLinearLayout;

import org.junit.Test;

public class BrowseTest extends AppTest {

	@Test
	public void categoryListPagesWithMoreAndOpensAJob() throws Exception {
		launch();
		JcBrowserPage browse = page(JcBrowserPage.class);
		click(browse.categoriesLayout.getChildAt(0));
		// The first category is requested as "latest".
		assertEquals("latest", lastRequest("jobs.list").getString("category"));

		JcListViewPage list = page(JcListViewPage.class);
		assertEquals(5, list.adapterJobs.getCount());
		// Row 5 is the footer below the first five jobs. Clicking it loads page 2, giving 10.
		clickRow(list.listView, 5);
		assertEquals("2", lastRequest("jobs.list").getString("page"));
		assertEquals(10, list.adapterJobs.getCount());
		// The list's own count includes footers, so 10 here means no footer is left.
		assertEquals(10, list.listView.getAdapter().getCount());

		// Row 7 is the third job of page 2.
		clickRow(list.listView, 7);
		JcDetailPage<?> detail = page(JcDetailPage.class);
		assertEquals("Data Engineer", detail.title.getText().toString());
		assertTrue(detail.subTitle.getText().toString().startsWith("Acme Tech"));
	}

	@Test
	public void loggedInPanelBrightmindsSignInAndFullSite() throws Exception {
		launch();
		JcBrowserPage browse = page(JcBrowserPage.class);
		MyGroupLinearLayout categories = browse.categoriesLayout;
		// The third category stays hidden while no user is logged in.
		assertEquals(View.GONE, categories.getChildAt(2).getVisibility());
		assertEquals(View.VISIBLE, browse.signPanel.getVisibility());

		// The sign-in row switches to the Account tab (index 4).
		click(browse.signInView);
		assertEquals(4, main.getTabHost().getCurrentTab());
		JcAccountPage account = page(JcAccountPage.class);
		account.userInputView.inputView.setText("alice@example.com");
		account.pwdInputView.inputView.setText("alice123");
		click(account.loginBtn);

		tab(0);
		// The same page object, seen again after the login, shows the welcome panel and the third
		// category.
		assertEquals(View.VISIBLE, browse.welcomePanel.getVisibility());
		assertEquals("Alice Tan", ((MyGroupItemView) browse.welcomeMsg).titleView.getText().toString());
		assertEquals(View.VISIBLE, categories.getChildAt(2).getVisibility());

		click(browse.fullWebView);
		assertEquals("http://careerportal-sg.example/?mobileDesktop=1",
				shadowOf(main.getApplication()).getNextStartedActivity().getDataString());
	}
}
