/*
 * Tests the Jitsi plugin. create checks its arguments and starts JitsiActivity, and the
 * conference's events come back to the create callback as kept results holding an event name and
 * its data. note and destroy reach the running conference by starting it again, with the intent
 * delivered by hand as a new intent. A second create takes the events over from the first
 * callback. Camera and microphone permissions are granted before each test, and one test denies
 * the camera to see them requested.
 */
package com.veldetra.plugin.jitsi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdazo.app.App;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class JitsiTest {
    /**
     * The URL event data as org.json writes it, with slashes escaped; it is the server URL and the
     * room joined by one slash.
     */
    private static final String URL = "{\"url\":\"https:\\/\\/meet.example.org\\/room1\"}";

    private App app;

    @Before
    public void start() throws Exception {
        app = App.start();
        // Granted, so that the only activities started are the ones that the actions ask for.
        shadowOf(app.activity).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    private List<String> events(String callbackId) {
        List<String> events = new ArrayList<>();
        for (App.Message message : app.messages(callbackId)) {
            // Results that do not keep the callback are prefixed with last, marking the one that
            // closed it.
            events.add((message.keep ? "" : "last ") + message.payload);
        }
        return events;
    }

    /** Android's part: the activity that the plugin asked for, started from its intent. */
    private ActivityController<JitsiActivity> startConference(String callbackId) {
        // Robolectric records started activities instead of running them, so the test takes the
        // plugin's intent and builds the activity from it.
        Intent intent = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(JitsiActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<JitsiActivity> conference = Robolectric.buildActivity(JitsiActivity.class, intent).setup();
        // Collects what the activity's setup sent before the events are compared.
        app.messages();
        // A conference start always reports created with resultCode 0, then conferenceWillJoin and
        // conferenceJoined with the URL.
        assertEquals(List.of("[\"created\",{\"resultCode\":0}]", "[\"conferenceWillJoin\"," + URL + "]",
                "[\"conferenceJoined\"," + URL + "]"), events(callbackId));
        return conference;
    }

    private TextView label(JitsiActivity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The note label is the last child of the conference screen's content view.
        return (TextView) content.getChildAt(content.getChildCount() - 1);
    }

    @Test
    public void createJoinsTheConferenceAndReportsToTheCallback() throws Exception {
        // The arguments are the server URL, the room and a token.
        String create = app.exec("Jitsi", "create", "[\"https://meet.example.org\", \"room1\", \"secret\"]");
        startConference(create);
        // The events stay inside the app.
        for (Intent event : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            assertEquals("com.evdazo.app", event.getPackage());
        }
    }

    @Test
    public void aSecondCreateTakesTheEventsFromTheFirstCallback() throws Exception {
        // The first create's intent is taken and never started, so only the second conference
        // runs, and its events reach only the second callback.
        String first = app.exec("Jitsi", "create", "[\"https://meet.example.org\", \"room0\", \"t\"]");
        shadowOf(app.activity).getNextStartedActivity();
        startConference(app.exec("Jitsi", "create", "[\"https://meet.example.org\", \"room1\", \"t\"]"));
        assertTrue(events(first).isEmpty());
    }

    @Test
    public void createWithABadUrlOrAMissingArgumentFails() {
        // The error quotes the server URL as given.
        App.Message badUrl = app.last(app.exec("Jitsi", "create", "[\"no url\", \"room1\", \"t\"]"));
        assertFalse(badUrl.ok);
        assertEquals("Invalid server url: no url", badUrl.payload);

        // A missing third argument also errs, and neither failing call starts an activity.
        assertFalse(app.last(app.exec("Jitsi", "create", "[\"https://meet.example.org\", \"room1\"]")).ok);
        assertNull(shadowOf(app.activity).getNextStartedActivity());
    }

    @Test
    public void noteShowsOnTheConferenceScreenOnlyWhileItIsInFront() throws Exception {
        ActivityController<JitsiActivity> conference =
                startConference(app.exec("Jitsi", "create", "[\"https://meet.example.org\", \"room1\", \"t\"]"));
        TextView label = label(conference.get());
        // The label stays invisible until a note with text arrives.
        assertEquals(View.INVISIBLE, label.getVisibility());

        app.exec("Jitsi", "note", "[\"Recording\"]");
        // note asks for the conference activity again, and delivering that intent as a new intent
        // shows the text.
        conference.newIntent(shadowOf(app.activity).getNextStartedActivity());
        assertEquals("Recording", label.getText().toString());
        assertEquals(View.VISIBLE, label.getVisibility());

        // An empty note hides the label again.
        app.exec("Jitsi", "note", "[\"\"]");
        conference.newIntent(shadowOf(app.activity).getNextStartedActivity());
        assertEquals(View.INVISIBLE, label.getVisibility());

        // After pause, note starts no activity, so its text is dropped.
        conference.pause();
        app.exec("Jitsi", "note", "[\"dropped\"]");
        assertNull(shadowOf(app.activity).getNextStartedActivity());
    }

    @Test
    public void destroyLeavesTheConferenceAndEndsTheCallback() throws Exception {
        // The trailing slash on the server still gives the URL in the constant, without a doubled
        // slash.
        String create = app.exec("Jitsi", "create", "[\"https://meet.example.org/\", \"room1\", \"t\"]");
        ActivityController<JitsiActivity> conference = startConference(create);

        app.exec("Jitsi", "destroy", "[]");
        // destroy asks for the conference again, and the new intent makes the activity finish.
        // Driving it through pause, stop and destroy then sends the last two events.
        conference.newIntent(shadowOf(app.activity).getNextStartedActivity());
        app.messages();
        assertTrue(conference.get().isFinishing());
        conference.pause().stop().destroy();

        List<String> events = events(create);
        // subList(3) skips the three join events; destroyed is the result that closes the
        // callback.
        assertEquals(List.of("[\"conferenceTerminated\"," + URL + "]", "last [\"destroyed\",{\"resultCode\":0}]"),
                events.subList(3, events.size()));
    }

    @Test
    public void otherActionsFailAndEveryActionAsksForCameraAndMicrophone() {
        // With both permissions granted, note requests none.
        app.exec("Jitsi", "note", "[\"x\"]");
        assertNull(shadowOf(app.activity).getLastRequestedPermission());

        // With the camera denied, the next call requests camera and microphone together, even for
        // an action that then errs as unknown.
        shadowOf(app.activity).denyPermissions(Manifest.permission.CAMERA);
        App.Message answer = app.last(app.exec("Jitsi", "record", "[]"));
        assertFalse(answer.ok);
        assertEquals("No such action: record", answer.payload);
        assertArrayEquals(new String[] {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO},
                shadowOf(app.activity).getLastRequestedPermission().requestedPermissions);
    }
}
