/*
 * Drives the launcher activity through AppTestSupport.startLoader and checks what start-up
 * registers: the OtherLevels calls recorded on the library's shared instance, the ids saved in the
 * "Loader" preferences, the metrics posts reaching the test server, and the first ad reported to
 * the native game. A second test follows the OtherLevels link, event, intent and pause/resume
 * calls, including the pair that RegisterActivityLaunch makes it skip. A third sets build_type to
 * 2 before launch to check the production keys. Each test ends with AppTestSupport.reset so one
 * launch's statics and recorded calls don't leak into the next.
 */
package com.calvotor.sonicjumpfever;

import static com.calvotor.sonicjumpfever.AppTestSupport.AD_ID;
import static com.calvotor.sonicjumpfever.AppTestSupport.GCM_ID;
import static com.calvotor.sonicjumpfever.AppTestSupport.startLoader;
import static com.calvotor.sonicjumpfever.AppTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.calvotor.hlsdk.metrics.Metrics;
import com.calvotor.sonicjumpfever.push.OtherLevelsPush;
import com.otherlevels.android.library.OlAndroidLibrary;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.NativeGame;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LoaderTest
{
	/**
	 * The library instance is shared and records each call by name; AppTestSupport.reset clears it
	 * after each test, so the counts below are per test.
	 */
	private final OlAndroidLibrary ol = OlAndroidLibrary.getInstance();

	@After
	public void tearDown()
	{
		AppTestSupport.reset();
	}

	/**
	 * Newest argument array recorded for one method; the list must not be empty, or get(-1) throws
	 * IndexOutOfBoundsException.
	 */
	private static Object[] last(List<Object[]> calls)
	{
		return calls.get(calls.size() - 1);
	}

	@Test
	public void startRegistersIdsAndSetsUpMetricsAndAds() throws Exception
	{
		Loader loader = startLoader().get();
		assertSame(loader, Loader.getActivity());

		// OtherLevels: the advertising id is the tracking id, with the GCM id and the development keys.
		assertArrayEquals(new Object[] { AD_ID, "YOUR_OL_AUTH_KEY", "YOUR_OL_CHANNEL_KEY_DEVELOPMENT", GCM_ID }, ol.calls("registerUserAndDeviceToken").get(0));
		assertEquals(1, ol.calls("registerIntent").size());
		SharedPreferences preferences = loader.getSharedPreferences("Loader", Context.MODE_PRIVATE);
		assertEquals(AD_ID, preferences.getString(OtherLevelsPush.PROPERTY_ADVERTISING_ID, null));
		assertEquals(GCM_ID, preferences.getString(OtherLevelsPush.PROPERTY_REG_ID, null));

		// Metrics runs with the advertising id as its key identifier.
		assertTrue(Metrics.logEvent("started"));
		assertTrue(Metrics.flush());
		// Polls the main looper until a /metrics post carries the event; the loop then checks
		// every post received, not only that one, for the advertising id.
		waitFor(() -> StubServer.received("/metrics").stream().anyMatch(r -> r.text().contains("started")));
		for (StubServer.Received received : StubServer.received("/metrics"))
			assertEquals(AD_ID, new JSONObject(received.text()).getString("key_identifier"));

		// The ads are loaded: a plain ad shows at once.
		AndroidAds.ShowAd();
		waitFor(() -> !NativeGame.calls("adActive").isEmpty());
		assertEquals(true, NativeGame.calls("adActive").get(0).arg(0));
	}

	@Test
	public void otherLevelsLinksTracksAndFollowsTheLifecycle() throws Exception
	{
		// Linking returns false before any launch; the same call returns true once startLoader has
		// run.
		assertFalse(OtherLevelsPush.linkTokenWithID(42));
		ActivityController<Loader> controller = startLoader();
		Loader loader = controller.get();

		// The tracking id 42 is stored as a string and becomes the first argument of the newest
		// registration, in place of the advertising id.
		assertTrue(OtherLevelsPush.linkTokenWithID(42));
		assertEquals("42", loader.getSharedPreferences("Loader", Context.MODE_PRIVATE).getString(OtherLevelsPush.PROPERTY_TRACKING_ID, null));
		assertEquals("42", last(ol.calls("registerUserAndDeviceToken"))[0]);
		assertArrayEquals(new Object[] { "YOUR_OL_APP_KEY_DEVELOPMENT", "42", loader }, last(ol.calls("linkTrackingId")));

		OtherLevelsPush.sendTrackingEvent("level", "3");
		assertArrayEquals(new Object[] { "YOUR_OL_APP_KEY_DEVELOPMENT", "level", "3", loader }, last(ol.calls("registerAppEvent")));

		Intent tapped = new Intent(loader, Loader.class).putExtra("p", "abcdef");
		// Delivering a tapped notification as a new intent passes that same Intent object to
		// registerIntent as its second argument.
		controller.newIntent(tapped);
		assertSame(tapped, last(ol.calls("registerIntent"))[1]);

		// Taken as a base so only the pause/resume below is counted, whatever start-up logged.
		int resumes = ol.calls("registerResume").size();
		controller.pause().resume();
		assertArrayEquals(new Object[] { "YOUR_OL_APP_KEY_DEVELOPMENT", loader }, last(ol.calls("registerPause")));
		assertEquals(resumes + 1, ol.calls("registerResume").size());

		// An ad opening its own activity is not the player leaving.
		Loader.RegisterActivityLaunch();
		// Neither call of this pair is logged: registerPause stays at the single call above and
		// registerResume does not grow.
		controller.pause().resume();
		assertEquals(1, ol.calls("registerPause").size());
		assertEquals(resumes + 1, ol.calls("registerResume").size());
	}

	@Test
	public void productionBuildUsesProductionKeys() throws Exception
	{
		Context context = RuntimeEnvironment.getApplication();
		// Robolectric's package info is edited before startLoader, because the keys checked below
		// come from the calls made during start-up.
		shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).applicationInfo.metaData.putInt("build_type", 2);
		Loader loader = startLoader().get();

		assertEquals(2, Loader.buildType());
		// Index 2 of the first registration is the channel key, in the argument order asserted in
		// the first test.
		assertEquals("YOUR_OL_CHANNEL_KEY_PRODUCTION", ol.calls("registerUserAndDeviceToken").get(0)[2]);
		assertArrayEquals(new Object[] { "YOUR_OL_APP_KEY_PRODUCTION", AD_ID, loader }, ol.calls("linkTrackingId").get(0));
	}
}
