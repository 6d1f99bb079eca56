/*
 * Tests how Metrics caches sends that fail. A failed send is written to the files directory as a
 * file named by millisecond and by the CRC32 of its content, ending in .hlsdk.metrics.cache. At
 * most the newest ten files are kept, and a file whose content no longer matches its CRC is
 * dropped. The next init resends cached files newest first unless IGNORE_CACHED_EVENTS is set.
 * Events stored by save are sent at the next init marked saved_event YES, or cached like any other
 * send if that send fails. A send still in flight holds back later sends, and clearEventCache
 * wipes every file.
 */
package com.calvotor.hlsdk.metrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.calvotor.hlsdk.error.Error;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.CRC32;

import org.json.JSONObject;
import org.junit.Test;

public class OfflineTest extends MetricsTestBase
{
    /**
     * Sorted by name, which the tests read as oldest first because names begin with the
     * millisecond.
     */
    private List<String> cacheFiles()
    {
        List<String> files = new ArrayList<String>();
        for (String name : activity.fileList()) if (name.endsWith(".hlsdk.metrics.cache")) files.add(name);
        Collections.sort(files);
        return files;
    }

    private String read(String name) throws Exception
    {
        return new String(Files.readAllBytes(new File(activity.getFilesDir(), name).toPath()), StandardCharsets.UTF_8);
    }

    /**
     * CRC32 over the UTF-8 bytes of the file's text, the value its name must carry as the second
     * dot-separated part.
     */
    private static long crc(String text)
    {
        CRC32 crc = new CRC32();
        crc.update(text.getBytes(StandardCharsets.UTF_8));
        return crc.getValue();
    }

    @Test
    public void failedSendsAreCachedAndSentAtNextStart() throws Exception
    {
        // DEAD points at port 1 on the local host, where the connection is refused, so every send
        // fails and is cached.
        assertTrue(Metrics.init(activity, ANDROID, GAME, DEAD, SYNC));
        assertTrue(Metrics.logEvent("offline"));
        assertTrue(Metrics.flush());
        List<String> files = cacheFiles();
        assertEquals(1, files.size());
        String[] name = files.get(0).split("\\.");
        assertEquals(crc(read(files.get(0))), Long.parseLong(name[1]));
        assertTrue(read(files.get(0)).contains("\"offline\""));
        Thread.sleep(2); // cache files are named by the millisecond
        assertTrue(Metrics.shutdown());
        // Shutdown's session end also fails and becomes a second file; the sleep above keeps the
        // two names apart.
        assertEquals(2, cacheFiles().size());

        assertTrue(Metrics.init(activity, ANDROID, GAME, URL, SYNC | Metrics.Behaviour.IGNORE_CACHED_EVENTS | NO_PING));
        assertTrue(sent(false).isEmpty());
        // With IGNORE_CACHED_EVENTS the cache is neither sent nor deleted.
        assertEquals(2, cacheFiles().size());
        assertTrue(Metrics.shutdown());

        assertTrue(Metrics.init(activity, ANDROID, GAME, URL, SYNC));
        // Three payloads: the live session end from the previous shutdown, then the cached files
        // newest first, so sessionended comes before offline.
        List<JSONObject> resent = await(false, 3);
        assertEquals(Arrays.asList("sessionended"), events(resent.get(1)));
        assertEquals(Arrays.asList("offline"), events(resent.get(2)));
        assertTrue(cacheFiles().isEmpty());
        // the failed ping went out with the new one
        assertEquals(Arrays.asList("sessionstarted", "sessionstarted"), events(await(true, 1).get(0)));
    }

    @Test
    public void aSendInFlightHoldsBackTheNextSends() throws Exception
    {
        // a server that takes the connection and does not answer keeps the first send in flight
        try (ServerSocket held = new ServerSocket(0, 10, InetAddress.getByName("127.0.0.1")))
        {
            // Without SYNC the flush sends in the background, and that send blocks on a socket
            // that never answers.
            assertTrue(Metrics.init(activity, ANDROID, GAME, "http://127.0.0.1:" + held.getLocalPort() + "/metrics", NO_PING));
            assertTrue(Metrics.logEvent("first") && Metrics.flush());
            // Waits up to 5 s for the first connection; a timeout here would mean the flush never
            // tried to send.
            held.setSoTimeout(5000);
            try (Socket first = held.accept())
            {
                // the session end is only cached, and the new session's flush of the cache waits
                assertTrue(Metrics.endSession() && Metrics.startSession());
                assertEquals(2, cacheFiles().size());
                held.setSoTimeout(500);
                try
                {
                    // A second connection within 500 ms fails the test; the expected timeout shows
                    // nothing else was sent while the first send was held.
                    held.accept();
                    fail();
                }
                catch (SocketTimeoutException expected)
                {
                }
            }
        }
    }

