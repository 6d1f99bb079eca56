/*
 * Exercises HTTPManager's request queue against the test server. Requests are registered by
 * pointer in the NativeGame recorder, and every step is reported as a native call carrying that
 * pointer as its first argument. The test thread plays the game's main loop: callbackPump delivers
 * the steps, and pumpUntilReleased checks that none arrives between pumps and at most one per
 * pump. The tests cover starting paused, one-at-a-time order, a refused connection, a 404, an
 * unregistered pointer, a cancel, a pause that holds the queue, and quit releasing what is left.
 */
package com.calvotor.sonicjumpfever.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calvotor.sonicjumpfever.AppTestSupport;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.NativeGame;
import stubs.NativeGame.Call;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HTTPManagerTest
{
	/**
	 * One manager per test instance; tearDown quits it before AppTestSupport.reset clears the
	 * recorded calls.
	 */
	final HTTPManager manager = new HTTPManager();

	@Before
	public void setUp() throws Exception { StubServer.start(); }

	@After
	public void tearDown() { manager.quit(); AppTestSupport.reset(); }

	/** The names of the native calls on one request, in order. */
	static String seq(long ptr)
	{
		StringBuilder s = new StringBuilder();
		// Keeps calls whose first argument is this pointer and turns a name such as
		// "prepareRequestNative" into "prepareRequest ", so the trimmed result lists the steps in
		// order, separated by spaces.
		for (Call c : NativeGame.calls()) if (Long.valueOf(ptr).equals(c.arg(0))) s.append(c.name.replace("Native", " "));
		return s.toString().trim();
	}

	static int released() { return NativeGame.calls("releaseRequestNative").size(); }

	/** Pumps as the game's main loop does; every other native call happens inside a pump, at most one a pump. */
	void pumpUntilReleased(int count) throws Exception
	{
		// Releases are left out of the count because they may happen outside a pump, as quit
		// shows; seen tracks every other call.
		int seen = NativeGame.calls().size() - released();
		for (int i = 0; i < 2000 && released() < count; i++)
		{
			Thread.sleep(5);
			// Nothing may have arrived during the sleep without a pump.
			assertEquals(seen, NativeGame.calls().size() - released());
			manager.callbackPump();
			int now = NativeGame.calls().size() - released();
			// At most one new call per pump: seen 3 and now 4 passes, now 5 fails.
			assertTrue(now - seen <= 1);
			seen = now;
		}
		// Fails if fewer than count requests were released within 2000 rounds of 5 ms sleeps.
		assertEquals(count, released());
	}

	@Test
	public void runsQueuedRequestsOneAtATimeAfterResume() throws Exception
	{
		StubServer.serve("/level.dat", "level-1".getBytes());
		NativeGame.Request get = NativeGame.registerRequest(1, StubServer.URL + "/level.dat", "GET", Collections.singletonMap("X-Game", "jump"), null);
		NativeGame.Request post = NativeGame.registerRequest(2, StubServer.URL + "/score", "POST", Collections.singletonMap("Content-Type", "text/plain"), "score=42".getBytes());
		manager.queueRequest(1);
		manager.queueRequest(2);
		for (int i = 0; i < 20; i++) { manager.callbackPump(); Thread.sleep(5); }
		// Twenty pumps with nothing recorded show that queued requests wait for resume.
		assertTrue(NativeGame.calls().isEmpty()); // starts paused
		manager.resume();
		pumpUntilReleased(2);

		String done = "prepareRequest requestSent responseReceived dataReceived requestCompleted releaseRequest";
		assertEquals(done, seq(1));
		assertEquals(done, seq(2));
		assertEquals("level-1", get.data.toString());
		assertEquals(200, post.status);
		assertEquals("jump", StubServer.received("/level.dat").get(0).header("X-Game"));
		StubServer.Received posted = StubServer.received("/score").get(0);
		assertEquals("score=42", posted.text());
		assertEquals("text/plain", posted.header("Content-Type"));
		StringBuilder order = new StringBuilder(); // one at a time
		for (Call c : NativeGame.calls()) order.append(c.arg(0));
		// Each request's six calls form one block, so the pointers read 1 six times and then 2 six
		// times; any interleaving breaks the string.
		assertEquals("111111222222", order.toString());
	}

	@Test
	public void failuresErrorStatusesAndUnknownPointers() throws Exception
	{
		// Port 1 on loopback refuses the connection, so the expected failure comes right after
		// requestSent.
		NativeGame.registerRequest(1, "http://127.0.0.1:1/", "GET", null, null);
		NativeGame.Request missing = NativeGame.registerRequest(2, StubServer.URL + "/missing", "GET", null, null);
		StubServer.serve("/level.dat", "level-1".getBytes());
		NativeGame.registerRequest(4, StubServer.URL + "/level.dat", "GET", null, null).cancelled = true;
		manager.resume();
		manager.queueRequest(1);
		manager.queueRequest(2);
		manager.queueRequest(3); // nothing registered: the game refuses to prepare it
		manager.queueRequest(4); // the game cancels the download at its first data
		pumpUntilReleased(4);

		assertEquals("prepareRequest requestSent requestFailed releaseRequest", seq(1));
		// A 404 still completes, with no dataReceived, and the status is kept on the request.
		assertEquals("prepareRequest requestSent responseReceived requestCompleted releaseRequest", seq(2));
		assertEquals(404, missing.status);
		assertEquals("prepareRequest releaseRequest", seq(3));
		assertEquals("prepareRequest requestSent responseReceived dataReceived requestFailed releaseRequest", seq(4));
	}

	@Test
	public void pauseHoldsTheQueueAndQuitReleasesEveryRequest() throws Exception
	{
		for (long ptr = 1; ptr <= 3; ptr++) NativeGame.registerRequest(ptr, StubServer.URL + "/r" + ptr, "POST", null, new byte[] { 1 });
		manager.resume();
		manager.queueRequest(1);
		manager.queueRequest(2);
		manager.queueRequest(3);
		// Pumps until request 1 is prepared, so the pause lands while it is running.
		for (int i = 0; i < 2000 && NativeGame.calls("prepareRequestNative").isEmpty(); i++) { manager.callbackPump(); Thread.sleep(5); }
		manager.pause(); // the running request still finishes
		pumpUntilReleased(1);
		for (int i = 0; i < 20; i++) { manager.callbackPump(); Thread.sleep(5); }
		assertEquals("prepareRequest requestSent responseReceived dataReceived requestCompleted releaseRequest", seq(1));
		// Request 2 stays unprepared while paused, even after twenty more pumps.
		assertEquals("", seq(2));

		manager.resume(); // request 2 starts and waits for a pump that never comes
		manager.quit();
		// Only releaseRequest is reported for requests 2 and 3, so quit frees them without a pump.
		assertEquals("releaseRequest", seq(2));
		assertEquals("releaseRequest", seq(3));
	}
}
