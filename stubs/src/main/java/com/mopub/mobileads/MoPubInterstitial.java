/*
 * Stand-in for the MoPub SDK's MoPubInterstitial. MoPub's server is not here: a run or test names
 * the custom event for an ad unit with setCustomEvent (as the server would), and a load runs that
 * class with its server extras. An ad unit with none fills itself; a run or test then acts as the
 * player on it (shown(), click(), dismiss()). Callbacks reach the listener on the main looper, and
 * load, like the SDK's, must be called there.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MoPubInterstitial
{
    public interface InterstitialAdListener
    {
        void onInterstitialLoaded(MoPubInterstitial interstitial);
        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);
        void onInterstitialShown(MoPubInterstitial interstitial);
        void onInterstitialClicked(MoPubInterstitial interstitial);
        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }

    /** A custom event class named for an ad unit, with the server extras handed to it. */
    private static final class Setting
    {
        final String className;
        final Map<String, String> serverExtras;

        Setting(String className, Map<String, String> serverExtras)
        {
            this.className = className;
            this.serverExtras = serverExtras;
        }
    }

    private static final Map<String, Setting> s_settings = new ConcurrentHashMap<String, Setting>();
    private static volatile MoPubInterstitial s_shown = null;
    // Interstitials made before the last reset belong to an earlier run and load nothing more.
    private static volatile int s_generation = 0;

    private final Activity m_activity;
    private final String m_adUnitId;
    private volatile InterstitialAdListener m_listener = null;
    private volatile CustomEventInterstitial m_customEvent = null;
    private volatile boolean m_ready = false;
    private final int m_generation = s_generation;

    public MoPubInterstitial(Activity activity, String adUnitId)
    {
        m_activity = activity;
        m_adUnitId = adUnitId;
    }

    /**
     * Names the custom event class that loads for the ad unit, and its server extras; a null
     * className removes it, so the ad unit fills itself.
     */
    public static void setCustomEvent(String adUnitId, String className, Map<String, String> serverExtras)
    {
        if (className == null)
            s_settings.remove(adUnitId);
        else
            s_settings.put(adUnitId, new Setting(className, serverExtras == null ? new HashMap<String, String>() : new HashMap<String, String>(serverExtras)));
    }

    /** The self-filled interstitial now on screen, or null. */
    public static MoPubInterstitial shown()
    {
        return s_shown;
    }

    /** Clears the custom event settings and the ad on screen, and retires every interstitial made so far. */
    public static void reset()
    {
        s_settings.clear();
        s_shown = null;
        s_generation++;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener)
    {
        m_listener = listener;
    }

    public void load()
    {
        System.out.println("[MoPub] load " + m_adUnitId);
        if (Looper.myLooper() != Looper.getMainLooper())
            throw new IllegalStateException("load must be called on the main thread");
        post(new Runnable()
        {
            public void run()
            {
                invalidate();
                m_ready = false;
                if (m_generation != s_generation)
                    return;

                Setting setting = s_settings.get(m_adUnitId);
                if (setting == null)
                {
                    m_ready = true;
                    if (m_listener != null)
                        m_listener.onInterstitialLoaded(MoPubInterstitial.this);
                    return;
                }

                CustomEventInterstitial event;
                try
                {
                    event = Class.forName(setting.className).asSubclass(CustomEventInterstitial.class).getDeclaredConstructor().newInstance();
                }
                catch (Exception e)
                {
                    if (m_listener != null)
                        m_listener.onInterstitialFailed(MoPubInterstitial.this, MoPubErrorCode.NETWORK_INVALID_STATE);
                    return;
                }
                m_customEvent = event;
                event.loadInterstitial(m_activity, new EventListener(event), new HashMap<String, Object>(), new HashMap<String, String>(setting.serverExtras));
            }
        });
    }

    public boolean isReady()
    {
        return m_ready;
    }

    public boolean show()
    {
        if (!m_ready)
            return false;

        m_ready = false;
        if (m_customEvent != null)
        {
            m_customEvent.showInterstitial();
        }
        else
        {
            post(new Runnable()
            {
                public void run()
                {
                    s_shown = MoPubInterstitial.this;
                    if (m_listener != null)
                        m_listener.onInterstitialShown(MoPubInterstitial.this);
                }
            });
        }
        return true;
    }

    public void destroy()
    {
        invalidate();
        m_ready = false;
    }

    /** The player clicks this self-filled interstitial on screen. */
    public void click()
    {
        if (s_shown != this)
            return;

        post(new Runnable()
        {
            public void run()
            {
                if (m_listener != null)
                    m_listener.onInterstitialClicked(MoPubInterstitial.this);
            }
        });
    }

    /** The player closes this self-filled interstitial on screen. */
    public void dismiss()
    {
        if (s_shown != this)
            return;

        s_shown = null;
        m_ready = false;
        post(new Runnable()
        {
            public void run()
            {
                if (m_listener != null)
                    m_listener.onInterstitialDismissed(MoPubInterstitial.this);
            }
        });
    }

    private void invalidate()
    {
        CustomEventInterstitial event = m_customEvent;
        m_customEvent = null;
        if (event != null)
            event.onInvalidate();
    }

    private static void post(Runnable runnable)
    {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * Reports of one custom event; dropped once that event is invalidated. Reports made off the
     * main thread are moved to it.
     */
    private class EventListener implements CustomEventInterstitial.CustomEventInterstitialListener
    {
        private final CustomEventInterstitial m_event;

        EventListener(CustomEventInterstitial event)
        {
            m_event = event;
        }

        public void onInterstitialLoaded()
        {
            report(new Runnable()
            {
                public void run()
                {
                    m_ready = true;
                    if (m_listener != null)
                        m_listener.onInterstitialLoaded(MoPubInterstitial.this);
                }
            });
        }

        public void onInterstitialFailed(final MoPubErrorCode errorCode)
        {
            report(new Runnable()
            {
                public void run()
                {
                    m_ready = false;
                    if (m_listener != null)
                        m_listener.onInterstitialFailed(MoPubInterstitial.this, errorCode);
                }
            });
        }

        public void onInterstitialShown()
        {
            report(new Runnable()
            {
                public void run()
                {
                    if (m_listener != null)
                        m_listener.onInterstitialShown(MoPubInterstitial.this);
                }
            });
        }

        public void onInterstitialDismissed()
        {
            report(new Runnable()
            {
                public void run()
                {
                    if (m_listener != null)
                        m_listener.onInterstitialDismissed(MoPubInterstitial.this);
                }
            });
        }

        private void report(final Runnable runnable)
        {
            Runnable checked = new Runnable()
            {
                public void run()
                {
                    if (m_customEvent == m_event)
                        runnable.run();
                }
            };
            if (Looper.myLooper() == Looper.getMainLooper())
                checked.run();
            else
                post(checked);
        }
    }
}
