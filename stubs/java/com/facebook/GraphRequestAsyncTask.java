// Stand-in for the Facebook SDK (com.facebook.android:facebook-core 17): handle of a request started by executeAsync().
package com.facebook;

public class GraphRequestAsyncTask {
    GraphRequestAsyncTask() {
    }
}
