/*
 * Callback receiving JSON results via onSuccess or onSuccessFinal, or an error message.
 */
package com.evdazo.messenger.lib;

import org.json.JSONObject;

public interface PersistentEventListener {
    void onSuccess(JSONObject result);

    void onSuccessFinal(JSONObject result);

    void onError(String message);
}
