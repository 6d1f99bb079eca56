/*
 * Stand-in for the game's native licence callbacks (see NativeGame): names the licensing
 * listener's interface and records the result the listener hands on.
 */
package stubs;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBinder;

@Implements(className = "com.calvotor.sonicjumpfever.playUtils.LicenseListener")
public class ShadowLicenseListener extends ShadowBinder
{
    @Implementation
    protected static String getListenerName()
    {
        NativeGame.record("getListenerName");
        return "com.android.vending.licensing.ILicenseResultListener";
    }

    @Implementation
    protected static void sendData(int response, String signedData, String signature)
    {
        NativeGame.record("sendData", response, signedData, signature);
    }
}
