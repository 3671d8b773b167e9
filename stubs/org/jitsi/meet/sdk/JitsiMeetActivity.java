// Stand-in for the Jitsi Meet SDK (see JitsiMeetConferenceOptions.java in this folder): the base
// of a conference screen, with the callbacks that com.veldetra.plugin.jitsi.JitsiActivity
// overrides.
package org.jitsi.meet.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class JitsiMeetActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
