/*
 * Stand-in for the MoPub SDK's CustomEventInterstitial: the base of the app's custom events.
 * MoPubInterstitial (same package) loads, shows and invalidates them.
 */
package com.mopub.mobileads;

import android.content.Context;

import java.util.Map;

public abstract class CustomEventInterstitial
{
    /** How a custom event reports to the MoPub interstitial that runs it. */
    public interface CustomEventInterstitialListener
    {
        void onInterstitialLoaded();
        void onInterstitialFailed(MoPubErrorCode errorCode);
        void onInterstitialShown();
        void onInterstitialDismissed();
    }

    protected abstract void loadInterstitial(Context context, CustomEventInterstitialListener customEventInterstitialListener, Map<String, Object> localExtras, Map<String, String> serverExtras);

    protected abstract void showInterstitial();

    protected abstract void onInvalidate();
}
