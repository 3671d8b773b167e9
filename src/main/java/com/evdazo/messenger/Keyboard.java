/*
 * Cordova plugin that shows or hides the Android soft keyboard for the web view through
 * InputMethodManager. It answers success after the call, or an error for any other action name.
 */
package com.evdazo.messenger;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class Keyboard extends CordovaPlugin {

  private static final String TAG = "Keyboard";
  private static final String ACTION_SHOW = "show";
  private static final String ACTION_HIDE = "hide";

  @Override
  public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
    if (ACTION_SHOW.equals(action)) {
      getInputMethodManager().showSoftInput(getView(), 0);
      callbackContext.success();

      return true;
    } else if (ACTION_HIDE.equals(action)) {
      getInputMethodManager().hideSoftInputFromWindow(getView().getWindowToken(), 0);
      callbackContext.success();

      return true;
    }

    // An unknown action gets both an explicit error callback and a false return.
    callbackContext.error(action + " is not a supported action");

    return false;
  }

  /**
   * Uses reflection to call getView on the web view when that method exists. If the lookup or the
   * call throws, the web view object itself is cast to View.
   */
  private View getView() {
    try {
      return (View) webView.getClass().getMethod("getView").invoke(webView);
    } catch (Exception e) {
      return (View) webView;
    }
  }

  private InputMethodManager getInputMethodManager() {
      return (InputMethodManager) cordova.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
  }
}
