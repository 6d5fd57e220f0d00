/*
 * Builds the About screen: it shows the app version held by the shared controller and wires three
 * rows to click handling. The terms and disclaimer rows each push a new web view page filled with
 * HTML text from the loaded system data, and the contact row hands off to a mail composer.
 */
package jun.jobscentral;

import android.os.Bundle;
import android.view.View;

import jun.tools.ui.MyEasyLaunch;
import jun.tools.ui.MyGroupItemView;
import jun.tools.ui.MyNavActivity;

public class JcAboutPage extends JcNavPage
{
	MyGroupItemView appVersion;
	MyGroupItemView termBtn;
	MyGroupItemView discalaimBtn;
	MyGroupItemView contactBtn;
	public JcAboutPage(MyNavActivity context, Bundle bundle) {
		super(context, bundle);

		appVersion = (MyGroupItemView) findViewById(R.id.about_app);
		termBtn = (MyGroupItemView) bindClickListener(R.id.about_terms);
		discalaimBtn = (MyGroupItemView) bindClickListener(R.id.about_disclaimer);
		contactBtn = (MyGroupItemView) bindClickListener(R.id.about_contact);
		// Reads the static controller value once at construction, so a later change to it does not
		// update this row.
		appVersion.setItemDetail(CoreJcController.appVersion);
		
	}
	
    @Override
	public void setMyNavBar()
    {
    	super.setMyNavBar();
    	navActivity.nav_bar.setNavTitile("About");
    	navActivity.nav_bar.enableNavBackBtn();
    }

	@Override
	public int getLayoutResId() {
		return R.layout.jc_about;
	}


	/**
	 * Compares by identity against the views returned by bindClickListener, so only those three
	 * rows react here.
	 */
	@Override
	public void onClick(View v) {
		if(v == termBtn)
		{
			WebviewPage page = new WebviewPage(navActivity, null);
			page.title = "Terms of Use";
			page.setWebData(CoreJcController.jcSystem.about_terms);
			navActivity.pushNewPage(page);
		}
		else if(v == discalaimBtn)
		{
			WebviewPage page = new WebviewPage(navActivity, null);
			page.title = "Disclaimer";
			page.setWebData(CoreJcController.jcSystem.about_disclaimer);
			navActivity.pushNewPage(page);
		}
		else if(v == contactBtn)
		{
			// Opens a mail composer addressed to a fixed enquiry address instead of pushing a
			// page.
			MyEasyLaunch.sendOnMail(getContext(), "enquiry@careerportal.example");
		}
	}
}
