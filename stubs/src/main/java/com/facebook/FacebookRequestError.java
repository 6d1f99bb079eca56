/* Stand-in for the Facebook SDK 3.x com.facebook.FacebookRequestError: says what went wrong with a request. */
package com.facebook;

public class FacebookRequestError
{
    private final String mMessage;

    FacebookRequestError(String message)
    {
        mMessage = message;
    }

    @Override
    public String toString()
    {
        return "FacebookRequestError: " + mMessage;
    }
}
