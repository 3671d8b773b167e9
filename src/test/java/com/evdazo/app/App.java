package com.evdazo.app;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;


import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.NativeToJsMessageQueue;
import org.apache.cordova.PluginManager;
import org.apache.cordova.engine.SystemWebView;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The started app as the page sees it: exec calls PluginManager.exec, and the results that the
 * bridge would hand to the page are read back from the message queue.
 */
public final class App {
    /** One result for a callback: ok or error, whether the callback stays open, and its payload. */
    public static final class Message {
        public final String callbackId;
        public final boolean ok;
        public final boolean keep;
        public final String payload;

        Message(String encoded) {
            ok = encoded.charAt(0) == 'S';
            keep = encoded.charAt(1) == '1';
            int idStart = encoded.indexOf(' ') + 1;
            int idEnd = encoded.indexOf(' ', idStart);
            callbackId = encoded.substring(idStart, idEnd);
            String raw = encoded.substring(idEnd + 1);
            // Strings come as s<text>; objects and arrays as their JSON text; others as a letter.
            payload = raw.startsWith("s") ? raw.substring(1) : raw;
        }

        @Override
        public String toString() {
            return (ok ? "ok " : "error ") + (keep ? "kept " : "") + payload;
        }
    }

    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;
    public final CordovaWebView webView;
    public final PluginManager pluginManager;
    private final NativeToJsMessageQueue queue;
    private final List<Message> received = new ArrayList<>();
    private int callbacks;

    private App(ActivityController<MainActivity> controller) throws ReflectiveOperationException {
        this.controller = controller;
        this.activity = controller.get();
        SystemWebView view = findWebView(activity.findViewById(android.R.id.content));
        assertNotNull("no web view in the content view", view);
        this.webView = view.getCordovaWebView();
        this.pluginManager = webView.getPluginManager();
        Field field = CordovaWebViewImpl.class.getDeclaredField("nativeToJsMessageQueue");
        field.setAccessible(true);
        this.queue = (NativeToJsMessageQueue) field.get(webView);
        // No page runs: bridge mode 0 keeps the results queued for messages() to read.
        queue.setBridgeMode(0);
    }

    /** Starts MainActivity from the launcher's intent. */
    public static App start() throws ReflectiveOperationException {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.evdazo.app");
        assertNotNull("no launcher activity", launch);
        return new App(Robolectric.buildActivity(MainActivity.class, launch).setup());
    }

    static SystemWebView findWebView(android.view.View view) {
        if (view instanceof SystemWebView) {
            return (SystemWebView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                SystemWebView found = findWebView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Calls the plugin as the page does; args is the JSON array text. Returns the callback id. */
    public String exec(String service, String action, String args) {
        String callbackId = service + (++callbacks);
        pluginManager.exec(service, action, callbackId, args);
        return callbackId;
    }

    /** Runs what is due on the main thread and collects the queued results. */
    public List<Message> messages() {
        shadowOf(Looper.getMainLooper()).idle();
        String encoded;
        while ((encoded = queue.popAndEncode(false)) != null) {
            int at = 0;
            while (at < encoded.length() && encoded.charAt(at) != '*') {
                int space = encoded.indexOf(' ', at);
                int length = Integer.parseInt(encoded.substring(at, space));
                received.add(new Message(encoded.substring(space + 1, space + 1 + length)));
                at = space + 1 + length;
            }
        }
        return received;
    }

    /** The results for one callback so far. */
    public List<Message> messages(String callbackId) {
        List<Message> result = new ArrayList<>();
        for (Message message : messages()) {
            if (message.callbackId.equals(callbackId)) {
                result.add(message);
            }
        }
        return result;
    }

    /** Waits up to ten seconds for the callback's first result, for plugins that answer from the thread pool. */
    public Message await(String callbackId) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            List<Message> now = messages(callbackId);
            if (!now.isEmpty()) {
                return now.get(0);
            }
            Thread.sleep(10);
        }
        fail("no result for " + callbackId);
        return null;
    }

    /** The single result that a callback got by now. */
    public Message last(String callbackId) {
        List<Message> now = messages(callbackId);
        if (now.isEmpty()) {
            fail("no result for " + callbackId);
        }
        return now.get(now.size() - 1);
    }
}
