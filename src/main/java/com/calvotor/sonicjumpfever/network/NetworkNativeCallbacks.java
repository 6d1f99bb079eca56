package com.calvotor.sonicjumpfever.network;

import java.nio.ByteBuffer;

/**
 * Native callbacks of the network classes, implemented by the game.
 */
public class NetworkNativeCallbacks
{
	/**
	 * A downloaded image as RGB565 pixels, or success false and null pixels when it failed.
	 */
	public static native void fetchDownloadedImage(String url, boolean success, ByteBuffer pixels);
}
