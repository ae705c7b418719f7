// Stand-in for Play Install Referrer (com.android.installreferrer:installreferrer): the referrer Play recorded for this install.
package com.android.installreferrer.api;

import android.os.Bundle;

public class ReferrerDetails {

    private static final String KEY_INSTALL_REFERRER = "install_referrer";

    private final Bundle mOriginalBundle;

    public ReferrerDetails(Bundle bundle) {
        mOriginalBundle = bundle;
    }

    /**
     * Unlike the library, there are no click or install timestamps.
     */
    public String getInstallReferrer() {
        return mOriginalBundle.getString(KEY_INSTALL_REFERRER);
    }

    static Bundle bundleOf(String referrer) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_INSTALL_REFERRER, referrer);
        return bundle;
    }
}
