/*
 * Watches the chat input field, fading the right send button in while the field holds text and out
 * when it empties. It sends the text to the event listener when the IME Done action fires or the
 * right button is clicked. Sending clears the field, which in turn fades the button out.
 */
package com.evdazo.messenger.lib;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatTextWatcher implements TextWatcher, TextView.OnEditorActionListener {
    private static final String TAG = "ChatTextWatcher";

    private final ChatInputView chatInputView;
    private final PersistentEventListener eventListener;

    protected ChatTextWatcher(ChatInputView chatInputView, PersistentEventListener eventListener) {
        this.chatInputView = chatInputView;
        this.eventListener = eventListener;
        // INVISIBLE rather than GONE keeps the button's space in the layout, so the field does not
        // shift when the button appears.
        this.chatInputView.rightButton.setVisibility(View.INVISIBLE);
    }


    // "Done button (IME)"
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            this.sendEnteredTextToListener(false);
        }
        // Returning false leaves the event unconsumed, so the default editor handling still runs.
        return false;
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }


    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        final String text = this.chatInputView.editText.getText().toString();
        if (text.length() > 0) {
            this.makeRightButtonVisible();
        } else {
            this.makeRightButtonInvisible();
        }
    }


    @Override
    public void afterTextChanged(Editable s) {
    }



    private void makeRightButtonVisible() {
        TextView rightButton = this.chatInputView.rightButton;
        // The early return makes the fade-in run only on the change from hidden to visible, not on
        // every keystroke.
        if (rightButton.getVisibility() == View.VISIBLE) { return; }
        rightButton.setVisibility(View.VISIBLE);
        AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);
        alpha.setDuration(400);
        rightButton.startAnimation(alpha);
    }


    private void makeRightButtonInvisible() {
        TextView rightButton = this.chatInputView.rightButton;
        if (rightButton.getVisibility() == View.INVISIBLE) { return; }
        rightButton.setVisibility(View.INVISIBLE);
        AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
        alpha.setDuration(300);
        rightButton.startAnimation(alpha);
    }



    void sendEnteredTextToListener(boolean pressed) {
        Editable editable = this.chatInputView.editText.getText();
        final String text = editable.toString();
        Log.d(TAG, "Right button: " + text);
        // Only an exactly empty string is skipped, so text made only of spaces is still sent.
        if ("".equals(text)) { return; }
        try {
            JSONObject data = new JSONObject().put("messengerRightButtonPressed", pressed).put("text", text);
            this.eventListener.onSuccess(data);
            // The field is cleared only after onSuccess returns; for example "hi" from the button
            // sends {"messengerRightButtonPressed":true,"text":"hi"}, then clearing triggers
            // onTextChanged, which fades the button out. If building the JSON throws, the text
            // stays.
            editable.clear();
        } catch (JSONException e) {
            this.eventListener.onError(e.getMessage());
        }
    }

}
