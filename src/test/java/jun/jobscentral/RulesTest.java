/*
 * Checks app rules one group at a time by driving the app's own classes. The groups are pending
 * push ids in shared preferences, stored login sessions, parsing of system data, the job cache,
 * how RPC errors reach the user, group row backgrounds, observers leaving while notified, and
 * registration id expiry. Tests that call launch() first work against the activity in main. The
 * others build their objects directly. Some tests set static fields of CoreJcController and
 * CoreSystemData before use, because those fields are shared by every caller.
 */
package jun.jobscentral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import jun.tools.jsonrpc.GrabJsonData;
import jun.tools.ui.MyCoreObserver;
import jun.tools.ui.MyGroupItemView;
import jun.tools.ui.MyGroupLinearLayout;

import nkt.android.tools.PushNotification;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The rules the jobs rest on, each group through the app's own classes. */
public class RulesTest extends AppTest {

	@Test
	public void pendingPushIdsAreKeptOnceAndRemovedOneByOne() {
		launch();
		PushNotification push = new PushNotification(main);
		// Id 7 is saved twice. The expected "4,7,9" shows that a repeated id is stored once, and
		// that ids keep the order of their first save.
		for (int id : new int[] { 4, 7, 9, 7 }) {
			push.id = id;
			push.doSaveInSharedPrefs();
		}
		assertEquals("4,7,9", PushTest.pending());
		// Removing 7 takes just that id out of the middle of the list and leaves the others in
		// order, giving "4,9".
		push.id = 7;
		push.doRemoveInSharedPrefs();
		assertEquals("4,9", PushTest.pending());

		// The payload carries the id as a string and the type as an int. processPushedData is
		// expected to parse the id into the int 12, keep type 2, fill a default title and keep the
		// alert text in bundle.
		Bundle payload = new Bundle();
		payload.putString(PushNotification.MESSAGE_ID, "12");
		payload.putInt(PushNotification.MESSAGE_TYPE, 2);
		payload.putString(PushNotification.MESSAGE_ALERT, "Hello");
		PushNotification read = new PushNotification(main);
		read.processPushedData(payload);
		assertEquals(12, read.id);
		assertEquals(2, read.type);
		assertEquals("CareerPortal", read.title);
		assertEquals("Hello", read.bundle.getString(PushNotification.MESSAGE_ALERT));
	}

	@Test
	public void storedSessionsCountOnlyWithinTheirExpiryAndSchoolsMakeBrightminds() {
		launch();
		SharedPreferences prefs = main.getSharedPreferences("JCdata", Context.MODE_PRIVATE);
		// The timestamp is written in seconds since the epoch, so now + 60 lies one minute ahead
		// and now - 60 one minute behind. Only the first is expected to give isLogin.
		long now = System.currentTimeMillis() / 1000;
		prefs.edit().putString("userSID", "MTAwMQ==").putLong("timestamp", now + 60).putString("school", "nus").commit();
		// The asserts expect user_id to come from the stored userSID, and isBM to follow the
		// stored school.
		UserAccount kept = new UserAccount(prefs, prefs.edit());
		assertTrue(kept.isLogin);
		assertEquals("1001", kept.user_id);
		assertTrue(kept.isBM);
		// A fresh UserAccount is built after each change, because the asserts expect it to take
		// the values as they stand at construction.
		prefs.edit().putString("school", "jf").commit();
		assertFalse(new UserAccount(prefs, prefs.edit()).isBM);
		prefs.edit().putLong("timestamp", now - 60).commit();
		assertFalse(new UserAccount(prefs, prefs.edit()).isLogin);
	}

	@Test
	public void systemDataFallsBackToTheFirstLocationAndReadsTheKeywordField() throws Exception {
		// The JSON has no location "th", so the first one, "my", is expected as currentLocId. The
		// first search option becomes keyword_id, and only the remaining option, "type", counts in
		// jobsSearchFields.
		CoreSystemData data = new CoreSystemData("th");
		data.setJcSystem(new JSONObject("{\"result\":{\"searchTab\":{\"options\":[{\"id\":\"kw\"},"
				+ "{\"id\":\"type\",\"label\":\"Type\",\"value\":[{\"id\":\"0\",\"label\":\"Any\"}]}]},"
				+ "\"locations\":[{\"loc_id\":\"my\",\"label\":\"Malaysia\"},{\"loc_id\":\"sg\",\"label\":\"Singapore\"}]}}"));
		assertEquals("my", data.currentLocId);
		assertEquals("kw", CoreSystemData.keyword_id);
		assertEquals(1, data.jobsSearchFields.size());
		assertTrue(data.didLoaded);
		// keyword_id is static. Setting it back keeps "kw" from reaching later code that reads it.
		CoreSystemData.keyword_id = "keyword";
		try {
			// A reply that has "error" and no "result" is expected to throw NullPointerException
			// rather than be skipped.
			data.setJcSystem(new JSONObject("{\"error\":\"down\"}"));
			fail();
		} catch (NullPointerException expected) {
		}
	}

