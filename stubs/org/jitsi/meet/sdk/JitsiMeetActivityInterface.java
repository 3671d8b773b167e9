// Stand-in for the Jitsi Meet SDK (see JitsiMeetConferenceOptions.java in this folder).
package org.jitsi.meet.sdk;

import com.facebook.react.modules.core.PermissionListener;

/** What hosts a conference and answers its permission requests. */
public interface JitsiMeetActivityInterface {
    void requestPermissions(String[] permissions, int requestCode, PermissionListener listener);

    int checkPermission(String permission, int pid, int uid);

    int checkSelfPermission(String permission);

    boolean shouldShowRequestPermissionRationale(String permission);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
