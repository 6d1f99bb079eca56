/* Stand-in for the NativeX SDK's AdEvent: what happened to a fetched or shown ad. */
package com.nativex.monetization.enums;

public enum AdEvent
{
    FETCHED,
    ALREADY_FETCHED,
    NO_AD,
    ERROR,
    EXPIRED,
    DISPLAYED,
    DISMISSED
}
