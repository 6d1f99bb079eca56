/*
 * Downloads an image from a URL on an AsyncTask background thread, decodes it as RGB_565, scales
 * it to the requested size, copies its pixels into a direct ByteBuffer and hands them to
 * NetworkNativeCallbacks with a success flag. Any exception along the way is reported as failure
 * with a null buffer.
 */
package com.calvotor.sonicjumpfever.network;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;

public class ImageDownloader 
{
    public static void DownloadImageRGB565(final String streamURL, final int imageWidth, final int imageHeight)
    {
        AsyncTask<Void, Void, Void> imageDownloader = new AsyncTask<Void, Void, Void>()
        {
        	 @Override
        	 protected Void doInBackground(Void... params)
        	 {
        		 try
                 {
        			// Create our Bitmap from a stream, forcing the image format and colour depth
	        		 BitmapFactory.Options options = new BitmapFactory.Options();
	 			     // RGB_565 uses two bytes per pixel, so a 64x64 target yields an 8192-byte
	 			     // buffer.
	 			     options.inPreferredConfig = Bitmap.Config.RGB_565;
	 			     
	 			     InputStream stream = new URL(streamURL).openStream();
	 			     Bitmap initialImage = BitmapFactory.decodeStream(stream, null, options);
	 			     stream.close();
	 			     Bitmap newImage = null;
	 			     
                     // decodeStream returns null for undecodable data; the getWidth call then
                     // throws and the catch reports failure.
                     if (initialImage.getWidth() != imageWidth || initialImage.getHeight() != imageHeight)
                     {
                         // Resize image
                         newImage = Bitmap.createScaledBitmap(initialImage, imageWidth, imageHeight, false);
                     }
                     else
                     {
                         // No need to resize
                         newImage = initialImage;
                     }
                     
                    // Copy our data to a new direct buffer
                    ByteBuffer buffer = ByteBuffer.allocateDirect(newImage.getByteCount());
					// The buffer is sized by getByteCount, so it holds exactly the scaled pixels.
					newImage.copyPixelsToBuffer(buffer);
					
					NetworkNativeCallbacks.fetchDownloadedImage(streamURL, true, buffer);	
                 }
                 catch (Exception e)
                 {
                	// Something went wrong with the download
                    NetworkNativeCallbacks.fetchDownloadedImage(streamURL, false, null);
                 }
        		 
                 return null;
        	 }
        };
        
        imageDownloader.execute();
    }
}
