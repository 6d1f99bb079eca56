/* Stand-in for the game's native image callback (see NativeGame): records the url, the result and the pixel bytes. */
package stubs;

import com.calvotor.sonicjumpfever.network.NetworkNativeCallbacks;

import java.nio.ByteBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NetworkNativeCallbacks.class)
public class ShadowNetworkNativeCallbacks
{
    @Implementation
    protected static void fetchDownloadedImage(String url, boolean success, ByteBuffer pixels)
    {
        byte[] bytes = null;
        if (pixels != null)
        {
            pixels.rewind();
            bytes = new byte[pixels.remaining()];
            pixels.get(bytes);
        }
        NativeGame.record("fetchDownloadedImage", url, success, bytes);
    }
}
