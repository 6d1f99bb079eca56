/*
 * Stand-in for Google Play services' com.google.android.gms.ads.identifier.AdvertisingIdClient.
 * The device's advertising id is data a run or test hands in with setAdvertisingId.
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.io.IOException;

public class AdvertisingIdClient
{
    public static final class Info
    {
        private final String mId;
        private final boolean mLimitAdTracking;

        Info(String id, boolean limitAdTracking)
        {
            mId = id;
            mLimitAdTracking = limitAdTracking;
        }

        public String getId()
        {
            return mId;
        }

        public boolean isLimitAdTrackingEnabled()
        {
            return mLimitAdTracking;
        }
    }

    private static volatile Info sInfo;

    /** The device's advertising id and ad tracking choice; a null id means none. */
    public static void setAdvertisingId(String id, boolean limitAdTracking)
    {
        sInfo = id != null ? new Info(id, limitAdTracking) : null;
    }

    public static Info getAdvertisingIdInfo(Context context) throws IOException
    {
        Info info = sInfo;
        if (info == null) throw new IOException("Google Play services not available");
        return info;
    }
}
