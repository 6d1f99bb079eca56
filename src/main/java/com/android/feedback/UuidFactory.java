package com.android.feedback;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * A device id made once and kept in the preferences, so it stays the same after a restart.
 */
public class UuidFactory {

	private static final String PREFS_FILE = "feedback";
	private static final String PREFS_UUID = "device_uuid";

	private static UUID uuid;

	public UuidFactory(Context context) {
		synchronized (UuidFactory.class) {
			SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE,
					Context.MODE_PRIVATE);
			String id = prefs.getString(PREFS_UUID, null);
			if (id == null) {
				id = UUID.randomUUID().toString();
				prefs.edit().putString(PREFS_UUID, id).commit();
			}
			uuid = UUID.fromString(id);
		}
	}

	/**
	 * The id read or made by the last UuidFactory; null before the first one.
	 */
	public static UUID getUuid() {
		return uuid;
	}
}
