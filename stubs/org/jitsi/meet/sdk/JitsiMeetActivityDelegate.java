// Stand-in for the Jitsi Meet SDK (see JitsiMeetConferenceOptions.java in this folder).
package org.jitsi.meet.sdk;

import android.app.Activity;

import com.facebook.react.modules.core.PermissionListener;

/** Asks the activity for permissions and hands the answer to the listener that asked. */
public final class JitsiMeetActivityDelegate {
    private static PermissionListener permissionListener;

    private JitsiMeetActivityDelegate() {}

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode, PermissionListener listener) {
        permissionListener = listener;
        activity.requestPermissions(permissions, requestCode);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (permissionListener != null
                && permissionListener.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
            permissionListener = null;
        }
    }
}
