/*
 * Checks License.bindService, which is given a method name, a class name, the service action, a
 * number and the package. The first test routes the bind to a LicensingService created by
 * Robolectric and expects its answer to reach the game as sendData, with code 1 and a text
 * containing the number passed in. The second test expects 0 for an unknown class, an unknown
 * method and a bind that Robolectric declares unbindable.
 */
package com.calvotor.sonicjumpfever.playUtils;

import static com.calvotor.sonicjumpfever.AppTestSupport.startLoader;
import static com.calvotor.sonicjumpfever.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.android.vending.licensing.LicensingService;
import com.calvotor.sonicjumpfever.AppTestSupport;
import com.calvotor.sonicjumpfever.Loader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.NativeGame;

@RunWith(RobolectricTestRunner.class)
public class LicenseTest
{
	private static final String SERVICE = "com.android.vending.licensing.ILicensingService";

	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void tearDown()
	{
		AppTestSupport.reset();
	}

	@Test
	public void licensingServiceAnswerReachesTheGameAsRefused() throws Exception
	{
		startLoader();
		// The host binds the store's licensing service (the stand-in) for the app's explicit intent.
		Intent intent = new Intent(SERVICE).setPackage("com.android.vending");
		// Robolectric hands this binder to any bindService call for an equal intent, so the intent
		// must match the action and package the app binds with.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName("com.android.vending", LicensingService.class.getName()), Robolectric.buildService(LicensingService.class, intent).create().get().onBind(intent));

		// 1: bound; the game reads 0 as not bound, as for an unknown class.
		assertEquals(1, License.bindService("getContext", Loader.class.getName(), SERVICE, 1234L, app.getPackageName()));
		waitFor(() -> !NativeGame.calls("sendData").isEmpty());
		NativeGame.Call answer = NativeGame.calls("sendData").get(0);
		// The text carries 1234, the number given to bindService.
		assertEquals(1, answer.arg(0));
		assertTrue(((String) answer.arg(1)).contains("1234"));
	}

	@Test
	public void unknownClassOrRefusedBindIsReported() throws Exception
	{
		startLoader();
		assertEquals(0, License.bindService("getContext", "com.calvotor.sonicjumpfever.NoSuchClass", SERVICE, 1L, app.getPackageName()));
		assertEquals(0, License.bindService("noSuchMethod", Loader.class.getName(), SERVICE, 1L, app.getPackageName()));
		// The two failed lookups leave no bound connection behind.
		assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());

		// Here the lookup succeeds but the bind itself is refused, which also returns 0.
		shadowOf(app).declareActionUnbindable(SERVICE);
		assertEquals(0, License.bindService("getContext", Loader.class.getName(), SERVICE, 1L, app.getPackageName()));
	}
}
