package com.calvotor.hlsdk.identification;

public class Platform
{
    /**
     * DEFAULT only marks a platform that has not been given yet.
     */
    public static enum Type { DEFAULT, ANDROID }

    public static boolean validate(Type type)
    {
        return (type != null && type != Type.DEFAULT);
    }
}
