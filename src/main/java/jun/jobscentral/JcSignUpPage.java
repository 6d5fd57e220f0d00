/*
 * Sign-up page where the user enters an email and password. The create button passes them to
 * CoreJcController.singUpUserAccount with this page as listener, and finishGrab reports the
 * outcome. Cancel in the nav bar and OK on the success dialog both pop this page off the
 * navigation stack.
 */
package jun.jobscentral;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import jun.tools.jsonrpc.GrabJsonData;
import jun.tools.ui.MyEasyLaunch;
import jun.tools.ui.MyGroupItemView;
import jun.tools.ui.MyNavActivity;

@SuppressLint("ViewConstructor")
public class JcSignUpPage extends JcNavPage implements GrabJsonData.GrabListener {
	
	 
	MyGroupItemView pwdView = (MyGroupItemView)findViewById(R.id.signup_pwd);
	MyGroupItemView mailView = (MyGroupItemView)bindClickListener(R.id.signup_mail);
	View signBtn = bindClickListener(R.id.signup_create_btn);

	@Override
	public void onResume()
	{
		super.onResume();
		// Runs on every resume, so the tab bar is hidden again whenever this page returns to the
		// front.
		CoreJcController.getInstance().hideTab();
	}
	
	public JcSignUpPage(MyNavActivity context, Bundle bundle)
	{ 
		super(context,bundle);
	}
	
	public void setMyNavBar()
	{ 
		super.setMyNavBar();
		navActivity.nav_bar.setNavTitile("Create Account");
		navActivity.nav_bar.enableNavLeftBtn("Cancel");
	}
	
	public int getLayoutResId()
	{
		return R.layout.jc_signup;
	}


	public void onClick(View v) {
		 
		if(v == signBtn)
		{
			String email = mailView.inputView.getText().toString();
			String pwd = pwdView.inputView.getText().toString();
			CoreJcController.getInstance().singUpUserAccount(email,pwd,this);
		}
	}
	
	@Override
	public void onNavLeftClick() 
	{
		navActivity.popLastPage();
	}
	
	public void finishGrab(GrabJsonData grab) {
		 
		   // A server error message takes priority over every other outcome.
		   if(grab.ServerError!=null)
		   {
			   MyEasyLaunch.showSimpleMsg(getContext(), grab.ServerError);
		   }
		   else if(CoreJcController.isUserLogin==false)
		   {
			   if (grab.Error==null)
			   {
				   MyEasyLaunch.showToast(getContext(), GrabJsonData.connectionErrorMsg);
			   }
		   }
		   else
		   {
			   try
			   {
				   CoreJcController.log_msg(this, "UserSignup");
				   CoreJcController.log_msg(this, "Android.User.Signup");
				   
				   GoogleAnalyticsTracker.getInstance().trackEvent("UserSignup", "Android", "", 0);
				   GoogleAnalyticsTracker.getInstance().trackEvent("Android.User.Signup", "User_id", CoreJcController.currentAccount.user_id, 0);
				   
				   // If the response has no "result" object, optJSONObject returns null and the
				   // exception lands in the empty catch, so no dialog appears and the page stays
				   // open.
				   String msg = grab.jsoncontent.optJSONObject("result").optString("msg");
				   AlertDialog alertDialog = new AlertDialog.Builder(getContext()).setMessage(msg)
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					 
							public void onClick(DialogInterface dialog, int whichButton) {
								 
								navActivity.popLastPage();
							}
						}).create();
				   alertDialog.show();
			   }
			   catch(Exception e)
			   {
				   
			   }
		   }
		   
	}

	 
}
