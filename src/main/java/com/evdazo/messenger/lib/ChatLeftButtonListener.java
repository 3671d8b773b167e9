/*
 * Click handler for the chat bar's left button: each click reports
 * {"messengerLeftButtonPressed":true} to the event listener through onSuccess, or reports the JSON
 * error message through onError.
 */
package com.evdazo.messenger.lib;

import android.util.Log;
import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatLeftButtonListener implements View.OnClickListener {
    private static final String TAG = "ChatLeftButton";

    private final ChatInputView chatInput;
    private final PersistentEventListener eventListener;

    protected ChatLeftButtonListener(ChatInputView chatInput, PersistentEventListener eventListener) {
        this.chatInput = chatInput;
        this.eventListener = eventListener;
    }


    @Override
    public void onClick(View v) {
        Log.d(TAG, "clicked");
        try {
            JSONObject data = new JSONObject().put("messengerLeftButtonPressed", true);
            // This uses onSuccess rather than onSuccessFinal, which ChatInputView uses only when
            // the bar closes.
            this.eventListener.onSuccess(data);
        } catch (JSONException e) {
            this.eventListener.onError(e.getMessage());
        }
    }

}
