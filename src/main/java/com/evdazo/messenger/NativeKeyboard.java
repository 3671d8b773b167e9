/*
 * Routes the page's NativeKeyboard calls to one NativeKeyboardImpl, which pluginInitialize builds
 * from the activity, the web view's view and a KeyboardDispatcher over the web view, so execute
 * relies on initialization having run first. Each action reads its argument from the JSON array
 * and passes a listener that answers the page's callback. The showMessenger listener keeps its
 * callback open, so button presses and typed text can arrive as several results before a final one
 * closes it. The other actions answer through an EventListener wrapping their callback.
 */
package com.evdazo.messenger;

import com.evdazo.messenger.lib.EventListener;
import com.evdazo.messenger.lib.KeyboardDispatcher;
import com.evdazo.messenger.lib.NativeKeyboardImpl;
import com.evdazo.messenger.lib.PersistentEventListener;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The chat input bar below the web view. Loaded at start (onload in config.xml), so the bar is
 * built on the UI thread.
 */
public class NativeKeyboard extends CordovaPlugin {

  private static final String TAG = "NativeKeyboard";
  private static final String ACTION_SHOW_MESSENGER = "showMessenger";
  private static final String ACTION_UPDATE_MESSENGER = "updateMessenger";
  private static final String ACTION_HIDE_MESSENGER = "hideMessenger";
  private static final String ACTION_SHOW_MESSENGER_KEYBOARD = "showMessengerKeyboard";
  private static final String ACTION_HIDE_MESSENGER_KEYBOARD = "hideMessengerKeyboard";
  private static final String ACTION_FULLSCREEN = "fullscreen";

  /**
   * Set in pluginInitialize and shared by every action; it is null until then.
   */
  private NativeKeyboardImpl nativeKeyboard;

  @Override
  public void pluginInitialize() {
    nativeKeyboard = new NativeKeyboardImpl(cordova.getActivity(), webView.getView(), new KeyboardDispatcher(webView));
  }

  @Override
  public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
    if (ACTION_SHOW_MESSENGER.equals(action)) {
      // getJSONObject(0) throws JSONException when the first argument is missing or not an object,
      // and execute passes that on to Cordova.
      nativeKeyboard.showMessenger(args.getJSONObject(0), new PersistentEventListener() {
        public void onSuccess(JSONObject result) {
          PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, result);
          // Without keepCallback Cordova drops the callback after its first result, and later
          // presses or typed text would have nowhere to go.
          pluginResult.setKeepCallback(true);
          callbackContext.sendPluginResult(pluginResult);
        }

        // A success without keep is the last result the page gets on this callback; the tests see
        // it as messengerClosed.
        public void onSuccessFinal(JSONObject result) {
          callbackContext.success(result);
        }

        public void onError(String message) {
          callbackContext.error(message);
        }
      });
    } else if (ACTION_UPDATE_MESSENGER.equals(action)) {
      nativeKeyboard.updateMessenger(args.getJSONObject(0), new EventListener(callbackContext));
    } else if (ACTION_HIDE_MESSENGER.equals(action)) {
      // Unlike the other actions, this uses optJSONObject, so hideMessenger may come with no
      // argument and the implementation then gets null.
      nativeKeyboard.hideMessenger(args.optJSONObject(0), new EventListener(callbackContext));
    } else if (ACTION_SHOW_MESSENGER_KEYBOARD.equals(action)) {
      nativeKeyboard.showMessengerKeyboard(new EventListener(callbackContext));
    } else if (ACTION_HIDE_MESSENGER_KEYBOARD.equals(action)) {
      nativeKeyboard.hideMessengerKeyboard(new EventListener(callbackContext));
    } else if (ACTION_FULLSCREEN.equals(action)) {
      // getBoolean accepts a JSON boolean or the strings true and false, and throws JSONException
      // for anything else.
      nativeKeyboard.fullscreen(args.getBoolean(0), new EventListener(callbackContext));
    } else {
      // Returning false makes Cordova answer the callback with an Invalid action error, which is
      // what the tests expect for unknown actions.
      return false;
    }
    return true;
  }
}
