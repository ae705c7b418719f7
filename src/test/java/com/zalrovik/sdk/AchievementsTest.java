/*
 * Checks ZALROVIK's achievement and review calls against PlayGames and ReviewManagerFactory, which
 * here report recorded unlocks, increments, sign-in state and launched review flows. Signed out,
 * the calls only attempt sign-in; signed in, they unlock, increment and open the achievements
 * screen. The second test logs in with YREHost.GC set to TFSG, then calls ActiveAchievementLogger
 * directly to show how login hours map to increments per uid.
 */
package com.zalrovik.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.google.android.gms.games.PlayGames;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.obravex.drongo.AppTestBase;
import com.obravex.drongo.MainActivity;
import com.zalrovik.sdk.googlelogin.ActiveAchievementLogger;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

public class AchievementsTest extends AppTestBase {

    /**
     * The same three calls run in both states, so any difference comes from the signed-in flag
     * alone.
     */
    private static void playGamesCalls(MainActivity main) {
        ZALROVIK.getInstance().unlock(main, "ach_beginner");
        ZALROVIK.getInstance().increment(main, "ach_level_10", 3);
        ZALROVIK.getInstance().showAchievements(main);
    }

    @Test
    public void achievementsAndReviewFromTheGame() {
        MainActivity main = launchMain();
        playGamesCalls(main);
        // Signed out, each call ends after a sign-in attempt logged under the PlayGames tag;
        // nothing is unlocked, incremented or started.
        assertTrue(ShadowLog.getLogsForTag("PlayGames").stream().anyMatch(l -> l.msg.startsWith("signIn")));
        assertTrue(PlayGames.unlockedAchievements().isEmpty());
        assertTrue(PlayGames.incrementedAchievements().isEmpty());
        assertNull(shadowOf(main).getNextStartedActivityForResult());

        PlayGames.setSignedIn(true);
        playGamesCalls(main);
        assertEquals(List.of("ach_beginner"), PlayGames.unlockedAchievements());
        assertEquals("{ach_level_10=3}", PlayGames.incrementedAchievements().toString());
        // Signed in, showAchievements starts the achievements screen for result with request code
        // 9003.
        ShadowActivity.IntentForResult shown = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", shown.intent.getAction());
        assertEquals(9003, shown.requestCode);

        ZALROVIK.getInstance().GooglePlayrReview(main);
        assertEquals(1, ReviewManagerFactory.launchedReviewFlows());
    }

    @Test
    public void tfsgLoginGrantsActiveAchievementsOncePerUid() throws Exception {
        // GC is saved and restored in finally so the TFSG value does not reach other tests.
        String gameCode = YREHost.GC;
        PlayGames.setSignedIn(true);
        setHost("GC", "TFSG");
        try {
            YRELoginActivity login = LoginTest.openLogin();
            settle();
            // With TFSG, the login URL gains &vk=1.
            assertTrue(lastUrl(webViewOf(login)).endsWith("&vk=1"));
            callJs(webViewOf(login), "Callback", "loginSuccess", LoginTest.loginJson("u1", "login", "50"));
            settle();
            // A login with login_hours 50 passes only the first step, so ach_day_2 goes up by 2.
            assertEquals("{ach_day_2=2}", PlayGames.incrementedAchievements().toString());

            // Repeating 50 for u1 adds nothing. 200 adds 7 to ach_day_7 and 400 adds 14 to
            // ach_day_14, and a second 400 adds nothing, so each step is granted once per uid.
            ActiveAchievementLogger.checkAndLogAchievements(login, "u1", 50);
            assertEquals("{ach_day_2=2}", PlayGames.incrementedAchievements().toString());
            ActiveAchievementLogger.checkAndLogAchievements(login, "u1", 200);
            assertEquals("{ach_day_2=2, ach_day_7=7}", PlayGames.incrementedAchievements().toString());
            ActiveAchievementLogger.checkAndLogAchievements(login, "u1", 400);
            ActiveAchievementLogger.checkAndLogAchievements(login, "u1", 400);
            assertEquals("{ach_day_2=2, ach_day_7=7, ach_day_14=14}", PlayGames.incrementedAchievements().toString());
            // A new uid at 400 gets all three steps at once, doubling each total.
            ActiveAchievementLogger.checkAndLogAchievements(login, "u2", 400);
            assertEquals("{ach_day_2=4, ach_day_7=14, ach_day_14=28}", PlayGames.incrementedAchievements().toString());

            login = LoginTest.openLogin();
            settle();
            // Empty login_hours still completes the login, with u3 handed to the callback.
            callJs(webViewOf(login), "Callback", "loginSuccess", LoginTest.loginJson("u3", "login", ""));
            settle();
            assertEquals("u3", LoginTest.result);
        } finally {
            setHost("GC", gameCode);
        }
    }
}
