/* Stand-in for the NativeX SDK's OnAdEvent: the listener of a fetch or a show. */
package com.nativex.monetization.listeners;

import com.nativex.monetization.enums.AdEvent;

public interface OnAdEvent
{
    void onEvent(AdEvent event, String errorCode);
}
