// Stand-in for Play Games Services v2 (com.google.android.gms:play-services-games-v2): clients, with no player signed in unless a test signs one in.
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * No Play Games app is here, so the player is not authenticated and signIn() ends unauthenticated,
 * until a test calls setSignedIn(true). Unlocks and increments of a signed-in player are recorded;
 * without a player they are dropped, as the service drops them.
 */
public final class PlayGames {

    private static final String TAG = "PlayGames";
    /** Status code of a call that needs a signed-in player. */
    private static final int SIGN_IN_REQUIRED = 4;

    private static volatile boolean signedIn = false;
    private static final List<String> unlocked = new ArrayList<>();
    private static final Map<String, Integer> steps = new LinkedHashMap<>();

    private PlayGames() {
    }

    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        PlayGamesSdk.checkInitialized();
        return new GamesSignInClient() {
            @Override
            public Task<AuthenticationResult> isAuthenticated() {
                return Tasks.forResult(new AuthenticationResult(signedIn));
            }

            @Override
            public Task<AuthenticationResult> signIn() {
                Log.i(TAG, "signIn: authenticated=" + signedIn);
                // No sign-in UI is shown and the state never changes; the real signIn() may prompt
                // the player.
                return Tasks.forResult(new AuthenticationResult(signedIn));
            }
        };
    }

    public static AchievementsClient getAchievementsClient(Activity activity) {
        PlayGamesSdk.checkInitialized();
        return new AchievementsClient() {
            @Override
            public void unlock(String id) {
                if (!signedIn) {
                    Log.w(TAG, "unlock " + id + " dropped: no signed-in player");
                    return;
                }
                Log.i(TAG, "unlock " + id);
                synchronized (unlocked) {
                    if (!unlocked.contains(id)) {
                        // Any id is recorded, while the service accepts only achievements defined
                        // for the game.
                        unlocked.add(id);
                    }
                }
            }

            @Override
            public void increment(String id, int numSteps) {
                if (!signedIn) {
                    Log.w(TAG, "increment " + id + " by " + numSteps + " dropped: no signed-in player");
                    return;
                }
                Log.i(TAG, "increment " + id + " by " + numSteps);
                synchronized (steps) {
                    Integer sum = steps.get(id);
                    // Sums without a cap: the service stops at the achievement's total steps and
                    // unlocks it then, while here the sum keeps growing and nothing is unlocked.
                    steps.put(id, (sum == null ? 0 : sum) + numSteps);
                }
            }

            @Override
            public Task<Intent> getAchievementsIntent() {
                if (!signedIn) {
                    return Tasks.forException(new ApiException(new Status(SIGN_IN_REQUIRED)));
                }
                return Tasks.forResult(new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS"));
            }
        };
    }

    /** Test hook: signs a player in (true) or out (false). */
    public static void setSignedIn(boolean value) {
        signedIn = value;
    }

    /** Test hook: ids unlocked by a signed-in player, in order, each once. */
    public static List<String> unlockedAchievements() {
        synchronized (unlocked) {
            return new ArrayList<>(unlocked);
        }
    }

    /** Test hook: steps added per achievement id by a signed-in player. */
    public static Map<String, Integer> incrementedAchievements() {
        synchronized (steps) {
            return new LinkedHashMap<>(steps);
        }
    }

    /** Test hook: signs out and forgets recorded unlocks and increments. */
    public static void reset() {
        signedIn = false;
        synchronized (unlocked) {
            unlocked.clear();
        }
        synchronized (steps) {
            steps.clear();
        }
    }
}
