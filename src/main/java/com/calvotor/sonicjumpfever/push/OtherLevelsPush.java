/*
 * Registers the device with the OtherLevels push library. init reads auth, channel and app keys
 * from string resources, then starts a background task. That task gets the advertising ID and a
 * GCM registration id, falls back to stored or generated values, and persists the results. It then
 * sets the static fields, starts analytics and sends the registration. linkTokenWithID swaps in a
 * numeric tracking ID but works only after that first registration. The event and lifecycle calls
 * use the app key, so they depend on init having run.
 */
package com.calvotor.sonicjumpfever.push;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.otherlevels.android.library.OlAndroidLibrary;
import com.calvotor.sonicjumpfever.AndroidAnalytics;
import com.calvotor.sonicjumpfever.Loader;
import com.calvotor.sonicjumpfever.R;

import java.io.IOException;
import java.util.UUID;

public class OtherLevelsPush {
	private static final String TAG = "OtherLevelsPush";
	
	public static final String PROPERTY_REG_ID = "registration_id";
	private static final String PROPERTY_REG_ID_VERSION = "registration_version";
	public static final String PROPERTY_ADVERTISING_ID = "advertising_id";
	public static final String PROPERTY_TRACKING_ID = "tracking_id";
	private static final String PROPERTY_LIMIT_AD_TRACKING = "limit_ad_tracking";
	
	private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

	private static String m_authKey, m_channelKey, m_appKey;

	static String m_advertisingId = "", m_trackingId = "", m_registrationId = "";
	static boolean m_limitAdTracking = false, m_isRegistered = false;

	public static String getAdvertisingId(){return m_advertisingId;}
	
	static void logDebug(String debug){}
	static void complain(String error){}

	public static void init()
	{
		// get some basic required information to send to OL.
		Activity a = Loader.getActivity();
		m_authKey = a.getString(R.string.ol_auth_key, "");
		// A build type of 2 selects the keys with the _p suffix. Any other value selects the _d
		// keys.
		if (Loader.buildType() == 2)
		{
			m_channelKey = a.getString(R.string.ol_channel_key_p, "");
			m_appKey = a.getString(R.string.ol_app_key_p, "");
		}
		else
		{
			m_channelKey = a.getString(R.string.ol_channel_key_d, "");
			m_appKey = a.getString(R.string.ol_app_key_d, "");
		}

        // start a request to retrieve the advertising ID
        asyncInitialise();
	}

	private static int getAppVersion()
	{
		// Stays -1 if the package lookup fails.
		int version = -1; 
		try {
			Activity a = Loader.getActivity();
			Context c = a.getApplicationContext();
			PackageInfo packageInfo = c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
			version = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			//if this happens we have screwd up
		}
		return version;
	}

