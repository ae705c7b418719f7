/*
 * Checks the work DrongoApplication's start does, which begins before each test body and shows its
 * requests only as the test runs the main looper. The start fetches the CDN config and stores its
 * fields. It saves the install referrer, then after a delay posts referrer attribution and an
 * activate event. It caches a device ID, opens an announcement page when the config says activate
 * is 1, and keeps crashes for a report at the next start. server.override replaces CDN answers and
 * is cleared after each test.
 */
package com.zalrovik.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import com.android.installreferrer.api.InstallReferrerClient;
import com.obravex.drongo.AppTestBase;
import com.obravex.drongo.TestDrongoApplication;
import com.zalrovik.sdk.config.AppInfoConfig;
import com.zalrovik.sdk.crash.CrashHandler;
import com.zalrovik.sdk.utils.AssetsUtils;
import com.zalrovik.sdk.utils.DeviceIdManager;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

/** What the Application does at start (it runs before each test; its requests arrive during the test). */
public class AppStartupTest extends AppTestBase {

    /**
     * CDN path of the config named after the package; the announcement test overrides this same
     * path.
     */
    private static final String CDN_CONFIG = "/cdn/gc_file/NewPay2025H5/configs/app.vallalin.ad1.pwconfig.json";

    @After
    public void dropOverrides() {
        server.override.clear();
    }

    @Test
    public void startReadsCdnConfigThenSendsActivateAndReferrerAttribution() {
        // The referrer client answers once the main looper runs, so this referrer is the one read.
        InstallReferrerClient.setInstallReferrer("utm_source=fbads&utm_medium=cpc&utm_campaign=spring");
        settle();
        SharedPreferencesSingleton prefs = SharedPreferencesSingleton.getInstance(app());
        assertTrue(server.requests().toString(), request("GET " + CDN_CONFIG) != null);
        assertEquals("http://127.0.0.1:18080/coremobile/complaint", AppInfoConfig.yf_complaint_url);
        assertNull(nextStarted()); // activate 0: no announcement page
        // Before anything is posted, network is stored as Organic and the raw referrer string is
        // saved unchanged.
        assertEquals("Organic", prefs.getString("network", ""));
        assertEquals("utm_source=fbads&utm_medium=cpc&utm_campaign=spring", prefs.getString("referrer", ""));
        // Attribution and activate are delayed: neither is posted until advance moves the clock
        // 1600 ms.
        assertNull(request("POST /tracesdk/attribution "));
        assertNull(request("POST /tracesdk/event event=activate "));

        advance(1600);
        String attribution = request("POST /tracesdk/attribution ");
        // The utm_ parameters become an adExt JSON object with empty utm_term and utm_content, and
        // utm_source fbads yields channel facebook.
        assertTrue(attribution, attribution.startsWith("POST /tracesdk/attribution adExt={\"utm_source\":\"fbads\","
                + "\"utm_medium\":\"cpc\",\"utm_campaign\":\"spring\",\"utm_term\":\"\",\"utm_content\":\"\"} channel=facebook gameCode=DRONGO "));
        String activate = request("POST /tracesdk/event event=activate ");
        assertTrue(String.valueOf(activate), activate.startsWith("POST /tracesdk/event event=activate gameCode=DRONGO "
                + "packageName=app.vallalin.ad1.pw os=android "));
    }

    @Test
    public void startFallsBackToAndroidIdAndCachesIt() {
        settle();
        // With no cached ID, the start takes ANDROID_ID and caches it.
        assertEquals(TestDrongoApplication.ANDROID_ID, DeviceIdManager.getInstance(app()).getCachedDeviceId());
    }

    @Test
    public void deviceIdLookupThatCachesNothingAnswersEveryCaller() throws Exception {
        settle();
        // ANDROID_ID is blanked and device_id_prefs cleared, so the lookup has nothing to cache.
        // Both concurrent callers and a later one must still get a callback within 2 s.
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "");
        app().getSharedPreferences("device_id_prefs", 0).edit().clear().commit();
        DeviceIdManager manager = DeviceIdManager.getInstance(app());
        CountDownLatch both = new CountDownLatch(2);
        manager.getDeviceId(id -> both.countDown());
        manager.getDeviceId(id -> both.countDown());
        assertTrue(both.await(2, TimeUnit.SECONDS));
        CountDownLatch again = new CountDownLatch(1);
        manager.getDeviceId(id -> again.countDown());
        assertTrue(again.await(2, TimeUnit.SECONDS));
    }

    @Test
    public void cdnConfigWithActivateOneOpensAnnouncementPage() throws Exception {
        settle();
        try (InputStream in = getClass().getResourceAsStream("/standin/cdn/app.vallalin.ad1.pwconfig.json")) {
            String config = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // Only activate is switched to 1. getAssetsConfig fetches the config again and opens
            // FullScreenWebActivity on the activate announcement URL.
            server.override.put(CDN_CONFIG, config.replace("\"activate\":0", "\"activate\":1"));
        }
        AssetsUtils.getAssetsConfig(app());
        settle();

        FullScreenWebActivity page = startNext(FullScreenWebActivity.class);
        assertEquals("http://127.0.0.1:18080/coremobile/announcement?packageName=app.vallalin.ad1.pw&method=activate",
                lastUrl(webViewOf(page)));
    }

    @Test
    public void crashTraceIsKeptHandedOnThenReportedAtNextStartAndCleared() {
        settle();
        server.clearRequests();
        // The app's installed handler is saved and restored in finally so later tests get it back.
        Thread.UncaughtExceptionHandler appHandler = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> handedOn = new ArrayList<>();
        // A harmless previous handler, so the test JVM is not the one that handles the crash.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn.add(e));
        try {
            // init wraps the current default handler: the crash is written to crash_logs.txt in
            // the files dir, then passed unchanged to the previous handler.
            CrashHandler.getInstance(app()).init();
            IllegalStateException boom = new IllegalStateException("boom in game");
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), boom);
            assertEquals(List.of(boom), handedOn);
            File kept = new File(app().getFilesDir(), "crash_logs.txt");
            assertTrue(kept.exists());
            settle();
            assertTrue(server.requests().isEmpty()); // reported only at the next start

            // A second init plays the next start: it sends the kept trace as a bug event and
            // deletes the file. The loop settles up to 20 times while the file still exists, since
            // one settle may not finish the report.
            CrashHandler.getInstance(app()).init();
            for (int i = 0; i < 20 && kept.exists(); i++) {
                settle();
            }
            String bug = request("POST /tracesdk/event event=bug ");
            // info starts with the exception's toString followed by an escaped newline.
            assertTrue(String.valueOf(bug), bug.startsWith("POST /tracesdk/event event=bug bugType=apperror "
                    + "info=java.lang.IllegalStateException: boom in game\\n"));
            assertFalse(kept.exists());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(appHandler);
        }
    }
}
