// Stand-in for Play Install Referrer (com.android.installreferrer:installreferrer): connection listener.
package com.android.installreferrer.api;

public interface InstallReferrerStateListener {

    void onInstallReferrerSetupFinished(int responseCode);

    void onInstallReferrerServiceDisconnected();
}
