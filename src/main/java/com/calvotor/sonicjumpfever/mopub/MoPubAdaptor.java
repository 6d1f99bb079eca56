/*
 * Wraps a MoPub interstitial for one ad mode and reports ad visibility to native code. The
 * constructor picks an ad unit by device class and incentivized flag. initAdaptor attaches this
 * object as listener and starts a load, and showAds shows the ad on the UI thread once it is
 * ready. After a dismissal or failure the listener callbacks schedule a reload through cacheAds.
 * Unless AndroidAds reports incentivized mode, they also call the native adActive: true when an ad
 * appears, false when it closes, is clicked or cannot be shown.
 */
package com.calvotor.sonicjumpfever.mopub;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.calvotor.sonicjumpfever.AndroidAds;
import com.calvotor.sonicjumpfever.Loader;

public class MoPubAdaptor implements MoPubInterstitial.InterstitialAdListener
{
    private static final String TAG = "MoPub";

    private MoPubInterstitial m_interstitial = null;
    private boolean m_caching = false;
    /**
     * Set once in the constructor; it selects the incentivized or the regular ad unit ID.
     */
    private final boolean m_incentivized;

    public MoPubAdaptor(boolean incentivized)
    {
    	Activity act = Loader.getActivity();
    	boolean isTablet = Loader.isTabletDevice(act);
        
        m_incentivized = incentivized;
        
        // Four ad unit IDs cover two device classes times two modes; for example, a phone with
        // incentivized true uses m_moPubAdIncentivizedIDPhone.
        if(isTablet)
        {
            logDebug("Device is a TABLET");
            m_interstitial = new MoPubInterstitial(act, m_incentivized ? MoPubConfig.m_moPubAdIncentivizedIDTablet : MoPubConfig.m_moPubAdIDTablet);
        }
        else
        {
            logDebug("Device is a PHONE");
            m_interstitial = new MoPubInterstitial(act, m_incentivized ? MoPubConfig.m_moPubAdIncentivizedIDPhone : MoPubConfig.m_moPubAdIDPhone);
        }
    }

    /**
     * Must run before any callback can arrive, since the listener is only attached here; the
     * cacheAds retry calls it again to reload.
     */
    public void initAdaptor() 
    {
        m_interstitial.setInterstitialAdListener(this);
        m_interstitial.load();
    }

    @Override
    protected void finalize()
    {
        m_interstitial.destroy();
    }

    public void cacheAds() 
    {
        logDebug("Cache ads from mopub adaptor");
        
        // m_caching stops a second retry from being scheduled while one is pending. A call in that
        // one-second window only logs. The retry runs on the UI thread, where the ad loads.
        if(!m_caching)
        {
            m_caching = true;
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
            {
                public void run() 
                {
                    // Cleared first so a later cacheAds can schedule another retry; an ad that is
                    // already ready is not reloaded.
                    m_caching = false;
                    
                    if (!m_interstitial.isReady())
                        initAdaptor();
                }
            }, 1000);
        }
        else
        {
            logDebug("Failed to cache, already caching.");
        }
    }

    public void showAds() 
    {
        logDebug("showAds");
        Loader.getActivity().runOnUiThread(new Runnable()
        {
            public void run() 
            {
                if (m_interstitial.isReady())
                {
                    m_interstitial.show();
                }
                else
                {
                	// With no ad ready, non-incentivized mode reports the ad as inactive at once,
                	// the same signal a closed ad sends.
                	if (!AndroidAds.IsIncentivized())
                	{
                		adActive(false);
                	}
                }
            }
        });
    }

    public boolean isReady()
    {
        // False while no interstitial exists.
        return (m_interstitial == null) ? false : m_interstitial.isReady();
    }

    @Override
    public void onInterstitialLoaded(MoPubInterstitial interstitial)
    {
        logDebug("MoPub: Interstitial loaded");
    }

    @Override
    public void onInterstitialClicked(MoPubInterstitial interstitial) 
    {
        logDebug("MoPub: onInterstitialClicked");
        if (!AndroidAds.IsIncentivized())
        	adActive(false);
    }

    @Override
    public void onInterstitialDismissed(MoPubInterstitial interstitial) 
    {
        logDebug("MoPub: onInterstitialDismissed");
        // A dismissed ad is used up, so a reload is scheduled.
        cacheAds();
        if (!AndroidAds.IsIncentivized())
        	adActive(false);
    }

    @Override
    public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode)
    {
        logDebug("MoPub: onInterstitialFailed = " + errorCode.name());
        cacheAds();
        if (!AndroidAds.IsIncentivized())
        	adActive(false);
    }

    @Override
    public void onInterstitialShown(MoPubInterstitial interstitial) 
    {
        logDebug("MoPub: onInterstitialShown");
        if (!AndroidAds.IsIncentivized())
        	adActive(true);
    }
    
    /**
     * Implemented in native code through JNI; true means an ad is on screen, false that it is gone
     * or never appeared.
     */
    public native static void adActive(boolean b);

	public static void logDebug(String output) {
	}
}
