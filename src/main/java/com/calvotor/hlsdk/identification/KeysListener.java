package com.calvotor.hlsdk.identification;

/**
 * Receives the key components each time Keys registers them, and once on registration when some
 * were registered already.
 */
public interface KeysListener
{
    public void onKeysRegistered(Keys.Components components);
}
