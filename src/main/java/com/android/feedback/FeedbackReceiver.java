/*
 * On each broadcast, it gets FeedbackManager, which initializes FeedbackCore, then reports app
 * state 2 with APPKEY in the startUrl position, then turns uploading off.
 */
package com.android.feedback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class FeedbackReceiver extends BroadcastReceiver {

	private static final String APPKEY = "YOUR_APP_KEY";

	@Override
	public void onReceive(Context context, Intent intent) {

		FeedbackManager manager = FeedbackManager.getInstance(context);
		manager.report(context, APPKEY, 2);
		manager.setUploadEnabled(context, false);
	}

}
