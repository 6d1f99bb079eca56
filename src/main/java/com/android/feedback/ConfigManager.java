package com.android.feedback;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * Settings of the reporter, shipped with the app as the manifest's application meta-data.
 */
public final class ConfigManager {

	private static ConfigManager sInstance = null;

	private Bundle metaData;

	public synchronized static ConfigManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new ConfigManager(context);
		}
		return sInstance;
	}

	private ConfigManager(Context context) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			metaData = ai.metaData;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (metaData == null)
			metaData = new Bundle();
	}

	/**
	 * The meta-data value as text (numbers included), or defaultValue when it is not set.
	 */
	public String getString(String key, String defaultValue) {
		Object value = metaData.get(key);
		return value == null ? defaultValue : value.toString();
	}

	/**
	 * The app ids of the comma-separated "appIds" list; none when it is not set.
	 */
	public String[] getAppIds() {
		ArrayList<String> ids = new ArrayList<String>();
		for (String id : getString("appIds", "").split(",")) {
			if (id.trim().length() > 0)
				ids.add(id.trim());
		}
		return ids.toArray(new String[ids.size()]);
	}
}
