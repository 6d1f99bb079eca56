/*
 * Gathers device and app details once per process into a singleton whose public fields callers
 * read directly. getInstance builds it lazily. The constructor asks TelephonyManager for a carrier
 * label and device ID, and switches to a UuidFactory UUID when the ID comes back empty. It then
 * fills OS, model, app ID, version and label from Build, ConfigManager and PackageManager.
 */
package com.android.feedback;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

public final class DeviceInfo {
	
	public static String version = "1.0.4";
	public String appId;
	public String osVersion;
	public String model;
	public String appName = "";
	public String locale = "";
	public String region = "";
	public String channel = "1";

	public String carrier = "";
	public String deviceId;
	public String versionName;
	public String packageName;
	public String[] appIds = null;

	     
	private static DeviceInfo sInstance = null;

	/**
	 * Image path
	 */
	public static String imageFolder = "FWImage/";

	/**
	 * Synchronized so that concurrent first calls create only one instance; the context passed on
	 * later calls is ignored.
	 */
	public synchronized static DeviceInfo getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new DeviceInfo(context);
		}
		return sInstance;
	}

	private DeviceInfo(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		carrier = getCarrierName(tm);
		deviceId = getDeviceId(tm);
		// getDeviceId returns "" instead of null on every failure path, so this equals call cannot
		// throw.
		if (deviceId.equals("")) {
			// no usable IMEI, fall back to a generated UUID
			new UuidFactory(context);
			deviceId = UuidFactory.getUuid().toString();
		}
		osVersion = Build.VERSION.RELEASE;
		model = Build.MODEL;
		ConfigManager cfgMan = ConfigManager.getInstance(context);
		appId = cfgMan.getString("appId", "YOUR_APP_ID");
		packageName = context.getPackageName();
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			// String.valueOf turns a null versionName into the text "null", not null.
			versionName = String.valueOf(pi.versionName);
			appName = pi.applicationInfo.loadLabel(context.getPackageManager())
					.toString();
		} catch (PackageManager.NameNotFoundException e) {
			versionName = "0";
			appName = "";
			e.printStackTrace();
		}
		appIds = ConfigManager.getInstance(context).getAppIds();
	}

	private static String getCarrierName(TelephonyManager tm) {
		try {
			String carrier = "";
			String imsi = tm.getSubscriberId();
			// A null subscriber ID throws here and is caught below, giving an empty label, as does
			// any unmatched prefix.
			if (imsi.startsWith("46000") || imsi.startsWith("46002"))
				carrier = "中国移动";
			else if (imsi.startsWith("46001"))
				carrier = "中国联通";
			else if (imsi.startsWith("46003"))
				carrier = "中国电信";
			else
				carrier = "";
			return carrier;
		} catch (Exception e) {
			return "";
		}
	}

	private static String getDeviceId(TelephonyManager tm) {
		try {
			String id = tm.getDeviceId();
			// An ID shorter than 15 characters counts as unusable; for example, a 14-character
			// value returns "" and triggers the UUID fallback.
			if (id == null || id.equals("") || id.length() < 15)
				return "";
			else
				return id;
		} catch (Exception e) {
			return "";
		}
	}
}
