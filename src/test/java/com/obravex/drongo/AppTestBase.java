/*
 * Gives every app test one shared StandInServer on port 18080, plus Robolectric helpers. Before
 * each test, reflection nulls the static self-typed fields of the listed SDK classes, and the
 * recorded state of the billing, Adjust, Firebase, Facebook login, Play Games, review and install
 * referrer classes is cleared; after each test, pending work is settled and the server's log
 * emptied. settle, advance and exitStatus drive asynchronous work to its end, launchMain and
 * startNext create activities as the system would, and the WebView helpers find the page, its URL
 * and its JavaScript objects.
 */
package com.obravex.drongo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.security.Permission;
import java.time.Duration;

import com.adjust.sdk.Adjust;
import com.android.billingclient.api.BillingClient;
import com.android.installreferrer.api.InstallReferrerClient;
import com.facebook.login.LoginManager;
import com.google.android.gms.games.PlayGames;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/**
 * Shared setup: the stand-in server on the port of the shipped settings, a clean set of SDK
 * singletons for each test, and helpers that play the host (Robolectric only records startActivity).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static StandInServer server;

    /** Singletons that hold a Context or per-user state; nulled before each test. */
    private static final String[] SINGLETONS = {
            "com.zalrovik.sdk.ZALROVIK",
            "com.zalrovik.sdk.SharedPreferencesSingleton",
            "com.zalrovik.sdk.utils.CoreManager",
            "com.zalrovik.sdk.utils.RequestManager",
            "com.zalrovik.sdk.utils.RequestReferrerUtils",
            "com.zalrovik.sdk.utils.DeviceIdManager",
            "com.zalrovik.sdk.utils.IsNewUserUtils",
            "com.zalrovik.sdk.IabResubmitOrderHelper",
            "com.zalrovik.sdk.YREGooglePay",
            "com.zalrovik.sdk.crash.CrashHandler",
            "com.zalrovik.sdk.googlelogin.PlayGamesSdkMessager",
    };

    @BeforeClass
    public static void startServer() {
        // Every subclass runs this @BeforeClass; the null check keeps one server on the port for
        // all of them.
        if (server == null) {
            server = StandInServer.start(18080);
        }
    }

    @Before
    public void resetState() throws Exception {
        // A test that turned refusePrimary on would otherwise leave it on for the next one.
        server.refusePrimary = false;
        for (String name : SINGLETONS) {
            Class<?> c = Class.forName(name);
            for (Field f : c.getDeclaredFields()) {
                // Only static, non-final fields whose type is the class itself are cleared, which
                // matches a lazily created singleton such as RequestManager.instance; final
                // statics such as RequestManager's client are left as they are.
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())
                        && f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        // Each of these clears what its class recorded during the previous test, so event lists
        // and signed-in users start empty.
        BillingClient.reset();
        Adjust.clearTrackedEvents();
        FirebaseAnalytics.clearLoggedEvents();
        LoginManager.setSignedInUser(null, null, null);
        PlayGames.reset();
        ReviewManagerFactory.reset();
        InstallReferrerClient.setInstallReferrer(null);
    }

    /** Requests a test caused stay out of the next test; the next Application's own stay in. */
    @After
    public void dropRequests() {
        // Settling before the clear lets requests still in flight from this test arrive first
        // rather than after it.
        settle();
        server.clearRequests();
    }

    protected Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper and waits for pending HTTP calls until nothing changes for a while. */
    protected void settle() {
        // Ends after 8 quiet rounds of about 25 ms each, roughly 200 ms with no new request and an
        // idle server, or after 10 seconds at most; neither ending fails the test.
        long end = System.nanoTime() + Duration.ofSeconds(10).toNanos();
        int seen = -1;
        int quiet = 0;
        while (System.nanoTime() < end && quiet < 8) {
            shadowOf(Looper.getMainLooper()).idle();
            int now = server.requests().size();
            // Example: counts 3, 3, 3 with the server idle give quiet 0, 1, 2, since seen starts
            // at -1; any new request resets quiet to 0.
            quiet = (now == seen && server.idle()) ? quiet + 1 : 0;
            seen = now;
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Advances the clock of the main looper, running what falls due, then settles. */
    protected void advance(long millis) {
        // idleFor moves the looper's clock, so delayed posts such as timers run without real
        // waiting; settle then waits for the HTTP calls they start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        settle();
    }

    /**
     * Runs the action with System.exit refused, on this thread or on a request's thread, and returns
     * the status it asked for, or null.
     */
    protected Integer exitStatus(Runnable action) {
        Integer[] status = new Integer[1];
        SecurityManager old = System.getSecurityManager();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // A refused exit on an HTTP callback thread throws a SecurityException there; this empty
        // handler keeps it from being printed or failing the run.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> { });
        // The two checkPermission overrides allow everything else, including the
        // setSecurityManager call in finally that puts the old manager back; only exit is refused.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int code) {
                status[0] = code;
                throw new SecurityException("exit " + code);
            }
        });
        try {
            action.run();
            settle();
        } catch (SecurityException e) {
            // the refused exit
        } finally {
            // Restored in finally, so an exception from the action does not leave exits refused
            // for the rest of the run.
            System.setSecurityManager(old);
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        return status[0];
    }

    /** The first request the server received that starts with the prefix, or null. */
    protected static String request(String prefix) {
        return server.requests().stream().filter(r -> r.startsWith(prefix)).findFirst().orElse(null);
    }

    /** YREHost's fields are final and built from SDKConfig.json; rules for other values need them changed. */
    protected static void setHost(String name, String value) throws Exception {
        // Field.set cannot write a static final field even after setAccessible, so the value is
        // stored into the field's slot through sun.misc.Unsafe.
        Field theUnsafe = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
        theUnsafe.setAccessible(true);
        sun.misc.Unsafe unsafe = (sun.misc.Unsafe) theUnsafe.get(null);
        // getField finds only public fields, so name must be public in YREHost; resetState does
        // not restore it, so the new value stays for later tests.
        Field gc = Class.forName("com.zalrovik.sdk.YREHost").getField(name);
        unsafe.putObject(unsafe.staticFieldBase(gc), unsafe.staticFieldOffset(gc), value);
    }

    protected MainActivity launchMain() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return activity;
    }

    /** The next intent the app started, or null. */
    protected Intent nextStarted() {
        return shadowOf(app()).getNextStartedActivity();
    }

    /** Creates the activity of the next started intent, as the system would. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T startNext(Class<T> type) {
        Intent intent;
        // Consumes and drops started intents with no component or aimed at another class; example:
        // with a component-less intent and then one for type queued, the first is dropped and the
        // second is built.
        do {
            intent = nextStarted();
        } while (intent != null && (intent.getComponent() == null
                || !type.getName().equals(intent.getComponent().getClassName())));
        if (intent == null) {
            throw new AssertionError("no " + type.getSimpleName() + " was started");
        }
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    protected static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = findWebView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static WebView webViewOf(Activity activity) {
        return findWebView(activity.getWindow().getDecorView());
    }

    protected static String lastUrl(WebView webView) {
        return shadowOf(webView).getLastLoadedUrl();
    }

    /** Calls a @JavascriptInterface method by name on the object the page knows as {@code name}. */
    protected static Object callJs(WebView webView, String name, String method, Object... args) throws Exception {
        Object target = shadowOf(webView).getJavascriptInterface(name);
        if (target == null) {
            throw new AssertionError("the page in front has no " + name);
        }
        for (java.lang.reflect.Method m : target.getClass().getMethods()) {
            // Matches on name and argument count only, so among overloads with the same count the
            // first one getMethods returns is called, and the arguments are passed without
            // conversion.
            if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                return m.invoke(target, args);
            }
        }
        throw new AssertionError(name + "." + method + " not found");
    }
}
