/*
 * The start command (see README): not a test. Under Robolectric, the Android host here, it starts
 * the stub server, hands the Google Play services stand-ins this device's ids, creates and resumes
 * the launcher activity Loader with the native-game stand-in answering its native calls, waits for
 * the start's background work, and prints what the start did.
 *   mvn -q test -Dtest=StartApp
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.calvotor.sonicjumpfever.Loader;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.otherlevels.android.library.OlAndroidLibrary;

import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class StartApp
{
    @Test
    public void start() throws Exception
    {
        ShadowLog.stream = System.out;
        StubServer.start();
        AdvertisingIdClient.setAdvertisingId(UUID.randomUUID().toString(), false);
        GoogleCloudMessaging.setRegistrationId("gcm-" + UUID.randomUUID());

        System.out.println("== Loader: create, start, resume");
        Robolectric.buildActivity(Loader.class).setup();
        System.out.println("== Loader created and resumed: Loader.getActivity() = " + Loader.getActivity());

        // The registration runs in an AsyncTask; Metrics then pings the stub server.
        long end = System.currentTimeMillis() + 10000;
        while ((OlAndroidLibrary.getInstance().calls("linkTrackingId").isEmpty() || StubServer.received("/metrics").isEmpty()) && System.currentTimeMillis() < end)
        {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("== native game was told: " + NativeGame.calls().size() + " calls");
        for (NativeGame.Call call : NativeGame.calls()) System.out.println("   " + call.name);
        System.out.println("== stub server received: " + StubServer.received().size() + " requests");
        for (StubServer.Received received : StubServer.received()) System.out.println("   " + received.method + " " + received.path + " " + received.text());
    }
}
