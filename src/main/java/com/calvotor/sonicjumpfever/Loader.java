package com.calvotor.sonicjumpfever;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;

import com.calvotor.sonicjumpfever.push.LocalNotificationScheduler;
import com.calvotor.sonicjumpfever.push.OtherLevelsPush;

/**
 * The launcher activity and the app's start. It keeps itself for the statics that the rest of the
 * app and the native game read, loads the game's native library, and sets up local notifications,
 * push and id registration, and the ads.
 */
public class Loader extends Activity
{
	private static Activity s_activity = null;

	// Set just before an ad opens its own activity, so the pause and resume around that activity
	// are not reported as the player leaving the game.
	private static boolean s_activityLaunch = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		s_activity = this;

		System.loadLibrary("sonicjumpfever");

		LocalNotificationScheduler.Initialize(getApplicationContext());
		OtherLevelsPush.init();
		AndroidAds.Initialize();

		// A tapped notification opens the game with its extras.
		OtherLevelsPush.registerIntent(this, getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		setIntent(intent);
		OtherLevelsPush.registerIntent(this, intent);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		if (!s_activityLaunch)
			OtherLevelsPush.pause(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if (s_activityLaunch)
			s_activityLaunch = false;
		else
			OtherLevelsPush.resume(this);
	}

	public static Activity getActivity()
	{
		return s_activity;
	}

	public static Context getContext()
	{
		return s_activity;
	}

	public static boolean isTabletDevice(Activity activity)
	{
		int size = activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public static void RegisterActivityLaunch()
	{
		s_activityLaunch = true;
	}

	/**
	 * The manifest's build_type setting: 2 is a production build, any other value a development one.
	 */
	public static int buildType()
	{
		try
		{
			return s_activity.getPackageManager().getApplicationInfo(s_activity.getPackageName(), PackageManager.GET_META_DATA).metaData.getInt("build_type");
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return 0;
		}
	}
}
