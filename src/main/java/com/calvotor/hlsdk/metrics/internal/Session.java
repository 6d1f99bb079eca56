package com.calvotor.hlsdk.metrics.internal;

import com.calvotor.hlsdk.identification.Platform;

import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

public class Session
{
    /**
     * The id of the current session, set by Data each time it generates one.
     */
    public static volatile String defaultSessionId = null;

    private static final AtomicLong sSessionCount = new AtomicLong();

    /**
     * A new id for every call: a name-based UUID of the key identifier, the platform, the optional
     * extra text, the time and a count of the ids made by this process.
     */
    public static String GenerateSessionId(String keyIdentifier, Platform.Type platform, String extra)
    {
        String source = String.format("%s|%s|%s|%d|%d|%d", keyIdentifier, platform, extra, System.currentTimeMillis(), System.nanoTime(), sSessionCount.incrementAndGet());

        return UUID.nameUUIDFromBytes(source.getBytes(StandardCharsets.UTF_8)).toString();
    }
}
