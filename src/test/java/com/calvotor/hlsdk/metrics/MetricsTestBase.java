package com.calvotor.hlsdk.metrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.provider.Settings;

import com.calvotor.hlsdk.error.Error;
import com.calvotor.hlsdk.identification.Platform;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.StubServer;

/** Shared set-up of the metrics tests: the stub server, an activity, and a shutdown after each. */
@RunWith(RobolectricTestRunner.class)
public abstract class MetricsTestBase
{
    protected static final String GAME = "0123456789", URL = StubServer.URL + "/metrics", DEAD = "http://127.0.0.1:1/metrics";
    protected static final Platform.Type ANDROID = Platform.Type.ANDROID;
    protected static final int SYNC = Metrics.Behaviour.SEND_DATA_SYNCHRONOUSLY, NO_PING = Metrics.Behaviour.DISABLE_PING;
    protected Activity activity;

    @Before
    public void setUp() throws Exception
    {
        StubServer.start();
        StubServer.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Keys keeps the first default identifier for the whole process
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
    }

    @After
    public void tearDown()
    {
        // the session-end flush of shutdown then runs here, not after the test
        Metrics.modifyBehaviour(SYNC, Metrics.State.ON);
        Metrics.shutdown();
        StubServer.clear();
    }

    /** Payloads the server got so far, the pings or the others, oldest first. */
    protected static List<JSONObject> sent(boolean ping) throws Exception
    {
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (StubServer.Received received : StubServer.received("/metrics"))
        {
            JSONObject payload = new JSONObject(received.text());
            if (payload.getString("ping").equals(ping ? "YES" : "NO")) found.add(payload);
        }
        return found;
    }

    /** Waits up to 10 s until count payloads of the kind came. */
    protected static List<JSONObject> await(boolean ping, int count) throws Exception
    {
        for (int i = 0; i < 200 && sent(ping).size() < count; i++) Thread.sleep(50);
        assertEquals(count, sent(ping).size());
        return sent(ping);
    }

    protected static List<String> events(JSONObject payload) throws Exception
    {
        List<String> names = new ArrayList<String>();
        JSONArray list = payload.getJSONArray("l");
        for (int i = 0; i < list.length(); i++) names.add(list.getJSONObject(i).getString("e"));
        return names;
    }

    /** The parameters of the payload's event of that name. */
    protected static JSONObject params(JSONObject payload, String name) throws Exception
    {
        return payload.getJSONArray("l").getJSONObject(events(payload).indexOf(name)).getJSONObject("p");
    }

    protected static void fails(boolean result, Error.Type error)
    {
        assertFalse(result);
        assertEquals(error, Error.getLastError());
    }
}