	private static void asyncInitialise()
	{
		Activity a = Loader.getActivity();
		final Context c = a.getApplicationContext();
		final AsyncTask<Object, Object, String> task = new AsyncTask<Object, Object, String>() {
            @Override
            protected String doInBackground(Object... params) {
                String advertisingId = "";
                String registrationId = "";
                boolean limitAdTracking = false;

                int appVersion = getAppVersion();

                try{
	                // Runs in doInBackground because this call may not be made on the main thread.
	                AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(c);
                                    
	                //extract advertising id and limit ad tracking over preference from adIfo
	                advertisingId = adInfo.getId();
	                limitAdTracking = adInfo.isLimitAdTrackingEnabled();
	                
	                //try to retrieve registration id
	                GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(c);
	
	                final int MAX_ATTEMPTS = 5;
	                // Up to five tries, stopping at the first non-empty id. An IOException only
	                // ends that one try.
	                for (int i = 0; i < MAX_ATTEMPTS && registrationId.isEmpty(); i++) {
	                    try {
	                    	registrationId = gcm.register(SENDER_ID);
	                    } catch (IOException  e) {
	                        complain("Exception when getting GCM instance.");
	                    }
	                    logDebug("GCM - Attempt " + i + ", registrationId = " + registrationId);
	                }
                } catch (Exception e) { }

                //now store and read from shared preferences
                Activity a = Loader.getActivity();
				SharedPreferences preferences = a.getSharedPreferences(Loader.class.getSimpleName(), Context.MODE_PRIVATE);

				//set if we could not fetch one
				if (advertisingId.isEmpty()){
                    // Used only when the live lookup gave no ID. The stored ID and its tracking
                    // flag are taken together.
                    String storedAdvertisingId = preferences.getString(PROPERTY_ADVERTISING_ID, "");
                    boolean storedLimitAdTracking = preferences.getBoolean(PROPERTY_LIMIT_AD_TRACKING, false);

                    // With nothing stored, a random UUID is cut to 32 characters. The 36-character
                    // hyphenated form keeps its four hyphens and loses its last four hex digits.
                    if (storedAdvertisingId.isEmpty()){
                        //generate a UUID and truncate it to 32 chars
                        advertisingId = UUID.randomUUID().toString().substring(0, 32);
                        limitAdTracking = false;
                    } else {
                    	advertisingId = storedAdvertisingId;
                        limitAdTracking = storedLimitAdTracking;
                    }
                }
                    
                //set if we could not fetch one and have stored one for this version
                if (registrationId.isEmpty() && preferences.getInt(PROPERTY_REG_ID_VERSION, Integer.MIN_VALUE) == appVersion)
                    registrationId = preferences.getString(PROPERTY_REG_ID, "");

                // Written every run, with the current version. A stored registration id from an
                // older version is therefore overwritten by an empty one when the fetch fails.
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString(PROPERTY_ADVERTISING_ID, advertisingId);
                editor.putBoolean(PROPERTY_LIMIT_AD_TRACKING, limitAdTracking);
                editor.putInt(PROPERTY_REG_ID_VERSION, appVersion);
                editor.putString(PROPERTY_REG_ID, registrationId);
                editor.commit();

                //update the static variables with the new values we have for these...
                m_advertisingId = advertisingId;
                m_limitAdTracking = limitAdTracking;
                m_registrationId = registrationId;

                // Tracking ID precedence: a value already in memory, then the stored one from
                // linkTokenWithID, then the advertising ID.
                if (m_trackingId.isEmpty()){
                    m_trackingId = preferences.getString(PROPERTY_TRACKING_ID, "");
                    if (m_trackingId.isEmpty())
                        m_trackingId = m_advertisingId;
                }

                // Called from the background thread, after the static IDs are filled in.
                AndroidAnalytics.init();

                sendRegistrationIdToOtherLevels();
                                    
                return null;
            }
        };
        task.execute(null, null, null);
	}
	
	/**
	 * Sends the registration id under the tracking ID, then links the tracking ID to the app key.
	 * Afterwards m_isRegistered lets linkTokenWithID proceed.
	 */
	static void sendRegistrationIdToOtherLevels()
	{
		Activity a = Loader.getActivity();

		logDebug("Sending To OL " + m_trackingId + " " + m_authKey + " " + m_channelKey + " " + m_registrationId); 
        OlAndroidLibrary.getInstance().registerUserAndDeviceToken(m_trackingId, m_authKey, m_channelKey, m_registrationId);
        logDebug("Linking With OL " + m_trackingId + " " + m_registrationId); 
        OlAndroidLibrary.getInstance().linkTrackingId(m_appKey, m_trackingId, a);

		//OL message sent. set registered to true to allow user to change ID after this point.
		m_isRegistered = true;

	}
	
	public static boolean linkTokenWithID(long id)
	{
		boolean completed = false;
		
		// Before the first registration this returns false and changes nothing.
		if (m_isRegistered)
		{
			Activity a = Loader.getActivity();

			//set tracking ID
			SharedPreferences preferences = a.getSharedPreferences(Loader.class.getSimpleName(), Context.MODE_PRIVATE);
			m_trackingId = Long.valueOf(id).toString();
			
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString(PROPERTY_TRACKING_ID, m_trackingId);
			editor.commit();
			
			sendRegistrationIdToOtherLevels();
			completed = true;
		}

		return completed;
	}
	
	/**
	 * m_appKey is null until init has run.
	 */
	public static void sendTrackingEvent(String event, String value){
		OlAndroidLibrary.getInstance().registerAppEvent(m_appKey, event, value, Loader.getContext());
    }
	
	public static void registerIntent(Activity activity, Intent intent) {
		OlAndroidLibrary.getInstance().registerIntent(activity.getApplicationContext(), intent);
	}

	public static void pause(Activity activity)	{
		OlAndroidLibrary.getInstance().registerPause(m_appKey, activity);
	}
	
	public static void resume(Activity activity){
		OlAndroidLibrary.getInstance().registerResume(m_appKey, activity);
	}

}
