package com.calvotor.hlsdk.metrics.internal;

import android.util.Log;

import com.calvotor.hlsdk.debug.Logging;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Builds the event objects that are queued for sending: "e" holds the event name and "p" an
 * object of its parameters.
 */
public class Formatter
{
    private Logging.DebugChannel mDebugChannel = null;

    public Formatter(Logging.DebugChannel debugChannel)
    {
        mDebugChannel = debugChannel;
    }

    /**
     * A null map gives an empty "p". Returns null when the object cannot be built, for example for
     * a null parameter name.
     */
    public JSONObject formatEvent(String eventName, Map<String, String> parameters)
    {
        JSONObject event = null;

        try
        {
            JSONObject params = new JSONObject();

            if (parameters != null)
            {
                for (Map.Entry<String, String> entry : parameters.entrySet())
                {
                    params.put(entry.getKey(), entry.getValue());
                }
            }

            event = new JSONObject();
            event.put("e", eventName);
            event.put("p", params);
        }
        catch (Exception exception)
        {
            Logging.log(mDebugChannel, Logging.Level.ERROR, "Unable to format the event %s - %s", eventName, exception.getMessage());
            event = null;
        }

        return event;
    }

    /**
     * The parameters name the exception class, its message, whether it was handled, and its stack
     * trace.
     */
    public JSONObject formatError(String eventName, Throwable throwable, boolean handled)
    {
        Map<String, String> params = new HashMap<String, String>();
        params.put("exception", throwable.getClass().getName());
        params.put("message", String.valueOf(throwable.getMessage()));
        params.put("handled", handled ? "YES" : "NO");
        params.put("stack", Log.getStackTraceString(throwable));

        return formatEvent(eventName, params);
    }
}
