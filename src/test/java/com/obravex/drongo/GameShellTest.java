/*
 * Drives MainActivity through AppTestBase's launchMain, local HTTP server and WebView helpers to
 * check how the game shell starts, updates and serves its game. Each launch compares version.txt
 * in the cache's bin directory with the server's copy and caches a remote manifest when needed. It
 * then posts /sdk/init and loads the local /game/ page, or the /web/ page when init is refused.
 * The server's override map replaces or blanks answers and is cleared after every test.
 * clearRequests resets the request log that requested and indexOf search. intercept feeds requests
 * built here to the page's WebViewClient to see which game files are served from assets,
 * downloaded or passed through.
 */
package com.obravex.drongo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalrovik.sdk.YREHost;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** MainActivity's game shell: start, hot update, game files, back, page bridge. */
public class GameShellTest extends AppTestBase {

    /**
     * Query carried by both load URLs; tests compare whole URLs, so any change to these parameters
     * changes every expected URL.
     */
    private static final String QUERY = "index.html?packageName=app.vallalin.ad1.pw&os=android";
    private static final String LOCAL = "http://127.0.0.1:18080/game/" + QUERY;
    /**
     * English exit tip; the back test expects a different text once YREHost.LANG is KR.
     */
    private static final String EXIT_TIP = "To exit the app, press the back button again.";

    @After
    public void dropOverrides() {
        // Overrides live in the shared server, so clearing after each test keeps one test's
        // replaced answers out of the next.
        server.override.clear();
    }

    @Test
    public void newerRemoteVersionCachesManifestThenInitLoadsLocalGame() throws Exception {
        MainActivity activity = launchMain();

        // With no cached version.txt, the server's version 2 counts as newer. The launch must then
        // fetch version.txt, then manifest.txt, then post init, in that order.
        List<String> r = server.requests();
        int version = indexOf(r, "GET /game/version.txt");
        int manifest = indexOf(r, "GET /game/manifest.txt");
        int init = indexOf(r, "POST /sdk/init ");
        // Each index is the first request with that prefix, or -1 when absent. A missing manifest
        // or init request also breaks the chain and fails the check.
        assertTrue(r.toString(), version >= 0 && version < manifest && manifest < init);
        try (InputStream in = getClass().getResourceAsStream("/standin/game/manifest.txt")) {
            assertEquals(new String(in.readAllBytes(), StandardCharsets.UTF_8), read("remoteManifest.txt"));
        }
        // The cached version jumps to 2 at once, while per-file local versions stay at 1 until a
        // file is fetched. That gap between remoteVersions and localVersions is what marks
        // js/game.js for download.
        assertEquals("2", read("version.txt"));
        VersionManager vm = VersionManager.single();
        assertEquals(2, vm.localVersion);
        assertEquals("2", vm.remoteVersions.get("js/game.js"));
        assertEquals("1", vm.localVersions.get("js/game.js"));
        assertEquals(LOCAL, lastUrl(webViewOf(activity)));
    }

    @Test
    public void initFailureLoadsWebGame() {
        String refused = "{\"code\":1001,\"msg\":\"unknown game code\"}";
        server.override.put("/sdk/init", refused);
        server.override.put("/backup/sdk/init", refused);

        assertEquals("http://127.0.0.1:18080/web/" + QUERY, lastUrl(webViewOf(launchMain())));
    }

    @Test
    public void equalVersionBuildsRemoteManifestFromLocalThenReusesCachedOne() throws Exception {
        // A cached version 2 equals the remote one, so no manifest is fetched and the remote
        // manifest is built from the local versions and written to bin/remoteManifest.txt.
        write("version.txt", "2");
        MainActivity activity = launchMain();

        VersionManager vm = VersionManager.single();
        assertFalse(requested("GET /game/manifest.txt"));
        assertEquals("1", vm.localVersions.get("js/game.js"));
        assertEquals(vm.localVersions, vm.remoteVersions);
        assertTrue(new File(app().getCacheDir(), "bin/remoteManifest.txt").isFile());
        assertEquals(LOCAL, lastUrl(webViewOf(activity)));

        // The next launch reads the existing file instead of rebuilding it. Its single line gives
        // js/game.js version 3 and replaces the whole remote map, so res/a.txt drops out.
        write("remoteManifest.txt", "manifest\n3 js/game.js\n");
        launchMain();
        assertEquals(Map.of("js/game.js", "3"), vm.remoteVersions);
    }

