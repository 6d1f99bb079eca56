/*
 * Follows a GCM message from broadcast to notification. deliver sends the RECEIVE broadcast to the
 * app, checks that the receiver started GcmIntentService, runs that service by hand and checks
 * that the latest wake lock is no longer held. A valid message must post a notification titled
 * Game whose content intent opens Loader with the p and payload extras. A five-character p, a
 * missing payload or a deleted_messages type must post nothing.
 */
package com.calvotor.sonicjumpfever.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.calvotor.sonicjumpfever.Loader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class GcmPushTest
{
	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

	/** GCM delivers a message to the receiver; the host then runs the service that it started. */
	private void deliver(Intent message)
	{
		// setPackage limits the broadcast to this app's receivers.
		app.sendBroadcast(message.setAction("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName()));
		shadowOf(Looper.getMainLooper()).idle();
		// Robolectric records started services without running them, so the intent is taken from
		// the queue and handled directly.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(new ComponentName(app, GcmIntentService.class), started.getComponent());
		Robolectric.buildIntentService(GcmIntentService.class, started).create().handleIntent();
		assertTrue(!ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void messageBecomesANotificationThatOpensTheGame() throws Exception
	{
		deliver(new Intent().putExtra("p", "abcdef").putExtra("payload", "New zone unlocked!"));

		Notification notification = notifications.getAllNotifications().get(0);
		assertEquals("New zone unlocked!", notification.extras.getString(Notification.EXTRA_TEXT));
		assertEquals("Game", notification.extras.getString(Notification.EXTRA_TITLE));
		Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(Loader.class.getName(), opens.getComponent().getClassName());
		assertEquals("abcdef", opens.getStringExtra("p"));
		// Both extras of the message are carried into the intent that opens the game.
		assertEquals("New zone unlocked!", opens.getStringExtra("payload"));
	}

	@Test
	public void badMessagesAreDropped()
	{
		deliver(new Intent().putExtra("p", "abcde").putExtra("payload", "short hash"));
		deliver(new Intent().putExtra("p", "abcdef"));
		deliver(new Intent().putExtra("p", "abcdef").putExtra("payload", "deleted").putExtra("message_type", "deleted_messages"));
		assertEquals(0, notifications.size());
	}
}
