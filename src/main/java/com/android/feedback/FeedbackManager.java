/*
 * A thin facade over FeedbackCore. getInstance lazily creates the shared instance and runs
 * FeedbackCore.init with the given context on every call. Each instance method passes its
 * arguments unchanged to the matching FeedbackCore static method.
 */
package com.android.feedback;

import android.content.Context;

public class FeedbackManager {

	private static FeedbackManager instance;

	/**
	 * Not synchronized, so concurrent first calls may each create an instance; init still runs on
	 * every call.
	 */
	public static FeedbackManager getInstance(Context context) {
		if (instance == null)
			instance = new FeedbackManager();
		FeedbackCore.init(context);
		return instance;
	}

	public static boolean checkKey(String appid) {
		return KeyChecker.check(appid);
	}

	public void setUploadEnabled(Context context, boolean enable) {
		FeedbackCore.setUploadEnabled(context, enable);
	}

	public void report(Context context, int appState) {
		FeedbackCore.report(context, appState);
	}

	public void report(Context context, String startUrl, int appState) {
		FeedbackCore.report(context, startUrl, appState);
	}

	public void report(Context context, String startUrl, String appVersion,
			int appState) {
		FeedbackCore.report(context, startUrl, appVersion, appState);
	}

	public void report(Context context, String startUrl, String appVersion,
			int appType, long nextAlarm) {
		FeedbackCore.report(context, startUrl, appVersion, appType, nextAlarm);
	}

}
