package com.calvotor.hlsdk.metrics.internal;

import com.calvotor.hlsdk.debug.Logging;
import com.calvotor.hlsdk.identification.Keys;
import com.calvotor.hlsdk.identification.KeysListener;
import com.calvotor.hlsdk.identification.Platform;
import com.calvotor.hlsdk.metrics.Metrics;
import com.calvotor.hlsdk.utilities.Http;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.json.JSONObject;

/**
 * Tells the server when a session starts, with a payload of its own marked as a ping, and queues
 * a "sessionended" event into Data when the session ends. A ping that cannot be sent is saved and
 * goes out with the next one.
 */
public class Ping implements KeysListener
{
    private static final String SESSION_STARTED_EVENT = "sessionstarted";
    private static final String SESSION_ENDED_EVENT = "sessionended";
    // Data sets this parameter of a "sessionended" event to the session ID when it builds a payload
    private static final String SESSION_KEY_PARAMETER = "sessionkey";
    private static final String TIME_PARAMETER = "time";

    private Platform.Type mPlatform = Platform.Type.DEFAULT;
    private Formatter mFormatter = null;
    private Data mData = null;
    private Cache mMetricsCache = null;
    private Logging.DebugChannel mDebugChannel = null;
    private String mUrl = null;
    private int mFlags = Metrics.Behaviour.NONE;

    private Keys.Components mKeyComponents = null;
    // A session started before the key components arrived, so its ping waits for them
    private boolean mPingPending = false;
    // The saved pings are read and rewritten from the sending threads as well
    private final Object mPingDataLock = new Object();

    public Ping(Platform.Type platform, Formatter formatter, Data data, Cache cache, Logging.DebugChannel debugChannel, String serverUrl, int flags)
    {
        mPlatform = platform;
        mFormatter = formatter;
        mData = data;
        mMetricsCache = cache;
        mDebugChannel = debugChannel;
        mUrl = serverUrl;
        mFlags = flags;
    }

    /**
     * The payload is built on the calling thread from the saved pings and a new "sessionstarted"
     * event; only the send runs on its own thread unless SEND_DATA_SYNCHRONOUSLY asks for it here.
     */
    private void sendPing()
    {
        mPingPending = false;

        final ArrayList<JSONObject> pings = new ArrayList<JSONObject>();

        synchronized (mPingDataLock)
        {
            mMetricsCache.getPingData(pings);
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put(SESSION_KEY_PARAMETER, Session.defaultSessionId);
        params.put(TIME_PARAMETER, String.valueOf(System.currentTimeMillis()));
        pings.add(mFormatter.formatEvent(SESSION_STARTED_EVENT, params));

        final String data = mData.generateMetricsRequestData(pings, Session.defaultSessionId, true, false);

        if ((mFlags & Metrics.Behaviour.SEND_DATA_SYNCHRONOUSLY) == 0)
        {
            new Thread(new Runnable()
            {
                public void run()
                {
                    postPing(data, pings);
                }
            }).start();
        }
        else
        {
            postPing(data, pings);
        }
    }

    private void postPing(String data, ArrayList<JSONObject> pings)
    {
        boolean sent = false;

        Logging.log(mDebugChannel, Logging.Level.DEBUG, "Sending ping to %s", mUrl);

        HttpPost post = Http.constructHttpPost(data, mUrl, mPlatform, mDebugChannel);

        if (post != null)
        {
            try
            {
                HttpResponse response = Http.execute(post, mDebugChannel);

                Logging.log(mDebugChannel, Logging.Level.DEBUG, "Ping response recieved with status code %d (expected %d)", response.getStatusLine().getStatusCode(), HttpStatus.SC_OK);

                sent = (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK);
            }
            catch (Exception exception)
            {
                Logging.log(mDebugChannel, Logging.Level.ERROR, "Unable to send the ping - %s", exception.getMessage());
            }
        }

        synchronized (mPingDataLock)
        {
            if (sent)
            {
                // The saved pings went out with this one
                mMetricsCache.clearPingData();
            }
            else
            {
                Logging.log(mDebugChannel, Logging.Level.WARNING, "The ping has been saved and will be sent with the next one");
                mMetricsCache.savePingData(pings);
            }
        }
    }

    /**
     * DISABLE_PING turns the pings off. Without key components the ping waits for onKeysRegistered.
     */
    public synchronized boolean startSession()
    {
        if ((mFlags & Metrics.Behaviour.DISABLE_PING) == 0)
        {
            if (mKeyComponents == null)
            {
                Logging.log(mDebugChannel, Logging.Level.DEBUG, "The ping will be sent once the key identifiers have been provided");
                mPingPending = true;
            }
            else
            {
                sendPing();
            }
        }

        return true;
    }

    /**
     * Queues the "sessionended" event, which Data sends with the other events of the session.
     */
    public synchronized boolean endSession()
    {
        Map<String, String> params = new HashMap<String, String>();
        // Data only replaces a session key that is present, so one is given even before any ID
        params.put(SESSION_KEY_PARAMETER, Session.defaultSessionId == null ? "" : Session.defaultSessionId);
        params.put(TIME_PARAMETER, String.valueOf(System.currentTimeMillis()));

        return mData.addEventObjectToList(mFormatter.formatEvent(SESSION_ENDED_EVENT, params));
    }

    @Override
    public synchronized void onKeysRegistered(Keys.Components components)
    {
        mKeyComponents = components;

        if (mPingPending)
        {
            sendPing();
        }
    }
}
