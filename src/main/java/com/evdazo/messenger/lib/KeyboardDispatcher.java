/*
 * Tells the web page that the keyboard was shown or hidden by loading a javascript: URL that calls
 * Keyboard.fireOnShow or Keyboard.fireOnHide, which the page's JavaScript must define.
 */
package com.evdazo.messenger.lib;

import org.apache.cordova.CordovaWebView;

public class KeyboardDispatcher {
    private static final String TAG = "KeyboardDispatcher";

    private final CordovaWebView webView;


    public KeyboardDispatcher(CordovaWebView webView) {
        this.webView = webView;
    }


    public void onShow() {
        // In JS module
        this.webView.loadUrl("javascript:Keyboard.fireOnShow();");
    }


    public void onHide() {
        // In JS module
        this.webView.loadUrl("javascript:Keyboard.fireOnHide();");
    }

}
