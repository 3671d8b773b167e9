// Stand-in for the Jitsi Meet SDK (see JitsiMeetConferenceOptions.java in this folder): the
// conference is not rendered or connected; the view reports the steps of joining and leaving.
package org.jitsi.meet.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import java.net.URL;
import java.util.Collections;
import java.util.Map;

public class JitsiMeetView extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private JitsiMeetViewListener listener;
    private Map<String, Object> conference;

    public JitsiMeetView(Context context) {
        super(context);
    }

    public void setListener(JitsiMeetViewListener listener) {
        this.listener = listener;
    }

    /** Reports onConferenceWillJoin, then onConferenceJoined, once the caller has returned. */
    public void join(JitsiMeetConferenceOptions options) {
        JitsiMeetConferenceOptions defaults = JitsiMeet.getDefaultConferenceOptions();
        URL server = options.serverURL != null || defaults == null ? options.serverURL : defaults.serverURL;
        String base = String.valueOf(server).replaceAll("/+$", "");
        final Map<String, Object> data = Collections.<String, Object>singletonMap("url", base + "/" + options.room);
        conference = data;
        handler.post(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.onConferenceWillJoin(data);
                    listener.onConferenceJoined(data);
                }
            }
        });
    }

    /** Reports onConferenceTerminated for the joined conference; without one it does nothing. */
    public void leave() {
        final Map<String, Object> data = conference;
        conference = null;
        if (data == null) {
            return;
        }
        handler.post(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.onConferenceTerminated(data);
                }
            }
        });
    }

    /** Releases the view: the conference is dropped and the listener hears nothing more. */
    public void dispose() {
        conference = null;
        listener = null;
    }
}
