/* Stand-in for the game's native reward callback (see NativeGame): records each reward. */
package stubs;

import com.calvotor.sonicjumpfever.AndroidAds;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AndroidAds.class)
public class ShadowAndroidAds
{
    @Implementation
    protected static void onRewardPlayerCallback()
    {
        NativeGame.record("onRewardPlayerCallback");
    }
}
