package com.calvotor.sonicjumpfever;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.calvotor.hlsdk.metrics.Metrics;
import com.calvotor.sonicjumpfever.push.OtherLevelsPush;
import com.facebook.Session;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.mopub.mobileads.MoPubInterstitial;
import com.nativex.monetization.MonetizationManager;
import com.otherlevels.android.library.OlAndroidLibrary;
import com.tapjoy.TJEvent;
import com.vungle.sdk.VunglePub;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import stubs.NativeGame;
import stubs.StubServer;

/**
 * Starts the app as the launcher does, and puts its statics and the stand-ins back between tests.
 */
public final class AppTestSupport
{
	public static final String AD_ID = "ad-id-1";
	public static final String GCM_ID = "gcm-reg-1";

	/** Loader created and resumed, with this device's ids in the Play services stand-ins; returns once its registration ran. */
	public static ActivityController<Loader> startLoader() throws Exception
	{
		StubServer.start();
		AdvertisingIdClient.setAdvertisingId(AD_ID, false);
		GoogleCloudMessaging.setRegistrationId(GCM_ID);
		ActivityController<Loader> controller = Robolectric.buildActivity(Loader.class).setup();
		waitFor(() -> !OlAndroidLibrary.getInstance().calls("linkTrackingId").isEmpty());
		return controller;
	}

	/** Runs the main looper until the condition holds, for up to 10 s (the app's clock is Robolectric's, so this counts rounds). */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException
	{
		for (int round = 0; round < 1000 && !condition.getAsBoolean(); round++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
		if (!condition.getAsBoolean()) throw new AssertionError("timed out");
	}

	public static void reset()
	{
		// The session end is then sent within the test that started it.
		Metrics.modifyBehaviour(Metrics.Behaviour.SEND_DATA_SYNCHRONOUSLY, Metrics.State.ON);
		Metrics.shutdown();
		ReflectionHelpers.setStaticField(AndroidAnalytics.class, "s_initialised", false);
		ReflectionHelpers.setStaticField(OtherLevelsPush.class, "m_trackingId", "");
		ReflectionHelpers.setStaticField(OtherLevelsPush.class, "m_isRegistered", false);
		ReflectionHelpers.setStaticField(Loader.class, "s_activityLaunch", false);
		AdvertisingIdClient.setAdvertisingId(null, false);
		GoogleCloudMessaging.setRegistrationId(null);
		OlAndroidLibrary.getInstance().clear();
		MoPubInterstitial.reset();
		TJEvent.reset();
		MonetizationManager.reset();
		VunglePub.reset();
		Session.reset();
		NativeGame.clear();
		StubServer.clear();
	}
}
