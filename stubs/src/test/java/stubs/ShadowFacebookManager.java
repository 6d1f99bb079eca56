/* Stand-in for the game's native Facebook callbacks (see NativeGame): records each with its arguments. */
package stubs;

import com.calvotor.sonicjumpfever.network.FacebookManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(FacebookManager.class)
public class ShadowFacebookManager
{
    @Implementation
    protected static void onGetUserDetailsCallback(String userID, String firstName, String accessToken)
    {
        NativeGame.record("onGetUserDetailsCallback", userID, firstName, accessToken);
    }

    @Implementation
    protected static void onSessionStateCallback(int sessionState)
    {
        NativeGame.record("onSessionStateCallback", sessionState);
    }

    @Implementation
    protected static void onGetFriendCallback(String userID, String name)
    {
        NativeGame.record("onGetFriendCallback", userID, name);
    }

    @Implementation
    protected static void onGetFriendsCompleteCallback(boolean success)
    {
        NativeGame.record("onGetFriendsCompleteCallback", success);
    }

    @Implementation
    protected static void onInviteSentCallback(String userID)
    {
        NativeGame.record("onInviteSentCallback", userID);
    }

    @Implementation
    protected static void onInviteFriendsCompleteCallback(boolean success)
    {
        NativeGame.record("onInviteFriendsCompleteCallback", success);
    }
}
