/*
 * Drives the host game through Hgod role submission, pause, resume and logout under Robolectric,
 * then checks the HTTP calls the recording server received, looked up by path suffix and oldest
 * first. Every test starts from a logged-in game, so the login statistics call already exists
 * before the test's own submissions. Each check waits with waitFor until the expected number of
 * calls is recorded, and signs are recomputed locally by expectedSign and compared with the sign
 * parameter each call carried.
 */
package com.talratro.sdk.plugin.basic.impl.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.flamingo.sdk.access.GPApiFactory;
import com.peldalin.sdk.lib.internal.GlobalCache;
import com.peldalin.sdk.lib.util.FileUtils;
import com.talratro.example.GameActivity;
import com.talratro.sdk.Hgod;
import com.talratro.sdk.HostTestSupport;
import com.talratro.sdk.plugin.datastatistic.DataSubmitter;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import standin.ServiceStandIn;

/**
 * Role submission, the periodic role upload and the statistics plugin.
 */
@RunWith(RobolectricTestRunner.class)
public class RoleStatisticsTest extends HostTestSupport {

    /**
     * Builds a fresh role on each call; the tests look for role id r7 and server name East in the
     * requests it causes.
     */
    private static Hgod.UserRoleInfo role() {
        Hgod.UserRoleInfo role = new Hgod.UserRoleInfo();
        role.roleId = "r7";
        role.nickName = "Mage";
        role.grade = "12";
        role.serverId = "s2";
        role.serverName = "East";
        role.blance = "50";
        role.vip = "1";
        role.createTime = "1700000100";
        return role;
    }

    /**
     * Tests later read the uid from the first entry of game.userResults, which this login is
     * expected to fill.
     */
    private GameActivity loggedInGame() throws InterruptedException {
        GameActivity game = startGame();
        login(game);
        return game;
    }

