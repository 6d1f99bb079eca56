package com.calvotor.hlsdk.metrics.internal;

import android.content.Context;

import com.calvotor.hlsdk.debug.Logging;
import com.calvotor.hlsdk.error.Error;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Turns the logging calls into event objects through the Formatter and queues them in Data.
 */
public class Handler
{
    // Parameter name of the single value in logEvent(String, String)
    private static final String VALUE_PARAMETER = "value";

    private Data mData = null;
    private Formatter mFormatter = null;
    private Logging.DebugChannel mDebugChannel = null;

    /**
     * No behaviour flag changes how events are queued (sending and flushing are Data's), so the
     * context and flags are not kept.
     */
    public Handler(Context context, Data data, Formatter formatter, int flags, Logging.DebugChannel debugChannel)
    {
        mData = data;
        mFormatter = formatter;
        mDebugChannel = debugChannel;
    }

    private boolean validateEventName(String eventName)
    {
        if (eventName == null || eventName.length() == 0)
        {
            Logging.log(mDebugChannel, Logging.Level.ERROR, "A null or 0 length event name has been passed");
            Error.setLastError(Error.Type.INVALID_PARAMETERS);
            return false;
        }

        return true;
    }

    /**
     * A null event (one the Formatter could not build) is refused by Data with INVALID_PARAMETERS.
     */
    private boolean queueEvent(JSONObject event)
    {
        if (event != null)
        {
            Logging.log(mDebugChannel, Logging.Level.DEBUG, "Queuing event %s", event.toString());
        }

        return mData.addEventObjectToList(event);
    }

    public boolean logEvent(String eventName)
    {
        return logEvent(eventName, (Map<String, String>) null);
    }

    public boolean logEvent(String eventName, String dataValueName)
    {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put(VALUE_PARAMETER, dataValueName);

        return logEvent(eventName, parameters);
    }

    public boolean logEvent(String eventName, Map<String, String> dataValueNameDictionary)
    {
        if (!validateEventName(eventName))
        {
            return false;
        }

        return queueEvent(mFormatter.formatEvent(eventName, dataValueNameDictionary));
    }

    public boolean logCaught(String eventName, Throwable throwable, boolean handled)
    {
        if (!validateEventName(eventName))
        {
            return false;
        }

        if (throwable == null)
        {
            Logging.log(mDebugChannel, Logging.Level.ERROR, "A null exception has been passed");
            Error.setLastError(Error.Type.INVALID_PARAMETERS);
            return false;
        }

        return queueEvent(mFormatter.formatError(eventName, throwable, handled));
    }

    /**
     * Nothing here depends on the flags, so any combination is accepted.
     */
    public boolean modifyBehaviour(int flags)
    {
        return true;
    }
}
