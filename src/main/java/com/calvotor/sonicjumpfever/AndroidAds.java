package com.calvotor.sonicjumpfever;

import com.calvotor.sonicjumpfever.mopub.MoPubAdaptor;

/**
 * The game's ads: a plain and an incentivized MoPub interstitial. The game (native side) calls the
 * statics to cache and show them, and is told of a reward through a native callback.
 */
public class AndroidAds
{
	private static MoPubAdaptor s_adaptor = null;
	private static MoPubAdaptor s_incentivizedAdaptor = null;

	// Which of the two is the ad in play; MoPubAdaptor and VungleInterstitial read it.
	private static boolean s_incentivized = false;

	/**
	 * Called by Loader at start: creates both adaptors and starts loading their ads.
	 */
	public static void Initialize()
	{
		s_adaptor = new MoPubAdaptor(false);
		s_incentivizedAdaptor = new MoPubAdaptor(true);
		s_adaptor.initAdaptor();
		s_incentivizedAdaptor.initAdaptor();
	}

	public static void CacheAd()
	{
		s_adaptor.cacheAds();
	}

	public static void CacheIncentivizedAd()
	{
		s_incentivizedAdaptor.cacheAds();
	}

	public static void ShowAd()
	{
		s_incentivized = false;
		s_adaptor.showAds();
	}

	public static void ShowIncentivizedAd()
	{
		s_incentivized = true;
		s_incentivizedAdaptor.showAds();
	}

	public static boolean IsIncentivized()
	{
		return s_incentivized;
	}

	/**
	 * The player watched enough of an incentivized video to earn its reward.
	 */
	public static void RewardPlayerIncentivized()
	{
		onRewardPlayerCallback();
	}

	private static native void onRewardPlayerCallback();
}
