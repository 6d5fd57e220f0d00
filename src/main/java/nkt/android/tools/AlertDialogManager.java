/*
 * Builds and shows Android alert dialogs for push messages: a one-button informational dialog, and
 * a two-button dialog whose second button can open a URL and record an analytics event. Both
 * methods release the WakeLocker right after show() returns, so a caller that acquires it first
 * (as PushNotification.doPrompt does) has it released once the dialog is on screen, not when the
 * user dismisses it.
 */
package nkt.android.tools;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import jun.jobscentral.CoreJcController;
import jun.tools.ui.MyEasyLaunch;

public class AlertDialogManager {
	public void showAlertDialog(final Context context, String title, String message, Boolean status){
    	CoreJcController.log_msg(this, "~~ showAlertDialog ~~");	
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        
        // Any non-null status clears the icon, including false as passed by doPrompt; only null
        // leaves the builder's default.
        if(status != null)
        	alertDialog.setIcon(null);
        
        // The OK button only logs; pressing any AlertDialog button also dismisses the dialog.
        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	CoreJcController.log_msg(context, "~~ AlertDialog.onClick ~~");	
            }
        });
        alertDialog.show();
        
        WakeLocker.release();
    }	
	
	
	public void showOptionDialog(final Context context, String title, String message, Boolean status, final String url, String btn1, String btn2, final String pushId) {
    	CoreJcController.log_msg(this, "~~ showOptionDialog ~~");	
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        
        if(status != null)
        	alertDialog.setIcon(null);
        
        // A null or empty label falls back to "Cancel", and this button only logs.
        alertDialog.setButton((btn1 == null || btn1.equalsIgnoreCase(""))?"Cancel":btn1, new DialogInterface.OnClickListener() { 
            public void onClick(DialogInterface dialog, int which) {
            	CoreJcController.log_msg(context, "~~ OptionDialog.onClick.btn1 ~~");	
            }
        });
        
        // A null or empty label falls back to "OK". The click handler dereferences url, which
        // PushNotification keeps non-null because it starts as "" and is only overwritten with
        // non-null values.
        alertDialog.setButton2((btn2 == null || btn2.equalsIgnoreCase(""))?"OK":btn2, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	CoreJcController.log_msg(context, "~~ OptionDialog.onClick.btn2 ~~");
            	// An empty url makes this button behave like a plain close; otherwise it logs,
            	// sends an analytics event labelled with pushId and value 0, then opens the URL.
            	if(!url.equalsIgnoreCase("")) {
            		CoreJcController.log_msg(this, "Android.PushNotification.Redirect");
            		GoogleAnalyticsTracker.getInstance().trackEvent("Android.PushNotification.Redirect", "pushId", pushId, 0);
            		MyEasyLaunch.openExtendWeb(context, url);
            	}
            }
        });
        alertDialog.show(); 
        
        WakeLocker.release();
    }
}
