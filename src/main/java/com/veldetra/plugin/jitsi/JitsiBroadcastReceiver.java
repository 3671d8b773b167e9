/*
 * Turns broadcast intents from the conference activity into OK results on one Cordova callback.
 * Each intent needs an "eventName" extra and a "data" extra holding JSON object text. The receiver
 * then sends [eventName, dataObject] to the callback. The callback stays open only when the
 * intent's "isLastResult" extra is false, and a missing flag counts as last.
 */
package com.veldetra.plugin.jitsi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JitsiBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = "Jitsi";
    private CallbackContext callbackContext;

    public JitsiBroadcastReceiver(CallbackContext callbackContext) {
        this.callbackContext = callbackContext;
    }

    /**
     * Only these five actions are delivered. The event name reported to JavaScript comes from the
     * eventName extra, not from the action.
     */
    public IntentFilter intentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("created");
        filter.addAction("destroyed");
        filter.addAction("conferenceWillJoin");
        filter.addAction("conferenceJoined");
        filter.addAction("conferenceTerminated");
        return filter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String event = intent.getStringExtra("eventName");
        boolean isLastResult = intent.getBooleanExtra("isLastResult", true);

        if (event == null) {
            Log.e(TAG, "ignoring missing event name");
        } else {
            try {
                // Data that is not valid JSON object text is logged and dropped, so that event
                // never reaches the callback.
                emitResult(event, new JSONObject(intent.getExtras().getString("data")), isLastResult);
            } catch (JSONException e) {
                Log.e(TAG, "ignoring invalid json");
            }
        }
    }

    /**
     * Without keepCallback, Cordova closes the callback after this result, and later events from
     * the same receiver are not delivered.
     */
    private void emit(JSONArray result, boolean isLastResult) {
        PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, result);
        if (!isLastResult) {
            pluginResult.setKeepCallback(true);
        }
        this.callbackContext.sendPluginResult(pluginResult);
    }

    private void emitResult(String eventName, int data, boolean isLastResult) {
        Log.d(TAG, "emitting " + eventName);
        JSONArray result = new JSONArray();
        result.put(eventName);
        result.put(data);
        emit(result, isLastResult);
    }

    private void emitResult(String eventName, JSONObject data, boolean isLastResult) {
        Log.d(TAG, "emitting " + eventName);
        JSONArray result = new JSONArray();
        result.put(eventName);
        result.put(data);
        emit(result, isLastResult);
    }
}
