// Stand-in for the Jitsi Meet SDK (see JitsiMeetConferenceOptions.java in this folder).
package org.jitsi.meet.sdk;

import java.util.Map;

/** Told of a conference's steps, on the main thread. */
public interface JitsiMeetViewListener {
    void onConferenceWillJoin(Map<String, Object> data);

    void onConferenceJoined(Map<String, Object> data);

    void onConferenceTerminated(Map<String, Object> data);
}
