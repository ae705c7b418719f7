/*
 * Seeds the secure ANDROID_ID setting, then runs DrongoApplication's normal start.
 */
package com.obravex.drongo;

import android.provider.Settings;

/**
 * DrongoApplication on a device: a phone has an ANDROID_ID before any app starts, Robolectric's
 * device has none. robolectric.properties makes this the Application of every test and the start.
 */
public class TestDrongoApplication extends DrongoApplication {

    public static final String ANDROID_ID = "a1b2c3d4e5f60718";

    @Override
    public void onCreate() {
        // Written before super.onCreate, because the start reads it; AppStartupTest expects this
        // exact value cached.
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
        super.onCreate();
    }
}
