/*
 * Holds the fields common to jobs, courses and articles, with a type code that indexes TYPE_NAME;
 * subclasses fill the fields from server JSON, and each item gets its own MyWebImage.
 */
package jun.jobscentral;

import jun.tools.ui.MyWebImage;

import org.json.JSONObject;

public abstract class JcItem{
	static final String[] TYPE_NAME=new String[]{"JOB","COURSE","ARTICLE"};
	static final int TYPE_JOB=0,TYPE_COURSE=1,TYPE_ARTICLE=2;
	int type;
	String id;
	String author;
	String eid;
	MyWebImage iconImg;
	JSONObject rawJson;
	String title;
	String detailHtml,detailPlain;
	String date;
	String company,companyDetail;
	String mailAddress;
	String link_url;
	boolean isMarked;

	protected JcItem(String id){
		this.id = id;
		iconImg = new MyWebImage ();
	}

}