    /** The sign DataSubmitter must send: md5 of the sorted, lower-cased pairs and the secret. */
    private static String expectedSign(Map<String, String> params, String secret) {
        StringBuilder sb = new StringBuilder();
        // The TreeMap orders pairs by key, and the sign key is skipped so received params, which
        // already contain it, can be passed as they are.
        for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
            if (!entry.getKey().equals("sign")) {
                // Example: {uid=U1, channel_id=9, sign=x} gives "channel_id=9&uid=U1", which is
                // lower-cased to "channel_id=9&uid=u1" below.
                sb.append(sb.length() == 0 ? "" : "&").append(entry.getKey()).append('=').append(entry.getValue());
            }
        }
        // Only the pairs are lower-cased, not the secret; an empty map gives an empty string, so
        // the sign is then the md5 of the secret alone.
        return FileUtils.md5(sb.toString().toLowerCase() + secret);
    }

    @Test
    public void roleSubmitReachesChannelRoleDataAndReportWithTheMappedType() throws Exception {
        // A createrole submission must give exactly one role-data call on data.sdk.example and one
        // report on data2.sdk.example typed "1", and the channel API must keep r7 as its player
        // id.
        GameActivity game = loggedInGame();
        String uid = new JSONObject(game.userResults.get(0).data).getString("uid");
        Hgod.submitUserRoleInfo("createrole", role());
        waitFor(() -> server.calls("v1/data/online").size() == 1 && server.calls("v2/data/report").size() == 1);
        ServiceStandIn.Call roleData = server.calls("v1/data/online").get(0);
        assertEquals("data.sdk.example", roleData.host);
        assertEquals("r7", roleData.params.get("role_id"));
        assertEquals("createrole", roleData.params.get("eventkey"));
        assertEquals(uid, roleData.params.get("uid"));
        ServiceStandIn.Call report = server.calls("v2/data/report").get(0);
        assertEquals("data2.sdk.example", report.host);
        assertEquals("1", report.params.get("type"));
        assertEquals("East", report.params.get("server_name"));
        assertEquals("r7", GPApiFactory.getGPApi().getUploadedPlayerInfo().mPlayerId);

        // The test expects a submission without an event key to be reported as type "3", and
        // exitServer, an event key with no numeric type, to be sent as the type itself.
        Hgod.submitUserRoleInfo(role());
        // Waiting for each report before the next submit makes get(1) and get(2) follow submission
        // order.
        waitFor(() -> server.calls("v2/data/report").size() == 2);
        Hgod.submitUserRoleInfo("exitServer", role());
        waitFor(() -> server.calls("v2/data/report").size() == 3);
        assertEquals("3", server.calls("v2/data/report").get(1).params.get("type"));
        assertEquals("exitServer", server.calls("v2/data/report").get(2).params.get("type"));
    }

    @Test
    public void periodicRoleUploadStopsOnPauseAndOnLogout() throws Exception {
        GameActivity game = loggedInGame();
        Hgod.submitUserRoleInfo("levelup", role());
        waitFor(() -> server.calls("v1/data/online").size() == 1);
        // One tick of the periodic upload, built directly so the test can run it by hand at chosen
        // points in the lifecycle.
        Runnable tick = new RoleInfoCollectTask(RoleInfoCollector.getInstance(), "levelup", role());

        // A tick while paused must send nothing, so the second role-data call awaited below can
        // only come from the tick after resume.
        Hgod.onPause(game);
        settle();
        tick.run();
        Hgod.onResume(game);
        settle();
        tick.run();
        waitFor(() -> server.calls("v1/data/online").size() == 2);

        // The second user result marks the logout; after it a tick must send nothing, and settle
        // lets a call sent by mistake arrive before the count is checked.
        Hgod.logout(game);
        waitFor(() -> game.userResults.size() == 2);
        tick.run();
        settle();
        assertEquals(2, server.calls("v1/data/online").size());
    }

    @Test
    public void activationLoginAndOnlineStatisticsArriveSigned() throws Exception {
        // The secret is read before login, and each of the three signed calls is checked against
        // it.
        String secret = GlobalCache.getInstance().getClientSecret();
        GameActivity game = loggedInGame();
        Hgod.submitUserRoleInfo("levelup", role());
        settle();
        // The online statistics call is awaited only after the main looper has been advanced by
        // two seconds, so the test depends on that delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> server.calls("v2/data/online").size() == 1);
        // Each path is checked on its first call, and the path is the assertion message so a
        // failure names it.
        for (String path : new String[]{"v2/version/activation", "v2/data/login", "v2/data/online"}) {
            Map<String, String> params = server.calls(path).get(0).params;
            assertEquals(path, expectedSign(params, secret), params.get("sign"));
        }
        assertEquals(new JSONObject(game.userResults.get(0).data).getString("uid"), server.calls("v2/data/login").get(0).params.get("uid"));
        assertEquals("r7", server.calls("v2/data/online").get(0).params.get("role_id"));
    }

    @Test
    public void signIgnoresParameterOrderAndChangesWithTheSecret() throws Exception {
        loggedInGame();
        Map<String, String> forward = new LinkedHashMap<String, String>();
        forward.put("uid", "1");
        forward.put("channel_id", "9");
        Map<String, String> backward = new LinkedHashMap<String, String>();
        backward.put("channel_id", "9");
        backward.put("uid", "1");
        // Waiting for the login's own call first makes the three submitted calls indexes 1, 2 and
        // 3.
        waitFor(() -> server.calls("v2/data/login").size() == 1);
        DataSubmitter.submit(DataSubmitter.TYPE_LOGIN, forward);
        waitFor(() -> server.calls("v2/data/login").size() == 2);
        DataSubmitter.submit(DataSubmitter.TYPE_LOGIN, backward);
        waitFor(() -> server.calls("v2/data/login").size() == 3);
        // A new secret in the cache is expected to take effect only after loadSettings.
        GlobalCache.getInstance().putCache(GlobalCache.APP_SECRET, "another_secret");
        GlobalCache.getInstance().loadSettings();
        // The same pairs as the second submit, so only the secret differs between calls 2 and 3.
        DataSubmitter.submit(DataSubmitter.TYPE_LOGIN, new LinkedHashMap<String, String>(backward));
        waitFor(() -> server.calls("v2/data/login").size() == 4);
        String first = server.calls("v2/data/login").get(1).params.get("sign");
        // Calls 1 and 2 carry the same pairs inserted in opposite order and must therefore sign
        // alike.
        assertEquals(first, server.calls("v2/data/login").get(2).params.get("sign"));
        assertNotEquals(first, server.calls("v2/data/login").get(3).params.get("sign"));

        // An online report that collected nothing is still sent, signed over no pairs.
        DataSubmitter.submit(DataSubmitter.TYPE_ONLINE, new LinkedHashMap<String, String>());
        // No role was submitted in this test, so this is the only online call.
        waitFor(() -> server.calls("v2/data/online").size() == 1);
        Map<String, String> online = server.calls("v2/data/online").get(0).params;
        // The expected sign uses the new secret; with no pairs it depends on the secret alone.
        assertEquals(expectedSign(online, "another_secret"), online.get("sign"));
    }
}
