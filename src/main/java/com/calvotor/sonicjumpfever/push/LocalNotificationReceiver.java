package com.calvotor.sonicjumpfever.push;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.calvotor.sonicjumpfever.Loader;

/**
 * Fires when an alarm set by LocalNotificationScheduler goes off, and posts the message stored in
 * its extras.
 */
public class LocalNotificationReceiver extends BroadcastReceiver
{
	private static final String TAG = "LocalNotificationReciever";
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		try{
			// retrieve the data we need to spawn the notification
			// The context, not the game activity, so an alarm after the app was closed still shows.
			int stringId = context.getApplicationInfo().labelRes;
			int drawableImageId = context.getResources().getIdentifier("ic_launcher", "drawable", context.getPackageName());
			
			Bundle bundle = intent.getExtras();
			String message = bundle.getString(LocalNotificationScheduler.MESSAGE_ID);
			
			Log.d(TAG, "Local Notification Recieved - " + bundle.toString());
	 
			// Get a pending intent which will (re)load our application activity
			Intent launchIntent = new Intent(context, Loader.class);
			// Request code 0 with FLAG_UPDATE_CURRENT means every one of these notifications
			// shares a single PendingIntent.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	 
			// Construct and spawn the actual notification in the notification bar
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
			builder.setContentText(message);
			builder.setContentTitle(context.getString(stringId));
			builder.setSmallIcon(drawableImageId);
			builder.setContentIntent(pendingIntent);
			NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// The id is the CRC of the message text, not of the type used for the alarm, so
			// identical text replaces its earlier notification.
			int uniqueIDForMessage = LocalNotificationScheduler.StringToCRC(message);
			manager.notify(uniqueIDForMessage, builder.build());
		} catch (Exception e){
			Log.d(TAG, "Local Notification Recieved - but data lost? Exception " + e.toString());
		}
	 }
}
