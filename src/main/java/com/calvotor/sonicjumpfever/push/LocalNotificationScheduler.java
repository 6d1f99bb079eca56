/*
 * Schedules and cancels local notifications keyed by a type string. Each type maps to an alarm id
 * through the CRC32 of that string. ScheduleNotification sets a wake-up alarm that broadcasts the
 * message to LocalNotificationReceiver. A map of alarm id to fire time is mirrored into
 * SharedPreferences, so alarms survive a restart. Initialize must run before the scheduling or
 * cancelling calls, since the alarm map and preferences are null until then.
 */
package com.calvotor.sonicjumpfever.push;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.calvotor.sonicjumpfever.Loader;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Checksum;

public final class LocalNotificationScheduler
{
	private static final String TAG = "LocalNotificationScheduler";

	private static Map<String, Integer> m_cachedCRCs = new HashMap<String, Integer>();
	/**
	 * Alarm id to fire time in epoch milliseconds, kept equal to the stored preferences by
	 * WriteActiveAlarms.
	 */
	private static Map<Integer, Long> m_activeAlarms;
	private static SharedPreferences m_timerStorage;

	static final String MESSAGE_ID = "sjf_message"; 
	
	@SuppressLint("UseSparseArrays")
	public static void Initialize(Context appContext)
	{
		m_cachedCRCs = new HashMap<String, Integer>();
		m_activeAlarms = new HashMap<Integer, Long>();
		// The file name is the package name plus ".notifications". It needs Loader.getActivity()
		// to be non-null at this point.
		m_timerStorage = appContext.getSharedPreferences(Loader.getActivity().getApplicationContext().getPackageName() + ".notifications", Context.MODE_PRIVATE);
		ReadActiveAlarms();
	}

	private static void ReadActiveAlarms()
	{
		Calendar calendar = Calendar.getInstance();
		long currentTime = calendar.getTimeInMillis();
		Map<String, ?> keys = m_timerStorage.getAll();
		SharedPreferences.Editor prefEdit = m_timerStorage.edit();

		for(Map.Entry<String, ?> entry : keys.entrySet()){
			// Values are written with putLong, so toString then parseLong recovers the same
			// number.
			long alarmTime = Long.parseLong(entry.getValue().toString());
			// Only future alarms are reloaded. For example, a stored time of 1000 with the clock
			// at 2000 is dropped from storage instead.
			if (alarmTime > currentTime)
			{
				m_activeAlarms.put(Integer.parseInt(entry.getKey()), alarmTime);
			}
			else
			{
				prefEdit.remove(entry.getKey());
			}
		}

		prefEdit.commit();
	}

	private static void WriteActiveAlarms()
	{
		SharedPreferences.Editor prefEdit = m_timerStorage.edit();

		// Clearing first makes storage an exact copy of the map, so removed alarms disappear from
		// it too.
		prefEdit.clear();
		
		if (!m_activeAlarms.isEmpty())
		{
			for (Iterator<Map.Entry<Integer, Long>> alarmIt = m_activeAlarms.entrySet().iterator(); alarmIt.hasNext(); )
			{
				Map.Entry<Integer, Long> pairs = alarmIt.next();
				// The key is the id as a decimal string, for example -1 becomes "-1".
				// ReadActiveAlarms turns it back with Integer.parseInt.
				prefEdit.putLong(pairs.getKey().toString(), pairs.getValue());
			}
		}
		
		prefEdit.commit();
	}

	/**
	 * Results are cached per string. The unsigned 32-bit CRC is cast to int, so a value of
	 * 0xFFFFFFFF becomes -1. Bytes use the platform default charset. The cache exists before
	 * Initialize, so a receiver in a fresh process can use it.
	 */
	public static int StringToCRC(String message)
	{
		int output;

		if (m_cachedCRCs.containsKey(message))
		{
			output = m_cachedCRCs.get(message);
		}
		else
		{
			byte byteBuffer[] = message.getBytes();
			Checksum checksum = new CRC32();
			checksum.update(byteBuffer, 0, byteBuffer.length);
			
			output = (int)checksum.getValue();
			m_cachedCRCs.put(message, output);
		}

		return output;
	}