    @Test
    public void unreadableCachedVersionFallsBackToAssets() throws Exception {
        // An empty cached version cannot be parsed, so the assets' version is used. It is older
        // than the server's 2, which leads to the manifest fetch and a rewritten version.txt.
        write("version.txt", "");
        MainActivity activity = launchMain();

        assertTrue(requested("GET /game/manifest.txt"));
        assertEquals("2", read("version.txt"));
        assertEquals(LOCAL, lastUrl(webViewOf(activity)));
    }

    @Test
    public void unparsableOrUnreachableVersionEndsUpdateAndStillStarts() {
        // "two" is not a number and null blanks the response. Either way remoteVersion stays -1,
        // no manifest is fetched and the game still loads locally.
        for (String answer : new String[] {"two", null}) {
            server.override.put("/game/version.txt", answer);
            // Cleared per round, so the manifest check sees only that launch's requests.
            server.clearRequests();
            MainActivity activity = launchMain();

            VersionManager vm = VersionManager.single();
            assertEquals(answer, -1, vm.remoteVersion);
            assertTrue(answer, vm.remoteVersions.isEmpty());
            assertFalse(answer, requested("GET /game/manifest.txt"));
            assertEquals(answer, LOCAL, lastUrl(webViewOf(activity)));
        }
    }

    @Test
    public void gameFilesServedLocallyDownloadedOrPassedThrough() throws Exception {
        WebView webView = webViewOf(launchMain());
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Cleared after launch, so the checks below see only requests caused by intercept.
        server.clearRequests();

        // A file whose local and remote versions match is served from the assets' bin/ copy with
        // no server request; the ?v=1 query does not stop the match.
        try (InputStream in = app().getAssets().open("bin/res/a.txt")) {
            assertEquals(new String(in.readAllBytes(), StandardCharsets.UTF_8),
                    body(intercept(client, webView, "res/a.txt?v=1")));
        }
        assertFalse(requested("GET /game/res/a.txt"));
        // index.html and files absent from the manifest return null, leaving the WebView to load
        // them itself.
        assertNull(intercept(client, webView, "index.html"));
        assertNull(intercept(client, webView, "res/unlisted.txt"));

        // With the download blanked, interception returns null and the local version stays 1, so a
        // later request tries the download again.
        server.override.put("/game/js/game.js", null);
        assertNull(intercept(client, webView, "js/game.js"));
        assertEquals("1", VersionManager.single().localVersions.get("js/game.js"));

        // Once the server answers, the newer file is returned, written to bin/js/game.js, and its
        // local version rises to 2.
        server.override.clear();
        assertTrue(body(intercept(client, webView, "js/game.js")).contains("GAME_FILE_VERSION = 2;"));
        assertTrue(read("js/game.js").contains("GAME_FILE_VERSION = 2;"));
        assertEquals("2", VersionManager.single().localVersions.get("js/game.js"));
    }

