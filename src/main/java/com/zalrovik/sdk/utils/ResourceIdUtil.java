/*
 * Resolves resource ids at run time from their names, for the string, layout and id types, always
 * against the package of the given context.
 */
package com.zalrovik.sdk.utils;

import android.content.Context;

/**
 * Resource ids looked up by name in the app's own package; 0 when there is no such resource.
 */
public class ResourceIdUtil {

    public static int getStringId(Context context, String name) {
        return getIdentifier(context, name, "string");
    }

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    private static int getIdentifier(Context context, String name, String type) {
        // Each call searches the resource table by name, so callers that need an id often can keep
        // the result.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
