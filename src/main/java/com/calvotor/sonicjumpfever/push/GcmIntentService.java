package com.calvotor.sonicjumpfever.push;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.calvotor.sonicjumpfever.Loader;
import com.calvotor.sonicjumpfever.R;

import java.util.Date;

/**
 * Handles incoming push intents. Only data messages with a non-empty bundle produce a
 * notification.
 */
public class GcmIntentService extends IntentService{

	// the 'p' hash must be longer than this to be accepted
	private static final int pHashLength = 5;
	
	public GcmIntentService() {
		super("GcmIntentService");
	}
	
	@Override
	protected void onHandleIntent(Intent intent){
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);

        String messageType = gcm.getMessageType(intent);
        // Other message types are ignored, but the wake lock below is still released.
        if (!extras.isEmpty() && GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
        	displayNotification(intent);
        }

		// Release the wake lock provided by the WakefulBroadcastReceiver.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}

	private void displayNotification(Intent intent){

		Context c = getApplicationContext();
		Bundle extras = intent.getExtras();

		// get the app name
		PackageManager pm = c.getPackageManager();
		ApplicationInfo ai = null;
		try {
		    ai = pm.getApplicationInfo(c.getPackageName(), 0);
		} catch (final PackageManager.NameNotFoundException e) {}
		// Uses the fixed title when the package lookup fails.
		String notifyTitle = (String)(ai != null ? pm.getApplicationLabel(ai) : "Sonic Jump Fever");

		// get the long message ID from 'p', the hash should be longer than 5 characters
		// get the message contents from 'payload'
		try{
			// Any exception in this block, such as a null value under "p" or "payload", silently
			// drops the notification.
			String hash = null, payload = null;
			for (String key : extras.keySet()) {
				// Keys match case-insensitively. A "p" value of 5 characters is rejected and one
				// of 6 is accepted.
				if (key.compareToIgnoreCase("p") == 0 && extras.getString(key).length() > pHashLength){
					hash = extras.getString(key);
				} else if (key.compareToIgnoreCase("payload") == 0 && extras.getString(key).length() > 0){
					payload = extras.getString(key);
				}
			}

			// Both fields are required. A message missing either is dropped.
			if (hash == null || payload == null) return;

			NotificationManager notificationManager = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
			Intent targetIntent = new Intent(c, Loader.class);
			// All original extras, including p and payload, reach Loader when the notification is
			// tapped.
			targetIntent.putExtras(intent.getExtras());

			// set the notification id to be the low 32 bits of the number of milliseconds since epoch.
			int notificationId = (int)(new Date()).getTime();
			// The id is also the request code, so separate notifications get separate
			// PendingIntents. For example, 1,400,000,000,000 ms casts to -159,338,496, so ids can
			// be negative. Two messages in the same millisecond share an id, and the later one
			// replaces the earlier.
			PendingIntent contentIntent = PendingIntent.getActivity(c, notificationId, targetIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			// build the notification
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(c.getApplicationContext()); 
			mBuilder.setSmallIcon(R.drawable.ic_launcher);
			mBuilder.setContentIntent(contentIntent);
			mBuilder.setTicker(payload);
			mBuilder.setContentText(payload);
			mBuilder.setContentTitle(notifyTitle);
			mBuilder.setWhen(System.currentTimeMillis());
			mBuilder.setAutoCancel(true);
			mBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);

			// send the notfication!
			notificationManager.notify(notificationId, mBuilder.build());
		} catch (Exception e){}
	}
}
