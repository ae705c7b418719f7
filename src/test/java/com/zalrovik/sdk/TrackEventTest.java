/*
 * Drives the page's NativeOcClass actions (report, createRole, updateRoleLevel, roleStartGame)
 * through the game's WebView and checks what reaches the trace-event endpoint, Adjust and started
 * activities. startGame launches MainActivity and empties the request log and the recorded Adjust
 * events, so counts cover one test only; resetFlag puts h5_enter_game back to 0 afterwards. page
 * settles after each call so work the SDK posts is done before the assertions.
 */
package com.zalrovik.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.webkit.WebView;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.obravex.drongo.AppTestBase;
import com.zalrovik.sdk.config.AppInfoConfig;

import java.lang.reflect.Field;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/** The page's report and role actions, through NativeOcClass as the game calls them. */
public class TrackEventTest extends AppTestBase {

    /**
     * Role JSON for the role actions; tests derive other levels by replacing the quoted "3".
     */
    private static final String ROLE = "{\"passport\":\"p1\",\"serverCode\":\"7\",\"serverName\":\"S7\","
            + "\"roleId\":\"r1\",\"roleName\":\"Hero\",\"roleLevel\":\"3\"}";
    /**
     * Full-screen page URL without its method value, which the h5 tests append.
     */
    private static final String PAGE = "http://127.0.0.1:18080/coremobile/announcement?packageName=app.vallalin.ad1.pw&method=";

    private WebView game;

    @Before
    public void startGame() {
        game = webViewOf(launchMain());
        server.clearRequests();
        Adjust.clearTrackedEvents();
    }

    @After
    public void resetFlag() {
        AppInfoConfig.h5_enter_game = 0;
    }

    @Test
    public void reportSendsAdjustEventWithConfiguredTokenToNewUsersOnly() throws Exception {
        // The Application forwards the activity's resume to Adjust.
        assertTrue(ShadowLog.getLogsForTag("Adjust").stream().anyMatch(log -> log.msg.equals("onResume")));
        SharedPreferencesSingleton prefs = SharedPreferencesSingleton.getInstance(app());
        page("report", "ADJUST_chat"); // not logged in yet: always sent
        prefs.saveBoolean("isLoginAfter", true);
        prefs.saveInt("isNewUser", 1);
        prefs.saveString("loginType", "google");
        page("report", "ADJUST_chat"); // returning user: not sent
        prefs.saveString("loginType", "create");
        page("report", "ADJUST_chat"); // returning flag but just registered: sent

        List<AdjustEvent> tracked = Adjust.trackedEvents();
        assertEquals(2, tracked.size());
        assertEquals("d001ca", tracked.get(0).getEventToken()); // ADJUST_chat in AdjustConfig.json
        assertEquals(3, events("ADJUST_chat").size()); // the server event is not gated
    }

    @Test
    public void reportSendsRoleEventPlainEventOrOnlyLogs() throws Exception {
        // createRole runs first so the later reports carry the stored role.
        page("createRole", ROLE);
        page("report", "ADJUST_consume_100");
        page("report", "ADJUST_custom_step");
        // Reporting these names sends no server event of their own.
        for (String logOnly : new String[] {"ADJUST_create_role", "ADJUST_role_Level", "ADJUST_First_recharge_1", "ADJUST_start_game"}) {
            page("report", logOnly);
        }

        assertEquals(1, events("ADJUST_create_role").size()); // createRole's own
        String role = events("ADJUST_consume_100").get(0);
        // Role events carry the stored role fields, with server code 7 sent as drongo7.
        assertTrue(role, role.contains(" passport=p1 serverCode=drongo7 serverName=S7 roleId=r1 roleName=Hero roleLevel=3 gameCode=DRONGO "));
        String plain = events("ADJUST_custom_step").get(0);
        // A name without a role form is sent plain, with only the game code after it.
        assertTrue(plain, plain.startsWith("POST /tracesdk/event event=ADJUST_custom_step gameCode=DRONGO "));
        assertEquals(0, events("ADJUST_role_Level").size() + events("ADJUST_First_recharge_1").size()
                + events("ADJUST_start_game").size());
    }

    @Test
    public void updateRoleLevelIsForwardedAtMostOncePerOneAndHalfSeconds() throws Exception {
        // ZALROVIK reads the real clock: the time of the last forwarded call is moved back instead.
        Field last = ZALROVIK.class.getDeclaredField("lastExecutionTime");
        last.setAccessible(true);
        page("updateRoleLevel", ROLE);
        // Last forward 1 s ago is inside the 1.5 s window, so level 4 is not sent.
        last.setLong(ZALROVIK.getInstance(), System.currentTimeMillis() - 1000);
        page("updateRoleLevel", ROLE.replace("\"3\"", "\"4\"")); // 1 s later: dropped, not queued
        assertEquals(1, events("ADJUST_role_Level").size());
        // 1.6 s ago is past the window, so level 5 is forwarded.
        last.setLong(ZALROVIK.getInstance(), System.currentTimeMillis() - 1600);
        page("updateRoleLevel", ROLE.replace("\"3\"", "\"5\""));

        List<String> sent = events("ADJUST_role_Level");
        assertEquals(2, sent.size());
        assertTrue(sent.get(0).contains(" roleLevel=3 ") && sent.get(1).contains(" roleLevel=5 "));
    }

    @Test
    public void h5EnterGameFlagOpensPageOnStartGameAndTutorial() throws Exception {
        // With h5_enter_game at 0, roleStartGame sends the start_game event and the role startGame
        // request, and no page opens.
        page("roleStartGame", ROLE);
        page("report", "ADJUST_tutorial_complete");
        assertEquals(1, events("ADJUST_start_game").size());
        assertTrue(server.requests().toString(), server.requests().stream().anyMatch(r -> r.startsWith("POST /core/role/startGame passport=p1 "
                + "gameCode=DRONGO siteCode=DRONGOANDROID packageName=app.vallalin.ad1.pw roleId=r1 roleName=Hero roleLevel=3 "
                + "language=EN serverCode=drongo7 serverName=S7 ")));
        // The tutorial report takes roleId from the role stored by roleStartGame.
        assertTrue(events("ADJUST_tutorial_complete").get(0).contains(" roleId=r1 "));
        assertNull(nextStarted());

        // With the flag set both actions open a full-screen page whose method names the step, and
        // the tutorial event is still sent.
        AppInfoConfig.h5_enter_game = 1;
        page("roleStartGame", ROLE);
        assertTrue(lastUrl(webViewOf(startNext(FullScreenWebActivity.class))).startsWith(PAGE + "h5_enter_game"));
        page("report", "ADJUST_tutorial_complete");
        assertEquals(PAGE + "h5_tutorial_complete", lastUrl(webViewOf(startNext(FullScreenWebActivity.class))));
        assertEquals(2, events("ADJUST_tutorial_complete").size());
    }

    private void page(String type, String msg) throws Exception {
        callJs(game, "NativeOcClass", "action", type, msg);
        settle();
    }

    private static List<String> events(String name) {
        // The trailing space after the name keeps longer event names from matching.
        return server.requests().stream().filter(r -> r.startsWith("POST /tracesdk/event event=" + name + " "))
                .collect(Collectors.toList());
    }
}
