/*
 * Robolectric tests of FeedbackManager against a stub server that records every request. Each
 * report must arrive as a POST to /feedback whose JSON holds the state, start URL, app version,
 * app id, package name, model and a device id. A report given a next-alarm time also schedules an
 * alarm that fires FeedbackReceiver, whose own report turns uploading off until setUploadEnabled
 * turns it back on. The key check and UuidFactory's kept device id are covered as well.
 */
package com.android.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private FeedbackManager manager;

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		// Clearing drops requests left over from earlier tests, so the counts that await checks
		// start at zero.
		StubServer.clear();
		manager = FeedbackManager.getInstance(app);
	}

	/** The reports on the feedback server once there are count of them (waits up to 10 s). */
	private static List<JSONObject> await(int count) throws Exception {
		// Polls at most 1000 times at 10 ms each and stops early once count reports are there; the
		// assertion after it also fails on extra reports, so a report that should not have been
		// sent is caught.
		for (int i = 0; i < 1000 && StubServer.received("/feedback").size() < count; i++)
			Thread.sleep(10);
		List<JSONObject> reports = new ArrayList<JSONObject>();
		for (StubServer.Received received : StubServer.received("/feedback")) {
			assertEquals("POST", received.method);
			reports.add(new JSONObject(received.text()));
		}
		assertEquals(count, reports.size());
		return reports;
	}

	@Test
	public void reportSendsDeviceAndAppDetails() throws Exception {
		manager.report(app, "http://start", "2.1", 5);
		JSONObject report = await(1).get(0);
		assertEquals(5, report.getInt("state"));
		assertEquals("http://start", report.getString("startUrl"));
		assertEquals("2.1", report.getString("appVersion"));
		assertEquals("YOUR_APP_ID", report.getString("appId"));
		assertEquals(app.getPackageName(), report.getString("packageName"));
		assertEquals(Build.MODEL, report.getString("model"));
		assertFalse(report.getString("deviceId").isEmpty());

		// The received list is cumulative, so the second report sits at index 1; the short form
		// sends "1.0" as the app version.
		manager.report(app, 1);
		assertEquals("1.0", await(2).get(1).getString("appVersion"));
	}

	@Test
	public void alarmBringsReceiverWhichReportsStateTwoThenUploadOffSendsNothing() throws Exception {
		// One hour ahead; the same value has to come back both in the report and as the alarm's
		// trigger time.
		long next = System.currentTimeMillis() + 3600000L;
		manager.report(app, "http://start", "2.1", 3, next);
		JSONObject report = await(1).get(0);
		assertEquals(3, report.getInt("appType"));
		assertEquals(next, report.getLong("nextAlarm"));

		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(next, alarm.triggerAtTime);
		assertEquals(FeedbackReceiver.class.getName(),
				shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		// Sending the alarm's PendingIntent only queues the broadcast; idling the main looper is
		// what runs FeedbackReceiver.
		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		report = await(2).get(1);
		assertEquals(2, report.getInt("state"));
		// The receiver's report carries the app key string in the startUrl field, not the URL
		// given to the manager.
		assertEquals("YOUR_APP_KEY", report.getString("startUrl"));

		// the receiver turned upload off: no report and no alarm until it is on again
		manager.report(app, 6);
		manager.report(app, "http://start", "2.1", 3, next);
		// Neither the state-6 report nor the one with an alarm time produced anything: no alarm
		// here, and await(3) below finds state 7 as the third report, so both calls sent nothing
		// while upload was off.
		assertNull(alarms.peekNextScheduledAlarm());
		manager.setUploadEnabled(app, true);
		manager.report(app, 7);
		assertEquals(7, await(3).get(2).getInt("state"));
	}

	@Test
	public void onlyConfiguredAppIdsPassTheKeyCheck() {
		assertTrue(FeedbackManager.checkKey("YOUR_APP_ID"));
		assertFalse(FeedbackManager.checkKey("YOUR_APP_KEY"));
		assertFalse(FeedbackManager.checkKey(""));
	}

	@Test
	public void generatedDeviceIdIsKeptForTheNextStart() {
		// as DeviceInfo does when there is no usable IMEI, at this start and the next
		new UuidFactory(app);
		// Both factories are built on the same application, so the second one must read back the
		// id the first one stored.
		UUID first = UuidFactory.getUuid();
		new UuidFactory(app);
		assertEquals(first, UuidFactory.getUuid());
	}
}
