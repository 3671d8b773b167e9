package com.veldetra.plugin.jitsi;

import android.content.Intent;
import android.util.Log;

import com.facebook.react.bridge.UiThreadUtil;

import java.util.Collections;
import java.util.Map;

import org.jitsi.meet.sdk.JitsiMeetViewListener;
import org.json.JSONObject;

/**
 * A class to send event from JitsiMeetViewListener to Broadcaster Listener.
 */
class JitsiBroadcastSender implements JitsiMeetViewListener {
    private final static String TAG = "Jitsi";

    private final JitsiActivity jitsiActivity;

    /**
     * JitsiBroadcastSender Constructor.
     *
     * @param jitsiActivity the JitsiActivity to emit event to.
     */
    JitsiBroadcastSender(JitsiActivity jitsiActivity) {
        this.jitsiActivity = jitsiActivity;
    }

    public void sendCreated() {
        on("created", Collections.singletonMap("resultCode", 0), false);
    }

    public void sendDestroyed() {
        // Only this event is marked as the last result; conferenceTerminated still sends false.
        on("destroyed", Collections.singletonMap("resultCode", 0), true);
    }

    /**
     * The Broadcaster listener. It's called on UI thread.
     *
     * @param eventName         the name of the event.
     * @param data              the data for the event.
     * @param isLastResult      event is last
     */
    private void on(final String eventName, final Map<String, Object> data, boolean isLastResult) {

        // This throws when called off the UI thread, so sendCreated and sendDestroyed must also
        // run there.
        UiThreadUtil.assertOnUiThread();

        Log.d(TAG, JitsiMeetViewListener.class.getSimpleName()
                + " "
                + eventName + " "
                + data);

        // The event name doubles as the intent action, so a receiver must register a filter for
        // each event name it wants to hear.
        Intent intent = new Intent(eventName);
      intent.putExtra("eventName", eventName);
      intent.putExtra("data", new JSONObject(data).toString());
      intent.putExtra("isLastResult", isLastResult);
      // Only this app's receiver gets the conference events.
      intent.setPackage(jitsiActivity.getPackageName());

        jitsiActivity.sendBroadcast(intent);
    }

    // JitsiMeetViewListener

    /**
     * {@inheritDoc}
     */
    @Override
    public void onConferenceWillJoin(Map<String, Object> data) {
        on("conferenceWillJoin", data, false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onConferenceJoined(Map<String, Object> data) {
        on("conferenceJoined", data, false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onConferenceTerminated(Map<String, Object> data) {
        on("conferenceTerminated", data, false);

        // The activity closes only after the termination broadcast is sent.
        jitsiActivity.finish();
    }

}
