/*
 * Robolectric tests of the Metrics facade against the stub server. Each call made before init, and
 * each init with a bad argument, returns false and leaves the matching Error.Type as the last
 * error. A successful init starts a session and sends a ping whose sessionstarted event carries
 * the session id; endSession sends a sessionended payload, and startSession opens a new session
 * id. Events, event pairs and errors are queued and go out together in one non-ping payload on
 * flush. Behaviour flags can silence collection, logging and automatic flushing, and shutdown
 * removes the extra log file.
 */
package com.calvotor.hlsdk.metrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.calvotor.hlsdk.error.Error;
import com.calvotor.hlsdk.identification.Platform;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import stubs.StubServer;

public class MetricsTest extends MetricsTestBase
{
    @Test
    public void initPingsAndSessionsEndWithSessionEndedEvent() throws Exception
    {
        assertTrue(Metrics.init(activity, ANDROID, GAME, URL, SYNC));
        JSONObject ping = await(true, 1).get(0);
        String session = ping.getString("session_id");
        assertEquals(session, params(ping, "sessionstarted").getString("sessionkey"));
        // A second startSession while one is open is refused with ALREADY_INITIALISED.
        fails(Metrics.startSession(), Error.Type.ALREADY_INITIALISED);

        assertTrue(Metrics.endSession());
        JSONObject ended = await(false, 1).get(0);
        assertEquals(Collections.singletonList("sessionended"), events(ended));
        assertEquals(session, params(ended, "sessionended").getString("sessionkey"));
        // Once the session has ended, ending it again fails with NOT_INITIALISED.
        fails(Metrics.endSession(), Error.Type.NOT_INITIALISED);

        assertTrue(Metrics.startSession());
        // Index 1 because the first ping is still among the received payloads; the new ping must
        // carry a new session id.
        assertNotEquals(session, await(true, 2).get(1).getString("session_id"));
    }

    /**
     * Wraps init with SYNC so each bad argument can be checked in one line against the expected
     * error.
     */
    private void rejected(Error.Type error, Context context, Platform.Type platform, String game, String url)
    {
        fails(Metrics.init(context, platform, game, url, SYNC), error);
    }

    @Test
    public void callsNeedInitAndInitRejectsEachBadParameter() throws Exception
    {
        // before any init there is no log channel either
        for (BooleanSupplier call : Arrays.<BooleanSupplier>asList(() -> Metrics.logEvent("e"), () -> Metrics.logError(new Exception(), true), Metrics::flush, Metrics::save, Metrics::startSession, Metrics::endSession, Metrics::clearEventCache, Metrics::shutdown, () -> Metrics.setMetricEventDataPair("k", "v"), () -> Metrics.modifyBehaviour(1, Metrics.State.ON)))
        {
            // Every facade call, including shutdown and clearEventCache, fails before init and
            // sets NOT_INITIALISED.
            fails(call.getAsBoolean(), Error.Type.NOT_INITIALISED);
        }
        Error.Type invalid = Error.Type.INVALID_PARAMETERS;
        rejected(invalid, null, ANDROID, GAME, URL);
        // An application context is refused even though it is a valid Context; init is only
        // accepted with the activity.
        rejected(invalid, activity.getApplicationContext(), ANDROID, GAME, URL);
        // Only the ten-digit GAME passes: null, empty, nine digits, eleven digits and a string
        // containing a letter are all refused.
        for (String game : new String[] { null, "", "012345678", "01234567890", "01234a6789" }) rejected(invalid, activity, ANDROID, game, URL);
        for (String url : new String[] { null, "" }) rejected(invalid, activity, ANDROID, GAME, url);
        // Platform.Type.DEFAULT is refused in the same way as null.
        for (Platform.Type platform : new Platform.Type[] { null, Platform.Type.DEFAULT }) rejected(invalid, activity, platform, GAME, URL);

        // No refused init reached the server, not even with a ping.
        assertTrue(StubServer.received().isEmpty());

        assertTrue(Metrics.init(activity, ANDROID, GAME, URL, SYNC | NO_PING));
        // After a successful init, a second one fails with ALREADY_INITIALISED instead of
        // restarting.
        rejected(Error.Type.ALREADY_INITIALISED, activity, ANDROID, GAME, URL);
    }

