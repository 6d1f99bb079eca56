/*
 * Collects analytics events for a session, wraps them with device, app and session details into
 * one JSON request, and posts it over HTTP to the metrics URL, keeping a cache of requests not yet
 * delivered. Nothing can be built, saved or flushed until onKeysRegistered supplies key
 * components. Events go into an in-memory list. flushQueuedData serialises them, caches the body
 * and posts it, either on a new thread or inline depending on SEND_DATA_SYNCHRONOUSLY.
 * mPendingData lets only one send start at a time, and a successful send of a cached packet chains
 * into the next cached one. At construction, data saved by saveQueuedData earlier is marked as
 * saved and moved into the cache.
 */
package com.calvotor.hlsdk.metrics.internal;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.calvotor.hlsdk.debug.Logging;
import com.calvotor.hlsdk.drm.RootChecker;
import com.calvotor.hlsdk.error.Error;
import com.calvotor.hlsdk.identification.Keys;
import com.calvotor.hlsdk.identification.KeysListener;
import com.calvotor.hlsdk.identification.Platform;
import com.calvotor.hlsdk.metrics.Metrics;
import com.calvotor.hlsdk.utilities.Http;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.json.JSONArray;
import org.json.JSONObject;

public class Data implements KeysListener
{
    /**
     * Top-level request keys indexed by the SessionParameters constants, so entry order must match
     * those constants; isParameterKeyReserved also checks caller keys against this list, ignoring
     * case.
     */
    String[] reservedKeys = { "session_id", "dv_t", "dvs_t", "dvss_t", "android_id", "event_count", "l", "bi", "jbd", "ping", "saved_event", "key_identifier", "tracking_limited", "gid", "bsv", "lang", "dv", "osv", "sdkv", "imei", "mac", "pdata", "usrInfo" };

    /**
     * Positions into reservedKeys, e.g. SESSION_ID 0 selects "session_id" and USER_INFO 22 selects
     * "usrInfo", the last of the 23 entries.
     */
    private final class SessionParameters
    {
        public static final int SESSION_ID = 0;
        public static final int EPOCH_TIME = 1;
        public static final int SESSION_END_LAST_BOOT = 2;
        public static final int SESSION_START_LAST_BOOT = 3;
        public static final int ANDROID_ID = 4;
        public static final int EVENT_COUNT = 5;
        public static final int METRICS_DATA = 6;
        public static final int BUNDLE_IDENTIFIER = 7;
        public static final int JAIL_BROKEN = 8;
        public static final int PING_EVENT = 9;
        public static final int SAVED_EVENT = 10;
        public static final int KEY_IDENTIFIER = 11;
        public static final int TRACKING_LIMITED = 12;
        public static final int GAME_ID = 13;
        public static final int GAME_VERSION = 14;
        public static final int LANGUAGE = 15;
        public static final int DEVICE_TYPE = 16;
        public static final int OS_VERSION = 17;
        public static final int SDK_VERSION = 18;
        public static final int IMEI = 19;
        public static final int MAC = 20;
        public static final int PERSISTENT_DATA = 21;
        public static final int USER_INFO = 22;
    }

    private Cache mMetricsCache = null;
    private String mUrl = null;
    /**
     * Static, so the context passed to the most recently constructed Data is the one every
     * instance uses.
     */
    private static Context sCurrentContext = null;
    /**
     * Bitmask of Metrics.Behaviour flags tested with & in the session and flush methods;
     * modifyBehaviour replaces it whole.
     */
    private int mFlags = Metrics.Behaviour.NONE;
    private Platform.Type mPlatform = Platform.Type.DEFAULT;
    private String mDeviceName = null;
    private String mUuid = null;
    private String mGameId = null;

    /**
     * Null until generateSessionId runs; callers pass it to generateMetricsRequestData, which
     * returns null while it is null.
     */
    private volatile String mSessionId = null;
    /**
     * Null means keys are not registered: readyToUse is false and saveQueuedData and
     * flushQueuedData fail.
     */
    private volatile Keys.Components mKeyComponents = null;

    private Logging.DebugChannel mDebugChannel = null;
    
    /**
     * Carries one request body to postEventData on a separate thread so the caller does not wait
     * on the network.
     */
    private class RunnablePostEventData implements Runnable
    {
        private String mUrl = null;
        private String mDataToSend = null;
        
