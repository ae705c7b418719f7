/*
 * Exercises SDK entry points the game calls directly or through its page bridge: init and logout,
 * the complaint, aiHelp and community pages, account deletion, the full-screen web page and
 * CustomDialog. Each test checks effects outside the SDK: stored preferences, requests in the
 * local server's log, activities started as read by nextStarted, dialogs from ShadowAlertDialog,
 * and process exit or kill. Server overrides are cleared after each test, and static config a test
 * changes is restored in a finally block so later tests see the configured values.
 */
package com.zalrovik.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Process;
import android.webkit.WebView;
import android.widget.TextView;

import com.obravex.drongo.AppTestBase;
import com.obravex.drongo.MainActivity;
import com.zalrovik.sdk.config.AppInfoConfig;
import com.zalrovik.sdk.dialog.CustomDialog;
import com.zalrovik.sdk.utils.ResourceIdUtil;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;


/** SDK calls of the game: init (is_init) with logout, complaint, aiHelp, community and delUserCache, FullScreenWebActivity, CustomDialog. */
public class SdkCallsTest extends AppTestBase {

    @After
    public void dropOverrides() {
        server.override.clear();
    }

    @Test
    public void initStoresOutcomeAsIsInitWhichLogoutNeeds() {
        // Primary refused and backup answering code 1001, so the init run by launching the host
        // fails on both.
        server.refusePrimary = true;
        server.override.put("/backup/sdk/init", "{\"code\":1001,\"msg\":\"unknown game code\"}");
        MainActivity main = launchMain();
        SharedPreferencesSingleton prefs = SharedPreferencesSingleton.getInstance(app());
        // The default true makes false prove that the SDK wrote is_init as false.
        assertFalse(prefs.getBoolean("is_init", true));
        assertTrue(request("POST /tracesdk/event event=bug bugType=initfail info=initfail ") != null);
        prefs.saveString("passport", "p1");
        ZALROVIK.getInstance().logout(main);
        assertEquals("p1", prefs.getString("passport", "")); // not cleared without is_init

        // With the override gone the next init succeeds on the backup, since the primary still
        // refuses.
        server.override.clear();
        server.clearRequests();
        AtomicBoolean result = new AtomicBoolean();
        // init reports through the callback; waitUntil settles until it has fired with true.
        ZALROVIK.getInstance().init(main, result::set);
        waitUntil(result::get);
        List<String> r = server.requests();
        // The primary is asked first, then the backup with the same game code.
        assertTrue(r.toString(), r.get(0).startsWith("POST /sdk/init gc=DRONGO pck=app.vallalin.ad1.pw os=android ")
                && r.get(1).startsWith("POST /backup/sdk/init gc=DRONGO "));
        assertTrue(prefs.getBoolean("is_init", false));
        // Now that is_init is true, logout clears the stored passport.
        ZALROVIK.getInstance().logout(main);
        assertEquals("", prefs.getString("passport", ""));
    }

