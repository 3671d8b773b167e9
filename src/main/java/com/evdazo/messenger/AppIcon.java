/*
 * Cordova plugin that answers the JavaScript actions getBadgeNumber, setBadgeNumber and clearAll
 * by only writing a debug log line. No badge state is read or changed, and execute returns false
 * for every action, including unknown ones.
 */
package com.evdazo.messenger;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.LOG;
import org.json.JSONException;

public class AppIcon extends CordovaPlugin {

  private static final String TAG = "AppIcon";
  private static final String ACTION_GET_BADGE_NUMBER = "getBadgeNumber";
  private static final String ACTION_SET_BADGE_NUMBER = "setBadgeNumber";
  private static final String ACTION_CLEAR_ALL = "clearAll";

  @Override
  public void initialize(CordovaInterface cordova, CordovaWebView webView) {
    LOG.v(TAG, "AppIcon: initialization");
    super.initialize(cordova, webView);
  }

  @Override
  public boolean execute(String action, CordovaArgs args, CallbackContext callback) throws JSONException {
    LOG.v(TAG, "Executing action: " + action);

    if (ACTION_GET_BADGE_NUMBER.equals(action)) {
      // noop
      LOG.d(TAG, "Get badge number is not implemented");
    }

    if (ACTION_SET_BADGE_NUMBER.equals(action)) {
      // noop
      LOG.d(TAG, "Set badge number is not implemented");
    }

    if (ACTION_CLEAR_ALL.equals(action)) {
      // noop
      LOG.d(TAG, "Clear all is not implemented");
    }

    // Every path ends here, so Cordova treats each call as not handled and sends the JavaScript
    // caller its error result rather than a success.
    return false;
  }
}
