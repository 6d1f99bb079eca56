/*
 * Stand-in for the Facebook SDK 3.x com.facebook.widget.WebDialog, as a requests dialog: on
 * show() the player sends the request to the recipients in the "to" parameter (comma-separated),
 * and the outcome is posted to the main looper.
 */
package com.facebook.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.FacebookException;
import com.facebook.Session;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Displays nothing, unlike the SDK's web dialog: show() posts to the main looper and, if the
 * session is open, reports success with a new request id and the trimmed, non-empty recipients
 * from "to"; otherwise it reports an error.
 */
public class WebDialog
{
    public interface OnCompleteListener
    {
        void onComplete(Bundle values, FacebookException error);
    }

    public static class RequestsDialogBuilder
    {
        private final Session mSession;
        private final Bundle mParams;
        private OnCompleteListener mListener;

        public RequestsDialogBuilder(Context context, Session session, Bundle params)
        {
            mSession = session;
            mParams = params;
        }

        public RequestsDialogBuilder setOnCompleteListener(OnCompleteListener listener)
        {
            mListener = listener;
            return this;
        }

        public WebDialog build()
        {
            return new WebDialog(mSession, mParams, mListener);
        }
    }

    private static final AtomicLong sLastRequestId = new AtomicLong();

    private final Session mSession;
    private final Bundle mParams;
    private final OnCompleteListener mListener;

    private WebDialog(Session session, Bundle params, OnCompleteListener listener)
    {
        mSession = session;
        mParams = params;
        mListener = listener;
    }

    public void show()
    {
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                if (mSession == null || !mSession.isOpened())
                {
                    if (mListener != null) mListener.onComplete(null, new FacebookException("session is not open"));
                    return;
                }
                Bundle values = new Bundle();
                values.putString("request", Long.toString(sLastRequestId.incrementAndGet()));
                String to = mParams != null ? mParams.getString("to") : null;
                if (to != null)
                {
                    int i = 0;
                    for (String recipient : to.split(","))
                    {
                        if (!recipient.trim().isEmpty()) values.putString("to[" + i++ + "]", recipient.trim());
                    }
                }
                if (mListener != null) mListener.onComplete(values, null);
            }
        });
    }
}
