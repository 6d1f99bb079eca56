/*
 * Adapts a Tapjoy event as a MoPub custom interstitial. loadInterstitial builds and sends a
 * TJEvent named by the server extras. The TJEventCallback methods implemented here report loaded,
 * failed, shown or dismissed to the stored MoPub listener. showInterstitial then displays the
 * content the event fetched.
 */
package com.calvotor.sonicjumpfever.mopub;

import android.content.Context;

import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.MoPubErrorCode;
import com.calvotor.sonicjumpfever.Loader;
import com.tapjoy.TJError;
import com.tapjoy.TJEvent;
import com.tapjoy.TJEventCallback;
import com.tapjoy.TJEventRequest;

import java.util.Map;

public class TapjoyDirectInterstitial extends CustomEventInterstitial implements TJEventCallback
{
  private CustomEventInterstitialListener mInterstitialListener;

  private TJEvent tjEvent;

  @Override
  protected void loadInterstitial(Context context, CustomEventInterstitialListener interstitialListener, Map<String, Object> localExtras, Map<String, String> serverExtras)
  {
      mInterstitialListener = interstitialListener;

      // Event name and value come from the server parameters.
      String eventName       = serverExtras.get("name");
      String eventValueLevel = serverExtras.get("value");

      tjEvent = new TJEvent(context, eventName, eventValueLevel, this);
      // Automatic presentation is off, so content appears only when showInterstitial calls
      // showContent.
      tjEvent.enableAutoPresent(false);
      
      // The result arrives in sendEventCompleted or sendEventFail
      tjEvent.send();
  }

  @Override
  protected void onInvalidate()
  {
  }

  @Override
  protected void showInterstitial()
  {
		// Depends on loadInterstitial having run first, since tjEvent is created there.
		Loader.RegisterActivityLaunch();
		// Display the event content
		tjEvent.showContent();
  }

  // Reports the interstitial as loaded only when content is available.
  @Override
  public void sendEventCompleted(TJEvent event, boolean contentAvailable)
  {
      if (contentAvailable)
      {
          mInterstitialListener.onInterstitialLoaded();
      }
      else
      {
          mInterstitialListener.onInterstitialFailed(MoPubErrorCode.NETWORK_NO_FILL);
      }
  }

  /**
   * A send failure and a completed send with no content both map to NETWORK_NO_FILL.
   */
  @Override
  public void sendEventFail(TJEvent event, TJError error)
  {
      mInterstitialListener.onInterstitialFailed(MoPubErrorCode.NETWORK_NO_FILL);
  }

  @Override
  public void contentDidShow(TJEvent event)
  {
      mInterstitialListener.onInterstitialShown();
  }

@Override
public void contentDidDisappear(TJEvent event) {
	mInterstitialListener.onInterstitialDismissed();
	
}

/**
 * Action requests from the content are ignored.
 */
@Override
public void didRequestAction(TJEvent event, TJEventRequest request) {
	
}

}
