/*
 * Drives the app from standard input inside one Robolectric test: a daemon thread queues lines,
 * and the test thread polls every 200 ms, acts on a line, then reports. Activities sit on its own
 * stack; report builds the ones the app started, pops finished ones, and prints each new page
 * load, script, toast, dialog and server request once, by comparing with what it printed before.
 * All looper and view work stays on the test thread.
 */
package com.obravex.drongo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The README's start: runs the app in Robolectric with the stand-in server, then plays the H5
 * pages' part. Each line such as {@code NativeOcClass.action("login", "")} or
 * {@code Callback.loginSuccess("{...}")} calls that JavaScript interface method on the WebView of
 * the activity in front; {@code back} presses back, {@code click <text>} clicks that button of the
 * dialog in front, {@code quit} ends.
 */
public class Console extends AppTestBase {

    /**
     * Group 1 is the interface name, group 2 the method, group 3 the raw argument text, which is
     * later read as the inside of a JSON array; a trailing semicolon is allowed.
     */
    private static final Pattern CALL = Pattern.compile("(\\w+)\\.(\\w+)\\((.*)\\)\\s*;?");
    private final Deque<Activity> stack = new ArrayDeque<>();
    /**
     * Last URL and last script printed for each WebView, so report prints only changes.
     */
    private final Map<WebView, String> shownUrl = new HashMap<>();
    private final Map<WebView, String> shownJs = new HashMap<>();
    private int shownToasts;
    private Dialog shownDialog;
    private long clock = System.nanoTime();

