/*
 * Checks the Articles tab: paging by its "more" row, an article's detail page with its image, the
 * reload after a country change, and an item that arrives again without its image.
 */
package jun.jobscentral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import org.json.JSONObject;
import org.junit.Test;

public class ArticlesTest extends AppTest {

	@Test
	public void firstPageNextPageAndAnArticleWithItsImage() throws Exception {
		launch();
		tab(3);
		JcListViewPage articles = page(JcListViewPage.class);
		// The first page has five rows, so row 5 is the "more" footer. Clicking it asks for page 2
		// and brings the list to 8. The footer is then gone, which shows no further page is
		// offered.
		assertEquals("1", lastRequest("article.list").getString("page"));
		assertEquals(5, articles.adapterArticles.getCount());
		clickRow(articles.listView, 5);
		assertEquals("2", lastRequest("article.list").getString("page"));
		assertEquals(8, articles.adapterArticles.getCount());
		assertEquals(0, articles.listView.getFooterViewsCount());

		clickRow(articles.listView, 7);
		JcDetailPage<?> detail = page(JcDetailPage.class);
		assertEquals("Leaving a Job Gracefully", detail.title.getText().toString());
		assertEquals(View.GONE, detail.actionBtn.getVisibility());
		// A width of 160 shows that the downloaded bitmap was set on the view.
		assertEquals(160, ((BitmapDrawable) detail.imageView.getDrawable()).getBitmap().getWidth());

		// A country change empties the list; its first page comes again with its "more" row.
		tab(4);
		click(page(JcAccountPage.class).locationBtn);
		pick(dialog(), 1);
		tab(3);
		// The same page object refills with the first page and gets its footer back.
		assertEquals(5, articles.adapterArticles.getCount());
		assertEquals(1, articles.listView.getFooterViewsCount());

		// An article sent again without its image, while the old image still downloads, shows none.
		JcArticle article = JcArticle.createItem(new JSONObject("{\"id\":\"A9\",\"title\":\"Fair\",\"image_url\":\"images/fair.png\"}"));
		article.iconImg.showOnViewImage(new ImageView(main));
		// The same id comes again with no image_url before idle() lets the first download finish.
		// A view bound after that must stay empty.
		JcArticle.createItem(new JSONObject("{\"id\":\"A9\",\"title\":\"Fair\"}"));
		idle();
		ImageView later = new ImageView(main);
		article.iconImg.showOnViewImage(later);
		assertNull(later.getDrawable());
	}
}
