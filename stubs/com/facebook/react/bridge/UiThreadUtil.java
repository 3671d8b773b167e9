// Stand-in for the one React Native helper that the Jitsi plugin calls (React Native is not served
// here). See README.md.
package com.facebook.react.bridge;

import android.os.Looper;

public final class UiThreadUtil {
    private UiThreadUtil() {}

    /** Throws when called off the main thread. */
    public static void assertOnUiThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Expected to run on the UI thread");
        }
    }
}
