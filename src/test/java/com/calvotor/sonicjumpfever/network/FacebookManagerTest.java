/*
 * Tests FacebookManager against the scripted Session account, reading every outcome from the
 * callbacks it makes into the native game. setUp launches the loader, clears the native calls
 * recorded so far and sets a user with four friends: only f2 is marked installed and f3 has no
 * first name. The helpers flatten a callback's argument arrays into one string and run queued
 * main-looper work, since results are read after idle().
 */
package com.calvotor.sonicjumpfever.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.calvotor.sonicjumpfever.AppTestSupport;
import com.facebook.Session;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.NativeGame;

@RunWith(RobolectricTestRunner.class)
public class FacebookManagerTest
{
	@Before
	public void setUp() throws Exception
	{
		AppTestSupport.startLoader();
		// Cleared after launch so each log below holds only this test's calls.
		NativeGame.clear();
		Session.setAccount(new JSONObject("{id:'u1',first_name:'Ann'}"), new JSONArray(
				"[{id:'f1',first_name:'Bo'},{id:'f2',first_name:'Cy',installed:true},{id:'f3'},{id:'f4',first_name:'Di',installed:false}]"));
	}

	@After
	public void tearDown() { AppTestSupport.reset(); }

	/** The arguments of every native call of that name, in order. */
	static String log(String name)
	{
		StringBuilder s = new StringBuilder();
		// Each call adds one bracketed list, so two calls with arguments 2 and 3 read "[2][3]" and
		// no calls read "".
		for (NativeGame.Call c : NativeGame.calls(name)) s.append(Arrays.toString(c.args));
		return s.toString();
	}

	static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

	@Test
	public void cachedTokenLogsInAndFetchesUserData()
	{
		Session.setCachedToken("token-1");
		FacebookManager.login(false);
		idle();
		// With a cached token, a non-interactive login reports state 2 and then 3.
		assertEquals("[2][3]", log("onSessionStateCallback"));
		FacebookManager.fetchUserData();
		idle();
		assertEquals("[u1, Ann, token-1]", log("onGetUserDetailsCallback"));
	}

	@Test
	public void sessionStatesWithoutCachedToken()
	{
		// Before any login the state is -2. A silent login without a token makes no callback and
		// leaves state 0, an interactive one reaches 3, and logout adds 6.
		assertEquals(-2, FacebookManager.getSessionState());
		FacebookManager.login(false);
		idle();
		assertEquals("", log("onSessionStateCallback"));
		assertEquals(0, FacebookManager.getSessionState());
		FacebookManager.login(true);
		idle();
		assertEquals(3, FacebookManager.getSessionState());
		FacebookManager.logout();
		assertEquals("[2][3][6]", log("onSessionStateCallback"));
		assertEquals(6, FacebookManager.getSessionState());
	}

	@Test
	public void friendsWithoutTheAppAndInvites()
	{
		FacebookManager.getFriends();
		FacebookManager.sendInvite("f1", "Hi", "Play");
		idle();
		// Not logged in yet, so getFriends completes with false and the invite makes no callback
		// at all.
		assertEquals("[false]", log("onGetFriendsCompleteCallback"));
		assertEquals("", log("onInviteFriendsCompleteCallback"));

		NativeGame.clear();
		FacebookManager.login(true);
		idle();
		FacebookManager.getFriends();
		FacebookManager.sendInvite("f1,f4", "Hi", "Play");
		idle();
		// Only friends with a first name and not marked installed are reported, which leaves out
		// f2 and f3. The invite string "f1,f4" yields one onInviteSentCallback per id.
		assertEquals("[f1, Bo][f4, Di]", log("onGetFriendCallback"));
		assertEquals("[true]", log("onGetFriendsCompleteCallback"));
		assertEquals("[f1][f4]", log("onInviteSentCallback"));
		assertEquals("[true]", log("onInviteFriendsCompleteCallback"));
	}

	@Test
	public void failedLoginAlertsAndLaterCallsFail() throws Exception
	{
		Session.setAccount(null, null);
		FacebookManager.login(true);
		idle();
		// With a null account the interactive login goes from 2 to 5 and shows an alert titled
		// Facebook. Later calls then report null details and false.
		assertEquals("[2][5]", log("onSessionStateCallback"));
		AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(alert);
		assertEquals("Facebook", shadowOf(alert).getTitle().toString());

		FacebookManager.fetchUserData();
		FacebookManager.getFriends();
		FacebookManager.sendInvite("f1", "Hi", "Play");
		idle();
		assertEquals("[null, null, null]", log("onGetUserDetailsCallback"));
		assertEquals("[false]", log("onGetFriendsCompleteCallback"));
		assertEquals("[false]", log("onInviteFriendsCompleteCallback"));
	}
}
