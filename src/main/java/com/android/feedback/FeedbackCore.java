/*
 * Gathers device and app details from DeviceInfo into a JSON report, adds either a state or an app
 * type with a next alarm time, and posts it as UTF-8 JSON to the configured "feedbackUrl" on a new
 * thread. Every report path first checks an upload flag kept in preferences, which defaults to on.
 * The alarm variant also schedules a broadcast to FeedbackReceiver. Reporting doesn't depend on
 * init, since build fetches DeviceInfo itself; init only makes the instance visible to KeyChecker.
 */
package com.android.feedback;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;

/**
 * Builds the device and app report and posts it to the feedback server ("feedbackUrl").
 */
public final class FeedbackCore {

	/**
	 * UuidFactory uses the same preferences file name, under a different key.
	 */
	private static final String PREFS_FILE = "feedback";
	private static final String PREFS_UPLOAD = "upload_enabled";

	/**
	 * Set by init; KeyChecker reads the configured app ids from it.
	 */
	static DeviceInfo sDeviceInfo = null;

	public static void init(Context context) {
		sDeviceInfo = DeviceInfo.getInstance(context);
	}

	/**
	 * Kept in the preferences, so it lasts across restarts. On until turned off.
	 */
	public static void setUploadEnabled(Context context, boolean enable) {
		context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE).edit()
				.putBoolean(PREFS_UPLOAD, enable).commit();
	}

	private static boolean isUploadEnabled(Context context) {
		return context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
				.getBoolean(PREFS_UPLOAD, true);
	}

	public static void report(Context context, int state) {
		report(context, null, null, state);
	}

	public static void report(Context context, String startUrl, int state) {
		report(context, startUrl, null, state);
	}

	public static void report(Context context, String startUrl,
			String appVersion, int state) {
		if (!isUploadEnabled(context))
			return;
		try {
			JSONObject json = build(context, startUrl, appVersion);
			json.put("state", state);
			send(context, json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Also sets an alarm at nextAlarm (epoch milliseconds) that brings FeedbackReceiver.
	 */
	public static void report(Context context, String startUrl,
			String appVersion, int appType, long nextAlarm) {
		// A disabled upload also skips setting the alarm.
		if (!isUploadEnabled(context))
			return;
		try {
			JSONObject json = build(context, startUrl, appVersion);
			json.put("appType", appType);
			json.put("nextAlarm", nextAlarm);
			send(context, json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// This still runs when building the JSON failed, so the alarm is set even if no report
		// went out.
		Intent intent = new Intent(context, FeedbackReceiver.class);
		// The same request code and intent give back the same PendingIntent each call, so setting
		// it again replaces the earlier alarm instead of adding another.
		PendingIntent operation = PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		// RTC_WAKEUP reads nextAlarm as wall-clock time and wakes the device when it fires.
		am.set(AlarmManager.RTC_WAKEUP, nextAlarm, operation);
	}

	/**
	 * DeviceInfo's fields with what the call gave; the app version defaults to versionName.
	 */
	private static JSONObject build(Context context, String startUrl,
			String appVersion) throws JSONException {
		DeviceInfo info = DeviceInfo.getInstance(context);
		JSONObject json = new JSONObject();
		json.put("sdkVersion", DeviceInfo.version);
		json.put("appId", info.appId);
		json.put("osVersion", info.osVersion);
		json.put("model", info.model);
		json.put("appName", info.appName);
		json.put("locale", info.locale);
		json.put("region", info.region);
		json.put("channel", info.channel);
		json.put("carrier", info.carrier);
		json.put("deviceId", info.deviceId);
		json.put("packageName", info.packageName);
		// For example, a null appVersion reports the package's versionName.
		json.put("appVersion", appVersion == null ? info.versionName : appVersion);
		if (startUrl != null)
			json.put("startUrl", startUrl);
		return json;
	}

	/**
	 * Posts the report off the calling thread.
	 */
	private static void send(Context context, JSONObject json) {
		// With no "feedbackUrl" set the url is "", so new URL throws inside the thread; the error
		// is printed and nothing is sent.
		final String url = ConfigManager.getInstance(context).getString(
				"feedbackUrl", "");
		// The body is encoded here, on the calling thread, so the sending thread never reads the
		// JSONObject.
		final byte[] body = json.toString().getBytes(
				Charset.forName("UTF-8"));
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection connection = null;
				try {
					connection = (HttpURLConnection) new URL(url).openConnection();
					connection.setRequestMethod("POST");
					connection.setDoOutput(true);
					connection.setRequestProperty("Content-Type",
							"application/json; charset=utf-8");
					OutputStream out = connection.getOutputStream();
					out.write(body);
					out.close();
					// Reading the response code waits for the server's answer; its value is not
					// checked.
					connection.getResponseCode();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// The connection is released whether or not the post succeeded.
					if (connection != null)
						connection.disconnect();
				}
			}
		}).start();
	}
}
