package com.calvotor.sonicjumpfever;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * A plain alert with an OK button over the game.
 */
public class AlertView
{
	/**
	 * May be called from any thread; the dialog is shown on the UI thread.
	 */
	public static void Display(final String title, final String message)
	{
		final Activity activity = Loader.getActivity();
		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
			}
		});
	}
}
