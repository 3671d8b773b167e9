/*
 * Exercises the NativeKeyboard plugin's input bar, which sits below the web view in the column
 * that holds it. Page calls go through App.exec, while typing and taps go straight to the bar's
 * views. Soft-keyboard coverage is faked through ShadowSoftKeyboard.covered followed by a global
 * layout pass. Results of one showMessenger call stay on its kept callback until the bar closes.
 */
package com.evdazo.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdazo.app.App;
import com.evdazo.app.R;
import com.evdazo.app.ShadowSoftKeyboard;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class NativeKeyboardTest {
    private App app;
    private View bar;
    private EditText edit;
    private TextView left;
    private TextView right;

    @Before
    public void start() throws Exception {
        // covered is static and survives from one test to the next, so it is reset before the app
        // starts.
        ShadowSoftKeyboard.covered = 0;
        app = App.start();
        // The web view's parent is the vertical column, and child 1 is the bar that follows the
        // web view.
        ViewGroup column = (ViewGroup) app.webView.getView().getParent();
        bar = column.getChildAt(1);
        edit = bar.findViewById(R.id.chat_input_view_edit_text);
        left = bar.findViewById(R.id.chat_input_view_left_button);
        right = bar.findViewById(R.id.chat_input_view_right_button);
    }

    private List<String> payloads(String callbackId) {
        // Message.toString writes ok or error, then kept for an open callback, then the payload,
        // which is the form of the expected strings below.
        return app.messages(callbackId).stream().map(Object::toString).collect(java.util.stream.Collectors.toList());
    }

    /** The soft keyboard covers the bottom of the window, or not, and a layout pass follows. */
    private void keyboardCovers(int pixels) {
        ShadowSoftKeyboard.covered = pixels;
        // The visible frame is read again only when something reacts to layout, so the new value
        // would go unseen without this pass.
        app.activity.getWindow().getDecorView().getViewTreeObserver().dispatchOnGlobalLayout();
    }

    private String lastLoadedUrl() {
        return shadowOf((WebView) app.webView.getView()).getLastLoadedUrl();
    }

    @Test
    public void showMessengerOpensTheBarBelowTheWebViewAndSendsWhatIsTyped() {
        // The bar stays hidden until showMessenger is called.
        assertEquals(View.GONE, bar.getVisibility());
        // Giving leftButton, even as an empty object, shows the left button; the right button
        // stays invisible for the preset text.
        String show = app.exec("NativeKeyboard", "showMessenger", "[{\"text\": \"Hi\", \"placeholder\": \"Message\", \"leftButton\": {}}]");
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(LinearLayout.VERTICAL, ((LinearLayout) bar.getParent()).getOrientation());
        assertEquals("Hi", edit.getText().toString());
        assertEquals("Message", edit.getHint().toString());
        assertEquals(View.VISIBLE, left.getVisibility());
        assertEquals(View.INVISIBLE, right.getVisibility());
        // The icon font from the assets replaced the buttons' words with its glyphs.
        assertEquals("\uf2c3", right.getText().toString());

        // The right button appears once the user edits the text.
        edit.append(" there");
        assertEquals(View.VISIBLE, right.getVisibility());
        // Pressing the right button sends the text with messengerRightButtonPressed true, then
        // clears the field and hides the button again.
        right.performClick();
        assertEquals("", edit.getText().toString());
        assertEquals(View.INVISIBLE, right.getVisibility());

        edit.setText("Done key");
        // The two Done presses yield a single result in the list below, marked
        // messengerRightButtonPressed false.
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The left press sends only messengerLeftButtonPressed, without the text.
        left.performClick();

        assertEquals(List.of("ok kept {\"messengerRightButtonPressed\":true,\"text\":\"Hi there\"}",
                "ok kept {\"messengerRightButtonPressed\":false,\"text\":\"Done key\"}",
                "ok kept {\"messengerLeftButtonPressed\":true}"), payloads(show));

        // A second showMessenger without leftButton hides the left button and closes the first
        // call's callback, so messengerClosed comes fourth, after the three kept results.
        app.exec("NativeKeyboard", "showMessenger", "[{\"text\": \"\"}]");
        assertEquals(View.GONE, left.getVisibility());
        assertEquals("ok {\"messengerClosed\":true}", payloads(show).get(3));
    }

    @Test
    public void updateSetsTextAndCaretAndHideClosesTheBar() {
        String show = app.exec("NativeKeyboard", "showMessenger", "[{\"text\": \"\"}]");
        // caretIndex 2 puts the selection start between b and c.
        String update = app.exec("NativeKeyboard", "updateMessenger", "[{\"text\": \"abcdef\", \"caretIndex\": 2}]");
        assertEquals("ok OK", app.last(update).toString());
        assertEquals("abcdef", edit.getText().toString());
        assertEquals(2, edit.getSelectionStart());

        // While the messenger is open, fullscreen true hides the bar and false shows it again.
        assertEquals("ok OK", app.last(app.exec("NativeKeyboard", "fullscreen", "[true]")).toString());
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals("ok OK", app.last(app.exec("NativeKeyboard", "fullscreen", "[false]")).toString());
        assertEquals(View.VISIBLE, bar.getVisibility());

        String hide = app.exec("NativeKeyboard", "hideMessenger", "[{}]");
        // hideMessenger answers with the text left in the field and closes showMessenger's
        // callback with a single messengerClosed.
        assertEquals("ok {\"text\":\"abcdef\"}", app.last(hide).toString());
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals(List.of("ok {\"messengerClosed\":true}"), payloads(show));

        // Once the messenger is hidden, fullscreen false leaves the bar gone.
        assertEquals("ok OK", app.last(app.exec("NativeKeyboard", "fullscreen", "[false]")).toString());
        assertEquals(View.GONE, bar.getVisibility());
        // An action the plugin does not know gets Cordova's Invalid action error.
        assertEquals("error Invalid action", app.last(app.exec("NativeKeyboard", "toggle", "[]")).toString());
    }

    @Test
    public void keyboardActionsAnswerOnceTheKeyboardIsOpenOrClosed() {
        app.exec("NativeKeyboard", "showMessenger", "[{\"text\": \"x\"}]");
        // The answer waits for the keyboard to appear, so there is none yet, though the text field
        // already has focus.
        String open = app.exec("NativeKeyboard", "showMessengerKeyboard", "[]");
        assertTrue(payloads(open).isEmpty());
        assertTrue(edit.hasFocus());

        // With 300 pixels covered the keyboard counts as open: the waiting call answers OK and the
        // page is told through a javascript: URL loaded in the web view.
        keyboardCovers(300);
        assertEquals(List.of("ok OK"), payloads(open));
        assertEquals("javascript:Keyboard.fireOnShow();", lastLoadedUrl());

        String close = app.exec("NativeKeyboard", "hideMessengerKeyboard", "[]");
        assertTrue(payloads(close).isEmpty());
        // Uncovering the window answers the waiting hide call exactly once and tells the page
        // through fireOnHide.
        keyboardCovers(0);
        assertEquals(1, payloads(close).size());
        assertEquals("javascript:Keyboard.fireOnHide();", lastLoadedUrl());

        // The closed keyboard's fallback is spent, and does not answer the next wait.
        String reopen = app.exec("NativeKeyboard", "showMessengerKeyboard", "[]");
        // Advancing the main looper by 500 ms runs every task posted with a delay up to then, so a
        // timed answer would show here.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertTrue(payloads(reopen).isEmpty());
    }
}
