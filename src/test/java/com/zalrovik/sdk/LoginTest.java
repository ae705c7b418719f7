/*
 * Drives YRELoginActivity through its page's Callback bridge with callJs and checks what each
 * callback leads to. Results reach the ZALROVIK login callback, and JavaScript is evaluated in the
 * page. Shared preferences are updated, tracking events are posted to the server and Adjust events
 * are recorded. openLogin installs a callback that writes into the static result and builds the
 * activity. loginJson builds the payload, and login chains both with settle so posted work runs
 * before assertions. The Facebook and Google tests sign in through those libraries' test hooks.
 */
package com.zalrovik.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.obravex.drongo.AppTestBase;
import com.obravex.drongo.MainActivity;
import com.zalrovik.sdk.bean.YRELoginBean;
import com.zalrovik.sdk.googlelogin.R2GoogleAccountSignInAct;

import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestBase {

    /** What the login callback got: the passport, or "error". */
    static String result;

    /** The login screen as the SDK opens it, with a login callback that records into result. */
    static YRELoginActivity openLogin() {
        // Reset first, so a test can tell no callback (null) from an earlier login's result.
        result = null;
        ZALROVIK.getInstance().setYFSDKLoginCallBack(new ZALROVIK.YFSDKLoginCallBack() {
            public void onLoginSuccess(YRELoginBean bean) {
                result = bean.getUid();
            }

            public void onLoginError() {
                result = "error";
            }
        });
        return Robolectric.buildActivity(YRELoginActivity.class).setup().get();
    }

    /** The JSON the login page hands to Callback.loginSuccess. */
    static String loginJson(String passport, String type, String hours) {
        // The passport goes into both toGameInfo and toCacheInfo. type is login or register, and
        // hours becomes the login_hours string that AchievementsTest uses for its thresholds.
        return "{\"toGameInfo\":{\"passport\":\"" + passport + "\",\"sitecode\":\"DRONGOANDROID\",\"t\":\"gt\",\"ck\":\"gck\"},"
                + "\"toCacheInfo\":{\"passport\":\"" + passport + "\",\"t\":\"ct\",\"ck\":\"cck\",\"time\":\"9\",\"uick\":\"u\"},"
                + "\"login_hours\":\"" + hours + "\",\"isNewUser\":1,\"loginType\":\"fb\",\"type\":\"" + type + "\",\"loginSource\":\"fb\"}";
    }

    private YRELoginActivity login(String json) throws Exception {
        YRELoginActivity login = openLogin();
        settle();
        callJs(webViewOf(login), "Callback", "loginSuccess", json);
        settle();
        return login;
    }

    private long sent(String event) {
        // The trailing space keeps one event name from counting longer names that share its start.
        return server.requests().stream().filter(r -> r.startsWith("POST /tracesdk/event event=" + event + " ")).count();
    }

    private String adjustTokens() {
        // Tokens in tracking order, joined with commas for one comparison.
        return Adjust.trackedEvents().stream().map(AdjustEvent::getEventToken).collect(Collectors.joining(","));
    }

    private static String lastJs(Activity activity) {
        return shadowOf(webViewOf(activity)).getLastEvaluatedJavascript();
    }

    @Test
    public void gameLoginGivesThePageItsLoginData() throws Exception {
        MainActivity main = launchMain();
        // The game page's login action starts YRELoginActivity.
        callJs(webViewOf(main), "NativeOcClass", "action", "login", "");
        settle();
        YRELoginActivity login = startNext(YRELoginActivity.class);
        callJs(webViewOf(login), "Callback", "loginSuccess", loginJson("p1", "login", "0"));
        settle();

        // On success the game page gets loginSuccess with code 1406 and only toGameInfo, rebuilt
        // with sitecode first; the login screen finishes and the passport is saved.
        assertEquals("loginSuccess({\"code\":\"1406\",\"showVideo\":\"true\",\"toGameInfo\":"
                + "{\"sitecode\":\"DRONGOANDROID\",\"passport\":\"p1\",\"t\":\"gt\",\"ck\":\"gck\"}});", lastJs(main));
        assertTrue(login.isFinishing());
        assertEquals("p1", SharedPreferencesSingleton.getInstance(main).getString("passport", ""));
    }

    @Test
    public void loginUrlByIsInitWithFirstLaunchEventOnce() {
        YRELoginActivity login = openLogin();
        String url = lastUrl(webViewOf(login));
        // Mixed content is refused on the login WebView.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webViewOf(login).getSettings().getMixedContentMode());
        // A second open must not repeat the first-launch event: ADJUST_CALL_LOGIN_KEY is posted
        // once and a single Adjust event is tracked.
        openLogin();
        settle();
        assertTrue(url, url.startsWith("http://127.0.0.1:18080/auth/page/login?isIPGame=Y&googleAdid="));
        assertTrue(url, url.contains("&siteCode=DRONGOANDROID&os=android&language="));
        // onid repeats the googleAdid value, read back from the URL because that value is not
        // fixed here.
        assertTrue(url, url.endsWith("&gameCode=DRONGO&onid=" + url.split("googleAdid=")[1].split("&")[0]
                + "&packageName=app.vallalin.ad1.pw"));
        assertEquals(1, sent("ADJUST_CALL_LOGIN_KEY"));
        assertEquals("748036", adjustTokens());

        // Once is_init is saved, the screen loads /auth/page/local with isStyle=4 instead of
        // /auth/page/login.
        SharedPreferencesSingleton.getInstance(app()).saveBoolean("is_init", true);
        url = lastUrl(webViewOf(openLogin()));
        assertTrue(url, url.startsWith("http://127.0.0.1:18080/auth/page/local?isIPGame=Y&isStyle=4&siteCode=DRONGOANDROID&os=android&googleAdid="));
        assertTrue(url, url.endsWith("&gameCode=DRONGO&onid=" + url.split("googleAdid=")[1].split("&")[0]
                + "&packageName=app.vallalin.ad1.pw"));
    }

    @Test
    public void loadErrorRetryReloadsTheFailingUrl() {
        YRELoginActivity login = openLogin();
        WebView webView = webViewOf(login);
        String failing = "http://127.0.0.1:18080/auth/page/login?x=1";
        // A load error shows a Network error dialog whose positive button reloads the URL that
        // failed, not the start page.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "net", failing);
        settle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Network error", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(failing, lastUrl(webView));
    }

    @Test
    public void badLoginDataToastsReportsErrorAndCloses() throws Exception {
        // JSON without toGameInfo fails: a toast, an error result, the screen finishing and one
        // bug event.
        YRELoginActivity login = login("{\"type\":\"login\"}");
        assertEquals("If the network is abnormal, please contact customer service", ShadowToast.getTextOfLatestToast());
        assertEquals("error", result);
        assertTrue(login.isFinishing());
        assertEquals(1, sent("bug"));
    }

    @Test
    public void loginTypeKeptPerPassportFromFirstLogin() throws Exception {
        // The first type seen for a passport is kept under the passport as key. p1 stays register
        // after a later login, so ADJUST_register is posted once, while ADJUST_LOGIN_KEY goes out
        // for all three logins.
        login(loginJson("p1", "register", "0"));
        assertEquals("p1", result);
        assertEquals(1, sent("ADJUST_register"));
        login(loginJson("p1", "login", "0"));
        login(loginJson("p2", "login", "0"));
        SharedPreferencesSingleton prefs = SharedPreferencesSingleton.getInstance(app());
        assertEquals("register", prefs.getString("p1", ""));
        assertEquals("login", prefs.getString("p2", ""));
        assertEquals(1, sent("ADJUST_register"));
        assertEquals(3, sent("ADJUST_LOGIN_KEY"));
    }

    @Test
    public void registerSuccessAndUserRetentionAreTracked() throws Exception {
        WebView webView = webViewOf(openLogin());
        settle();
        // Clearing drops the first-launch event, so only the two callbacks' tokens remain. The
        // second carries action user_retention and is also posted as ADJUST_user_retention.
        Adjust.clearTrackedEvents();
        callJs(webView, "Callback", "registerSuccess", "p1");
        callJs(webView, "Callback", "userRetention", "p1");
        settle();
        assertEquals("d0d151,d71268", adjustTokens());
        assertEquals("user_retention", Adjust.trackedEvents().get(1).getCallbackParameters().get("action"));
        assertEquals(1, sent("ADJUST_user_retention"));
    }

    @Test
    public void facebookLoginFailsWithoutUserAndGivesFbLoginWithOne() throws Exception {
        YRELoginActivity login = openLogin();
        settle();
        // With no Facebook user signed in, the login fails, a FacebookException is logged under
        // FirebaseCrashlytics and nothing is evaluated in the page.
        callJs(webViewOf(login), "Callback", "callFbLogin", "");
        settle();
        assertTrue(ShadowLog.getLogsForTag("FirebaseCrashlytics").stream().anyMatch(l -> l.throwable instanceof FacebookException));
        assertNull(lastJs(login));

        // With a user set, the page gets fbLogin with a JSON string of token, empty appid and
        // name, and the Facebook user ID is saved as FBID.
        LoginManager.setSignedInUser("fb7", "Ann", "fbtok");
        callJs(webViewOf(login), "Callback", "callFbLogin", "");
        settle();
        assertEquals("fbLogin(\"{\\\"token\\\":\\\"fbtok\\\",\\\"appid\\\":\\\"\\\",\\\"name\\\":\\\"Ann\\\"}\")", lastJs(login));
        assertEquals("fb7", SharedPreferencesSingleton.getInstance(login).getString("FBID", ""));
    }

    /** Starts Google login from the page and hands the sign-in screen's result back to it. */
    private Activity googleSignIn(YRELoginActivity login, int resultCode, Intent data) throws Exception {
        callJs(webViewOf(login), "Callback", "callgoogleLogin", "");
        settle();
        Activity signIn = startNext(R2GoogleAccountSignInAct.class);
        ShadowActivity shadow = shadowOf(signIn);
        // The sign-in screen starts Google's intent for result; receiveResult returns resultCode
        // and data to it as that intent's answer.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, resultCode, data);
        settle();
        return signIn;
    }

    @Test
    public void googleLoginGivesGoogleLoginAndCancelCloses() throws Exception {
        YRELoginActivity login = openLogin();
        settle();
        Activity signIn = googleSignIn(login, Activity.RESULT_OK,
                GoogleSignIn.signInResultIntent(GoogleSignInAccount.create("g1", "Bob", "idt")));
        // On RESULT_OK the page gets googleLogin with the id token, type google_android, name and
        // userId; the sign-in screen finishes while the login screen stays.
        assertEquals("googleLogin(\"{\\\"token\\\":\\\"idt\\\",\\\"type\\\":\\\"google_android\\\",\\\"name\\\":\\\"Bob\\\",\\\"userId\\\":\\\"g1\\\"}\")",
                lastJs(login));
        assertTrue(signIn.isFinishing());
        assertFalse(login.isFinishing());

        // A cancel with status 12501 finishes the login screen itself.
        googleSignIn(login, Activity.RESULT_CANCELED, GoogleSignIn.signInFailureIntent(12501));
        assertTrue(login.isFinishing());
    }
}
