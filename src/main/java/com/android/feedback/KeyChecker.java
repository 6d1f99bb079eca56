package com.android.feedback;

/**
 * Checks a key against the app ids configured for this app.
 */
public final class KeyChecker {

	/**
	 * True only for one of the configured app ids. The ids are known once the reporter has been
	 * given a context (FeedbackCore.init); before that no key passes.
	 */
	public static boolean check(String key) {
		DeviceInfo info = FeedbackCore.sDeviceInfo;
		if (info == null)
			return false;
		for (String id : info.appIds) {
			if (id.equals(key))
				return true;
		}
		return false;
	}
}
