package com.obravex.drongo.utils;

import com.obravex.drongo.MainActivity;

/**
 * The page's "injectedObject"; it holds the activity and exposes no methods.
 */
public class GJavascriptInterface {
    private final MainActivity activity;

    public GJavascriptInterface(MainActivity activity) {
        this.activity = activity;
    }
}
