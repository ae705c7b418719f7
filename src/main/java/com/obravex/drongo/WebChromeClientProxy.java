package com.obravex.drongo;

import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

/**
 * Writes the page's console messages to the log when logConsole is true.
 */
public class WebChromeClientProxy extends WebChromeClient {
    private static final String TAG = "WebConsole";
    private final boolean logConsole;

    public WebChromeClientProxy(boolean logConsole) {
        this.logConsole = logConsole;
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        if (this.logConsole) {
            Log.d(TAG, consoleMessage.message() + " (" + consoleMessage.sourceId() + ":" + consoleMessage.lineNumber() + ")");
            return true;
        }
        return super.onConsoleMessage(consoleMessage);
    }
}
