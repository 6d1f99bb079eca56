/*
 * Robolectric tests of AndroidAds driven through stub MoPub, NativeX, Tapjoy and Vungle SDKs, with
 * NativeGame recording each native call and its arguments. A plain ad reports adActive true when
 * shown and false when clicked or dismissed, while incentivized ads report nothing. A tablet load
 * that fails reports false. NativeX and Tapjoy custom events show through MoPub, and Vungle
 * rewards only a view above ninety-five percent.
 */
package com.calvotor.sonicjumpfever;

import static com.calvotor.sonicjumpfever.AppTestSupport.startLoader;
import static com.calvotor.sonicjumpfever.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.calvotor.sonicjumpfever.mopub.MoPubAdaptor;
import com.calvotor.sonicjumpfever.mopub.MoPubConfig;
import com.mopub.mobileads.MoPubInterstitial;
import com.nativex.monetization.MonetizationManager;
import com.tapjoy.TJEvent;
import com.vungle.sdk.VunglePub;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stubs.NativeGame;

@RunWith(RobolectricTestRunner.class)
public class AdsTest
{
	@After
	public void tearDown()
	{
		AppTestSupport.reset();
	}

	/**
	 * The boolean argument of every adActive call so far, in call order.
	 */
	private static List<Object> adActive()
	{
		List<Object> values = new ArrayList<Object>();
		for (NativeGame.Call call : NativeGame.calls("adActive"))
			values.add(call.arg(0));
		return values;
	}

	private static void waitReady(String adaptor) throws InterruptedException
	{
		// Reads AndroidAds' private static adaptor by field name, either s_adaptor or
		// s_incentivizedAdaptor.
		final MoPubAdaptor ads = ReflectionHelpers.getStaticField(AndroidAds.class, adaptor);
		// A reload after a dismissal comes a second later, on the main thread.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		waitFor(ads::isReady);
	}

	@Test
	public void plainAdIsActiveUntilClickedOrDismissedThenCachedAgain() throws Exception
	{
		startLoader();
		waitReady("s_adaptor");
		AndroidAds.ShowAd();
		waitFor(() -> MoPubInterstitial.shown() != null);
		MoPubInterstitial.shown().click();
		waitFor(() -> adActive().size() == 2);
		MoPubInterstitial.shown().dismiss();
		waitFor(() -> adActive().size() == 3);
		// Show reports true, then the click and the dismissal each report false.
		assertEquals(List.of(true, false, false), adActive());

		waitReady("s_adaptor");
		AndroidAds.CacheAd();
		AndroidAds.ShowAd();
		waitFor(() -> adActive().size() == 4);
		// After the reload, CacheAd followed by ShowAd adds a fourth value, true.
		assertEquals(true, adActive().get(3));
	}

	@Test
	public void incentivizedAdNeverReportsActive() throws Exception
	{
		startLoader();
		waitReady("s_incentivizedAdaptor");
		AndroidAds.ShowIncentivizedAd();
		waitFor(() -> MoPubInterstitial.shown() != null);
		assertTrue(AndroidAds.IsIncentivized());
		MoPubInterstitial.shown().click();
		MoPubInterstitial.shown().dismiss();
		waitFor(() -> MoPubInterstitial.shown() == null);
		// Show, click and dismissal of the incentivized ad produce no adActive call at all.
		assertEquals(Collections.emptyList(), adActive());
	}

	@Test
	public void plainAdThatFailsOrIsNotReadyReportsInactive() throws Exception
	{
		// On a tablet the tablet ad unit loads, and its Tapjoy event with no content fails.
		RuntimeEnvironment.setQualifiers("large");
		MoPubInterstitial.setCustomEvent(MoPubConfig.m_moPubAdIDTablet, "com.calvotor.sonicjumpfever.mopub.TapjoyDirectInterstitial", Map.of("name", "empty"));
		startLoader();
		waitFor(() -> !adActive().isEmpty());
		AndroidAds.ShowAd();
		waitFor(() -> adActive().size() >= 2);
		// The first false comes from the failed load, the second from ShowAd with no ad ready.
		assertEquals(List.of(false, false), adActive().subList(0, 2));
	}

	@Test
	public void nativeXAndTapjoyCustomEventsShowThroughMoPub() throws Exception
	{
		MoPubInterstitial.setCustomEvent(MoPubConfig.m_moPubAdIDPhone, "com.calvotor.sonicjumpfever.mopub.NativeXInterstitial", Map.of("appId", "nativex-app"));
		MoPubInterstitial.setCustomEvent(MoPubConfig.m_moPubAdIncentivizedIDPhone, "com.calvotor.sonicjumpfever.mopub.TapjoyDirectInterstitial", Map.of("name", "offer"));
		// Both networks are made to have content, so each custom event loads and can show.
		MonetizationManager.setAdAvailable("TestSpace", true);
		TJEvent.setContentAvailable("offer", true);
		startLoader();

		waitReady("s_adaptor");
		AndroidAds.ShowAd();
		waitFor(() -> adActive().size() == 1);
		MonetizationManager.dismissAd();
		waitFor(() -> adActive().size() == 2);
		// Dismissing the NativeX ad reports false just as a MoPub dismissal does.
		assertEquals(List.of(true, false), adActive());

		waitReady("s_incentivizedAdaptor");
		AndroidAds.ShowIncentivizedAd();
		waitFor(() -> TJEvent.shown() != null);
		TJEvent.shown().dismiss();
		waitFor(() -> TJEvent.shown() == null);
		// Showing and dismissing the Tapjoy incentivized ad added no adActive values.
		assertEquals(2, adActive().size());
	}

	@Test
	public void vungleRewardsOnlyAViewOverNinetyFivePercent() throws Exception
	{
		MoPubInterstitial.setCustomEvent(MoPubConfig.m_moPubAdIncentivizedIDPhone, "com.calvotor.sonicjumpfever.mopub.VungleInterstitial", Collections.<String, String>emptyMap());
		VunglePub.setVideo(30);
		startLoader();

		waitReady("s_incentivizedAdaptor");
		AndroidAds.ShowIncentivizedAd();
		// 28 of 30 seconds is about 93 %, under the threshold, so no reward; a fresh video and a
		// reload follow.
		VunglePub.watch(28);
		VunglePub.setVideo(30);
		waitReady("s_incentivizedAdaptor");
		assertEquals(0, NativeGame.calls("onRewardPlayerCallback").size());

		AndroidAds.ShowIncentivizedAd();
		// 29 of 30 seconds is about 97 %, above ninety-five percent, so exactly one reward
		// callback follows.
		VunglePub.watch(29);
		waitFor(() -> NativeGame.calls("onRewardPlayerCallback").size() == 1);
		assertEquals(Collections.emptyList(), adActive());
	}
}
