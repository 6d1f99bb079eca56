/*
 * Stand-in for the Tapjoy SDK's TJEvent. Tapjoy's server is not here: a run or test says for
 * which event names content is available (setContentAvailable), and acts as the player on the
 * content on screen (shown(), dismiss()). Callbacks reach the TJEventCallback on the main looper.
 */
package com.tapjoy;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class TJEvent
{
    private static final Set<String> s_contentAvailable = Collections.synchronizedSet(new HashSet<String>());
    private static volatile TJEvent s_shown = null;

    private final String m_name;
    private final TJEventCallback m_callback;
    private volatile boolean m_autoPresent = true;
    private volatile boolean m_contentReady = false;

    public TJEvent(Context context, String name, String value, TJEventCallback callback)
    {
        m_name = name;
        m_callback = callback;
    }

    /** Says whether the server has content for the event name. */
    public static void setContentAvailable(String eventName, boolean available)
    {
        if (available)
            s_contentAvailable.add(eventName);
        else
            s_contentAvailable.remove(eventName);
    }

    /** The event whose content is on screen, or null. */
    public static TJEvent shown()
    {
        return s_shown;
    }

    /** Clears the content settings and the content on screen. */
    public static void reset()
    {
        s_contentAvailable.clear();
        s_shown = null;
    }

    public void enableAutoPresent(boolean autoPresent)
    {
        m_autoPresent = autoPresent;
    }

    public void send()
    {
        post(new Runnable()
        {
            public void run()
            {
                if (m_name == null || m_name.length() == 0)
                {
                    m_callback.sendEventFail(TJEvent.this, new TJError(0, "no event name"));
                    return;
                }
                m_contentReady = s_contentAvailable.contains(m_name);
                m_callback.sendEventCompleted(TJEvent.this, m_contentReady);
                if (m_contentReady && m_autoPresent)
                    showContent();
            }
        });
    }

    public void showContent()
    {
        post(new Runnable()
        {
            public void run()
            {
                if (!m_contentReady)
                    return;
                m_contentReady = false;
                s_shown = TJEvent.this;
                m_callback.contentDidShow(TJEvent.this);
            }
        });
    }

    /** The player closes this event's content on screen. */
    public void dismiss()
    {
        if (s_shown != this)
            return;

        s_shown = null;
        post(new Runnable()
        {
            public void run()
            {
                m_callback.contentDidDisappear(TJEvent.this);
            }
        });
    }

    private static void post(Runnable runnable)
    {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
