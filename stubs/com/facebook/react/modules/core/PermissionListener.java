// Stand-in for React Native's permission callback (React Native is not served here). See README.md.
package com.facebook.react.modules.core;

public interface PermissionListener {
    /** Returns true when the answer was for this listener, which is then dropped. */
    boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
