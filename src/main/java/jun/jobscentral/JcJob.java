/*
 * Builds or refreshes job items from server JSON, keeping one instance per job id in
 * CoreJcController.allJobs.
 */
package jun.jobscentral;

import android.text.Html;
import android.util.Base64;

import org.json.JSONObject;

public class JcJob extends JcItem {
	protected JcJob(String id) {
		super(id);
		type = JcItem.TYPE_JOB;
	}
	public static JcJob createItem(JSONObject unit){
		try {
			// Units without a jid are skipped. A cached item is updated in place, so every holder
			// of it sees the new data.
			String id = unit.optString("jid",null);
			if(id==null)
				return null;
			JcJob item = CoreJcController.allJobs.get(id);
			if(item==null){
				item = new JcJob(id);
				try {
					CoreJcController.allJobs.put(id, item);
				} catch (Exception e) {
					throw new Exception();
				}
			}
			item.rawJson = unit;
			// Each optString falls back to the current value, so a missing key keeps the earlier
			// data instead of clearing it.
			item.eid = unit.optString("eid", item.eid);
			item.title = unit.optString("title", item.title);
			item.date = unit.optString("startdate", item.date);
			item.company = unit.optString("company_name", item.company);
			item.link_url = unit.optString("url", item.link_url);

			String encodedStr =  unit.optString("j_description",null);
			if(encodedStr!=null){
				// Descriptions arrive as Base64-encoded HTML. The plain copy drops the tags and
				// turns each run of non-word characters into one space, so "<p>Hi, there!</p>"
				// gives "Hi there".
				item.detailHtml = new String(Base64.decode(encodedStr, Base64.DEFAULT));
				item.detailPlain = Html.fromHtml(item.detailHtml).toString().replaceAll("\\W+", " ").trim();
			}
			encodedStr =  unit.optString("company_description",null);
			if(encodedStr!=null)
				item.companyDetail = new String(Base64.decode(encodedStr, Base64.DEFAULT));

			return item;
		} catch (Exception e) {
			return null;
		}
	}
}
