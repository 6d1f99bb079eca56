/*
 * Bridges the Facebook SDK session, Graph requests and request dialog to native code: operations
 * either return a value directly or report their outcome later through native callback methods.
 * getSession supplies the shared active Session that login, logout, state queries and the user
 * fetch go through, while getFriends and sendInvite read Session.getActiveSession directly.
 * Session state changes are turned into small integers by stateToNative before native sees them.
 * Graph requests are executed and the dialog is shown inside runOnUiThread on the loader's
 * activity, so their results arrive asynchronously.
 */
package com.calvotor.sonicjumpfever.network;

import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;
import com.calvotor.sonicjumpfever.AlertView;
import com.calvotor.sonicjumpfever.Loader;

import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookManager {

	private static final String TAG = FacebookManager.class.getSimpleName();
	
	/**
	 * Maps an SDK SessionState to the integer code passed to native, e.g. OPENED becomes 3 and
	 * CLOSED becomes 6; a state with no case keeps the initial -1.
	 */
	static int stateToNative(SessionState state) 
	{
		int nativeState = -1;
		
		switch(state)
		{
			case CREATED:
			{
				nativeState = 0;	
			}
			break;
			
			case CREATED_TOKEN_LOADED:
			{
				nativeState = 1;
			}
			break;
			
			case OPENING:
			{
				nativeState = 2;
			}
			break;
			
			case OPENED:
			{
				nativeState = 3;
			}
			break;
			
			case OPENED_TOKEN_UPDATED:
			{
				nativeState = 4;
			}
			break;
			
			case CLOSED_LOGIN_FAILED:
			{
				nativeState = 5;
			}
			break;
			
			case CLOSED:
			{
				nativeState = 6;
			}
			break;
		}
		
		return nativeState;
		
	}

	/**
	 * With createIfNecessary set, a new session is built and made active when there is none or the
	 * current one is already opened or closed, so only a session still created or opening is
	 * reused; with false it returns whatever is active, possibly null.
	 */
	static Session getSession(boolean createIfNecessary) {
	    Session session = Session.getActiveSession();
	    if (createIfNecessary && (session == null || session.isOpened() || session.isClosed())) {
	    	session = new Session.Builder(Loader.getActivity()).setApplicationId("YOUR_FACEBOOK_APP_ID").build();
	    	// Registered once on each new session, this forwards every later state change to
	    	// native and also shows an alert when login fails.
	    	session.addCallback(new Session.StatusCallback(){
				@Override
				public void call(Session session, SessionState state,
						Exception exception) {
					if(state == SessionState.CLOSED_LOGIN_FAILED) {
						AlertView.Display("Facebook", "Could not log in. Please try again later.");
					}
					onSessionStateCallback(FacebookManager.stateToNative(state));
				}});
	    	// Making it active is what lets later getSession(false), getFriends and sendInvite
	    	// calls find this same session.
	    	Session.setActiveSession(session);
	    }
	    return session;
	}
	

	static void login(boolean force){
		Session session = getSession(true);
		
		// Opens for read only when a cached token was loaded or force is true; otherwise a fresh
		// session stays CREATED and no login is started. The outcome reaches native through the
		// session callback, not a return value.
		if(session.getState().equals(SessionState.CREATED_TOKEN_LOADED) || force == true)
			session.openForRead(new Session.OpenRequest(Loader.getActivity()).setRequestCode(0x100000FB));
	}
	
	static void logout()
	{
		// Does not create a session, so with none active logout does nothing.
		Session session = getSession(false);
		
		if (session != null) 
			session.closeAndClearTokenInformation();
	}
	
	static int getSessionState()
	{
		Session session = getSession(false);
		
		if(session != null)
			return stateToNative(session.getState());
		
		// -2 means no session at all, kept apart from the -1 that stateToNative gives an unmapped
		// state.
		return -2;
	}
	
	private static native void onGetUserDetailsCallback(String userID, String firstName, String accessToken);
	
	static void fetchUserData()
	{
		final Session session = getSession(false);
		
		// Expects an active session, since getSession(false) is not asked to create one; the token
		// is read now and captured for the callback.
		final String accessToken = session.getAccessToken();
		
		final Request graphReq = Request.newMeRequest(session, new Request.GraphUserCallback() 
		{
		    @Override
		    public void onCompleted(GraphUser user, Response response) 
		    {
		        // A null user is reported as three nulls, so native gets one reply per completed
		        // fetch either way.
		        if (user != null) 
		        	onGetUserDetailsCallback(user.getId(), user.getFirstName(), accessToken);
		        else
		        	onGetUserDetailsCallback(null,null,null);
		    }
		});
		
		// Only execution is posted to the UI thread; the request itself was built on the caller's
		// thread.
		Loader.getActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run() {
				graphReq.executeAsync();
			}
		});
	}
	 
	private static native void onSessionStateCallback(int sessionState);
	
	//
	// Friends
	//
	
	private static native void onGetFriendCallback(String userID, String name);
	private static native void onGetFriendsCompleteCallback(boolean success);
	
	public static void getFriends()
	{
		logDebug("FBGetFriends");
		
		Session session = Session.getActiveSession();
		
        // With no active session the failure is reported at once on the caller's thread; otherwise
        // results come later from the request callback.
        if (session == null) 
        {
        	complain("FBGetFriends - not logged in");
			onGetFriendsCompleteCallback(false);
		}
		else
		{
			Loader.getActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run() 
				{
					// Looked up again on the UI thread because the active session may have changed
					// between posting and running.
					final Session session = Session.getActiveSession();
			        if (session != null) 
			        {
			            // Make an API call to get user's friend list.
			            Bundle params = new Bundle();
						// Only first_name and installed are requested; each entry's id is read as
						// well below.
						params.putString("fields", "first_name,installed");
						
						logDebug("FBGetFriends - firing request");
						
						Request graphReq = new Request(session, "me/friends", params, HttpMethod.GET, new Request.Callback() 
						{
							public void onCompleted(Response response) 
							{
								logDebug("FBGetFriends - onCompleted");
								
								if (response == null) 
								{
									logDebug("FBGetFriends - No response");
									onGetFriendsCompleteCallback(false);
								}
								else
								{
									if (response.getError() != null)
									{
										complain("FBGetFriends ERROR - " + response.getError().toString());
										onGetFriendsCompleteCallback(false);
									}
									else
									{
										GraphObject graphResponse = response.getGraphObject();
										// The graph object's map is wrapped in a JSONObject so the
										// friend list can be read as its "data" array.
										JSONObject jsonObject = new JSONObject(graphResponse.asMap());
								        
								        JSONArray jArray;
										try 
										{
											jArray = jsonObject.getJSONArray("data");
											final int size = jArray.length();
											logDebug("FBGetFriends - Found " + size + " friends.");
											
											JSONObject c;
											
											for (int i=0;i<size;i++)
											{
												c = jArray.getJSONObject(i);
												
												// A friend missing first_name or id is logged and
												// skipped while the loop goes on; only a missing or
												// malformed data array ends in failure. Example:
												// three entries, one with installed=true and one
												// lacking first_name, give one onGetFriendCallback
												// and then onGetFriendsCompleteCallback(true).
												try
												{
													// Only report friends who don't have the app installed
													if(c.has("installed") && c.getBoolean("installed") == true)
													{
														continue;
													}
													
													String name = c.getString("first_name");
													String id = c.getString("id");
													onGetFriendCallback(id, name);
												}
												catch(JSONException e)
												{
													complain("Exception parsing FB friend - " + e.toString());
												}
											}
											
											onGetFriendsCompleteCallback(true);
										} 
										catch (JSONException e) 
										{
											logDebug("Exception parsing FB friends - " + e.toString());
											onGetFriendsCompleteCallback(false);
										}
									}
								}
							}
						});
						
						graphReq.executeAsync();
			        }
				}
			});
		}
	}
	
	private static native void onInviteSentCallback(String userID);
	private static native void onInviteFriendsCompleteCallback(boolean success);
	
	/**
	 * Shows the requests dialog for userID with message on the UI thread; heading is only logged.
	 * With no active session nothing is shown and no callback fires.
	 */
	static void sendInvite(String userID, String heading, String message)
	{
		logDebug("FBInviteFriend userID=" + userID + " heading=" + heading + " message=" + message);
		
		// Final copies so the Runnable can capture them.
		final String STR_userID = userID;
		final String STR_Message = message;
		
		Session session = Session.getActiveSession();
		
		if(session != null)
		{
			Loader.getActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run() 
				{
		            Bundle params = new Bundle();
		            params.putString("message", STR_Message);
		            params.putString("to", STR_userID);
		            

		            WebDialog requestsDialog = (
		                new WebDialog.RequestsDialogBuilder(Loader.getActivity(),
		                    Session.getActiveSession(),
		                    params))
		                    .setOnCompleteListener(new WebDialog.OnCompleteListener() 
		                    {

		                        @Override
		                        public void onComplete(Bundle values,
		                            FacebookException error) {
		                            // An error or null values is reported as a single false
		                            // completion, with no per-recipient callbacks.
		                            if (error == null && values != null) 
		                            {
		                                Set<String> keys = values.keySet();
		                                
		                                if(keys != null)
		                                {
		                                	// Every key but one is a "to[i]" recipient entry
		                                	int number = keys.size() - 1;
		                                	
		                                	// Example: a result bundle holding to[0], to[1] and
		                                	// one other key has size 3, so number is 2 and to[0]
		                                	// and to[1] are each reported before the completion
		                                	// callback.
		                                	for(int i=0;i<number;i++)
		                                	{
		                                		String key = "to[" + String.format("%1$d", i) + "]";
		                                		
		                                   		String userID = values.getString(key);
		                                		
		                                		logDebug("FBInviteFriend - " + userID);
		                                    
		                                		onInviteSentCallback(userID);
		                                	}
		                                }

		                                logDebug("FBInviteFriend - onComplete - Success! - " + values);
		                                
		                                onInviteFriendsCompleteCallback(true);
		                            }
		                            else
		                            {
		                            	logDebug("FBInviteFriend - onComplete - Failed!"); 
		                            	
		                            	onInviteFriendsCompleteCallback(false);
		                            }
		                        }
		                       })
		                       .build();
		            requestsDialog.show();
				}});
		}
		
	}
	
	/*
	 * 
	 * Debug logging stubs, intentionally empty
	 * 
	 */
	static void logDebug(String text){}
	static void complain(String text){}
}
