/*
 * Checks the job detail page: stepping through neighbouring jobs, sharing, marking, applying
 * (which needs a login) and listing a company's other jobs.
 */
package jun.jobscentral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class DetailTest extends AppTest {

	/**
	 * category is the index in the Browse categories, and row is the position in the first page of
	 * that list.
	 */
	JcDetailPage<?> openJob(int category, int row) {
		click(page(JcBrowserPage.class).categoriesLayout.getChildAt(category));
		clickRow(page(JcListViewPage.class).listView, row);
		return page(JcDetailPage.class);
	}

	@Test
	public void nextPreviousShareAndMark() throws Exception {
		launch();
		JcDetailPage<?> detail = openJob(0, 0);
		assertEquals("Software Engineer", detail.title.getText().toString());
		// The first row has no previous job, so its Previous button is disabled.
		assertFalse(detail.preBtn.isEnabled());
		click(detail.nextBtn);
		assertEquals("IT Support Officer", detail.title.getText().toString());
		assertEquals("2026-12-14", detail.date.getText().toString());
		click(detail.preBtn);
		assertEquals("Software Engineer", detail.title.getText().toString());
		assertTrue(shadowOf(detail.webView).getLastLoadDataWithBaseURL().data.contains("web services"));

		click(detail.navActivity.nav_bar.findViewById(R.id.nav_action_btn));
		// The started activity is a chooser. The share intent sits in its EXTRA_INTENT extra, with
		// the title and job link joined by a newline.
		Intent share = shadowOf(main.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Software Engineer\nhttp://careers-portal.example/job/J1001", share.getStringExtra(Intent.EXTRA_TEXT));

		// The mark button toggles the item in and out of the job favourites.
		click(detail.markBtn);
		assertEquals("Added to your Favourites.", ShadowToast.getTextOfLatestToast());
		assertTrue(CoreJcController.markedList.get(JcItem.TYPE_JOB).contains(detail.jcItem));
		click(detail.markBtn);
		assertFalse(CoreJcController.markedList.get(JcItem.TYPE_JOB).contains(detail.jcItem));
	}

	@Test
	public void applyNeedsLoginThenShowsTheReply() throws Exception {
		launch();
		JcDetailPage<?> detail = openJob(0, 2);
		int applies = count("user.job.apply");
		// Without a login the apply asks the user to log in and sends no request.
		click(detail.actionBtn);
		assertTrue(shadowOf(dialog()).getMessage().toString().startsWith("You need to login"));
		assertEquals(applies, count("user.job.apply"));

		// Dismissing it lets dialog() find the reply later.
		dialog().dismiss();
		login("bob@example.com", "bob123");
		click(detail.actionBtn);
		assertEquals("J1003", lastRequest("user.job.apply").getString("jobid"));
		assertEquals("Your application for Relationship Manager at Harbour Bank has been sent.", shadowOf(dialog()).getMessage().toString());

		// With a login, marking also sends a favourite change to the portal.
		click(detail.markBtn);
		assertEquals("add", lastRequest("user.favorite.change").getString("favorite_action"));
		assertEquals("J1003", lastRequest("user.favorite.change").getString("favorite_id"));
	}

	@Test
	public void companyOpensItsOtherJobs() throws Exception {
		launch();
		JcDetailPage<?> detail = openJob(0, 1);
		// Tapping the company line searches jobs by the company name.
		click(detail.subTitle);
		assertEquals("Harbour Bank", lastRequest("jobs.search").getString("keyword"));
		JcListViewPage others = page(JcListViewPage.class);
		assertEquals(2, others.adapterJobs.getCount());
		assertEquals("Relationship Manager", others.adapterJobs.arraylist.get(1).title);
	}
}
