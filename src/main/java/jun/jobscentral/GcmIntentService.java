package jun.jobscentral;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import jun.tools.jsonrpc.GrabJsonData;

import nkt.android.tools.PushNotification;

public class GcmIntentService extends IntentService implements GrabJsonData.GrabListener {
	public static final int NOTIFICATION_ID = 1;
	private NotificationManager mNotificationManager;
	NotificationCompat.Builder builder;

	static final String TAG = CoreSystemData.GCM_TAG;
	PushNotification pn;
				
	public GcmIntentService() {
		super("GcmIntentService");
	}
	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		// The getMessageType() intent parameter must be the intent you received
		// in your BroadcastReceiver.
		String messageType = gcm.getMessageType(intent);

		pn = new PushNotification(this);

		if (!extras.isEmpty()) { // has effect of unparcelling Bundle
			/*
			 * Filter messages based on message type. Since it is likely that
			 * GCM will be extended in the future with new message types, just
			 * ignore any message types you're not interested in, or that you
			 * don't recognize.
			 */
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
					.equals(messageType)) {
				Log.e(TAG, "Send error: " + extras.toString());
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
					.equals(messageType)) {
				Log.e(TAG, "Deleted messages on server: " + extras.toString());
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
					.equals(messageType)) {
			// If it's a regular GCM message, fetch its details; the notification is posted in finishGrab.
				pn.processPushedData(extras);
				pn.fetchDataFromServer(null, this);
			}
		}
		// Release the wake lock provided by the WakefulBroadcastReceiver.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}

	// Put the message into a notification and post it.
	private void sendNotification() {
		Log.i(TAG, "~~ sendNotification ~~");
		
		
		mNotificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);

		Intent notificationIntent = new Intent(this,
				JobsCentralActivity.class);
		
		if (!pn.bundle.isEmpty()) notificationIntent.putExtra("bundle", pn.bundle);
		
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);

		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(pn.title)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(pn.alert))
				.setContentText(pn.alert);

		mBuilder.setAutoCancel(true);
		
		mBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
		
		mBuilder.setContentIntent(contentIntent);
		
		
		mNotificationManager.notify(pn.id, mBuilder.build());
	}

	@Override
	public void finishGrab(GrabJsonData grab) {
		if (grab.Error == null) {
			if (pn.error == null) {
				pn.doSaveInSharedPrefs();
				sendNotification();
			}
		}
	}

}
