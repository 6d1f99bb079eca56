package com.calvotor.sonicjumpfever;

import android.app.Activity;

import com.calvotor.hlsdk.identification.Keys;
import com.calvotor.hlsdk.identification.Platform;
import com.calvotor.hlsdk.metrics.Metrics;
import com.calvotor.sonicjumpfever.push.OtherLevelsPush;

/**
 * Starts the metrics library once the advertising id is known, with that id as the key identifier.
 */
public class AndroidAnalytics
{
	private static boolean s_initialised = false;

	/**
	 * Called by OtherLevelsPush after it has fetched the ids; later calls do nothing once Metrics is
	 * initialised.
	 */
	public static synchronized void init()
	{
		if (s_initialised)
			return;

		Activity activity = Loader.getActivity();
		s_initialised = Metrics.init(activity, Platform.Type.ANDROID, activity.getString(R.string.metrics_game_id), activity.getString(R.string.metrics_server_url), new Keys()
		{
			@Override
			public boolean generateKeyIdentifiers()
			{
				String advertisingId = OtherLevelsPush.getAdvertisingId();
				if (advertisingId.isEmpty())
					return false;

				registerIdentifiers(advertisingId, false);
				return true;
			}
		});
	}
}
