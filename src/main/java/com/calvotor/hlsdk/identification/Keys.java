/*
 * A base class for sources of an identifier string plus a tracking-limited flag, paired in
 * Components. Subclasses implement generateKeyIdentifiers and call registerIdentifiers, which
 * stores the latest Components and notifies listeners. registerListener hands any already stored
 * Components to the new listener at once, so listeners added before or after registration both
 * receive it. defaultComponents builds a process-wide fallback from the secure android_id setting.
 */
package com.calvotor.hlsdk.identification;

import android.content.Context;
import android.provider.Settings;

import java.util.ArrayList;

public abstract class Keys
{
    private static Components       sDefaultComponents = null;
    private ArrayList<KeysListener> mListeners         = new ArrayList<KeysListener>();
    private Components              mCurrentIdentifiers    = null;

    /**
     * The result is cached after the first call without locking, and tracking is never marked
     * limited.
     */
    public static Components defaultComponents(Context context)
    {
        if (sDefaultComponents == null)
        {
            sDefaultComponents = new Components(Settings.Secure.getString(context.getContentResolver(), "android_id"),
                    false);
        }

        return sDefaultComponents;
    }

    public static class Components
    {
        public final String  KeyIdentifier;
        public final boolean TrackingLimited;

        public Components(String keyIdentifier, boolean trackingLimited)
        {
            this.KeyIdentifier = keyIdentifier;
            this.TrackingLimited = trackingLimited;
        }
    }

    public abstract boolean generateKeyIdentifiers();

    public synchronized void registerIdentifiers(String keyIdentifier, boolean trackingLimited)
    {
        // A null identifier is dropped silently, keeping the previous Components and notifying no
        // one.
        if (keyIdentifier != null)
        {
            synchronized (mListeners)
            {
                this.mCurrentIdentifiers = new Components(keyIdentifier, trackingLimited);
                for (KeysListener listener : mListeners)
                {
                    listener.onKeysRegistered(this.mCurrentIdentifiers);
                }
            }
        }
    }

    public void registerListener(KeysListener listener)
    {
        synchronized (mListeners)
        {
            if (this.mCurrentIdentifiers != null)
            {
                listener.onKeysRegistered(this.mCurrentIdentifiers);
            }

            mListeners.add(listener);
        }
    }
}
