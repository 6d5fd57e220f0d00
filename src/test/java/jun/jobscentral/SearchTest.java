/*
 * Drives the search tab as a user would. The test types a keyword, picks a specialization in the
 * option dialog, runs the search, reruns it from the history page and checks that the history
 * survives restart(). The asserts read the last jobs.search request, so they check what was sent
 * as well as the results shown. The second test also checks that a non-ASCII keyword reaches the
 * request unchanged, and that clearing empties both the list and CoreJcController.searchHistory.
 */
package jun.jobscentral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import jun.tools.ui.MyGroupItemView;

import org.junit.Test;

public class SearchTest extends AppTest {

	@Test
	public void searchWithAnOptionRerunFromHistoryAndKeepItOverARestart() throws Exception {
		launch();
		tab(1);
		JcSearchPage search = page(JcSearchPage.class);
		EditText keyword = search.searchBar.findViewById(R.id.search_text);
		keyword.setText("engineer");
		click(search.searchOptions.getChildAt(0));
		pick(dialog(), 3);
		assertEquals("Engineering", ((MyGroupItemView) search.searchOptions.getChildAt(0)).detailView.getText().toString());
		click(search.search_btn);
		// The chosen label "Engineering" is expected to be sent as its id "eng", not as the label.
		assertEquals("eng", lastRequest("jobs.search").getString("specialization"));
		JcListViewPage results = page(JcListViewPage.class);
		assertEquals(2, results.adapterJobs.getCount());
		assertEquals("Mechanical Engineer", results.adapterJobs.arraylist.get(0).title);

		back();
		// clear_btn is expected to put the option back to its any label, and the next search then
		// sends "0" for it.
		click(search.clear_btn);
		assertEquals("All Specializations", ((MyGroupItemView) search.searchOptions.getChildAt(0)).detailView.getText().toString());
		keyword.setText("bank");
		// The keyboard's Go action is expected to start the same search as search_btn.
		keyword.onEditorAction(EditorInfo.IME_ACTION_GO);
		idle();
		assertEquals("0", lastRequest("jobs.search").getString("specialization"));
		assertEquals(2, page(JcListViewPage.class).adapterJobs.getCount());

		back();
		click(search.history_btn);
		JcSearchHistoryPage history = page(JcSearchHistoryPage.class);
		assertEquals(2, history.adapter.getCount());
		// Row 1 is the older search, "engineer". The newest search, "bank", comes first, as index
		// 0 after the restart confirms.
		clickRow(history.listView, 1);
		assertEquals("engineer", lastRequest("jobs.search").getString("keyword"));
		assertEquals("eng", lastRequest("jobs.search").getString("specialization"));
		assertEquals(2, page(JcListViewPage.class).adapterJobs.getCount());

		restart();
		assertEquals(2, CoreJcController.searchHistory.size());
		assertEquals("bank", CoreJcController.searchHistory.get(0).keyword);
	}

	@Test
	public void clearAllEmptiesTheHistory() throws Exception {
		launch();
		tab(1);
		JcSearchPage search = page(JcSearchPage.class);
		((EditText) search.searchBar.findViewById(R.id.search_text)).setText("工程师");
		click(search.search_btn);
		assertEquals("工程师", lastRequest("jobs.search").getString("keyword"));
		back();
		click(search.history_btn);
		JcSearchHistoryPage history = page(JcSearchHistoryPage.class);
		assertEquals(1, history.listView.getCount());
		// The nav bar's action button on the history page is expected to clear every entry at
		// once.
		click(history.navActivity.nav_bar.findViewById(R.id.nav_action_btn));
		assertEquals(0, history.listView.getCount());
		assertTrue(CoreJcController.searchHistory.isEmpty());
	}
}
