/*
 * Places a native chat input bar under an existing web view, and lets callers show, update and
 * hide both the bar and the soft keyboard. The constructor rebuilds the view tree once and
 * registers a SoftKeyboardObserver. Every later method posts its work to the UI thread, so callers
 * may invoke it from any thread. Each method reports completion through its listener, either
 * directly or by handing the listener to the observer to fire when the keyboard opens or closes.
 */
package com.evdazo.messenger.lib;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import org.json.JSONObject;

/**
 * Native keyboard plugin implementation for Android. Adds a ChatInputView for the keyboard.
 */

public class NativeKeyboardImpl {
    private static final String TAG = "NativeKeyboardImpl";
    private final Activity activity;
    private final View webView;
    private final View rootView;
    private final ChatInputView chatInput;
    private final LinearLayout rootContainer;
    private final SoftKeyboardObserver softKeyboardObserver;

    public NativeKeyboardImpl(Activity activity,
                              View webView,
                              final KeyboardDispatcher keyboardDispatcher) {
        this.activity = activity;
        this.webView = webView;

        rootView = activity.getWindow().getDecorView().findViewById(android.R.id.content).getRootView();
        rootContainer = new LinearLayout(activity);

        // Bottom gravity keeps the children pinned to the bottom edge whenever they do not fill
        // the full height.
        rootContainer.setGravity(Gravity.BOTTOM);

        rootContainer.setOrientation(LinearLayout.VERTICAL);
        rootContainer.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));


        // The web view's parent must be a FrameLayout, or this cast throws ClassCastException.
        FrameLayout parentFrame = (FrameLayout) webView.getParent();
        // A view can have only one parent, so it must be detached first; otherwise addView throws
        // IllegalStateException.
        parentFrame.removeView(webView);
        rootContainer.addView(webView);

        chatInput = new ChatInputView(activity);
        // GONE takes no layout space, so at first the web view fills the whole container.
        chatInput.setVisibility(View.GONE);
        rootContainer.addView(chatInput);
        parentFrame.addView(rootContainer);

        // This cast works only after addView, because the LinearLayout gives its children
        // LinearLayout params. Weight 0 keeps the input at its own height.
        LinearLayout.LayoutParams chatInputLP = (LinearLayout.LayoutParams) chatInput.getLayoutParams();
        chatInputLP.weight = 0;
        chatInput.setLayoutParams(chatInputLP);

        LinearLayout.LayoutParams webViewLP = (LinearLayout.LayoutParams) webView.getLayoutParams();
        // Weight 1 gives the web view all the height the input leaves over, so the web view
        // shrinks as the input grows.
        webViewLP.weight = 1;
        webView.setLayoutParams(webViewLP);

        // Registered on the window's root view tree, so every layout pass re-checks the keyboard
        // state.
        softKeyboardObserver = new SoftKeyboardObserver(activity.getBaseContext(), webView, chatInput, keyboardDispatcher);
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(softKeyboardObserver);

    }

    /**
     * The listener is registered before the keyboard is requested, so the open transition the
     * observer sees fires it. If the keyboard is already open, it fires at once.
     */
    public void showMessengerKeyboard(final EventListener eventListener) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                softKeyboardObserver.callWhenOpen(eventListener);
                chatInput.showKeyboard();
                chatInput.setSelectionAll();
            }
        });
    }

    /**
     * The listener fires when the observer sees the keyboard close, when the 500 ms fallback runs,
     * or at once if the keyboard is already closed.
     */
    public void hideMessengerKeyboard(final EventListener eventListener) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                softKeyboardObserver.callWhenClosed(eventListener);
                chatInput.hideKeyboard();
            }
        });
    }

    public void showMessenger(final JSONObject options, final PersistentEventListener eventListener) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // Any non-null leftButton value turns the button on, while a missing or JSON-null
                // key turns it off. optString gives an empty string for a missing text or
                // placeholder.
                chatInput.setLeftButton(!options.isNull("leftButton"));
                chatInput.setText(options.optString("text"));
                chatInput.setHint(options.optString("placeholder"));


                chatInput.open(eventListener);
            }
        });
    }

    public void updateMessenger(final JSONObject options, final EventListener eventListener) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // Text is replaced only when the key is present, so a caret-only update keeps the
                // current text. A missing caretIndex passes -1.
                if (options.has("text")){
                    chatInput.setText(options.optString("text"));
                }
                chatInput.setSelection(options.optInt("caretIndex", -1));
                eventListener.onSuccess();
            }
        });
    }

    public void hideMessenger(final JSONObject options, final EventListener eventListener) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // The text is read before close() and added to the listener before callWhenClosed.
                // callWhenClosed may fire the listener immediately when the keyboard is already
                // closed.
                final String text = chatInput.getText();

                eventListener.add("text", text);
                softKeyboardObserver.callWhenClosed(eventListener);

                chatInput.close();
                chatInput.hideKeyboard();

            }
        });
    }

    /**
     * Success is reported right away, without waiting for the keyboard to finish closing. True
     * hides the input bar and false shows it.
     */
    public void fullscreen(final boolean fullscreen, final EventListener eventListener) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (fullscreen) {
                    chatInput.hide();
                } else {
                    chatInput.show();
                }
                chatInput.hideKeyboard();
                eventListener.onSuccess();
            }
        });
    }

}
