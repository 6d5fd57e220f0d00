package jun.jobscentral;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import org.junit.Test;

public class ArticlesTest extends AppTest {

	@Test
	public void firstPageNextPageAndAnArticleWithItsImage() throws Exception {
		launch();
		tab(3);
		JcListViewPage articles = page(JcListViewPage.class);
		assertEquals("1", lastRequest("article.list").getString("page"));
		assertEquals(5, articles.adapterArticles.getCount());
		clickRow(articles.listView, 5);
		assertEquals("2", lastRequest("article.list").getString("page"));
		assertEquals(8, articles.adapterArticles.getCount());

		clickRow(articles.listView, 7);
		JcDetailPage<?> detail = page(JcDetailPage.class);
		assertEquals("Leaving a Job Gracefully", detail.title.getText().toString());
		assertEquals(View.GONE, detail.actionBtn.getVisibility());
		assertEquals(160, ((BitmapDrawable) detail.imageView.getDrawable()).getBitmap().getWidth());
	}
}
