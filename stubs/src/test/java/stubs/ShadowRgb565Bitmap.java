/*
 * Part of the stand-in for the device (Robolectric, in its default legacy graphics mode): the
 * legacy Bitmap copies only 4-byte pixels out to a buffer, where a device also copies RGB_565
 * bitmaps, two bytes a pixel in memory order. This shadow makes that copy as a device does, so
 * that ImageDownloader's RGB565 pixels reach the game.
 */
package stubs;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowLegacyBitmap;

@Implements(Bitmap.class)
public class ShadowRgb565Bitmap extends ShadowLegacyBitmap
{
    @RealObject
    private Bitmap realBitmap;

    @Implementation
    @Override
    protected void copyPixelsToBuffer(Buffer dst)
    {
        if (realBitmap.getConfig() != Bitmap.Config.RGB_565)
        {
            super.copyPixelsToBuffer(dst);
            return;
        }
        ByteBuffer out = (ByteBuffer) dst;
        for (int y = 0; y < realBitmap.getHeight(); y++)
        {
            for (int x = 0; x < realBitmap.getWidth(); x++)
            {
                int color = realBitmap.getPixel(x, y);
                int pixel = ((Color.red(color) >> 3) << 11) | ((Color.green(color) >> 2) << 5) | (Color.blue(color) >> 3);
                out.put((byte) pixel).put((byte) (pixel >> 8));
            }
        }
    }
}
