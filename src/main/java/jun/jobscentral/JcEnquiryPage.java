/*
 * Presents a course enquiry form, lets the user pick an enquiry nature from a dialog list, and
 * submits the form as a JSON request through GrabJsonData. The constructor resets the shared
 * nature selection and prefills name and email for a logged-in user. The nav bar's Submit button
 * runs onNavActionClick, which checks the email, fills the request params, starts the request and
 * logs analytics events. The page is the request's own listener, and finishGrab shows the server's
 * message in a dialog whose OK button pops this page off the nav stack.
 */
package jun.jobscentral;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import jun.tools.jsonrpc.GrabJsonData;
import jun.tools.ui.MyEasyLaunch;
import jun.tools.ui.MyGroupItemView;
import jun.tools.ui.MyNavActivity;
import jun.tools.ui.MySimpleItemsAdapter;

import org.json.JSONObject;

@SuppressLint("ViewConstructor")
public class JcEnquiryPage extends JcNavPage implements GrabJsonData.GrabListener,GrabJsonData.DataListener{

	/**
	 * Handles a tap in the nature dialog: the tapped row's SimplyOptionItem supplies the id later
	 * sent as nature_id and the label shown on the nature row, and its index goes to the shared
	 * jcSystem selection. Any exception, such as a failed cast, leaves the earlier choice in
	 * place.
	 */
	public class ItemClickListener implements DialogInterface.OnClickListener {

		public void onClick(DialogInterface dialog, int which) {
			try{
				AlertDialog alertDialog = (AlertDialog) dialog;
				ListAdapter adapter = alertDialog.getListView().getAdapter();
				CoreSystemData.SimplyOptionItem option = (CoreSystemData.SimplyOptionItem)adapter.getItem(which);
				natureValue = option.id;
				natureOptionView.setItemDetail(option.label);
				CoreJcController.jcSystem.selectCourseNatureEnquiry(which);
			}catch(Exception e){}
		}
	}
	/**
	 * One listener instance is passed to every nature dialog built in onClick.
	 */
	ItemClickListener itemClickListener=new ItemClickListener();
	MyGroupItemView fullNameView,emailView,handphoneView,natureOptionView;
	EditText contentView;
	JcItem courseItem;
	/**
	 * Id of the chosen nature; stays empty until the user picks one, and is sent as nature_id
	 * either way.
	 */
	String natureValue="";
	public JcEnquiryPage(MyNavActivity context, Bundle bundle) {
		super(context, bundle);
		// Runs before any choice can be made here; it pairs with selectCourseNatureEnquiry in the
		// dialog listener.
		CoreJcController.jcSystem.resetCourseNatureEnquiry();
		// The nature row is bound for clicks so onClick can open the option dialog; the other rows
		// only hold text input.
		natureOptionView = (MyGroupItemView) bindClickListener(R.id.enquiry_nature);
		fullNameView = (MyGroupItemView) findViewById(R.id.enquiry_fullname);
		emailView = (MyGroupItemView) findViewById(R.id.enquiry_email);
		handphoneView = (MyGroupItemView) findViewById(R.id.enquiry_contact);
		contentView = (EditText) findViewById(R.id.enquiry_content);
		// Only name and email come from the logged-in account; the contact number and enquiry text
		// start empty.
		if(CoreJcController.isUserLogin){

			fullNameView.inputView.setText(CoreJcController.currentAccount.user_fullname);
			emailView.inputView.setText(CoreJcController.currentAccount.user_email);
			
		}
	}

