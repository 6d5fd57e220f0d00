/*
 * Checks what outlives a restart: local favourites and a login session, and how the server's
 * favourites replace the local job marks after a login. Also checks the quit prompt on a tab's
 * root.
 */
package jun.jobscentral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import jun.tools.ui.MyNavActivity;

import org.junit.Test;

public class PersistTest extends AppTest {

	@Test
	public void favouritesAreKeptOverARestartAndTheServersReplaceTheJobs() throws Exception {
		launch();
		click(page(JcBrowserPage.class).categoriesLayout.getChildAt(0));
		clickRow(page(JcListViewPage.class).listView, 0);
		click(page(JcDetailPage.class).markBtn);
		tab(3);
		// Row 1 of the articles list is its second article.
		clickRow(page(JcListViewPage.class).listView, 1);
		click(page(JcDetailPage.class).markBtn);

		// restart() destroys the activity and clears the controller, so the marks must come back
		// from storage.
		restart();
		assertEquals("J1001", CoreJcController.markedList.get(JcItem.TYPE_JOB).get(0).id);
		assertEquals("A2", CoreJcController.markedList.get(JcItem.TYPE_ARTICLE).get(0).id);
		assertTrue(CoreJcController.markedList.get(JcItem.TYPE_JOB).get(0).isMarked);

		login("alice@example.com", "alice123");
		// After the login the job favourites are the server's list only, while the article marks
		// stay.
		assertEquals(1, CoreJcController.markedList.get(JcItem.TYPE_JOB).size());
		assertEquals("J1003", CoreJcController.markedList.get(JcItem.TYPE_JOB).get(0).id);
		assertEquals("A2", CoreJcController.markedList.get(JcItem.TYPE_ARTICLE).get(0).id);
	}

	@Test
	public void aSessionIsKeptOverARestart() throws Exception {
		launch();
		login("bob@example.com", "bob123");
		restart();
		assertTrue(CoreJcController.isUserLogin);
		tab(4);
		assertEquals("Bob Lim", page(JcAccountPage.class).fullNameView.detailView.getText().toString());
		tab(0);
		// The user-agent row on Browse needs the restored session to open the agent list.
		click(page(JcBrowserPage.class).userAgentView);
		assertEquals("My Job Agent", page(JcListViewPage.class).title);
	}

	@Test
	public void backOnATabsRootAsksToQuit() {
		launch();
		MyNavActivity browse = (MyNavActivity) main.getCurrentActivity();
		// Back on the root page of a tab asks for confirmation instead of leaving.
		browse.onBackPressed();
		idle();
		AlertDialog quit = dialog();
		assertEquals("Do you want to quit ?", shadowOf(quit).getMessage().toString());
		press(quit, AlertDialog.BUTTON_POSITIVE);
		assertTrue(browse.isFinishing());
	}
}
