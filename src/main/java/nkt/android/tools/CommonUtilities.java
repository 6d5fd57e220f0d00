package nkt.android.tools;

import android.content.Context;
import android.content.Intent;

import jun.jobscentral.CoreJcController;

/**
 * Helper class providing methods and constants common to other classes in the
 * app.
 */
public  final class CommonUtilities {
	/**
	Remember to change the SENDER_ID to your own. On the Google APIs console, 
	put the project number as the sender ID and Google assigns a "registration ID" 
	to the project. That registration ID must be configured in the server 
	application that sends the  message requests
	*/
    public static final String SENDER_ID = "YOUR_SENDER_ID";

    /**
     * Tag used on log messages.
     */
    public static final String TAG = "JobsCentral GCM";
 

    /**
     * Intent used to display a message in the screen.
     */
    public static final String DISPLAY_MESSAGE_ACTION = "jun.jobscentral.DISPLAY_MESSAGE";

    /**
     * Intent's extra that contains the message to be displayed.
     */
    public static final String EXTRA_MESSAGE = "alert";

    
    /**
     * Notifies UI to display a message.
     *
     * @param context application's context.
     * @param message message to be displayed.
     */
    public static void displayMessage(Context context, String message) {
    	CoreJcController.log_msg(context, "~~ displayMessage ~~");
        // Only receivers registered for DISPLAY_MESSAGE_ACTION get this broadcast. The text
        // travels under the "alert" extra, the same key PushNotification uses for its alert text.
        Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
        intent.putExtra(EXTRA_MESSAGE, message);
        context.sendBroadcast(intent);
    }

    /**
     * Base URL of the server.
     */
    static final String SERVER_URL = "http://api.example/m_api/";
    public  static final int NOTIFY_ME_ID=20012;
}
