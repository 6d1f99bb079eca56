/*
 * Holds compile-time constants: the MoPub ad unit IDs for phone and tablet in regular and
 * incentivized modes, which MoPubAdaptor picks between, plus IDs for other ad networks and a debug
 * flag.
 */
package com.calvotor.sonicjumpfever.mopub;

public class MoPubConfig 
{
	public static final String m_moPubAdIDPhone = "YOUR_MOPUB_AD_UNIT_ID_PHONE";
	public static final String m_moPubAdIDTablet = "YOUR_MOPUB_AD_UNIT_ID_TABLET";

	public static final String m_moPubAdIncentivizedIDPhone = "YOUR_MOPUB_INCENTIVIZED_AD_UNIT_ID_PHONE";
	public static final String m_moPubAdIncentivizedIDTablet = "YOUR_MOPUB_INCENTIVIZED_AD_UNIT_ID_TABLET";
	
	public static final String m_vungleID = "YOUR_VUNGLE_APP_ID";
	
	public static final String m_tapjoyAppID = "YOUR_TAPJOY_APP_ID";
	public static final String m_tapjoySecret = "YOUR_TAPJOY_SECRET";
	
    public static final boolean m_debugEnabled = false;
}
