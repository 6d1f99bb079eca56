package com.calvotor.hlsdk.debug;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Named debug channels. While a channel is enabled each line goes to android.util.Log under the
 * channel's name and, when the channel was created with one, is also appended to an extra log
 * file in the application's private files.
 */
public class Logging
{
    public static enum Level { ERROR, WARNING, DEBUG }

    // Extension of the extra log file, named after its channel
    private static final String LOG_FILE_EXTENSION = ".log";

    public static class DebugChannel
    {
        private final String mName;
        private volatile boolean mEnabled;
        private File mLogFile;

        private DebugChannel(String name, boolean enabled, File logFile)
        {
            mName = name;
            mEnabled = enabled;
            mLogFile = logFile;
        }
    }

    /**
     * Spaces are replaced, so the channel "HLS Metrics" logs to "HLS_Metrics.log".
     */
    private static String getLogFileName(String name)
    {
        return name.replace(' ', '_') + LOG_FILE_EXTENSION;
    }

    /**
     * Without a context there are no application files, so no extra log file is kept.
     */
    public static DebugChannel createLogChannel(Context context, String name, boolean enabled, boolean additionalLogFile)
    {
        File logFile = null;

        if (additionalLogFile && context != null)
        {
            logFile = new File(context.getFilesDir(), getLogFileName(name));
        }

        return new DebugChannel(name, enabled, logFile);
    }

    /**
     * The text is used as a format only when arguments are given, since a payload logged as text
     * may hold '%'. A null channel has nowhere to write, so nothing is logged.
     */
    public static void log(DebugChannel channel, Level level, String format, Object... args)
    {
        if (channel == null || !channel.mEnabled)
        {
            return;
        }

        String message = String.valueOf((args == null || args.length == 0) ? format : String.format(format, args));

        switch (level)
        {
            case ERROR:
                Log.e(channel.mName, message);
                break;
            case WARNING:
                Log.w(channel.mName, message);
                break;
            default:
                Log.d(channel.mName, message);
                break;
        }

        // Lines come from the sending threads too, so writes to the file are serialised
        synchronized (channel)
        {
            if (channel.mLogFile != null)
            {
                FileWriter writer = null;
                try
                {
                    writer = new FileWriter(channel.mLogFile, true);
                    writer.write(String.format(Locale.UK, "%s %s %s\n", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.UK).format(new Date()), level.name(), message));
                }
                catch (Exception exception)
                {
                    Log.e(channel.mName, "Unable to write to the log file " + channel.mLogFile.getName());
                }

                try
                {
                    if (writer != null)
                    {
                        writer.close();
                    }
                }
                catch (Exception exception)
                {
                    Log.e(channel.mName, "Unable to close the log file " + channel.mLogFile.getName());
                }
            }
        }
    }

    public static void enableLogChannel(DebugChannel channel, boolean enabled)
    {
        if (channel != null)
        {
            channel.mEnabled = enabled;
        }
    }

    /**
     * A closed channel writes nothing more. The extra log file is deleted by its name, so it goes
     * even when this channel was not the one that wrote it.
     */
    public static void closeLogChannel(Context context, DebugChannel channel, boolean deleteAdditionalFile)
    {
        if (channel != null)
        {
            synchronized (channel)
            {
                channel.mEnabled = false;
                channel.mLogFile = null;

                if (deleteAdditionalFile && context != null)
                {
                    context.deleteFile(getLogFileName(channel.mName));
                }
            }
        }
    }
}
