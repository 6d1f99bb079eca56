/*
 * Stand-in for the NativeX SDK's MonetizationManager. NativeX's server is not here: a run or test
 * says for which placements an ad is available (setAdAvailable), and acts as the player on the ad
 * on screen (dismissAd). Callbacks reach the listeners on the main looper.
 */
package com.nativex.monetization;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.nativex.monetization.enums.AdEvent;
import com.nativex.monetization.listeners.OnAdEvent;
import com.nativex.monetization.listeners.SessionListener;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class MonetizationManager
{
    private static final Set<String> s_adAvailable = Collections.synchronizedSet(new HashSet<String>());
    private static final Set<String> s_fetched = Collections.synchronizedSet(new HashSet<String>());
    private static volatile String s_sessionId = null;
    private static volatile OnAdEvent s_shownListener = null;

    public static void createSession(Activity activity, final String appId, final SessionListener listener)
    {
        post(new Runnable()
        {
            public void run()
            {
                if (appId == null || appId.length() == 0)
                {
                    listener.createSessionCompleted(false, false, null);
                    return;
                }
                s_sessionId = UUID.randomUUID().toString();
                listener.createSessionCompleted(true, false, s_sessionId);
            }
        });
    }

    /** The stand-in logs nothing, whichever way this is set. */
    public static void enableLogging(boolean enabled)
    {
    }

    public static void fetchAd(Activity activity, final String placement, final OnAdEvent listener)
    {
        post(new Runnable()
        {
            public void run()
            {
                if (s_sessionId == null)
                {
                    listener.onEvent(AdEvent.ERROR, "no session");
                }
                else if (s_fetched.contains(placement))
                {
                    listener.onEvent(AdEvent.ALREADY_FETCHED, null);
                }
                else if (s_adAvailable.contains(placement))
                {
                    s_fetched.add(placement);
                    listener.onEvent(AdEvent.FETCHED, null);
                }
                else
                {
                    listener.onEvent(AdEvent.NO_AD, "no ad for " + placement);
                }
            }
        });
    }

    public static void showAd(Activity activity, final String placement, final OnAdEvent listener)
    {
        post(new Runnable()
        {
            public void run()
            {
                if (s_fetched.remove(placement))
                {
                    s_shownListener = listener;
                    listener.onEvent(AdEvent.DISPLAYED, null);
                }
                else
                {
                    listener.onEvent(AdEvent.ERROR, "no ad fetched for " + placement);
                }
            }
        });
    }

    /** Ends the session; ads fetched in it are dropped. */
    public static void endSession()
    {
        s_sessionId = null;
        s_fetched.clear();
    }

    /** Says whether the server has an ad for the placement. */
    public static void setAdAvailable(String placement, boolean available)
    {
        if (available)
            s_adAvailable.add(placement);
        else
            s_adAvailable.remove(placement);
    }

    /** The player closes the ad on screen. */
    public static void dismissAd()
    {
        final OnAdEvent listener = s_shownListener;
        if (listener == null)
            return;

        s_shownListener = null;
        post(new Runnable()
        {
            public void run()
            {
                listener.onEvent(AdEvent.DISMISSED, null);
            }
        });
    }

    /** Ends the session and clears the ad settings and the ad on screen. */
    public static void reset()
    {
        endSession();
        s_adAvailable.clear();
        s_shownListener = null;
    }

    private static void post(Runnable runnable)
    {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
