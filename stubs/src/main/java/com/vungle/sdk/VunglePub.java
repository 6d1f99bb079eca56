/*
 * Stand-in for the Vungle SDK's VunglePub. Vungle's server is not here: a run or test hands it
 * the video that is available (setVideo) and acts as the player watching it (watch). Callbacks
 * reach the event listener on the main looper.
 */
package com.vungle.sdk;

import android.os.Handler;
import android.os.Looper;

public class VunglePub
{
    public interface EventListener
    {
        void onVungleView(double watchedSeconds, double totalAdSeconds);
        void onVungleAdStart();
        void onVungleAdEnd();
    }

    private static volatile EventListener s_listener = null;
    private static volatile double s_videoLength = 0;
    private static volatile boolean s_playing = false;

    public static void setEventListener(EventListener listener)
    {
        s_listener = listener;
    }

    public static boolean isVideoAvailable()
    {
        return s_videoLength > 0 && !s_playing;
    }

    /** The debug flag only asks the real SDK to log why no video is available. */
    public static boolean isVideoAvailable(boolean debug)
    {
        return isVideoAvailable();
    }

    public static boolean displayAdvert()
    {
        return display();
    }

    public static boolean displayIncentivizedAdvert(boolean showClose)
    {
        return display();
    }

    /** A video of that length is available; 0 means none. */
    public static void setVideo(double lengthSeconds)
    {
        s_videoLength = lengthSeconds;
        s_playing = false;
    }

    /** The player stops the video on screen after that many seconds; the video is used up. */
    public static void watch(final double seconds)
    {
        if (!s_playing)
            return;

        final double length = s_videoLength;
        s_playing = false;
        s_videoLength = 0;
        post(new Runnable()
        {
            public void run()
            {
                EventListener listener = s_listener;
                if (listener != null)
                {
                    listener.onVungleView(seconds, length);
                    listener.onVungleAdEnd();
                }
            }
        });
    }

    /** Clears the listener and the video. */
    public static void reset()
    {
        s_listener = null;
        s_videoLength = 0;
        s_playing = false;
    }

    private static boolean display()
    {
        if (!isVideoAvailable())
            return false;

        s_playing = true;
        post(new Runnable()
        {
            public void run()
            {
                EventListener listener = s_listener;
                if (listener != null)
                    listener.onVungleAdStart();
            }
        });
        return true;
    }

    private static void post(Runnable runnable)
    {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
