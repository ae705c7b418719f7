// Stand-in for AndroidX AppCompat (androidx.appcompat:appcompat): the activity base, handing on to android.app.Activity.
package androidx.appcompat.app;

import android.app.Activity;

/**
 * Extends Activity directly, where AppCompat's extends FragmentActivity.
 */
public class AppCompatActivity extends Activity {
}
