// Stand-in for AndroidX Browser (androidx.browser:browser): a Custom Tab opens as a plain ACTION_VIEW intent for the URL.
package androidx.browser.customtabs;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class CustomTabsIntent {

    public final Intent intent;

    CustomTabsIntent(Intent intent) {
        this.intent = intent;
    }

    public void launchUrl(Context context, Uri url) {
        intent.setData(url);
        context.startActivity(intent);
    }

    public static final class Builder {

        public Builder() {
        }

        public CustomTabsIntent build() {
            // The real build adds the Custom Tabs session extra; this intent has none.
            return new CustomTabsIntent(new Intent(Intent.ACTION_VIEW));
        }
    }
}