	public static void ScheduleNotification(String message, long timeLong, String type)
	{
		Log.d(TAG, "Registering notification, message = " + message + " type = " + type);

		// calculate the hash
		int identifier = StringToCRC(type);

		// retrieve the context from the running activity
		Context appContext = Loader.getActivity().getApplicationContext();
		
		// register the notification
		Intent intent = new Intent(appContext, LocalNotificationReceiver.class);
		intent.putExtra(MESSAGE_ID, message);
		// The request code is the type's CRC. FLAG_UPDATE_CURRENT swaps in the new message for an
		// existing intent. Setting an alarm on an equal PendingIntent replaces the earlier alarm,
		// so each type has at most one pending alarm.
		PendingIntent sender = PendingIntent.getBroadcast(appContext, identifier, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
		am.set(AlarmManager.RTC_WAKEUP, timeLong, sender);
		
		// Overwrites any earlier time stored for the same type.
		m_activeAlarms.put(identifier, timeLong);
		WriteActiveAlarms();
	}

	private static void CancelNotificationByID(int identifier)
	{
		Log.d(TAG, "CancelNotificationByID " + identifier);
		
		// retrieve the context from the running activity
		Context appContext = Loader.getActivity().getApplicationContext();
		
		Intent intent = new Intent(appContext, LocalNotificationReceiver.class);
		// Extras are not part of PendingIntent equality, so this intent without the message still
		// matches the scheduled one. FLAG_NO_CREATE returns null when none exists.
		PendingIntent sender = PendingIntent.getBroadcast(appContext, identifier, intent, PendingIntent.FLAG_NO_CREATE);
		if (sender != null)
		{
			Log.d(TAG, "Cancelling notification success " + identifier);
			AlarmManager am = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
			am.cancel(sender);
		}
		else
		{
			Log.d(TAG, "Failed to cancel notification, " + identifier + " not found.");
		}
	}
	
	public static void CancelNotificationByType(String type)
	{
		Log.d(TAG, "CancelNotificationByType " + type);
		
		int identifier = StringToCRC(type);
		CancelNotificationByID(identifier);
		// The alarm cancel is tried even when the map has no entry. Storage is rewritten only when
		// an entry was actually removed.
		if (m_activeAlarms.containsKey(identifier))
		{
			m_activeAlarms.remove(identifier);
			WriteActiveAlarms();
		}
	}
	
	public static void CancelNotificationByDate(long dateLong)
	{
		Log.d(TAG, "CancelNotificationByDate " + dateLong);
		
		if (!m_activeAlarms.isEmpty())
		{
			long alarmTime;
			int identifier;
			Map.Entry<Integer, Long> pairs;
			for (Iterator<Map.Entry<Integer, Long>> alarmIt = m_activeAlarms.entrySet().iterator(); alarmIt.hasNext(); )
			{
				pairs = alarmIt.next();
				alarmTime = pairs.getValue();
				// Matches by exact millisecond equality. An alarm at 5000 is not cancelled by a
				// request for 5001.
				if (alarmTime == dateLong)
				{
					identifier = pairs.getKey();
					CancelNotificationByID(identifier);
					// Removal goes through the iterator so the loop over the same map does not
					// throw ConcurrentModificationException.
					alarmIt.remove();
				}
			}
			// Storage is rewritten even when no alarm matched.
			WriteActiveAlarms();
		}
	}
	
	public static void CancelAllNotifications()
	{
		Log.d(TAG, "CancelAllNotifications");
		
		if (!m_activeAlarms.isEmpty())
		{
			int identifier;
			Map.Entry<Integer, Long> pairs;
			for (Iterator<Map.Entry<Integer, Long>> alarmIt = m_activeAlarms.entrySet().iterator(); alarmIt.hasNext(); )
			{
				pairs = alarmIt.next();
				identifier = pairs.getKey();
				CancelNotificationByID(identifier);
				alarmIt.remove();
			}
			WriteActiveAlarms();
		}
	}
}
