/*
 * Click handler for the right button: each click sends the field's current text through the shared
 * ChatTextWatcher.
 */
package com.evdazo.messenger.lib;

import android.util.Log;
import android.view.View;

public class ChatRightButtonListener implements View.OnClickListener {
    private static final String TAG = "ChatRightButton";

    private final ChatInputView chatInput;
    private final ChatTextWatcher chatTextWatcher;
    private final PersistentEventListener eventListener;

    protected ChatRightButtonListener(ChatInputView chatInput, ChatTextWatcher chatTextWatcher, PersistentEventListener eventListener) {
        this.chatInput = chatInput;
        this.chatTextWatcher = chatTextWatcher;
        this.eventListener = eventListener;
    }


    @Override
    public void onClick(View v) {
        Log.d(TAG, "clicked");
        // true marks a button press, while the IME Done path passes false; empty text sends
        // nothing either way.
        this.chatTextWatcher.sendEnteredTextToListener(true);
    }

}