    @Test
    public void loggedEventsAndPairsFlushInOnePayload() throws Exception
    {
        // No SYNC flag here, so sends may finish after flush returns; await polls until they
        // arrive.
        assertTrue(Metrics.init(activity, ANDROID, GAME, URL));
        assertTrue(Metrics.setMetricEventDataPair("level", "3"));
        assertTrue(Metrics.logEvent("start"));
        // A single value is stored under the event's "value" parameter.
        assertTrue(Metrics.logEvent("coins", "50%"));
        Map<String, String> pairs = new LinkedHashMap<String, String>();
        pairs.put("item", "sword");
        pairs.put("price", "10");
        assertTrue(Metrics.logEvent("shop", pairs));
        assertTrue(Metrics.logError(new IllegalStateException("boom"), false));
        assertTrue(Metrics.flush());

        JSONObject payload = await(false, 1).get(0);
        assertEquals(Arrays.asList("start", "coins", "shop", "exception thrown"), events(payload));
        assertEquals("50%", params(payload, "coins").getString("value"));
        // A map keeps its insertion order in the event's parameters, as the exact JSON string
        // shows.
        assertEquals("{\"item\":\"sword\",\"price\":\"10\"}", params(payload, "shop").toString());
        JSONObject error = params(payload, "exception thrown");
        assertEquals(IllegalStateException.class.getName(), error.getString("exception"));
        assertEquals("boom", error.getString("message"));
        // Passing false for handled is sent as "NO".
        assertEquals("NO", error.getString("handled"));
        // Data pairs go into pdata at the payload level, not into any event's parameters.
        assertEquals("{\"level\":\"3\"}", payload.getJSONObject("pdata").toString());
        for (String key : "session_id dv_t dvs_t dvss_t android_id jbd saved_event key_identifier tracking_limited bsv lang dv osv sdkv".split(" ")) assertTrue(key, payload.has(key));
        assertEquals(GAME, payload.getString("gid"));
        assertEquals(activity.getPackageName(), payload.getString("bi"));
        // The ping from this init arrives as well, sent separately from the flushed payload.
        await(true, 1);
    }

    @Test
    public void eventCallsRefuseBadParameters() throws Exception
    {
        assertTrue(Metrics.init(activity, ANDROID, GAME, URL, SYNC | NO_PING));
        Error.Type invalid = Error.Type.INVALID_PARAMETERS;
        fails(Metrics.setMetricEventDataPair("GID", "1"), invalid);
        // The reserved keys GID and pdata are refused, as are an empty key and a null value.
        fails(Metrics.setMetricEventDataPair("pdata", "1"), invalid);
        fails(Metrics.setMetricEventDataPair("", "1"), invalid);
        fails(Metrics.setMetricEventDataPair("k", null), invalid);
        fails(Metrics.logEvent(null), invalid);
        fails(Metrics.logEvent("", "v"), invalid);
        fails(Metrics.logEvent(null, Collections.<String, String>emptyMap()), invalid);
        fails(Metrics.logError(null, true), invalid);
        // None of the refused calls queued anything, so flush has no data and reports NO_DATA.
        fails(Metrics.flush(), Error.Type.NO_DATA);
        assertTrue(sent(false).isEmpty());
    }

    @Test
    public void behaviourFlagsLogFileAndShutdown() throws Exception
    {
        // CREATE_ADDITIONAL_LOG_FILE makes Metrics write HLS_Metrics.log in the app's files
        // directory as well as to logcat.
        assertTrue(Metrics.init(activity, ANDROID, GAME, URL, SYNC | NO_PING | Metrics.Behaviour.CREATE_ADDITIONAL_LOG_FILE));
        File log = new File(activity.getFilesDir(), "HLS_Metrics.log");
        assertTrue(Metrics.modifyBehaviour(Metrics.Behaviour.DISABLE_METRICS_COLLECTION | Metrics.Behaviour.DISABLE_LOGGING, Metrics.State.ON));
        long logged = log.length(), lines = ShadowLog.getLogsForTag("HLS Metrics").size();
        assertTrue(Metrics.logEvent("kept"));
        assertTrue(Metrics.flush());
        assertEquals(logged, log.length());
        assertEquals(lines, ShadowLog.getLogsForTag("HLS Metrics").size());
        // With collection and logging off, logEvent and flush still return true, yet the log file,
        // the logcat lines and the server stay unchanged; the event is still queued, because it is
        // sent later.
        assertTrue(sent(false).isEmpty());

        assertTrue(Metrics.modifyBehaviour(Metrics.Behaviour.DISABLE_METRICS_COLLECTION | Metrics.Behaviour.DISABLE_LOGGING, Metrics.State.OFF));
        assertTrue(Metrics.modifyBehaviour(Metrics.Behaviour.DISABLE_AUTOMATIC_FLUSHING | Metrics.Behaviour.DELETE_ADDITIONAL_LOG_FILE, Metrics.State.ON));
        assertTrue(Metrics.endSession());
        // With automatic flushing off, endSession queues its sessionended event without sending
        // it.
        assertTrue(sent(false).isEmpty());
        assertTrue(Metrics.flush());
        // The explicit flush sends the held event and the session end together, in logging order.
        assertEquals(Arrays.asList("kept", "sessionended"), events(await(false, 1).get(0)));
        assertTrue(Files.readAllLines(log.toPath()).stream().anyMatch(l -> l.endsWith("DEBUG Metrics library initialised.  Version 1.2.4 with bundle number 1406091602")));

        assertTrue(Metrics.shutdown());
        // DELETE_ADDITIONAL_LOG_FILE takes effect at shutdown, which removes the log file.
        assertFalse(log.exists());
        fails(Metrics.logEvent("late"), Error.Type.NOT_INITIALISED);
        assertTrue(Metrics.init(activity, ANDROID, GAME, URL, SYNC | NO_PING));
        assertTrue(Metrics.logEvent("again") && Metrics.flush());
        // Index 1 of two, since the payload flushed before shutdown is still recorded.
        assertEquals(Collections.singletonList("again"), events(await(false, 2).get(1)));
    }
}
