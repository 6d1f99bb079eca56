package com.calvotor.hlsdk.drm;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.File;

public class RootChecker
{
    // Where an su binary is usually installed on a rooted device
    private static final String[] SU_PATHS = { "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su", "/system/bin/failsafe/su", "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su", "/su/bin/su" };

    // Apps that manage root access
    private static final String[] SU_PACKAGES = { "eu.chainfire.supersu", "com.noshufou.android.su", "com.koushikdutta.superuser", "com.topjohnwu.magisk" };

    /**
     * The device looks rooted when an su binary is on one of the usual paths or a root manager app
     * is installed.
     */
    public static boolean detectRoot(Context context)
    {
        for (String path : SU_PATHS)
        {
            if (new File(path).exists())
            {
                return true;
            }
        }

        PackageManager packageManager = context.getPackageManager();

        for (String packageName : SU_PACKAGES)
        {
            try
            {
                packageManager.getPackageInfo(packageName, 0);
                return true;
            }
            catch (PackageManager.NameNotFoundException exception)
            {
            }
        }

        return false;
    }
}
