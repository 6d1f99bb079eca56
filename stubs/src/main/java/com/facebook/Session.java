/*
 * Stand-in for the Facebook SDK 3.x com.facebook.Session: a login to Facebook and its state.
 * Facebook's servers and the device's token cache are data a run or test hands in: setAccount
 * (the account a login reaches, with its friends), setCachedToken (a token an earlier login left
 * on the device) and reset.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Session
{
    public interface StatusCallback
    {
        void call(Session session, SessionState state, Exception exception);
    }

    public static class Builder
    {
        public Builder(Context context)
        {
        }

        /** The stand-in has a single account, so the application id picks nothing. */
        public Builder setApplicationId(String applicationId)
        {
            return this;
        }

        public Session build()
        {
            return new Session();
        }
    }

    public static class OpenRequest
    {
        public OpenRequest(Activity activity)
        {
        }

        public OpenRequest setRequestCode(int requestCode)
        {
            return this;
        }
    }

    // Facebook's servers: the account a login reaches ({"id","first_name"}) and its friends
    static volatile JSONObject sUser;
    static volatile JSONArray sFriends;
    // the device's token cache
    private static volatile String sCachedToken;
    private static volatile Session sActiveSession;

    private final List<StatusCallback> mCallbacks = new CopyOnWriteArrayList<StatusCallback>();
    private volatile SessionState mState;
    private volatile String mAccessToken;

    private Session()
    {
        mAccessToken = sCachedToken;
        mState = mAccessToken != null ? SessionState.CREATED_TOKEN_LOADED : SessionState.CREATED;
    }

    /** user {"id","first_name"}, friends [{"id","first_name","installed"}]; a null user means no account. */
    public static void setAccount(JSONObject user, JSONArray friends)
    {
        sUser = user;
        sFriends = friends;
    }

    /** A token an earlier login left on the device; null for none. */
    public static void setCachedToken(String token)
    {
        sCachedToken = token;
    }

    /** Clears the account, the token cache and the active session. */
    public static void reset()
    {
        sUser = null;
        sFriends = null;
        sCachedToken = null;
        sActiveSession = null;
    }

    public static Session getActiveSession()
    {
        return sActiveSession;
    }

    public static void setActiveSession(Session session)
    {
        sActiveSession = session;
    }

    public void addCallback(StatusCallback callback)
    {
        mCallbacks.add(callback);
    }

    public SessionState getState()
    {
        return mState;
    }

    public boolean isOpened()
    {
        return mState == SessionState.OPENED || mState == SessionState.OPENED_TOKEN_UPDATED;
    }

    public boolean isClosed()
    {
        return mState == SessionState.CLOSED || mState == SessionState.CLOSED_LOGIN_FAILED;
    }

    public String getAccessToken()
    {
        return mAccessToken;
    }

    /** Goes to OPENING now; the login's outcome comes later on the main looper. */
    public void openForRead(OpenRequest openRequest)
    {
        setState(SessionState.OPENING, null);
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                if (sUser != null)
                {
                    if (mAccessToken == null) mAccessToken = UUID.randomUUID().toString();
                    sCachedToken = mAccessToken;
                    setState(SessionState.OPENED, null);
                }
                else
                {
                    setState(SessionState.CLOSED_LOGIN_FAILED, new FacebookException("Login failed: no Facebook account"));
                }
            }
        });
    }

    public void closeAndClearTokenInformation()
    {
        sCachedToken = null;
        mAccessToken = null;
        setState(SessionState.CLOSED, null);
    }

    private void setState(SessionState state, Exception exception)
    {
        mState = state;
        for (StatusCallback callback : mCallbacks)
        {
            callback.call(this, state, exception);
        }
    }
}