    @Test
    public void cacheKeepsTheNewestTenAndDropsUnverifiedFiles() throws Exception
    {
        assertTrue(Metrics.init(activity, ANDROID, GAME, DEAD, SYNC | NO_PING));
        for (int i = 0; i < 12; i++)
        {
            assertTrue(Metrics.logEvent("e" + i) && Metrics.flush());
            Thread.sleep(2);
        }
        List<String> files = cacheFiles();
        // Twelve failed flushes leave ten files: e0 and e1, the oldest, were pushed out, so index
        // i holds e(i+2).
        assertEquals(10, files.size());
        for (int i = 0; i < 10; i++) assertTrue(read(files.get(i)).contains("\"e" + (i + 2) + "\""));

        // the newest file no longer matches its CRC
        String newest = files.get(9);
        // Changing the text of e11 breaks its CRC, so the next init drops it instead of resending
        // it.
        Files.write(new File(activity.getFilesDir(), newest).toPath(), read(newest).replace("e11", "x11").getBytes(StandardCharsets.UTF_8));
        // the failed session end is cached as the newest, pushing out e2
        assertTrue(Metrics.shutdown());
        assertTrue(Metrics.init(activity, ANDROID, GAME, URL, SYNC | NO_PING));
        List<JSONObject> resent = await(false, 9);
        assertEquals(Arrays.asList("sessionended"), events(resent.get(0)));
        // Nine sends, newest first: the session end, then e10 down to e3; e11 failed its CRC and
        // e2 was pushed out.
        for (int i = 1; i < 9; i++) assertEquals(Arrays.asList("e" + (11 - i)), events(resent.get(i)));
        assertTrue(cacheFiles().isEmpty());
    }

    @Test
    public void savedEventsAreResentAsSavedAtNextInit() throws Exception
    {
        // With automatic flushing off, shutdown stores its session end together with the saved
        // events instead of sending it.
        int flags = SYNC | NO_PING | Metrics.Behaviour.DISABLE_AUTOMATIC_FLUSHING;
        assertTrue(Metrics.init(activity, ANDROID, GAME, URL, flags));
        assertTrue(Metrics.logEvent("kept"));
        assertTrue(Metrics.save());
        assertTrue(Metrics.shutdown());
        assertTrue(sent(false).isEmpty());

        assertTrue(Metrics.init(activity, ANDROID, GAME, URL, flags));
        JSONObject saved = await(false, 1).get(0);
        // Saved data comes back at the next init as one payload marked saved_event YES.
        assertEquals("YES", saved.getString("saved_event"));
        assertEquals(Arrays.asList("kept", "sessionended"), events(saved));

        // a flush sends the saved events itself, so they are not resent later
        assertTrue(Metrics.logEvent("flushed") && Metrics.save() && Metrics.flush());
        assertTrue(Metrics.shutdown());
        assertTrue(Metrics.init(activity, ANDROID, GAME, URL, flags));
        // The third payload is only the last shutdown's session end, so "flushed" was not sent a
        // second time.
        assertEquals(Arrays.asList("sessionended"), events(await(false, 3).get(2)));
    }

    @Test
    public void savedEventsJoinAFullCacheAtNextInit() throws Exception
    {
        int flags = SYNC | NO_PING | Metrics.Behaviour.DISABLE_AUTOMATIC_FLUSHING;
        assertTrue(Metrics.init(activity, ANDROID, GAME, DEAD, flags));
        for (int i = 0; i < 10; i++)
        {
            assertTrue(Metrics.logEvent("e" + i) && Metrics.flush());
            Thread.sleep(2);
        }
        assertTrue(Metrics.logEvent("kept"));
        assertTrue(Metrics.shutdown());
        Thread.sleep(2);

        // The saved events fail to send to DEAD at this init and become the newest cache file,
        // which pushes out e0.
        assertTrue(Metrics.init(activity, ANDROID, GAME, DEAD, flags));
        List<String> files = cacheFiles();
        assertEquals(10, files.size());
        assertTrue(read(files.get(0)).contains("\"e1\""));
        assertTrue(read(files.get(9)).contains("\"saved_event\":\"YES\""));
    }

    @Test
    public void clearEventCacheDropsCachedSavedAndQueuedData() throws Exception
    {
        assertTrue(Metrics.init(activity, ANDROID, GAME, DEAD, SYNC));
        assertTrue(Metrics.logEvent("cached") && Metrics.flush());
        assertTrue(Metrics.logEvent("saved") && Metrics.save());
        // fileList counts every file in the files directory, including the cached flush and the
        // saved events.
        assertEquals(3, activity.fileList().length);
        assertTrue(Metrics.clearEventCache());
        assertEquals(0, activity.fileList().length);
        // The queue was emptied along with the files, so there is nothing left to flush.
        assertFalse(Metrics.flush());
        assertEquals(Error.Type.NO_DATA, Error.getLastError());
    }
}
