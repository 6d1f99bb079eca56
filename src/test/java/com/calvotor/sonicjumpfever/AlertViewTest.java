/*
 * Checks that AlertView.Display shows a dialog with the given title, message and an OK positive
 * button, and that clicking OK dismisses it. The loader is launched first, and the app's statics
 * are reset after the test.
 */
package com.calvotor.sonicjumpfever;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AlertViewTest
{
	@After
	public void tearDown()
	{
		AppTestSupport.reset();
	}

	@Test
	public void alertShowsTitleMessageAndOkButton() throws Exception
	{
		AppTestSupport.startLoader();
		AlertView.Display("Facebook", "Could not log in. Please try again later.");
		// Runs work queued on the main looper so the dialog is showing before it is read.
		shadowOf(Looper.getMainLooper()).idle();

		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Facebook", shadowOf(dialog).getTitle().toString());
		assertEquals("Could not log in. Please try again later.", shadowOf(dialog).getMessage().toString());
		assertEquals("OK", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The dismissal also goes through the main looper, so it must idle before isShowing is
		// checked again.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
	}
}