    public static void main(String[] args) {
        // Runs this class's single test through JUnit so the Robolectric runner and AppTestBase's
        // setup apply, then exits with 0 on success and 1 on failure.
        System.exit(JUnitCore.runClasses(Console.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        stack.push(Robolectric.buildActivity(MainActivity.class).setup().get());
        report();
        System.out.println("> lines: Object.method(args) | back | click <button text> | quit");
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        // Reading System.in blocks, so it runs on its own thread while the test thread keeps
        // advancing time.
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) {
                    lines.add(line.trim());
                }
            } catch (Exception e) {
                System.out.println("! " + e);
            }
            // End of input or a read error queues quit, so the loop ends instead of polling
            // forever.
            lines.add("quit");
        });
        reader.setDaemon(true);
        reader.start();
        for (String line; !"quit".equals(line = lines.poll(200, TimeUnit.MILLISECONDS)); ) {
            if (line != null && !line.isEmpty()) {
                handle(line);
            }
            report();
        }
    }

    /** Does what one line says; time runs in report() whether a line came or not. */
    private void handle(String line) {
        try {
            Matcher m = CALL.matcher(line);
            if (line.equals("back")) {
                stack.peek().onBackPressed();
            } else if (line.startsWith("click ")) {
                // Finds the button in the latest dialog, ignoring case, even if that dialog is no
                // longer showing; with no dialog ever shown, the null result throws and the catch
                // prints it.
                View button = findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), line.substring(6).trim());
                System.out.println(button != null && button.performClick() ? "clicked" : "? no such button");
            } else if (m.matches()) {
                WebView web = webViewOf(stack.peek());
                if (web == null) {
                    System.out.println("? " + stack.peek().getClass().getSimpleName() + " in front has no page");
                    return;
                }
                // Example: NativeOcClass.action("login", "") gives ["login",""] and two String
                // arguments; numbers or objects are passed as their toString text, so only String
                // parameters can take them.
                JSONArray a = new JSONArray("[" + m.group(3) + "]");
                Object[] args = new Object[a.length()];
                for (int i = 0; i < args.length; i++) {
                    args[i] = a.get(i).toString();
                }
                Object result = callJs(web, m.group(1), m.group(2), args);
                if (result != null) {
                    System.out.println("= " + result);
                }
            } else {
                System.out.println("? " + line);
            }
        } catch (Exception | AssertionError e) {
            System.out.println("! " + e);
        }
    }

    /**
     * Moves the main looper's clock on by the real time passed, as a phone's runs, settles, hosts the
     * activities the app started, then prints what the app did.
     */
    private void report() {
        long now = System.nanoTime();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(now - clock));
        clock = now;
        settle();
        for (IntentForResult started; (started = shadowOf(stack.peek()).getNextStartedActivityForResult()) != null; ) {
            Intent intent = started.intent;
            System.out.println("intent " + intent + " " + intent.getExtras());
            String cls = intent.getComponent() == null ? null : intent.getComponent().getClassName();
            // Only class names starting with "com." are built as activities; an intent with no
            // component, such as a plain view action, goes to the else branch.
            if (cls != null && cls.startsWith("com.")) {
                try {
                    stack.push((Activity) Robolectric.buildActivity(
                            Class.forName(cls).asSubclass(Activity.class), intent).setup().get());
                    System.out.println("activity " + cls);
                } catch (ClassNotFoundException e) {
                    System.out.println("! " + e);
                }
            } else if (started.requestCode >= 0) {
                // No class of this app handles it: the asker gets what a user who leaves without choosing gives.
                System.out.println("cancelled");
                // Reached only for startActivityForResult, whose requestCode is 0 or more; a plain
                // startActivity records -1 and gets no reply. The result goes to the front
                // activity's onActivityResult.
                shadowOf(stack.peek()).receiveResult(intent, Activity.RESULT_CANCELED, null);
            }
            settle();
        }
        // Pops finishing activities from the top only and never the last one, so handle always has
        // a front activity; a finishing activity lower down stays until it reaches the top.
        while (stack.size() > 1 && stack.peek().isFinishing()) {
            System.out.println("finished " + stack.pop().getClass().getName());
        }
        for (Activity activity : stack) {
            WebView web = webViewOf(activity);
            if (web == null) {
                continue;
            }
            String url = lastUrl(web);
            // Map.put returns the previous URL, so one call both records and compares; a WebView
            // with no entry has its first URL printed.
            if (url != null && !url.equals(shownUrl.put(web, url))) {
                System.out.println("load " + url);
                if (shadowOf(web).getWebViewClient() != null) {
                    shadowOf(web).getWebViewClient().onPageFinished(web, url); // the page has loaded, as on a phone
                }
            }
            // Only the latest evaluated script is kept, so when several run between reports only
            // the last is printed.
            String js = shadowOf(web).getLastEvaluatedJavascript();
            if (js != null && !js.equals(shownJs.put(web, js))) {
                System.out.println("js " + js);
            }
        }
        // shownToasts counts toasts already printed; only the latest toast's text can be read, so
        // several toasts between reports all print that same text.
        for (; shownToasts < ShadowToast.shownToastCount(); shownToasts++) {
            System.out.println("toast " + ShadowToast.getTextOfLatestToast());
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Each dialog object prints once, when first seen showing; the same dialog shown again
        // after a dismiss is not printed again.
        if (dialog != null && dialog != shownDialog && dialog.isShowing()) {
            shownDialog = dialog;
            String text = describe(dialog);
            if (!text.isEmpty()) {
                System.out.println("dialog " + text);
            }
        }
        for (String request : server.requests()) {
            System.out.println("server " + request);
        }
        server.clearRequests();
    }

    private static String describe(Dialog dialog) {
        StringBuilder text = new StringBuilder();
        if (dialog instanceof android.app.AlertDialog) {
            ShadowAlertDialog shadow = shadowOf((android.app.AlertDialog) dialog);
            text.append(shadow.getTitle()).append(" | ").append(shadow.getMessage());
            // -1 and -2 are DialogInterface.BUTTON_POSITIVE and BUTTON_NEGATIVE; the neutral
            // button, -3, is not listed.
            for (int which : new int[]{-1, -2}) {
                Button b = ((android.app.AlertDialog) dialog).getButton(which);
                if (b != null && b.getText().length() > 0) {
                    text.append(" [").append(b.getText()).append("]");
                }
            }
        } else {
            collectTexts(dialog.getWindow().getDecorView(), text);
        }
        return text.toString();
    }

    private static View findText(View view, String text) {
        // Button extends TextView, so button labels match here; the first match in depth-first
        // order is returned.
        if (view instanceof TextView && ((TextView) view).getText().toString().equalsIgnoreCase(text)) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void collectTexts(View view, StringBuilder out) {
        if (view instanceof TextView && !(view instanceof Button)) {
            out.append(" | ").append(((TextView) view).getText());
        } else if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), out);
            }
        }
    }
}
