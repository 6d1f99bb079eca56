/*
 * Stand-in for the game's native side of HTTPRequest (see NativeGame): fills the request from
 * what the game registered under its pointer, and keeps the status, headers and body it is handed.
 */
package stubs;

import com.calvotor.sonicjumpfever.network.HTTPRequest;

import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

@Implements(HTTPRequest.class)
public class ShadowHTTPRequest
{
    @RealObject
    private HTTPRequest realRequest;

    @Implementation
    protected boolean prepareRequestNative(long request)
    {
        NativeGame.record("prepareRequestNative", request);
        NativeGame.Request prepared = NativeGame.request(request);
        if (prepared == null) return false;
        ReflectionHelpers.setField(realRequest, "m_url", prepared.url);
        ReflectionHelpers.setField(realRequest, "m_postMethod", prepared.method);
        ReflectionHelpers.setField(realRequest, "m_headers", prepared.headers);
        ReflectionHelpers.setField(realRequest, "m_postData", prepared.body);
        return true;
    }

    @Implementation
    protected void requestSentNative(long request)
    {
        NativeGame.record("requestSentNative", request);
    }

    @Implementation
    protected boolean responseReceivedNative(long request, int status, Map<String, List<String>> headers, int contentLength)
    {
        NativeGame.record("responseReceivedNative", request, status, contentLength);
        NativeGame.Request prepared = NativeGame.request(request);
        if (prepared == null) return false;
        prepared.status = status;
        prepared.responseHeaders = headers;
        return true;
    }

    @Implementation
    protected boolean dataReceivedNative(long request, byte[] data, int dataLen)
    {
        NativeGame.record("dataReceivedNative", request, dataLen);
        NativeGame.Request prepared = NativeGame.request(request);
        if (prepared == null || prepared.cancelled) return false;
        prepared.data.write(data, 0, dataLen);
        return true;
    }

    @Implementation
    protected void requestCompletedNative(long request)
    {
        NativeGame.record("requestCompletedNative", request);
    }

    @Implementation
    protected void requestFailedNative(long request)
    {
        NativeGame.record("requestFailedNative", request);
    }

    @Implementation
    protected boolean releaseRequestNative(long request)
    {
        NativeGame.record("releaseRequestNative", request);
        return NativeGame.forget(request) != null;
    }
}
