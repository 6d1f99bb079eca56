/*
 * Stand-in for the OtherLevels push service's com.otherlevels.android.library.OlAndroidLibrary:
 * keeps and prints each call with its arguments, for runs and tests to read with calls(name).
 */
package com.otherlevels.android.library;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OlAndroidLibrary
{
    private static final OlAndroidLibrary sInstance = new OlAndroidLibrary();
    private static final List<String> sNames = new ArrayList<String>();
    private static final List<Object[]> sArgs = new ArrayList<Object[]>();

    public static OlAndroidLibrary getInstance()
    {
        return sInstance;
    }

    /** The argument arrays of every call to the named method, oldest first. */
    public static synchronized List<Object[]> calls(String name)
    {
        List<Object[]> found = new ArrayList<Object[]>();
        for (int i = 0; i < sNames.size(); i++)
        {
            if (sNames.get(i).equals(name)) found.add(sArgs.get(i));
        }
        return found;
    }

    public static synchronized void clear()
    {
        sNames.clear();
        sArgs.clear();
    }

    /**
     * Each public method below only records its call; none reaches the OtherLevels service,
     * whereas the real library passes these registrations, lifecycle calls and app events on to
     * it.
     */
    private static synchronized void record(String name, Object... args)
    {
        sNames.add(name);
        sArgs.add(args);
        System.out.println("[OtherLevels] " + name + Arrays.deepToString(args));
    }

    public void registerUserAndDeviceToken(String trackingId, String authKey, String channelKey, String registrationId)
    {
        record("registerUserAndDeviceToken", trackingId, authKey, channelKey, registrationId);
    }

    public void linkTrackingId(String appKey, String trackingId, Context context)
    {
        record("linkTrackingId", appKey, trackingId, context);
    }

    public void registerAppEvent(String appKey, String event, String value, Context context)
    {
        record("registerAppEvent", appKey, event, value, context);
    }

    public void registerIntent(Context context, Intent intent)
    {
        record("registerIntent", context, intent);
    }

    public void registerPause(String appKey, Activity activity)
    {
        record("registerPause", appKey, activity);
    }

    public void registerResume(String appKey, Activity activity)
    {
        record("registerResume", appKey, activity);
    }
}
