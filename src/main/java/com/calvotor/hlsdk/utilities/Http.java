package com.calvotor.hlsdk.utilities;

import com.calvotor.hlsdk.debug.Logging;
import com.calvotor.hlsdk.identification.Platform;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class Http
{
    /**
     * A POST of the JSON text to the url, naming the platform in a header. Returns null when there
     * is no data or the url cannot be used.
     */
    public static HttpPost constructHttpPost(String data, String url, Platform.Type platform, Logging.DebugChannel debugChannel)
    {
        HttpPost post = null;

        if (data == null)
        {
            Logging.log(debugChannel, Logging.Level.ERROR, "There is no data to post to %s", url);
        }
        else
        {
            try
            {
                post = new HttpPost(url);
                post.setHeader("X-Platform", platform.name());
                post.setEntity(new StringEntity(data, ContentType.APPLICATION_JSON));
            }
            catch (Exception exception)
            {
                Logging.log(debugChannel, Logging.Level.ERROR, "Unable to create a post to %s - %s", url, exception.getMessage());
                post = null;
            }
        }

        return post;
    }

    /**
     * Sends the post and returns the response, or throws when no response came. The callers only
     * read the status line, so the response body is consumed and the connection released before
     * returning.
     */
    public static HttpResponse execute(HttpPost post, Logging.DebugChannel debugChannel) throws IOException
    {
        DefaultHttpClient client = new DefaultHttpClient();

        try
        {
            Logging.log(debugChannel, Logging.Level.DEBUG, "Posting to %s", post.getURI());

            HttpResponse response = client.execute(post);

            EntityUtils.consume(response.getEntity());

            return response;
        }
        finally
        {
            client.getConnectionManager().shutdown();
        }
    }
}
