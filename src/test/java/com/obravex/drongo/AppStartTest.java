/*
 * Checks one cold start: launching MainActivity must post to /sdk/init on the server and leave the
 * WebView on the game page, with mixed content blocked and universal access from file URLs off.
 */
package com.obravex.drongo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.webkit.WebSettings;

import org.junit.Test;

public class AppStartTest extends AppTestBase {

    @Test
    public void launchSendsInitAndLoadsTheGame() {
        MainActivity activity = launchMain();

        // The request list is the assertion message, so a failure prints every request that was
        // seen.
        assertTrue(server.requests().toString(), server.requests().stream().anyMatch(r -> r.startsWith("POST /sdk/init ")));
        assertEquals("http://127.0.0.1:18080/game/index.html?packageName=app.vallalin.ad1.pw&os=android",
                lastUrl(webViewOf(activity)));
        WebSettings settings = webViewOf(activity).getSettings();
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, settings.getMixedContentMode());
        assertFalse(settings.getAllowUniversalAccessFromFileURLs());
    }
}