        RunnablePostEventData(String url, String dataToSend)
        {
            mUrl = url;
            mDataToSend = dataToSend;
        }
        
        public void run()
        {
            postEventData(mDataToSend, mUrl);            
        }
    }
    
    /**
     * Pairs from setMetricEventDataPair, attached as "pdata" to every request built while
     * non-empty; nothing here removes them.
     */
    private HashMap<String, String> mPersistentData = null;
    /**
     * Events waiting to be sent; emptied when a request is built with clearEvents true, or by
     * clearEventCache.
     */
    private ArrayList<JSONObject> mJsonObjectList = null;
    /**
     * Body currently being sent; while non-null neither flush method starts another send.
     */
    private String mPendingData = null;
    /**
     * True when the pending body came from the cache, so a successful send chains into the next
     * cached packet.
     */
    private boolean mPendingDataFromCache = false;
    /**
     * Stops a second session ID being made until endSession resets it.
     */
    private boolean mSessionIdGenerated = false;
    /**
     * elapsedRealtime at startSession, sent as "dvss_t"; stays zero if no session has started.
     */
    private long mSessionStartTime = 0;

    public Data(Context context, Platform.Type platform, String gameId, String url, Cache cache, int flags, Logging.DebugChannel debugChannel)
    {
        sCurrentContext = context;
        mMetricsCache = cache;
        mPlatform = platform;
        mUrl = url;
        mFlags = flags;
        mDebugChannel = debugChannel;

        mUuid = Settings.Secure.getString(sCurrentContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Manufacturer and model joined by one space.
        mDeviceName = String.format("%s %s", Build.MANUFACTURER, Build.MODEL);
       
        mGameId = gameId;

        mPersistentData = new HashMap<String, String>();
        mJsonObjectList = new ArrayList<JSONObject>();

        // Must follow the cache assignment, since it reads and clears the cache's current data.
        sendPreviouslySavedContent();
    }

    private void clearEventLogs()
    {
        if (mJsonObjectList != null) mJsonObjectList.clear();
    }

    /**
     * Makes an ID only when keys are known and none exists for this session, so it appears as soon
     * as keys arrive, whether before or after startSession; after endSession the next call of
     * either makes a new one. The ID is also published as Session.defaultSessionId.
     */
    private void generateSessionId()
    {
        if (mKeyComponents != null)
        {
            if (!mSessionIdGenerated)
            {
                mSessionId = Session.GenerateSessionId(mKeyComponents.KeyIdentifier, mPlatform, null);
                Session.defaultSessionId = mSessionId;
                mSessionIdGenerated = true;
            }
        }
    }

    /**
     * Exceptions from execute are caught and treated as no response. Any status but 200, or no
     * response, leaves the body in the cache for a later flush; a 200 pops the cache and, for a
     * cached packet, continues with the next one.
     */
    private void postEventData(String dataToSend, String url)
    {
        HttpPost metricsPost = Http.constructHttpPost(dataToSend, url, mPlatform, mDebugChannel);

        if (metricsPost == null)
        {
            Logging.log(mDebugChannel, Logging.Level.ERROR, "Unable to create the HTTP post to send to the server");
        }
        else
        {
            HttpResponse response = null;

            try
            {
                response = Http.execute(metricsPost, mDebugChannel);
            }
            catch (Exception exception)
            {
                Logging.log(mDebugChannel, Logging.Level.ERROR, "Unable to execute the HTTP request");
                exception.printStackTrace();
            }

            if (response != null)
            {
                Logging.log(mDebugChannel, Logging.Level.DEBUG, "Logging response recieved with status code %d (expected %d)", response.getStatusLine().getStatusCode(), HttpStatus.SC_OK);

                if (response.getStatusLine().getReasonPhrase() != null) Logging.log(mDebugChannel, Logging.Level.DEBUG, "- %s", response.getStatusLine().getReasonPhrase());
            }
            else
            {
                Logging.log(mDebugChannel, Logging.Level.ERROR, "No response recieved from the server, logging results failed");
            }

            boolean flush = false;

            if (response == null || (response != null && response.getStatusLine().getStatusCode() != HttpStatus.SC_OK))
            {
                Logging.log(mDebugChannel, Logging.Level.WARNING, "The data has been cached and will be sent later");
            }
            else
            {
                // Determine whether or not to flush (meaning the last packet was actually sent and saved data could begin sending).
                if (response != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
                {
                    if (mPendingDataFromCache) flush = true; // Only flush if a packet has been sent from the cache.

                    // Runs on any 200 whether the body came from flushCachedData or
                    // flushQueuedData, since both paths put it in the cache before sending.
                    mMetricsCache.popCachedData();
                }
            }

            // Clear the pending data only after the attempt to send it has been made.
            mPendingDataFromCache = false;
            mPendingData = null;

            // Only continue flushing after a successful send, otherwise the same cached packet would be retried endlessly.
            if (flush) flushCachedData();
        }
    }

    /**
     * Returns null when the object has no entries, so the caller leaves "usrInfo" out rather than
     * sending it empty.
     */
    private JSONObject prepareUserInfo()
    {
        JSONObject userInfo = null;

        try
        {
            userInfo = new JSONObject();

            if (userInfo.length() <= 0)
            {
                userInfo = null;
            }
        }
        catch (Exception e)
        {
            Logging.log(mDebugChannel, Logging.Level.ERROR, "Exception raised when preparing user data - '%s'", e.getMessage());
            userInfo = null;
        }

        return userInfo;
    }

    /**
     * For each event whose "e" is sessionended in any case, sets every "p" entry whose key matches
     * sessionkey ignoring case to mSessionId. An event lacking "e" or "p" raises an exception that
     * ends the loop silently, leaving later events as they were.
     */
    private void replaceSessionEndParameters(ArrayList<JSONObject> events)
    {
        try
        {
            for (JSONObject event : events)
            {
                String action = event.getString("e");

                if (action.equalsIgnoreCase("sessionended"))
                {
                    JSONObject params = event.getJSONObject("p");
                    Iterator<String> iterator = params.keys();

                    while (iterator.hasNext())
                    {
                        String key = iterator.next();

                        if (key.equalsIgnoreCase("sessionkey"))
                        {
                            params.put(key, mSessionId);
                        }
                    }
                }
            }
        }
        catch (Exception exception)
        {
        }
    }

    /**
     * Moves data left by saveQueuedData into the send cache with its saved flag turned on. Current
     * data is then cleared whether or not any existed, so it is never moved twice.
     */
    private void sendPreviouslySavedContent()
    {
        // Check for any saved content.
        String savedData = mMetricsCache.getCurrentData();

        if (savedData != null && savedData.length() != 0)
        {
            // Toggle the 'saved_event' key.
            String replace = savedData.replaceAll("\"saved_event\":\"NO\"", "\"saved_event\":\"YES\"");

            mMetricsCache.cacheData(replace);
        }

        mMetricsCache.clearCurrentData();
    }

    /**
     * Serialises queued events without clearing them and stores them as current data, which the
     * next construction moves into the cache. Before keys are registered it returns false with
     * NOT_INITIALISED; an empty queue counts as success and writes nothing.
     */
    public boolean saveQueuedData()
    {
        boolean rc_ok = false;

        if (mKeyComponents != null)
        {
            if (mJsonObjectList.size() != 0)
            {
                String json = generateMetricsRequestData(mJsonObjectList, mSessionId, false, false);

                rc_ok = mMetricsCache.saveCurrentData(json);
            }
            else
            {
                rc_ok = true; // There is no data to save so it is considered a pass.
            }
        }
        else
        {
            Logging.log(mDebugChannel, Logging.Level.ERROR, "Attempting to save the metrics data before a key identifier has been provided");
            Error.setLastError(Error.Type.NOT_INITIALISED);
        }

        return rc_ok;
    }

    /**
     * Unless IGNORE_CACHED_EVENTS is set, loads the cache and starts sending its first packet.
     * Then records the start time and makes the session ID if keys are known; always returns true.
     */
    public boolean startSession()
    {
        // If the flag is not specified, attempt to send any cached data.
        if ((mFlags & Metrics.Behaviour.IGNORE_CACHED_EVENTS) == 0)
        {
            // Force the cache to be initialised.
            mMetricsCache.initialiseCacheList();

            flushCachedData();
        }

        mSessionStartTime = SystemClock.elapsedRealtime();

        generateSessionId();

        return true;
    }

    /**
     * Returns true even when the flush fails. mSessionId keeps the old value until the next
     * generateSessionId call replaces it.
     */
    public boolean endSession()
    {
        // DISABLE_AUTOMATIC_FLUSHING leaves the queued events unsent at session end.
        if ((mFlags & Metrics.Behaviour.DISABLE_AUTOMATIC_FLUSHING) == 0)
        {
            flushQueuedData();
        }

        // Reset after the flush, which still builds its request with the ending session's ID.
        mSessionIdGenerated = false;

        return true;
    }

    /**
     * Returns true when the cache is empty. Returns false when IGNORE_CACHED_EVENTS is set or a send is already
     * pending.
     */
    public boolean flushCachedData()
    {
        boolean rc_ok = false;

        // Don't attempt to flush if directed not to or there is already pending data.
        if ((mFlags & Metrics.Behaviour.IGNORE_CACHED_EVENTS) == 0 && mPendingData == null)
        {
            // Only peeks: the entry stays cached until postEventData sees a 200, so a failed send
            // is retried by a later call.
            String data = mMetricsCache.peekCachedData();

            if (data == null)
            {
                rc_ok = true;
            }
            else
            {
                mPendingData = data;
                mPendingDataFromCache = true;

                Logging.log(mDebugChannel, Logging.Level.DEBUG, "Sending cached event to %s", mUrl);
                Logging.log(mDebugChannel, Logging.Level.DEBUG, data);

                if ((mFlags & Metrics.Behaviour.SEND_DATA_SYNCHRONOUSLY) == 0)
                {
                    // Returns before the POST ends; mPendingData stays set until that thread's
                    // postEventData finishes.
                    new Thread(new RunnablePostEventData(mUrl, data)).start();
                }
                else
                {
                    postEventData(data, mUrl);
                }

                // True here means a send was started, not that it succeeded; with asynchronous
                // sending the outcome is only logged.
                rc_ok = true;
            }
        }

        return rc_ok;
    }

    /**
     * Needs registered keys, otherwise NO_IDENTIFIERS and false. A non-empty queue is serialised,
     * cleared and cached before sending, so a blocked or failed send is retried from the cache. An
     * empty queue gives NO_DATA and false.
     */
    public boolean flushQueuedData()
    {
        boolean rc_ok = false;

        if (mKeyComponents != null)
        {
            // With DISABLE_METRICS_COLLECTION set nothing is sent, the events stay queued, and the
            // call still reports success.
            if ((mFlags & Metrics.Behaviour.DISABLE_METRICS_COLLECTION) == 0)
            {
                mMetricsCache.clearCurrentData();   // Clear any saved data that exists since it will now be sent as a normal event.

                if (mJsonObjectList.size() != 0)
                {
                    // clearEvents true empties the queue while building, so the same events are
                    // not sent twice.
                    String json = generateMetricsRequestData(mJsonObjectList, mSessionId, false, true);

                    // Cached before sending so the body survives a failure; the 200 path in
                    // postEventData pops it.
                    mMetricsCache.cacheData(json);

                    // Don't attempt to send if there is already data being sent.
                    if (mPendingData != null)
                    {
                        // Reports true because the body is already cached and a later
                        // flushCachedData will send it.
                        Logging.log(mDebugChannel, Logging.Level.WARNING, "Data is already being sent to the metrics server, the data has been cached and will be sent later");
                        rc_ok = true;
                    }
                    else
                    {
                        Logging.log(mDebugChannel, Logging.Level.DEBUG, "Sending queued events to %s", mUrl);
                        Logging.log(mDebugChannel, Logging.Level.DEBUG, json);

                        mPendingData = json;

                        if ((mFlags & Metrics.Behaviour.SEND_DATA_SYNCHRONOUSLY) == 0)
                        {
                            new Thread(new RunnablePostEventData(mUrl, json)).start();
                        }
                        else
                        {
                            postEventData(json, mUrl);
                        }

                        rc_ok = true;
                    }
                }
                else
                {
                    Logging.log(mDebugChannel, Logging.Level.WARNING, "Attempting to send data but no metric data exists");
                    Error.setLastError(Error.Type.NO_DATA);
                }
            }
            else
            {
                rc_ok = true;
            }
        }
        else
        {
            Logging.log(mDebugChannel, Logging.Level.ERROR, "Attempting to flush the metrics data before a the key identifier has been provided");
            Error.setLastError(Error.Type.NO_IDENTIFIERS);
        }

        return rc_ok;
    }

    /**
     * Returns null unless keys are registered and sessionid is non-null. "dv_t" is wall-clock
     * milliseconds, "dvs_t" is elapsedRealtime at build time and "dvss_t" the session start;
     * "saved_event" is always "NO" here and only sendPreviouslySavedContent flips it.
     */
    public String generateMetricsRequestData(ArrayList<JSONObject> jsonObjectList, String sessionid, boolean pingEvent, boolean clearEvents)
    {
        String request = null;

        if (mKeyComponents != null && sessionid != null)
        {
            // Set the session key of any session-ended events to the current session ID.
            replaceSessionEndParameters(jsonObjectList);

            // Collect the events into a JSON array.
            JSONArray eventArray = new JSONArray();

            // Objects are added by reference, so the array holds the same event objects the queue
            // holds.
            for (Object obj : jsonObjectList) eventArray.put(obj);

            Map<String, Object> json = new LinkedHashMap<String, Object>();

            json.put(reservedKeys[SessionParameters.SESSION_ID], sessionid);
            json.put(reservedKeys[SessionParameters.EPOCH_TIME], System.currentTimeMillis());
            json.put(reservedKeys[SessionParameters.SESSION_END_LAST_BOOT], SystemClock.elapsedRealtime());
            json.put(reservedKeys[SessionParameters.SESSION_START_LAST_BOOT], mSessionStartTime);
            json.put(reservedKeys[SessionParameters.ANDROID_ID], mUuid);
            // e.g. three queued events give "event_count" 3.
            json.put(reservedKeys[SessionParameters.EVENT_COUNT], eventArray.length());
            json.put(reservedKeys[SessionParameters.METRICS_DATA], eventArray);
            json.put(reservedKeys[SessionParameters.BUNDLE_IDENTIFIER], sCurrentContext.getApplicationContext().getPackageName());
            json.put(reservedKeys[SessionParameters.JAIL_BROKEN], RootChecker.detectRoot(sCurrentContext) ? "YES" : "NO");
            json.put(reservedKeys[SessionParameters.PING_EVENT], pingEvent ? "YES" : "NO");
            json.put(reservedKeys[SessionParameters.SAVED_EVENT], "NO");
            json.put(reservedKeys[SessionParameters.KEY_IDENTIFIER], mKeyComponents.KeyIdentifier);
            json.put(reservedKeys[SessionParameters.TRACKING_LIMITED], mKeyComponents.TrackingLimited ? "YES" : "NO");
            json.put(reservedKeys[SessionParameters.GAME_ID], mGameId);

            try
            {
                // If the package lookup fails, "bsv" is left out and the rest of the request is
                // still built.
                PackageInfo packageInfo = sCurrentContext.getPackageManager().getPackageInfo(sCurrentContext.getApplicationContext().getPackageName(), 0);

                json.put(reservedKeys[SessionParameters.GAME_VERSION], packageInfo.versionName);
            }
            catch (PackageManager.NameNotFoundException exception)
            {
                exception.printStackTrace();
            }

            // Three-letter ISO 639-2 code from the default locale, e.g. "eng" for English.
            json.put(reservedKeys[SessionParameters.LANGUAGE], Locale.getDefault().getISO3Language());
            json.put(reservedKeys[SessionParameters.DEVICE_TYPE], mDeviceName);
            json.put(reservedKeys[SessionParameters.OS_VERSION], Build.VERSION.RELEASE);
            json.put(reservedKeys[SessionParameters.SDK_VERSION], "1.2.4");

            TelephonyManager telephonyManager = (TelephonyManager) sCurrentContext.getSystemService(Context.TELEPHONY_SERVICE);

            if (telephonyManager != null)
            {
                String deviceId = telephonyManager.getDeviceId();
                // A null device ID is sent as an empty string; the key is left out only when the
                // service is unavailable.
                json.put(reservedKeys[SessionParameters.IMEI], deviceId == null ? "" : deviceId);
            }

            WifiManager wifiManager = (WifiManager) sCurrentContext.getSystemService(Context.WIFI_SERVICE);

            // "mac" is left out if the manager, the connection info or the address is null.
            if (wifiManager != null)
            {
                WifiInfo wifi = wifiManager.getConnectionInfo();

                if (wifi != null)
                {
                    String macAddress = wifi.getMacAddress();

                    if (macAddress != null)
                    {
                        json.put(reservedKeys[SessionParameters.MAC], macAddress);
                    }
                }
            }

            // Add data if there is any.
            if (!mPersistentData.isEmpty())
            {
                // Copies the current pairs, so later setMetricEventDataPair calls do not change a
                // built request.
                json.put(reservedKeys[SessionParameters.PERSISTENT_DATA], new JSONObject(mPersistentData));
            }

            JSONObject userobj = prepareUserInfo();

            // Add user info if there is any.
            if(userobj != null)
            {
                json.put(reservedKeys[SessionParameters.USER_INFO], userobj);
            }

            // Cleared only after the session-end rewrite and the event array have used the list.
            if (clearEvents)
            {
                // Clear the event logs now the data has been created.
                clearEventLogs();
            }

            // Convert the map to a JSON object and fetch the string.
            request = new JSONObject(json).toString();
        }

        return request;
    }

    /**
     * Rejects null with INVALID_PARAMETERS; any other object is appended with no duplicate check.
     */
    public boolean addEventObjectToList(JSONObject json)
    {
        boolean rc_ok = false;

        if (json != null)
        {
            mJsonObjectList.add(json);

            rc_ok = true;
        }
        else
        {
            Logging.log(mDebugChannel, Logging.Level.WARNING, "Unable to add an event object that is null");
            Error.setLastError(Error.Type.INVALID_PARAMETERS);
        }

        return rc_ok;
    }

    /**
     * Drops queued events without sending or caching them; always returns true.
     */
    public boolean clearEventCache()
    {
        mJsonObjectList.clear();

        return true;
    }

    public boolean readyToUse()
    {
        return (mKeyComponents != null);
    }

    /**
     * Case-insensitive, so "Session_ID" counts as reserved; a null key matches nothing and returns
     * false.
     */
    public boolean isParameterKeyReserved(String key)
    {
        boolean retVal = true;

        for (String word : reservedKeys)
        {
            if (word.equalsIgnoreCase(key))
            {
                return retVal; // True if a match is found
            }
        }

        retVal = false; // No matches found
        return retVal;
    }

    /**
     * Stores a pair sent as part of "pdata" with every later request; an existing key is
     * overwritten and reserved names are not checked. A null or empty key or value returns false
     * with INVALID_PARAMETERS.
     */
    public boolean setMetricEventDataPair(String key, String value)
    {
        boolean success = false;

        // Check for errors and alert the developer
        if (mPersistentData == null)
        {
            Logging.log(mDebugChannel, Logging.Level.ERROR, "Data.setMetricEventDataPair: Persistent data has not been intialised - has the system been initialised correctly?");
            Error.setLastError(Error.Type.NOT_INITIALISED);
        }
        else if (key == null || key.length() == 0)
        {
            Logging.log(mDebugChannel, Logging.Level.ERROR, "Data.setMetricEventDataPair: A null OR 0 length key has been provided");
            Error.setLastError(Error.Type.INVALID_PARAMETERS);
        }
        else if (value == null || value.length() == 0)
        {
            Logging.log(mDebugChannel, Logging.Level.ERROR, "Data.setMetricEventDataPair: A null OR 0 length value has been provided");
            Error.setLastError(Error.Type.INVALID_PARAMETERS);
        }
        else
        {
            mPersistentData.put(key, value);
            success = true;
        }

        return success;
    }

    /**
     * Replaces every flag at once rather than adding to them; later flag checks use the new set.
     */
    public boolean modifyBehaviour(int flags)
    {
        mFlags = flags;
        return true;
    }

    /**
     * Stores the components that allow requests to be built, then makes the session ID unless one
     * already exists for this session.
     */
    @Override
    public void onKeysRegistered(Keys.Components components)
    {
        mKeyComponents = components;

        generateSessionId();
    }
}
