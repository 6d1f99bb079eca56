/*
 * Adapts the NativeX SDK as a MoPub custom interstitial through a chain of asynchronous callbacks.
 * loadInterstitial creates a session, the session listener starts an ad fetch on success, and the
 * fetch listener reports loaded or failed to MoPub. showInterstitial checks the flags those
 * callbacks set before it displays the ad for m_zoneId. The show listener then reports the ad as
 * shown or dismissed, and onInvalidate ends the session.
 */
package com.calvotor.sonicjumpfever.mopub;

import android.content.Context;

import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.MoPubErrorCode;
import com.nativex.monetization.MonetizationManager;
import com.nativex.monetization.enums.AdEvent;
import com.nativex.monetization.listeners.OnAdEvent;
import com.nativex.monetization.listeners.SessionListener;
import com.calvotor.sonicjumpfever.Loader;

import java.util.Map;

public class NativeXInterstitial extends CustomEventInterstitial 
{
	private CustomEventInterstitialListener m_interstitialListener = null;

	/**
	 * Set true once session creation finishes, whether it succeeded or not; only m_adFetched shows
	 * that an ad is really ready.
	 */
	private boolean m_sessionLoaded = false;
	private boolean m_sessionActive = false;
	private boolean m_adFetched = false;

	private String m_gameId = "";
	private String m_zoneId = "TestSpace";
	
	public NativeXInterstitial()
	{
		MoPubAdaptor.logDebug("NativeXInterstitial()");
	}

	@Override
    protected  void loadInterstitial(Context context, CustomEventInterstitialListener customEventInterstitialListener, Map<String, Object> localExtras, Map<String, String> serverExtras)
	{
		MoPubAdaptor.logDebug("loadInterstitial - NativeX");
		m_interstitialListener = customEventInterstitialListener;
		
		// The appId server extra overrides m_gameId; without it the field keeps its initial value.
		if (serverExtras.containsKey("appId"))
		{
			MoPubAdaptor.logDebug("fetched appId from server");
			m_gameId = serverExtras.get("appId");
		}
			
		MoPubAdaptor.logDebug("AppID = " + m_gameId);
				MonetizationManager.createSession(Loader.getActivity(), m_gameId, m_sessionListener);
				MonetizationManager.enableLogging(false);
	}
				
	@Override
	protected void showInterstitial()
	{
		MoPubAdaptor.logDebug("showInterstitial - NativeX");
		// Both flags are needed: a finished session with no fetched ad, as after a failed session,
		// is reported as no fill.
		if (!m_sessionLoaded || !m_adFetched)
		{
            m_interstitialListener.onInterstitialFailed(MoPubErrorCode.NETWORK_NO_FILL);
        } 
		else 
		{
			Loader.RegisterActivityLaunch();

			// show the ad

			MonetizationManager.showAd(Loader.getActivity(), m_zoneId, m_showAdListener);
		}
	}

	@Override
    protected void onInvalidate() 
	{
		MoPubAdaptor.logDebug("onInvalidate - NativeX");
		MonetizationManager.endSession();
    }

	private SessionListener m_sessionListener = new SessionListener()
	{
		@Override
		public void createSessionCompleted(boolean success, boolean isOfferWallEnabled, String sessionID)
		{
			MoPubAdaptor.logDebug("NativeX createSessionCompleted=" + success + " sessionId=" + sessionID);

			m_sessionActive = success;

			if (m_sessionActive)
			{
				// session loaded and active - start a fetch
				MonetizationManager.fetchAd(Loader.getActivity(), m_zoneId, m_fetchAdListener);
			}
			else
			{
				m_interstitialListener.onInterstitialFailed(MoPubErrorCode.NETWORK_INVALID_STATE);
			}

			m_sessionLoaded = true;
		}
	};

	private OnAdEvent m_fetchAdListener = new OnAdEvent()
	{
		@Override
		public void onEvent(AdEvent event, String errorCode)
		{
			// FETCHED and ALREADY_FETCHED both count as ready. NO_AD, ERROR and EXPIRED count as
			// no fill, and any other event sends no callback to MoPub.
			if (event.equals(AdEvent.FETCHED) || event.equals(AdEvent.ALREADY_FETCHED))
			{
				MoPubAdaptor.logDebug("NativeX fetched ad");
				m_adFetched = true;
				m_interstitialListener.onInterstitialLoaded();
			}
			else if (event.equals(AdEvent.NO_AD) || event.equals(AdEvent.ERROR) || event.equals(AdEvent.EXPIRED))
			{
				MoPubAdaptor.logDebug("NativeX failed to fetch ad - " + errorCode);
				m_interstitialListener.onInterstitialFailed(MoPubErrorCode.NETWORK_NO_FILL);
			}
		}
	};

	private OnAdEvent m_showAdListener = new OnAdEvent()
	{
		@Override
		public void onEvent(AdEvent event, String errorCode)
		{
			// Any event other than DISPLAYED, including a failure to show, is reported as a
			// dismissal.
			if (event.equals(AdEvent.DISPLAYED))
			{
				MoPubAdaptor.logDebug("NativeX ad shown");
				m_interstitialListener.onInterstitialShown();
			}
			else
			{
				MoPubAdaptor.logDebug("NativeX ad dismissed or failed to show - " + errorCode);
				m_interstitialListener.onInterstitialDismissed();
			}
		}
	};
}
