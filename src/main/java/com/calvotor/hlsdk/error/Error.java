package com.calvotor.hlsdk.error;

/**
 * The last error recorded by the metrics system, read by the caller after a call returned false.
 */
public class Error
{
    public static enum Type { NONE, NOT_INITIALISED, INVALID_PARAMETERS, ALREADY_INITIALISED, NO_IDENTIFIERS, NO_DATA }

    private static volatile Type sLastError = Type.NONE;

    public static void setLastError(Type type)
    {
        sLastError = type;
    }

    public static Type getLastError()
    {
        return sLastError;
    }
}