    @Test
    public void storeComplaintOpensComplaintPageOnlyWhenConfigured() throws Exception {
        MainActivity main = launchMain();
        WebView game = webViewOf(main);
        // Opens the complaint page as an external view; passport is empty since none is stored.
        callJs(game, "NativeOcClass", "action", "Store Complaint", "");
        String url = nextStarted().getDataString();
        assertTrue(url, url.startsWith("http://127.0.0.1:18080/coremobile/complaint?passport=&lang="));
        assertTrue(url, url.contains("&os=android&gamecode=DRONGO&ip=") && url.endsWith("&packageName=app.vallalin.ad1.pw"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());

        String configured = AppInfoConfig.yf_complaint_url;
        // With no complaint URL the action starts nothing; the value is restored in finally.
        AppInfoConfig.yf_complaint_url = "";
        try {
            callJs(game, "NativeOcClass", "action", "Store Complaint", "");
            assertNull(nextStarted());
        } finally {
            AppInfoConfig.yf_complaint_url = configured;
        }
    }

    @Test
    public void aiHelpAsksConsentOnlyForGameCodeENJXMCG() throws Exception {
        MainActivity main = launchMain();
        ZALROVIK sdk = ZALROVIK.getInstance();
        // For the default game code the server page opens at once, with no consent dialog.
        sdk.aiHelp(main, "7", "Hero", "r1", "3");
        String page = nextStarted().getDataString();
        assertTrue(page, page.startsWith("http://127.0.0.1:18080/coremobile/server?") && page.contains("gc=DRONGO"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        sdk.openCommunity(main);
        assertEquals("http://127.0.0.1:18080/coremobile/community", nextStarted().getDataString());

        String gameCode = YREHost.GC;
        // For ENJXMCG a consent dialog comes first and nothing opens until it is accepted; the
        // page then carries the new code, so it is read on each call.
        setHost("GC", "ENJXMCG");
        try {
            sdk.aiHelp(main, "7", "Hero", "r1", "3");
            assertNull(nextStarted());
            AlertDialog consent = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(shadowOf(consent).getMessage().toString().contains("may collect your image data"));
            click(consent, DialogInterface.BUTTON_POSITIVE);
            assertTrue(nextStarted().getDataString().contains("gc=ENJXMCG"));
        } finally {
            setHost("GC", gameCode);
        }
    }

    @Test
    public void delUserCacheAsksThenDeletesAccountAndExits() {
        MainActivity main = launchMain();
        SharedPreferencesSingleton.getInstance(app()).saveString("passport", "p1");
        ZALROVIK.getInstance().delUserCache(main);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(ask).getMessage().toString().startsWith("Are you sure you want to delete your account?"));
        // Declining dismisses the dialog and sends no delete request.
        click(ask, DialogInterface.BUTTON_NEGATIVE);
        settle();
        assertFalse(ask.isShowing());
        assertNull(request("POST /core/user/delete"));

        // exitStatus gives the status the block exits with; accepting deletes the account of the
        // stored passport and exits with 0.
        Integer exit = exitStatus(() -> {
            ZALROVIK.getInstance().delUserCache(main);
            click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        });
        assertTrue(request("POST /core/user/delete passport=p1 ") != null);
        assertEquals(Integer.valueOf(0), exit);
    }

    @Test
    public void fullScreenPageBridgeClosesAndOpensStoreLinks() throws Exception {
        String url = "http://127.0.0.1:18080/coremobile/announcement?packageName=app.vallalin.ad1.pw&method=activate";
        FullScreenWebActivity.start(app(), url);
        FullScreenWebActivity page = startNext(FullScreenWebActivity.class);
        WebView web = webViewOf(page);
        assertEquals(url, lastUrl(web));
        // Back is ignored: the page stays open.
        page.onBackPressed();
        assertFalse(page.isFinishing());

        String play = "https://play.google.com/store/apps/details?id=com.example.game";
        // A Play web link is rewritten to a market link for the same app id; other links open
        // unchanged.
        callJs(web, "Callback", "confirmDialog", play);
        assertEquals("market://details?id=com.example.game", nextStarted().getDataString());
        callJs(web, "Callback", "confirmDialog", "https://example.com/news");
        assertEquals("https://example.com/news", nextStarted().getDataString());
        // No store app: the Play link opens in a Custom Tab (a browser is there).
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(play)), browser);
        // Robolectric now fails startActivity for an intent nothing resolves, so the market link
        // fails and the https link opens instead, which the browser resolves.
        shadowOf(app()).checkActivities(true);
        callJs(web, "Callback", "confirmDialog", play);
        assertEquals(play, nextStarted().getDataString());

        callJs(web, "Callback", "closeWebView", "");
        assertTrue(page.isFinishing());
    }

    @Test
    public void customDialogShowsItsTextsAndItsButtonEndsTheProcess() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicBoolean clicked = new AtomicBoolean();
        CustomDialog dialog = new CustomDialog.Builder(host).setTitle("Notice").setMessage("Please update the game")
                .setPositiveButton("OK", v -> clicked.set(true)).build();
        dialog.show();
        assertEquals("Notice", text(dialog, "dialog_title"));
        assertEquals("Please update the game", text(dialog, "dialog_message"));
        assertEquals("OK", text(dialog, "positive_button"));

        // The button runs its listener and also kills this process.
        dialog.findViewById(ResourceIdUtil.getId(host, "positive_button")).performClick();
        assertTrue(clicked.get());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    private static String text(CustomDialog dialog, String name) {
        // Resolves the view id from its resource name in the dialog's context.
        return ((TextView) dialog.findViewById(ResourceIdUtil.getId(dialog.getContext(), name))).getText().toString();
    }

    private void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Settled so work the button posted runs before the test checks.
        settle();
    }

    private void waitUntil(BooleanSupplier done) {
        // At most 20 settles, stopping once done holds; the final assert fails the test on
        // timeout.
        for (int i = 0; i < 20 && !done.getAsBoolean(); i++) {
            settle();
        }
        assertTrue(done.getAsBoolean());
    }
}
