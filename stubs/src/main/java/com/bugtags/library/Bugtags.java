/*
 * Stand-in for com.bugtags.library.Bugtags (a hosted bug-reporting service SDK, not served by any
 * registry). Written from the app's calls only. The service is a remote host, so every call is a
 * no-op: nothing is recorded or sent.
 */
package com.bugtags.library;

import android.app.Activity;
import android.view.MotionEvent;

public final class Bugtags {

    private Bugtags() {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onDispatchTouchEvent(Activity activity, MotionEvent event) {
    }
}
