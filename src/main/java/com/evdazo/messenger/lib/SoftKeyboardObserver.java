/*
 * Watches window layout passes to detect when the soft keyboard opens or closes, by comparing the
 * screen height with the bottom of the visible window frame in dp. Each transition is forwarded to
 * a KeyboardDispatcher. A single pending one-shot EventListener, set through callWhenOpen or
 * callWhenClosed, fires on the next transition. Close waits also arm a 500 ms Handler fallback, so
 * the listener still fires if no close is seen.
 */
package com.evdazo.messenger.lib;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

public class SoftKeyboardObserver implements  ViewTreeObserver.OnGlobalLayoutListener{

    private final static String TAG = "SoftKeyboardObserver";
    private final Handler handler;
    private final View rootView;
    private final View webView;
    private final Display display;
    private final float density;
    private final ChatInputView chatInput;
    private final KeyboardDispatcher keyboardDispatcher;
    /**
     * Last measured state; onGlobalLayout acts only when a new measurement differs from it.
     */
    private boolean currentlyOpen;
    /**
     * Single pending listener shared by open and close waits; null when nothing is waiting.
     */
    private EventListener eventListener = null;
    private final Context context;
    /**
     * Pending 500 ms fallback posted by callAfterDeadline, or null.
     */
    private Runnable deadline = null;

    /**
     * Threshold in dp; a hidden gap above this counts as an open keyboard.
     */
    final static int CUTOFF = 100;

    SoftKeyboardObserver(Context context,
                         View webView,
                         ChatInputView chatInput,
                         KeyboardDispatcher keyboardDispatcher) {

        this.context = context;
        this.rootView = webView.getRootView();
        this.webView = webView;
        this.chatInput = chatInput;
        this.keyboardDispatcher = keyboardDispatcher;
        this.handler = new Handler();
        this.display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        DisplayMetrics outMetrics = new DisplayMetrics ();
        display.getMetrics(outMetrics);
        this.density  = outMetrics.density;

        // Seeding with the measured state avoids a spurious show or hide event on the first layout
        // pass.
        this.currentlyOpen = isKeyboardOpen(heightDiff());
    }

    private int heightDiff() {
        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);

        Point size = new Point();
        display.getSize(size);

        // Example: size.y of 1920 px and r.bottom of 1200 px at density 2.0 give 720 px, truncated
        // to 360 dp, which exceeds CUTOFF. An r.bottom of 1920 gives 0, which counts as closed.
        int heightDiff = size.y - r.bottom;
        int deviceHeight = (int) (heightDiff / density);
        Log.d(TAG, "onGlobalLayout: " + deviceHeight);
        return deviceHeight;
    }

    @Override
    public void onGlobalLayout() {
        int deviceHeight = heightDiff();
        boolean nowOpen = isKeyboardOpen(deviceHeight);
        if (nowOpen && !currentlyOpen) {
            // The passed height adds the input bar's height in dp to the keyboard's; it is used
            // only in the log line.
            onKeyboardShow((int)(chatInput.getHeight() / density) + deviceHeight);
        } else if (!nowOpen && currentlyOpen) {
            onKeyboardHide();
        }
        currentlyOpen = nowOpen;
    }

    private void onKeyboardShow(int height) {
        // Fires the pending listener directly and clears it. The dispatcher is told about every
        // open transition, whether or not anything is waiting.
        if (eventListener != null) {
            Log.d(TAG, "Softkeyboard opened, height=" + height);
            eventListener.onSuccess();
            eventListener = null;
        }
        keyboardDispatcher.onShow();
    }

    private void onKeyboardHide() {
        if (eventListener != null) {
            Log.d(TAG, "Softkeyboard closed");
            // Also cancels the fallback that callWhenClosed posted.
            trigger();
        }
        keyboardDispatcher.onHide();
    }

    /**
     * Synchronized so that cancelling the fallback and handing off the listener happen as one
     * step. Clearing both fields means each registered listener gets onSuccess at most once.
     */
    private synchronized void trigger(){
        if (deadline != null){
            handler.removeCallbacks(deadline);
            deadline = null;
        }
        if (eventListener != null) {
            eventListener.onSuccess();
            eventListener = null;
        }
    }

    public void callWhenOpen(EventListener listener) {
        // An older listener that never fired is completed with success rather than dropped;
        // trigger also cancels its fallback.
        if (eventListener != null) {
            Log.d(TAG, "Calling stale event listener");
            trigger();
        }
        this.eventListener = listener;

        // When the keyboard is already open there is no transition to wait for, so the new
        // listener fires at once.
        if (currentlyOpen) {
            Log.d(TAG, "soft keyboard is already open");
            trigger();
        } else {
            Log.d(TAG, "waiting for soft keyboard to open");
        }
    }

    public void callWhenClosed(EventListener listener) {
        if (eventListener != null) {
            Log.d(TAG, "Calling stale event listener");
            trigger();
        }
        this.eventListener = listener;

        // The fallback is armed only while the keyboard is open; when it is already closed, the
        // listener fires immediately instead.
        if (currentlyOpen) {
            callAfterDeadline();
            Log.d(TAG, "waiting for soft keyboard to close");
        } else {
            Log.d(TAG, "soft keyboard is already closed");
            trigger();
        }
    }

    private void callAfterDeadline(){
        deadline = new Runnable() {
            public void run() {
                if (eventListener != null) {
                    Log.d(TAG, "Calling event listener after deadline, should not happen");
                    trigger();
                }
            }
        };
        // After 500 ms the listener fires even if no close transition was seen.
        handler.postDelayed(deadline, 500);
    }

    private boolean isKeyboardOpen(int diff) {
        // The comparison is strict, so exactly 100 dp counts as closed.
        return diff > CUTOFF;
    }
}
