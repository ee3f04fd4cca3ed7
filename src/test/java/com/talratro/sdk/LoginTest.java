/*
 * Tests of the login paths against the test server: channel login, a login requested before the
 * init, announcement first, guest login, game-account login, register then log in, and logout.
 * Most tests start the game through HostTestSupport and clear the init result. They then drive one
 * path and check two things: the codes in game.userResults, and the requests the server recorded
 * through server.calls. Code 1 means login success, 3 means login failure and 7 means logout.
 */
package com.talratro.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peldalin.sdk.plugin.PluginManager;
import com.peldalin.sdk.plugin.PluginResult;
import com.peldalin.sdk.plugin.interfaces.modelinterface.AccountPlugin;
import com.peldalin.sdk.plugin.LoginResultCallback;
import com.talratro.example.GameActivity;
import com.talratro.sdk.plugin.basic.announce.AnnounceDialog;
import com.talratro.sdk.plugin.guopan.GuopanPlugin;

import org.json.JSONObject;
import standin.ServiceStandIn;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * Channel login, announcement gate, guest and game-account login, register, logout.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends HostTestSupport {

    @Test
    public void channelLoginGivesCodeOneWithTheUser() throws Exception {
        GameActivity game = startGame();
        login(game);
        Hgod.HgodResult result = game.userResults.get(0);
        // The data of a login result is the user as JSON, with uid and openid among its keys.
        assertEquals(1, result.code);
        JSONObject user = new JSONObject(result.data);
        assertTrue(Hgod.isLogin());
        assertEquals(user.getString("uid"), Hgod.getHgodUserInfo().uid);
        ServiceStandIn.Call thirdLogin = server.calls("v1/user/third_login").get(0);
        // Both account requests must go out over a secure connection.
        assertTrue(thirdLogin.secure);
        assertTrue(server.calls("v1/user/get_basic_info").get(0).secure);
        assertEquals("guopan", thirdLogin.params.get("type"));
        assertEquals(thirdLogin.params.get("openid"), user.getString("openid"));
        // Exactly one basic-info request, so the login fetches the user's details only once.
        assertEquals(1, server.calls("v1/user/get_basic_info").size());
    }

    @Test
    public void loginRequestedBeforeChannelInitRunsAfterIt() throws Exception {
        final GameActivity game = startGameWithoutWaiting();
        game.login();
        // The login waits for the init: the results arrive in order, first 0 for the init and then
        // 1 for the login.
        waitFor(() -> game.userResults.size() == 2);
        assertEquals(0, game.userResults.get(0).code);
        assertEquals(1, game.userResults.get(1).code);
    }

    @Test
    public void channelInitWithoutAHandlerStillLetsTheLoginThrough() throws Exception {
        GameActivity game = startGame();
        Field initialized = GuopanPlugin.class.getDeclaredField("sdkInitialized");
        initialized.setAccessible(true);
        // Clears the channel's initialized flag, so initialize runs its whole path again, this
        // time with a null handler.
        initialized.set(null, false);
        ((GuopanPlugin) PluginManager.getInstance(null).getPlugin("guopan")).initialize(game, null);
        login(game);
        assertEquals(1, game.userResults.get(0).code);
    }

    @Test
    public void tokenFailureRetriesTwiceThenCodeThree() throws Exception {
        GameActivity game = startGame();
        // Every third_login request now gets HTTP 500.
        server.failWith("v1/user/third_login", 500);
        login(game);
        assertEquals(3, game.userResults.get(0).code);
        // Three calls means the first try plus two retries, after which the game gets code 3 and
        // stays logged out.
        assertEquals(3, server.calls("v1/user/third_login").size());
        assertFalse(Hgod.isLogin());
    }

    @Test
    public void announcementComesFirstAndConfirmContinuesTheLogin() throws Exception {
        // The setting must be in place before startGame, so that the start sees it.
        setSetting("requestAnnounce", "true");
        // Three bytes a character in UTF-8, so characters straddle the reader's 1024-byte chunks.
        String notice = new String(new char[400]).replace("\0", "维护");
        server.setAnnouncement(notice, "0");
        final GameActivity game = startGame();
        game.login();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AnnounceDialog && ShadowDialog.getLatestDialog().isShowing());
        // The whole notice must show intact; a character split across chunks would change the
        // text.
        assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), notice));
        // Until the dialog is confirmed, no login request has been sent.
        assertTrue(server.calls("v1/user/third_login").isEmpty());
        // Clicks the first view that has a click listener in a depth-first walk of the dialog.
        clickable(ShadowDialog.getLatestDialog().getWindow().getDecorView()).performClick();
        waitFor(() -> !game.userResults.isEmpty());
        assertEquals(1, game.userResults.get(0).code);
        // The announcement is fetched exactly once.
        assertEquals(1, server.calls("get.php").size());
    }

    /**
     * Depth-first, checking a parent before its children, and returning null when no view has a
     * listener.
     */
    private static View clickable(View view) {
        if (view.hasOnClickListeners()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = clickable(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static boolean shows(View view, String text) {
        // Matches only a TextView whose whole text equals the notice; a partial match does not
        // count.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void guestLoginGivesCodeOne() throws Exception {
        GameActivity game = startGame();
        HgodSingle.backgroundLogin(null);
        waitFor(() -> !game.userResults.isEmpty());
        assertEquals(1, game.userResults.get(0).code);
        // A guest login authorizes with the type device, then trades the result for a token
        // exactly once.
        assertEquals("device", server.calls("v1/oauth2/authorize").get(0).params.get("type"));
        assertEquals(1, server.calls("v1/oauth2/access_token").size());
    }

    @Test
    public void gameAccountLoginGivesCodeOneForThatOpenId() throws Exception {
        GameActivity game = startGame();
        HgodSingle.login("game-42", "Knight", null);
        waitFor(() -> !game.userResults.isEmpty());
        assertEquals(1, game.userResults.get(0).code);
        // The user in the result carries the openid that was passed in.
        assertEquals("game-42", new JSONObject(game.userResults.get(0).data).getString("openid"));
        assertEquals("game", server.calls("v1/user/third_login").get(0).params.get("type"));
    }

    @Test
    public void requestAccessTokenRegistersThenLogsIn() throws Exception {
        startGame();
        AccountPlugin account = (AccountPlugin) PluginManager.getInstance(null).getPlugin("basic_service");
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("key_user_name", "alice");
        params.put("key_user_passwd", "secret1");
        final PluginResult[] result = new PluginResult[1];
        // The flags are 4 | 1, which is 5. With this value the plugin registers first and then
        // authorizes the same user name, as the asserted calls show.
        account.requestAccessToken(4 | 1, params, new LoginResultCallback() {
            @Override
            public void onResult(PluginResult pluginResult) {
                result[0] = pluginResult;
            }
        });
        waitFor(() -> result[0] != null);
        assertEquals(PluginResult.Status.OK, result[0].getStatus());
        assertEquals("alice", server.calls("v1/user/register").get(0).params.get("userName"));
        assertEquals("alice", server.calls("v1/oauth2/authorize").get(0).params.get("userName"));
        // After the register and authorize steps, the user's details are fetched once.
        assertEquals(1, server.calls("v1/user/get_basic_info").size());
    }

    @Test
    public void logoutGivesCodeSeven() throws Exception {
        GameActivity game = startGame();
        login(game);
        // Clears the login result, so the logout result is at index 0.
        game.userResults.clear();
        Hgod.logout(game);
        waitFor(() -> !game.userResults.isEmpty());
        assertEquals(7, game.userResults.get(0).code);
        assertFalse(Hgod.isLogin());
        // Logging out clears both the login flag and the stored user.
        assertNull(Hgod.getHgodUserInfo());
    }
}
