/*
 * Stand-in for Google Play services' com.google.android.gms.gcm.GoogleCloudMessaging. The
 * registration id GCM would hand out is data a run or test hands in with setRegistrationId.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;

public class GoogleCloudMessaging
{
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";

    private static volatile String sRegistrationId;

    /** The id register answers with; null for none (register then fails as GCM does when unreachable). */
    public static void setRegistrationId(String registrationId)
    {
        sRegistrationId = registrationId;
    }

    public static GoogleCloudMessaging getInstance(Context context)
    {
        return new GoogleCloudMessaging();
    }

    public String getMessageType(Intent intent)
    {
        String messageType = intent.getStringExtra("message_type");
        return messageType != null ? messageType : MESSAGE_TYPE_MESSAGE;
    }

    public String register(String... senderIds) throws IOException
    {
        String registrationId = sRegistrationId;
        if (registrationId == null) throw new IOException("SERVICE_NOT_AVAILABLE");
        return registrationId;
    }
}