    @Test
    public void backToastsThenQuickSecondPressSavesVersionsAndExits() throws Exception {
        MainActivity activity = launchMain();
        WebView webView = webViewOf(activity);
        // Downloading js/game.js first gives a version change that the exit must save.
        intercept(shadowOf(webView).getWebViewClient(), webView, "js/game.js");

        // The first press only toasts and records lastClickTime.
        activity.onBackPressed();
        assertEquals(EXIT_TIP, ShadowToast.getTextOfLatestToast());
        // The app's own System.currentTimeMillis is the real clock here, so the 2 s pass on its field.
        Field last = MainActivity.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        // Moving that time back 2500 ms makes the second press count as late, so it toasts again
        // instead of exiting.
        last.setLong(activity, last.getLong(activity) - 2500);
        activity.onBackPressed();
        assertEquals(2, ShadowToast.shownToastCount());

        // The third press comes well within 2 s of the second, so it exits with status 0 and shows
        // no toast.
        assertEquals(Integer.valueOf(0), exitStatus(activity::onBackPressed));
        assertEquals(2, ShadowToast.shownToastCount());
        // Exit saves the local versions as a "manifest" header line plus "version path" lines. The
        // next launch therefore starts with js/game.js at 2 and res/a.txt still at 1.
        String saved = read("manifest.txt");
        assertTrue(saved, saved.startsWith("manifest\n") && saved.contains("\n2 js/game.js\n"));

        MainActivity next = launchMain();
        assertEquals("2", VersionManager.single().localVersions.get("js/game.js"));
        assertEquals("1", VersionManager.single().localVersions.get("res/a.txt"));
        // LANG is set through setHost and restored in finally, so the KR value reaches only this
        // press.
        String lang = YREHost.LANG;
        setHost("LANG", "KR");
        try {
            next.onBackPressed();
        } finally {
            setHost("LANG", lang);
        }
        assertEquals("앱을 종료하려면 뒤로가기 버튼을 다시 누르세요.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pageGetsPackageNameAndSwitch() throws Exception {
        WebView webView = webViewOf(launchMain());

        // Switch answers false for the quoted "kefu" argument and true for shop.
        assertEquals("app.vallalin.ad1.pw", callJs(webView, "NativeOcClass", "getPackageName"));
        assertEquals(false, callJs(webView, "NativeOcClass", "Switch", "\"kefu\""));
        assertEquals(true, callJs(webView, "NativeOcClass", "Switch", "shop"));

        // When the page finishes, the shell evaluates one script that sets window complaint to 1
        // and gradeLv to 7.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, LOCAL);
        assertEquals("window['complaint'] = 1; window['gradeLv'] = 7;", shadowOf(webView).getLastEvaluatedJavascript());
    }

    @Test
    public void storeReviewAndOpenWindowStartViewIntents() throws Exception {
        WebView webView = webViewOf(launchMain());
        // The empty loop drains intents started during launch, so each nextStarted below sees only
        // the bridge's intent.
        while (nextStarted() != null) {
        }

        // Store Review opens a market URI for the app's own package, pinned to
        // com.android.vending; settle lets the posted start run first.
        callJs(webView, "NativeOcClass", "action", "Store Review", "");
        settle();
        Intent review = nextStarted();
        assertEquals(Intent.ACTION_VIEW, review.getAction());
        assertEquals("market://details?id=app.vallalin.ad1.pw", review.getDataString());
        assertEquals("com.android.vending", review.getPackage());

        callJs(webView, "NativeOcClass", "action", "openWindow", "\"http://127.0.0.1:18080/news\"");
        settle();
        Intent window = nextStarted();
        assertEquals(Intent.ACTION_VIEW, window.getAction());
        assertEquals("http://127.0.0.1:18080/news", window.getDataString());

        // An empty openWindow URL starts nothing.
        callJs(webView, "NativeOcClass", "action", "openWindow", "\"\"");
        settle();
        assertNull(nextStarted());
    }

    private boolean requested(String prefix) {
        return indexOf(server.requests(), prefix) >= 0;
    }

    /**
     * A prefix match lets callers ignore the rest of the logged line. A trailing space, as in
     * "POST /sdk/init ", keeps a path from matching longer ones.
     */
    private static int indexOf(List<String> requests, String prefix) {
        for (int i = 0; i < requests.size(); i++) {
            if (requests.get(i).startsWith(prefix)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Reads from the cache's bin directory, where the shell keeps version.txt, the manifests and
     * downloaded game files.
     */
    private String read(String name) throws IOException {
        return new String(Files.readAllBytes(new File(app().getCacheDir(), "bin/" + name).toPath()), StandardCharsets.UTF_8);
    }

    private void write(String name, String text) throws IOException {
        File file = new File(app().getCacheDir(), "bin/" + name);
        // bin may not exist yet when a test writes before the first launch.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static WebResourceResponse intercept(WebViewClient client, WebView webView, String name) {
        Uri url = Uri.parse("http://127.0.0.1:18080/game/" + name);
        // The proxy answers getUrl with the built URL and returns null for every other method.
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(GameShellTest.class.getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (p, m, a) -> m.getName().equals("getUrl") ? url : null);
        return client.shouldInterceptRequest(webView, request);
    }

    private static String body(WebResourceResponse response) throws IOException {
        // Reads the whole body as UTF-8; callers pass only responses they expect to be served.
        return new String(response.getData().readAllBytes(), StandardCharsets.UTF_8);
    }
}
