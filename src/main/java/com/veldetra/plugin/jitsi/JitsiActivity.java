/*
 * Shows a Jitsi Meet conference for the options in the launching intent and reports its creation
 * and destruction through a broadcast sender. A note text is laid over the call. Later intents
 * from the plugin arrive through onNewIntent with a "command" extra that leaves the conference or
 * updates the note. A static flag records whether the activity sits between onResume and onPause,
 * and the plugin reads it before sending notes.
 */
package com.veldetra.plugin.jitsi;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.jitsi.meet.sdk.JitsiMeetActivity;
import org.jitsi.meet.sdk.JitsiMeetConferenceOptions;
import org.jitsi.meet.sdk.JitsiMeetView;

public class JitsiActivity extends JitsiMeetActivity {
    public static final String TAG = "Jitsi";
    public static final String COMMAND_DESTROY = "destroy";
    public static final String COMMAND_NOTE = "note";

    /**
     * Static, so it reflects whichever instance last resumed or paused; it starts false.
     */
    private static boolean _isInForeground = false;

    public static boolean isInForeground() {
        return _isInForeground;
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();
        _isInForeground = true;
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "onPause");
        _isInForeground = false;
        super.onPause();
    }
    private JitsiMeetView view;
    private JitsiBroadcastSender broadcastSender;
    private TextView textView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        view = new JitsiMeetView(JitsiActivity.this);
        broadcastSender = new JitsiBroadcastSender(JitsiActivity.this);
        view.setListener(broadcastSender);

        // getExtras returns null for an intent without extras, so this activity relies on being
        // started with the "options" extra.
        Bundle extras = getIntent().getExtras();
        JitsiMeetConferenceOptions options = extras.getParcelable("options");
        view.join(options);

        setContentView(view);

        textView = initTextView();
        // Added after setContentView so the note lies above the conference view, full width and as
        // tall as its text.
        addContentView(textView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        broadcastSender.sendCreated();
    }

    /**
     * Reached by the plugin's single-top intents. An empty note hides the overlay, while a missing
     * note extra leaves it as it is.
     */
    @Override
    public void onNewIntent(Intent intent) {
        String command = intent.getStringExtra("command");
        if (COMMAND_DESTROY.equals(command)) {
            Log.d(TAG, "onNewIntent: destroy");
            view.leave();
        } else if (COMMAND_NOTE.equals(command)) {
            String note = intent.getStringExtra("note");
            Log.d(TAG, "onNewIntent: note=" + note);
            if (note != null) {
                setNote(note);
            }
        } else {
            Log.e(TAG, "onNewIntent: unknow command " + command);
        }
        super.onNewIntent(intent);
    }

    @Override
    public void onDestroy() {
        // "destroyed" is broadcast before the view is disposed and the activity torn down.
        broadcastSender.sendDestroyed();
        view.dispose();
        super.onDestroy();
    }

    /**
     * Starts invisible so nothing shows until a non-empty note arrives. Padding is in pixels (20
     * sides, 10 top and bottom), and text size 16 is in sp.
     */
    private TextView initTextView() {
        TextView view = new TextView(getApplicationContext());
        view.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        view.setGravity(Gravity.RIGHT);
        view.setPadding(20, 10, 20, 10);
        view.setTextSize(16);
        view.setTextColor(Color.argb(255, 255, 255, 255));

        view.setVisibility(View.INVISIBLE);
        return view;
    }

    private void setNote(String text) {
        textView.setText(text);
        textView.setVisibility(text.isEmpty() ? View.INVISIBLE : View.VISIBLE);
    }
}
