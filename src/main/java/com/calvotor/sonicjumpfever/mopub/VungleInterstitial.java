/*
 * Adapts Vungle video ads as a MoPub custom interstitial. loadInterstitial registers a Vungle
 * event listener. One second later, on an executor thread, it reports loaded or no fill depending
 * on whether a video is available. showInterstitial plays the incentivized or the regular advert,
 * as AndroidAds reports. The listener grants the incentive reward when nearly all of a video was
 * watched and reports a dismissal after each view.
 */
package com.calvotor.sonicjumpfever.mopub;

import android.content.Context;

import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.MoPubErrorCode;
import com.calvotor.sonicjumpfever.AndroidAds;
import com.calvotor.sonicjumpfever.Loader;
import com.vungle.sdk.VunglePub;

import java.util.Map;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class VungleInterstitial extends CustomEventInterstitial 
{
	private CustomEventInterstitialListener m_interstitialListener;
	/**
	 * Runs the delayed availability check; shutdownNow in onInvalidate cancels a check that is
	 * still pending.
	 */
	private final ScheduledThreadPoolExecutor m_scheduledThreadPoolExecutor = new ScheduledThreadPoolExecutor(2);

	@Override
	protected void loadInterstitial(Context context, CustomEventInterstitialListener customEventInterstitialListener, Map<String, Object> localExtras, Map<String, String> serverExtras)
	{
		m_interstitialListener = customEventInterstitialListener;
		
		if(context == null)
		{
			m_interstitialListener.onInterstitialFailed(MoPubErrorCode.NETWORK_INVALID_STATE);
		}
		else
		{
		    VunglePub.setEventListener(new VunglePub.EventListener()
			{
				@Override 
	            public void onVungleView(double watched, double length)
		        {
					// The reward needs more than 95 percent watched: 29 of 30 seconds gives 0.967
					// and rewards, while 28 of 30 gives 0.933 and does not. The dismissal below is
					// sent either way.
					if(watched/length > 0.95f)
					{
						AndroidAds.RewardPlayerIncentivized();
					}
					m_interstitialListener.onInterstitialDismissed();
		        }

				@Override
				public void onVungleAdStart() 
				{
				}

				@Override
				public void onVungleAdEnd() 
				{
				}
	        });

			m_scheduledThreadPoolExecutor.schedule(new Runnable()
			{
				public void run() 
				{
					if (VunglePub.isVideoAvailable()) 
					{
						MoPubAdaptor.logDebug("Vungle interstitial ad successfully loaded.");
						m_interstitialListener.onInterstitialLoaded();
					} 
					else 
					{
						m_interstitialListener.onInterstitialFailed(MoPubErrorCode.NO_FILL);
					}
				}
			}, 1, TimeUnit.SECONDS);
		}
	}

	@Override
	protected void showInterstitial()
	{
		// Availability is checked again here; without a video the call reports NO_FILL instead of
		// showing.
		if (VunglePub.isVideoAvailable(true))
		{
			Loader.RegisterActivityLaunch();
			if(AndroidAds.IsIncentivized())
			{
				VunglePub.displayIncentivizedAdvert(true);
			}
			else
			{
				VunglePub.displayAdvert();
			}
		}
		else
		{
			MoPubAdaptor.logDebug("Tried to show a Vungle interstitial ad before it finished loading. Please try again.");
			m_interstitialListener.onInterstitialFailed(MoPubErrorCode.NO_FILL);
		}
	}

	@Override
    protected void onInvalidate()
	{
        m_scheduledThreadPoolExecutor.shutdownNow();
    }
}
