// Stand-in for the Jitsi Meet SDK, which is not served here; the conference server and its
// renderer are not rebuilt. These are the members that com.veldetra.plugin.jitsi calls. See
// README.md.
package org.jitsi.meet.sdk;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.net.MalformedURLException;
import java.net.URL;

/** What a conference is joined with; it travels in an Intent's extras. */
public class JitsiMeetConferenceOptions implements Parcelable {
    URL serverURL;
    String room;
    String token;
    String subject;
    Bundle featureFlags = new Bundle();
    boolean welcomePageEnabled;

    private JitsiMeetConferenceOptions() {}

    public static class Builder {
        private final JitsiMeetConferenceOptions options = new JitsiMeetConferenceOptions();

        public Builder setServerURL(URL serverURL) {
            options.serverURL = serverURL;
            return this;
        }

        public Builder setRoom(String room) {
            options.room = room;
            return this;
        }

        public Builder setToken(String token) {
            options.token = token;
            return this;
        }

        public Builder setSubject(String subject) {
            options.subject = subject;
            return this;
        }

        public Builder setFeatureFlag(String flag, boolean value) {
            options.featureFlags.putBoolean(flag, value);
            return this;
        }

        public Builder setWelcomePageEnabled(boolean enabled) {
            options.welcomePageEnabled = enabled;
            return this;
        }

        public JitsiMeetConferenceOptions build() {
            // Each build returns the builder's one shared instance, so a setter called after build
            // changes options already built. The Jitsi Meet SDK instead copies the builder's
            // values into a new object on each build.
            return options;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(serverURL == null ? null : serverURL.toString());
        dest.writeString(room);
        dest.writeString(token);
        dest.writeString(subject);
        dest.writeBundle(featureFlags);
        dest.writeInt(welcomePageEnabled ? 1 : 0);
    }

    public static final Creator<JitsiMeetConferenceOptions> CREATOR = new Creator<JitsiMeetConferenceOptions>() {
        @Override
        public JitsiMeetConferenceOptions createFromParcel(Parcel in) {
            JitsiMeetConferenceOptions options = new JitsiMeetConferenceOptions();
            String url = in.readString();
            try {
                options.serverURL = url == null ? null : new URL(url);
            } catch (MalformedURLException e) {
                throw new IllegalArgumentException(e);
            }
            options.room = in.readString();
            options.token = in.readString();
            options.subject = in.readString();
            options.featureFlags = in.readBundle(JitsiMeetConferenceOptions.class.getClassLoader());
            options.welcomePageEnabled = in.readInt() != 0;
            return options;
        }

        @Override
        public JitsiMeetConferenceOptions[] newArray(int size) {
            return new JitsiMeetConferenceOptions[size];
        }
    };
}
