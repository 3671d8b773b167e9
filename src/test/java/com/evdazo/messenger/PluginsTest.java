/*
 * Checks the answers of three plugins: every AppIcon action errs, and AppStore review reports the
 * Play library's failure under Robolectric while other AppStore actions are unknown. Keyboard show
 * and hide change the soft-input state that the input method manager's shadow records.
 */
package com.evdazo.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.evdazo.app.App;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowInputMethodManager;

/** AppIcon, AppStore and Keyboard, called as the page calls them. */
@RunWith(RobolectricTestRunner.class)
public class PluginsTest {
    private App app;

    @Before
    public void start() throws Exception {
        app = App.start();
    }

    @Test
    public void appIconActionsAreNotImplemented() {
        // Each action errs with Cordova's Invalid action reply, whatever the argument.
        for (String action : new String[] {"getBadgeNumber", "setBadgeNumber", "clearAll"}) {
            App.Message answer = app.last(app.exec("AppIcon", action, "[3]"));
            assertFalse(answer.ok);
            assertEquals("Invalid action", answer.payload);
        }
    }

    @Test
    public void appStoreReviewReportsThePlayLibrarysOutcome() throws Exception {
        // await is used because review answers later rather than during exec.
        App.Message review = app.await(app.exec("AppStore", "review", "[]"));
        assertFalse(review.ok);
        assertTrue(review.payload, review.payload.contains("The Play Store app is either not installed"));

        // rate is not an AppStore action, so Cordova answers Invalid action.
        assertEquals("Invalid action", app.last(app.exec("AppStore", "rate", "[]")).payload);
    }

    @Test
    public void keyboardShowsAndHidesTheSoftKeyboardForTheWebView() {
        // The shadow records whether the last request made through the input method manager was to
        // show or to hide soft input.
        ShadowInputMethodManager keyboard = shadowOf((InputMethodManager)
                app.activity.getSystemService(Context.INPUT_METHOD_SERVICE));

        assertTrue(app.last(app.exec("Keyboard", "show", "[]")).ok);
        assertTrue(keyboard.isSoftInputVisible());

        assertTrue(app.last(app.exec("Keyboard", "hide", "[]")).ok);
        assertFalse(keyboard.isSoftInputVisible());

        App.Message other = app.last(app.exec("Keyboard", "toggle", "[]"));
        assertFalse(other.ok);
        // The error text comes from the plugin itself rather than Cordova's Invalid action, and
        // names the unsupported action.
        assertEquals("toggle is not a supported action", other.payload);
    }
}
