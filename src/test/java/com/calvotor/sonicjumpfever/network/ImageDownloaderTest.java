/*
 * Checks that ImageDownloader fetches an image, scales it to the requested size and hands the
 * pixels to the game through fetchDownloadedImage as RGB565 bytes. A missing image must report
 * failure with no data. The download helper waits for a given number of fetchDownloadedImage
 * calls, because calls accumulate across a test.
 */
package com.calvotor.sonicjumpfever.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.calvotor.sonicjumpfever.AppTestSupport;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.NativeGame;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ImageDownloaderTest
{
	@After
	public void tearDown() { AppTestSupport.reset(); }

	static List<NativeGame.Call> download(String url, int w, int h, int expected) throws Exception
	{
		ImageDownloader.DownloadImageRGB565(url, w, h);
		// expected counts every call so far in the test, so the second download waits for 2.
		AppTestSupport.waitFor(() -> NativeGame.calls("fetchDownloadedImage").size() >= expected);
		return NativeGame.calls("fetchDownloadedImage");
	}

	@Test
	public void downloadsScalesAndHandsOverRGB565Pixels() throws Exception
	{
		StubServer.start();
		BufferedImage image = new BufferedImage(4, 2, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 4; x++) for (int y = 0; y < 2; y++) image.setRGB(x, y, 0xFF0000);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		StubServer.serve("/red.png", png.toByteArray());
		String url = StubServer.URL + "/red.png";

		// scaled down, then at its own size; red is 0xF800 in RGB565, little-endian
		List<NativeGame.Call> calls = download(url, 2, 1, 1);
		assertEquals(url, calls.get(0).arg(0));
		assertEquals(true, calls.get(0).arg(1));
		// Two pixels of two bytes each give four bytes, each pixel as 00 F8.
		assertArrayEquals(new byte[] { 0, (byte) 0xF8, 0, (byte) 0xF8 }, (byte[]) calls.get(0).arg(2));
		calls = download(url, 4, 2, 2);
		assertEquals(true, calls.get(1).arg(1));
		// At full size 4x2 is 8 pixels of 2 bytes each, so 16 bytes.
		assertEquals(16, ((byte[]) calls.get(1).arg(2)).length);
	}

	@Test
	public void missingImageFails() throws Exception
	{
		StubServer.start();
		NativeGame.Call call = download(StubServer.URL + "/none.png", 2, 2, 1).get(0);
		// The server has no such path: the success flag is false and the data is null.
		assertEquals(false, call.arg(1));
		assertNull(call.arg(2));
	}
}
