/*
 * Stand-in for the Facebook SDK 3.x com.facebook.Request: a Graph API request. It is answered,
 * as Facebook's servers would, from the account handed to Session.setAccount; the answer is
 * posted to the main looper. Paths: "me" and "me/friends" (with the "fields" parameter).
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers Graph requests on the main looper from the account that Session holds, not over the
 * network: "me" gives that user, "me/friends" gives each friend's id plus any requested fields,
 * and other paths, a closed session or no account give an error response.
 */
public class Request
{
    public interface Callback
    {
        void onCompleted(Response response);
    }

    public interface GraphUserCallback
    {
        void onCompleted(GraphUser user, Response response);
    }

    private final Session mSession;
    private final String mGraphPath;
    private final Bundle mParameters;
    private final Callback mCallback;

    /**
     * The httpMethod argument is ignored here, unlike the SDK, which sends the request with that
     * method.
     */
    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback)
    {
        mSession = session;
        mGraphPath = graphPath;
        mParameters = parameters;
        mCallback = callback;
    }

    public static Request newMeRequest(Session session, final GraphUserCallback callback)
    {
        return new Request(session, "me", null, HttpMethod.GET, new Callback()
        {
            @Override
            public void onCompleted(Response response)
            {
                callback.onCompleted(response.getError() == null ? (GraphUser) response.getGraphObject() : null, response);
            }
        });
    }

    public void executeAsync()
    {
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                mCallback.onCompleted(answer());
            }
        });
    }

    private Response answer()
    {
        if (mSession == null || !mSession.isOpened()) return error("session is not open");
        JSONObject user = Session.sUser;
        if (user == null) return error("no Facebook account");
        if ("me".equals(mGraphPath)) return new Response(new Graph(user), null);
        if (!"me/friends".equals(mGraphPath)) return error("unknown graph path " + mGraphPath);

        String fields = mParameters != null ? mParameters.getString("fields") : null;
        JSONArray friends = Session.sFriends != null ? Session.sFriends : new JSONArray();
        JSONArray data = new JSONArray();
        try
        {
            for (int i = 0; i < friends.length(); i++)
            {
                JSONObject friend = friends.getJSONObject(i);
                JSONObject entry = new JSONObject();
                entry.put("id", friend.opt("id"));
                if (fields != null)
                {
                    for (String field : fields.split(","))
                    {
                        if (friend.has(field.trim())) entry.put(field.trim(), friend.get(field.trim()));
                    }
                }
                data.put(entry);
            }
            return new Response(new Graph(new JSONObject().put("data", data)), null);
        }
        catch (JSONException e)
        {
            return error("bad account data: " + e.getMessage());
        }
    }

    private static Response error(String message)
    {
        return new Response(null, new FacebookRequestError(message));
    }

    /** A Graph API object over its JSON. */
    private static final class Graph implements GraphUser
    {
        private final JSONObject mJson;

        Graph(JSONObject json)
        {
            mJson = json;
        }

        @Override
        public Map<String, Object> asMap()
        {
            Map<String, Object> map = new HashMap<String, Object>();
            for (Iterator<String> keys = mJson.keys(); keys.hasNext(); )
            {
                String key = keys.next();
                map.put(key, mJson.opt(key));
            }
            return map;
        }

        @Override
        public String getId()
        {
            return mJson.optString("id", null);
        }

        @Override
        public String getFirstName()
        {
            return mJson.optString("first_name", null);
        }
    }
}
