/*
 * Tests how Keys hands identifiers to Metrics. When generateKeyIdentifiers returns true, Metrics
 * waits: flush and save fail with NO_IDENTIFIERS and nothing is sent until registerIdentifiers
 * receives a non-null id, after which the ping and the queued events carry that id under one
 * session id. Listeners registered later still receive the earlier components first. When
 * generation returns false, the Android ID set in MetricsTestBase is used and the registered id is
 * ignored.
 */
package com.calvotor.hlsdk.identification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calvotor.hlsdk.error.Error;
import com.calvotor.hlsdk.metrics.Metrics;
import com.calvotor.hlsdk.metrics.MetricsTestBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

public class KeysTest extends MetricsTestBase
{
    /** Its identifiers come later, as from a look-up in the background; or it fails to generate. */
    private static Keys keys(boolean generates)
    {
        // Overrides only generateKeyIdentifiers, so every other behaviour is that of the real
        // Keys.
        return new Keys()
        {
            @Override
            public boolean generateKeyIdentifiers()
            {
                return generates;
            }
        };
    }

    @Test
    public void generatedIdentifiersReachMetricsAndLateListeners() throws Exception
    {
        Keys keys = keys(true);
        assertTrue(Metrics.init(activity, ANDROID, GAME, URL, SYNC, keys));
        assertTrue(Metrics.logEvent("early"));
        fails(Metrics.flush(), Error.Type.NO_IDENTIFIERS);
        fails(Metrics.save(), Error.Type.NO_IDENTIFIERS);
        // A null identifier does not count as registered: no ping goes out and Metrics keeps
        // waiting.
        keys.registerIdentifiers(null, false);
        assertTrue(sent(true).isEmpty());

        keys.registerIdentifiers("player-42", true);
        JSONObject ping = await(true, 1).get(0);
        assertEquals("player-42", ping.getString("key_identifier"));
        // The second argument of registerIdentifiers becomes the tracking_limited flag, true
        // giving "YES".
        assertEquals("YES", ping.getString("tracking_limited"));
        assertTrue(Metrics.flush());
        JSONObject payload = await(false, 1).get(0);
        assertEquals(Arrays.asList("early"), events(payload));
        assertEquals("player-42", payload.getString("key_identifier"));
        // The ping and the flushed payload share a session id, so the session started at init
        // survived the wait for identifiers.
        assertEquals(ping.getString("session_id"), payload.getString("session_id"));

        List<Keys.Components> late = new ArrayList<Keys.Components>();
        keys.registerListener(late::add);
        keys.registerIdentifiers("player-43", false);
        // The late listener receives two components: the one registered before it subscribed, then
        // the new one.
        assertEquals(2, late.size());
        assertEquals("player-42", late.get(0).KeyIdentifier);
        assertEquals("player-43", late.get(1).KeyIdentifier);
    }

    @Test
    public void defaultAndroidIdWhenNoIdentifiersAreGenerated() throws Exception
    {
        Keys keys = keys(false);
        assertTrue(Metrics.init(activity, ANDROID, GAME, URL, SYNC, keys));
        // With generation off, this id never shows up; the ping below uses the Android ID instead.
        keys.registerIdentifiers("unused", true);
        JSONObject ping = await(true, 1).get(0);
        assertEquals("a1b2c3d4e5f60718", ping.getString("key_identifier"));
        assertEquals("a1b2c3d4e5f60718", ping.getString("android_id"));
        assertEquals("NO", ping.getString("tracking_limited"));
    }
}
