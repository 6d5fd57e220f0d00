/*
 * Turns one JSON object into an article cached by id in the controller's shared map, so a repeated
 * id updates the same instance. Missing fields keep the instance's earlier values. The base64
 * content field is decoded into HTML and into a plain-text form.
 */
package jun.jobscentral;

import android.text.Html;
import android.util.Base64;

import org.json.JSONObject;

public class JcArticle extends JcItem
{

	protected JcArticle(String id)
	{
		super(id);
		type = JcItem.TYPE_ARTICLE;
	}

	public static JcArticle createItem(JSONObject unit)
	{
		JcArticle article;
		
		try
		{
			String uid = unit.optString("id",null);

			if( uid == null ) 
			{
				article = null;
			}
			else
			{
				// the same item may repeat, so keep a single shared instance per id
				article = CoreJcController.allArticles.get(uid);
				if( article == null )
				{
					article = new JcArticle(uid);
					CoreJcController.allArticles.put(uid, article);
				}
				
				article.rawJson = unit;
				
				article.author = unit.optString("name", article.author);
				article.link_url = unit.optString("url", article.link_url);

				// Line breaks are removed before trimming so the title stays on one row.
				article.title = unit.optString("title",article.title).replaceAll("\\n", "").trim();

				article.date = unit.optString("start_date", article.date);
				article.iconImg.setUrl(unit.optString("image_url", null));
				
				String encodedStr = unit.optString("content", null);
				if( encodedStr!= null)
				{
					article.detailHtml = new String( Base64.decode(encodedStr, Base64.DEFAULT) );
					// Each run of non-word characters collapses to one space: "Hi, <b>there</b>!"
					// renders as "Hi, there!", becomes "Hi there " and trims to "Hi there".
					article.detailPlain = Html.fromHtml(article.detailHtml).toString().replaceAll("\\W+"," ").trim();
				}
			}

		}
		catch(Exception e)
		{
			// Any parse or decode failure returns null, though an instance already put in the map
			// stays there.
			CoreJcController.Log("create article error="+e);
			article = null;
		}
		
		return article;
	}

	
	
	
}