	@Test
	public void itemsAreCachedByIdAndKeepWhatALaterRecordLacks() throws Exception {
		// allJobs is the cache that createItem is expected to look in. A fresh map keeps jobs made
		// elsewhere out of these lookups.
		CoreJcController.allJobs = new java.util.HashMap<String, JcJob>();
		// A record without jid gives null, not an item.
		assertNull(JcJob.createItem(new JSONObject("{\"title\":\"No id\"}")));
		JcJob first = JcJob.createItem(new JSONObject("{\"jid\":\"J9\",\"title\":\"Cook\",\"company_name\":\"Diner\"}"));
		// The same jid returns the cached object. The title is overwritten, and company, which is
		// missing from the second record, keeps "Diner".
		JcJob again = JcJob.createItem(new JSONObject("{\"jid\":\"J9\",\"title\":\"Head Cook\"}"));
		assertSame(first, again);
		assertEquals("Head Cook", again.title);
		assertEquals("Diner", again.company);
		assertNotSame(first, JcJob.createItem(new JSONObject("{\"jid\":\"J10\"}")));
	}

	@Test
	public void serverErrorsAndUnreachableHostsReachTheUser() throws Exception {
		launch();
		// Sending JSON_JOB_APPLY with the session data of a fresh launch is expected to be refused
		// with ServerError "SID_FALSE".
		GrabJsonData grab = CoreJcController.createSIDJobsGrabData(CoreSystemData.JSON_JOB_APPLY);
		grab.showDialog(main);
		grab.execute();
		idle();
		assertEquals("SID_FALSE", grab.ServerError);

		// The server's "Unknown method" message is expected to reach the user word for word as the
		// latest toast.
		grab = CoreJcController.createSIDJobsGrabData("no.such.method");
		grab.showDialog(main);
		grab.execute();
		idle();
		assertEquals("Unknown method no.such.method.", ShadowToast.getTextOfLatestToast());

		// A host that cannot be reached sets an IO error in Error and leaves ServerError null. The
		// user sees the generic dataErrorMsg instead.
		grab = GrabJsonData.createGrab("http://unknown.example/m_api/", "app.system", null);
		grab.showDialog(main);
		grab.execute();
		idle();
		assertTrue(grab.Error.startsWith("IO error"));
		assertNull(grab.ServerError);
		assertEquals(GrabJsonData.dataErrorMsg, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void groupRowsTakeTopMiddleAndBottomAmongTheShownOnes() {
		launch();
		MyGroupLinearLayout group = new MyGroupLinearLayout(main);
		MyGroupItemView[] rows = new MyGroupItemView[4];
		for (int i = 0; i < rows.length; i++)
			group.addView(rows[i] = new MyGroupItemView(main));
		// With row 3 gone, row 2 is the last shown row. It takes the bottom background, and its
		// bottomLine is hidden.
		rows[3].setVisibility(View.GONE);
		group.setBackground();
		assertEquals(R.drawable.group_bg_top, shadowOf(rows[0].getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.group_bg_mid, shadowOf(rows[1].getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.group_bg_bottom, shadowOf(rows[2].getBackground()).getCreatedFromResId());
		assertEquals(View.INVISIBLE, rows[2].bottomLine.getVisibility());
		// With only row 0 shown, that row is both first and last, so it takes the single
		// background.
		rows[1].setVisibility(View.GONE);
		rows[2].setVisibility(View.GONE);
		group.setBackground();
		assertEquals(R.drawable.group_bg_single, shadowOf(rows[0].getBackground()).getCreatedFromResId());
	}

	@Test
	public void observersMayLeaveWhileTheyAreNotified() {
		final CoreObserverCenter center = new CoreObserverCenter();
		final int[] told = { 0 };
		// Two observers on the same key each remove themselves inside receivedNotification. told
		// reaching 2 shows that removing an observer during the loop skips neither observer and
		// throws nothing.
		for (int i = 0; i < 2; i++)
			center.addObserver("UpdatedUserAccount", new MyCoreObserver() {
				public void receivedNotification(String key, Error error) {
					told[0]++;
					center.removeObserver(this);
				}
			});
		center.notifyObservers("UpdatedUserAccount", null);
		assertEquals(2, told[0]);
	}

	@Test
	public void theRegistrationIdIsKeptUntilItExpires() throws Exception {
		launch();
		// count gives the number of push.device.add requests so far, as a baseline for after the
		// restart.
		String regId = CoreJcController.getValidRegistrationId();
		int adds = count("push.device.add");
		restart();
		// After a restart the stored id is reused, and no further push.device.add is sent.
		assertEquals(regId, CoreJcController.getValidRegistrationId());
		assertEquals(adds, count("push.device.add"));
		// An expiry one millisecond in the past makes the stored id expired, so
		// getValidRegistrationId gives an empty string.
		CoreJcController.getGCMPreferences().edit().putLong("onServerExpirationTimeMs", System.currentTimeMillis() - 1).commit();
		assertEquals("", CoreJcController.getValidRegistrationId());
		restart();
		// The next restart registers a new id and sends the old one as last_device_token, which
		// the server drops from its device tokens.
		assertFalse(regId.equals(CoreJcController.getValidRegistrationId()));
		assertEquals(regId, lastRequest("push.device.add").getString("last_device_token"));
	}
}
