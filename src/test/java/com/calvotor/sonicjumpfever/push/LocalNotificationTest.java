/*
 * Tests LocalNotificationScheduler against Robolectric's AlarmManager and the
 * "<package>.notifications" preferences. There, pending alarms are kept under their type's CRC,
 * written as a string key, with the trigger time as the value. Scheduling keeps one alarm per
 * type, and a fired alarm posts its notification even with no activity. Cancelling works by type,
 * by date or for all. Initialize reloads stored alarms, drops expired ones and keeps the rest
 * cancellable.
 */
package com.calvotor.sonicjumpfever.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.calvotor.sonicjumpfever.AppTestSupport;
import com.calvotor.sonicjumpfever.Loader;

import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest
{
	private Context context;
	private ShadowAlarmManager alarms;
	// Alarm times are wall-clock epoch milliseconds, as ReadActiveAlarms compares them.
	private final long now = new Date().getTime();

	@Before
	public void setUp() throws Exception
	{
		// The launched loader's application context is used for the alarm and notification
		// services and for the preferences.
		context = AppTestSupport.startLoader().get().getApplicationContext();
		alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
	}

	@After
	public void tearDown()
	{
		AppTestSupport.reset();
	}

	private SharedPreferences storage()
	{
		return context.getSharedPreferences(context.getPackageName() + ".notifications", Context.MODE_PRIVATE);
	}

	@Test
	public void firedAlarmPostsItsMessage() throws Exception
	{
		LocalNotificationScheduler.ScheduleNotification("Come back and jump!", now + 3600000, "daily");
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		// The trigger time reaches AlarmManager as given, one hour ahead here.
		assertEquals(now + 3600000, alarm.getTriggerAtMs());

		// The game was closed before the alarm went off.
		ReflectionHelpers.setStaticField(Loader.class, "s_activity", null);
		// With s_activity null, sending the alarm's PendingIntent must still post the
		// notification.
		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		Notification notification = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		assertEquals("Come back and jump!", notification.extras.getString(Notification.EXTRA_TEXT));
		assertEquals("Game", notification.extras.getString(Notification.EXTRA_TITLE));
	}

	@Test
	public void cancelByTypeByDateAndAll()
	{
		LocalNotificationScheduler.ScheduleNotification("a", now + 1000000, "a");
		LocalNotificationScheduler.ScheduleNotification("b", now + 2000000, "b");
		LocalNotificationScheduler.ScheduleNotification("c", now + 2000000, "c");
		LocalNotificationScheduler.ScheduleNotification("d", now + 3000000, "d");
		// The same type again replaces its alarm.
		LocalNotificationScheduler.ScheduleNotification("d again", now + 3000000, "d");
		// Five calls but four types, so four alarms.
		assertEquals(4, alarms.getScheduledAlarms().size());

		LocalNotificationScheduler.CancelNotificationByType("a");
		assertEquals(3, alarms.getScheduledAlarms().size());
		// The stored key is the type's CRC as a decimal string, and cancelling removes it together
		// with the alarm.
		assertFalse(storage().contains(String.valueOf(LocalNotificationScheduler.StringToCRC("a"))));

		LocalNotificationScheduler.CancelNotificationByDate(now + 2000000);
		// b and c share that date, so both go and only d is left.
		assertEquals(1, alarms.getScheduledAlarms().size());

		LocalNotificationScheduler.CancelAllNotifications();
		assertNull(alarms.getNextScheduledAlarm());
	}

	@Test
	public void pendingAlarmsSurviveARestartAndExpiredOnesAreDropped()
	{
		LocalNotificationScheduler.ScheduleNotification("later", now + 3600000, "later");
		// An entry under key 12345 dated one second before now.
		storage().edit().putLong("12345", now - 1000).commit();

		// Reading the stored entries back removes the expired one and keeps the pending one.
		LocalNotificationScheduler.Initialize(context);
		assertFalse(storage().contains("12345"));
		assertTrue(storage().contains(String.valueOf(LocalNotificationScheduler.StringToCRC("later"))));

		// The alarm read back is known to the scheduler, so it can be cancelled by its date.
		LocalNotificationScheduler.CancelNotificationByDate(now + 3600000);
		assertNull(alarms.getNextScheduledAlarm());
	}
}