	@Override
	public int getLayoutResId() {
		return R.layout.jc_enquiry_page;
	}
	@Override
	public void setMyNavBar(){
		super.setMyNavBar();
		navActivity.nav_bar.setNavTitile("Course Enquiry");
		navActivity.nav_bar.enableNavBackBtn();
		navActivity.nav_bar.enableNavActionBtn("Submit");
	}

	
	/**
	 * The only check is that the email contains '@': "a@b" passes and an empty field fails. Name,
	 * contact and content may be blank.
	 */
	public boolean checkSubmit(){
		String email = emailView.inputView.getText().toString();
		boolean containAt=email.contains("@");
		CoreJcController.Log("email="+email+"contain @="+containAt);
		return containAt;
	}
	/**
	 * Strips newlines, Base64-encodes the bytes in the platform default charset, then strips the
	 * line breaks Base64.DEFAULT inserts, so the result is one line; "Hi\nthere" is sent as the
	 * encoding of "Hithere".
	 */
	String getBase64(String msg){
		msg=msg.replaceAll("\n", "");
		return Base64.encodeToString(msg.getBytes(),Base64.DEFAULT).replaceAll("\n", "");
	}
	
	@Override
	public void onNavActionClick() {
		if(!checkSubmit()){
			MyEasyLaunch.showToast(getContext(), "Please input your email.");
			return;
		}
		
		// Params are set after the request object is created and before execute. A JSONException
		// from any put is swallowed, so the request still goes out with the fields set before it.
		GrabJsonData grabData = CoreJcController.createSIDJobsGrabData(CoreSystemData.JSON_COURSE_ENQUIRY);
		JSONObject params = grabData.params;
		try {
			params.put("level", courseItem.rawJson.optString("level"));
			params.put("course_id", courseItem.id);
			params.put("nature_id", natureValue);
			// Free-text fields are sent Base64-encoded, while the ids are sent as plain strings.
			params.put("fullname", getBase64(fullNameView.inputView.getText().toString()));
			params.put("email", getBase64(emailView.inputView.getText().toString()) );
			params.put("contact_no", getBase64(handphoneView.inputView.getText().toString()));
			params.put("enquiry_content", getBase64(contentView.getText().toString()));
		}catch (Exception e) {
		}
		// This page receives both callbacks; the dialog is shown before execute so it covers the
		// request.
		grabData.setListener(this,this);
		grabData.showDialog(getContext());
		grabData.execute();
		CoreJcController.log_msg(this, "CourseEnquiry");
		CoreJcController.log_msg(this, "Android.User.Enquiry.Course");
		// These events fire as soon as the request starts, whatever its outcome.
		GoogleAnalyticsTracker.getInstance().trackEvent("CourseEnquiry", "Android", "", 0);
		GoogleAnalyticsTracker.getInstance().trackEvent("Android.User.Enquiry.Course", "CompanyName", courseItem.company, 0);
		GoogleAnalyticsTracker.getInstance().trackEvent("Android.User.Enquiry.Course", "Course_ID",courseItem.id, 0);
	}
	@Override
	public void onClick(View v) {
		// The option dialog is rebuilt from jcSystem.natureEnquiry on every tap and titled with
		// its label.
		if(v == natureOptionView){
			MySimpleItemsAdapter<CoreSystemData.SimplyOptionItem> optionsAdapter=new MySimpleItemsAdapter<CoreSystemData.SimplyOptionItem>(getContext());
			optionsAdapter.arraylist.addAll(CoreJcController.jcSystem.natureEnquiry.options);
			AlertDialog.Builder builder=new AlertDialog.Builder(getContext());
			builder.setAdapter(optionsAdapter, itemClickListener).setTitle(CoreJcController.jcSystem.natureEnquiry.label);
			builder.create().show();
		}
	}
	@Override
	public void finishGrab(GrabJsonData grab) {
		// A null response shows nothing and keeps the page open. If "result" is missing,
		// getJSONObject throws and nothing is shown; a missing msg shows an empty message.
		if(grab.jsoncontent==null) return;
		try {
			String msg = grab.jsoncontent.getJSONObject("result").optString("msg");
			AlertDialog dialog = new AlertDialog.Builder(getContext())
			    .setMessage(msg)
			    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						navActivity.popLastPage();
					}
				})
				.create();
			dialog.show();
		} catch (Exception e) {
		}
	}
	/**
	 * Nothing needs merging for an enquiry; all handling is in finishGrab.
	 */
	@Override
	public void finishData(GrabJsonData grab) {
	}

}
