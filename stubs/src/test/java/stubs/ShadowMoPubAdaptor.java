/* Stand-in for the game's native ad callback (see NativeGame): records adActive. */
package stubs;

import com.calvotor.sonicjumpfever.mopub.MoPubAdaptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MoPubAdaptor.class)
public class ShadowMoPubAdaptor
{
    @Implementation
    protected static void adActive(boolean b)
    {
        NativeGame.record("adActive", b);
    }
}
