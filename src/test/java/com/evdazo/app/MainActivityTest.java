/*
 * Starts the app from its launcher intent. It checks that the web view is shown inside the
 * activity's content view and that each plugin config.xml declares is loaded with its declared
 * class, with six named services required among them.
 */
package com.evdazo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import java.util.HashSet;
import java.util.Set;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.PluginEntry;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsFromTheLauncherWithTheWebViewAndEveryPluginOfConfig() throws Exception {
        App app = App.start();

        View content = app.activity.findViewById(android.R.id.content);
        View view = app.webView.getView();
        assertTrue(view.isShown());
        // Walks up from the web view until it reaches the content view; a parent that is not a
        // View means the root was reached without meeting it, and the assertion fails before the
        // cast.
        for (View parent = view; parent != content; parent = (View) parent.getParent()) {
            assertTrue("web view outside the content view", parent.getParent() instanceof View);
        }

        ConfigXmlParser config = new ConfigXmlParser();
        config.parse(app.activity);
        Set<String> features = new HashSet<>();
        for (PluginEntry entry : config.getPluginEntries()) {
            features.add(entry.service);
            // The plugin returned for each service must be an instance of exactly the class that
            // config.xml names.
            assertEquals(entry.pluginClass, app.pluginManager.getPlugin(entry.service).getClass().getName());
        }
        // containsAll lets config.xml list more plugins than these six, but none of these may be
        // missing.
        assertTrue(features.containsAll(java.util.Arrays.asList(
                "AppIcon", "AppStore", "CouchbaseLite", "Keyboard", "NativeKeyboard", "Jitsi")));
    }
}
