// Stand-in for the Facebook SDK (com.facebook.android:facebook-core 17): receives the Facebook activity's results.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    final class Factory {
        private Factory() {
        }

        /** No Facebook activity runs here, so no activity result belongs to it: always false. */
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    // The SDK's manager instead forwards results carrying its login request codes
                    // to LoginManager.
                    return false;
                }
            };
        }
    }
}
