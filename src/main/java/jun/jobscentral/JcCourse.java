/*
 * Builds or refreshes a course item from one server JSON object, keeping a single cached instance
 * per "cid" in the shared course map so that later parses update the same object. Keys missing
 * from the JSON leave the existing field values in place. The description fields arrive
 * Base64-encoded and are decoded to HTML, and the main description also gets a plain-text copy.
 */
package jun.jobscentral;

import android.text.Html;
import android.util.Base64;

import org.json.JSONObject;

public class JcCourse  extends JcItem {

	protected JcCourse(String item_id) {
		super(item_id);
		this.type=JcItem.TYPE_COURSE;
	}
	
	public static JcCourse createItem(JSONObject unit){
		JcCourse item=null;
		try {
			String cid=unit.optString("cid",null);
			// Without a cid nothing is cached and the caller gets null.
			if(cid==null)return null;
			item=CoreJcController.allCourses.get(cid);
			if(item==null) {
				item=new JcCourse(cid);
				try{
					CoreJcController.allCourses.put(cid, item);
				}catch(Exception e){
					return null;
				}
			}
			// The item is already in the cache at this point, so an exception below, such as bad
			// Base64, returns null but leaves the partly updated item cached.
			item.rawJson=unit;
			item.eid=unit.optString("eid", item.eid);
			item.title=unit.optString("c_name", item.title);
			item.date=unit.optString("start_date", item.date);
			item.link_url=unit.optString("url", item.link_url);
			item.company=unit.optString("trainer_name", item.company);
			item.mailAddress=unit.optString("enquiry", item.mailAddress);
			String content=null;
			content=unit.optString("c_description",null);
			if(content!=null){
				item.detailHtml=new String(Base64.decode(content, Base64.DEFAULT));
				// Html.fromHtml strips the tags, and each run of non-word characters then becomes
				// one space, e.g. "<p>Hi, there!</p>" becomes "Hi there".
				item.detailPlain=Html.fromHtml(item.detailHtml).toString().replaceAll("\\W+", " ").trim();
			}
			content=unit.optString("trainer_description",null);
			if(content!=null){
				item.companyDetail=new String(Base64.decode(content, Base64.DEFAULT));
			}
			
		}catch(Exception e){ return null;}
		return item;
	}


}
