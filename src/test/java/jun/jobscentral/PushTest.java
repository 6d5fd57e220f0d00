/*
 * Sends push messages through GcmBroadcastReceiver and GcmIntentService the way the platform
 * delivers them. It then checks the notification, the pending-message preference and the dialog
 * the app shows for the message. The service fetches each message's data from the portal with
 * push.data.fetch. Its push id is also the notification id and the pending value.
 */
package jun.jobscentral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import nkt.android.tools.PushNotification;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPowerManager;

public class PushTest extends AppTest {

	Notification receive(String pushId) {
		// The message intent carries only the push id.
		Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("id", pushId);
		new GcmBroadcastReceiver().onReceive(main, gcm);
		// The receiver only starts the service, so the started intent is taken and run through
		// handleIntent synchronously.
		Intent started = shadowOf(main.getApplication()).getNextStartedService();
		Robolectric.buildIntentService(GcmIntentService.class, started).create().handleIntent();
		idle();
		assertEquals(pushId, lastRequest_pushId());
		NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		// The id is parsed to find the notification, so "2" looks up notification 2.
		return shadowOf(manager).getNotification(Integer.parseInt(pushId));
	}

	static String pending() {
		// Reads "" when no message is pending.
		return main.getSharedPreferences(PushNotification.PREFNAME_PENDING_NOTIFICATION, Context.MODE_PRIVATE)
				.getString(PushNotification.PREFKEY_PENDING_NOTIFICATION, "");
	}

	static String lastRequest_pushId() {
		try {
			return lastRequest("push.data.fetch").getString("push_id");
		} catch (Exception e) {
			return null;
		}
	}

	@Test
	public void registrationMessageNotificationAndItsRedirectDialog() throws Exception {
		launch();
		String regId = CoreJcController.getValidRegistrationId();
		// Launching registers the device, sending the id that getValidRegistrationId returns.
		assertEquals(regId, lastRequest("push.device.add").getString("device_token"));

		Notification notification = receive("2");
		assertEquals("Career Fair", shadowOf(notification).getContentTitle().toString());
		// The id stays stored as pending until the app shows that message.
		assertEquals("2", pending());
		assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE, notification.defaults);

		Intent tapped = shadowOf(notification.contentIntent).getSavedIntent();
		// Delivering the notification's saved intent to the activity has the same effect as
		// tapping it.
		mainController.newIntent(tapped);
		idle();
		AlertDialog redirect = dialog();
		assertEquals("Meet forty employers at this Saturday's career fair.", shadowOf(redirect).getMessage().toString());
		// The positive button is labelled Later. The negative button opens the message's link and
		// clears the pending id.
		assertEquals("Later", redirect.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		press(redirect, AlertDialog.BUTTON_NEGATIVE);
		assertEquals("http://careers-portal.example/fair", shadowOf(main.getApplication()).getNextStartedActivity().getDataString());
		assertEquals("", pending());
	}

	@Test
	public void aPendingPromptShowsOnResume() throws Exception {
		launch();
		assertNotNull(receive("1"));
		assertEquals("1", pending());
		// Resuming the activity shows the pending message. This message type hides the negative
		// button.
		mainController.pause().resume();
		idle();
		AlertDialog prompt = dialog();
		assertEquals("Twelve new IT jobs were posted today.", shadowOf(prompt).getMessage().toString());
		assertEquals(View.GONE, prompt.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
		assertEquals("", pending());

		// A reminder shows no dialog, and lets the screen sleep again.
		receive("3");
		mainController.pause().resume();
		idle();
		assertEquals("", pending());
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}
}
