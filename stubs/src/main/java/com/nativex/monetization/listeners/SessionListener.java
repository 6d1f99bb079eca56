/* Stand-in for the NativeX SDK's SessionListener: told when a session is created or refused. */
package com.nativex.monetization.listeners;

public interface SessionListener
{
    void createSessionCompleted(boolean success, boolean isOfferWallEnabled, String sessionID);
}
