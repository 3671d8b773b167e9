/*
 * Collects string fields into one JSON object through chained add calls and delivers it to a
 * Cordova callback. onSuccess sends that object, or a plain success when nothing was added, and
 * onError sends the message.
 */
package com.evdazo.messenger.lib;

import org.apache.cordova.CallbackContext;
import org.json.JSONException;
import org.json.JSONObject;

public class EventListener {
    private static final String TAG = "EventListener";

    private final CallbackContext callbackContext;
    private JSONObject result = null;


    public EventListener(CallbackContext callbackContext) {
        this.callbackContext = callbackContext;
    }


    private JSONObject json() {
        // The object is created lazily, so result stays null until the first add and onSuccess can
        // tell whether any field was set.
        if (this.result == null) {
            this.result = new JSONObject();
        }
        return this.result;
    }


    public EventListener add(String name, String value) {
        try {
            json().put(name, value);
        } catch (JSONException e) {
            onError(e.getMessage());
        }
        return this;
    }


    public void onSuccess() {
        if (this.result == null) {
            this.callbackContext.success();
        } else {
            this.callbackContext.success(this.result);
        }
    }


    public void onError(String errMsg) {
        this.callbackContext.error(errMsg);
    }
}
