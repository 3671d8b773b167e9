/*
 * Cordova plugin that passes JavaScript calls to a Couchbase Lite database named "my-db" through
 * one shared CollectionManager. The manager is created in pluginInitialize and destroyed in
 * onDestroy. If creation fails, the field stays null and every later execute call returns false.
 * The index, document and query actions each read the first argument as a JSON object and run on
 * Cordova's thread pool. Each builds the matching action object around the shared manager and
 * sends back its execute result, while Couchbase or JSON failures go back as the exception
 * message.
 */
package com.evdazo.messenger;

import android.content.Context;
import android.util.Log;

import com.couchbase.lite.CouchbaseLiteException;
import com.evdazo.messenger.cblite.CollectionManager;
import com.evdazo.messenger.cblite.DocumentAction;
import com.evdazo.messenger.cblite.IndexAction;
import com.evdazo.messenger.cblite.QueryAction;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouchbaseLite extends CordovaPlugin {

  private static final String TAG = "CouchbaseLite";
  private static final String ACTION_INDEX = "index";
  private static final String ACTION_DOCUMENT = "document";
  private static final String ACTION_QUERY = "query";

  /**
   * Shared by every worker thread; null when opening the database failed, which execute checks
   * before dispatching.
   */
  private CollectionManager collectionManager;

  @Override
  public void pluginInitialize() {
    Context context = this.cordova.getActivity().getApplicationContext();
    try {
      collectionManager = new CollectionManager("my-db", context);
    } catch (CouchbaseLiteException e) {
      Log.e(TAG, "failed to initialize couchbase lite: " + e.toString());
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // initialization may have failed, leaving no manager to close
    if (this.collectionManager == null) {
      return;
    }
    try {
      // destroy can throw CouchbaseLiteException; it is only logged, so the plugin's shutdown
      // still completes.
      this.collectionManager.destroy();
    } catch (CouchbaseLiteException e) {
      Log.e(TAG, "failed to close couchbase lite: " + e.toString());
    }
  }

  @Override
  public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
    Log.d(TAG, "action: " + action);

    // With no manager the action is refused before any argument is read, so Cordova reports the
    // call as unhandled.
    if (this.collectionManager == null) {
      Log.e(TAG, "couchbase lite not available: " + action);
      return false;
    }

    if (ACTION_INDEX.equals(action)) {
      // args.getJSONObject(0) runs on the calling thread, so a missing or non-object first
      // argument throws JSONException out of execute before any work is queued.
      indexActionRunner(args.getJSONObject(0), callbackContext);
      return true;
    } else if (ACTION_DOCUMENT.equals(action)) {
      documentActionRunner(args.getJSONObject(0), callbackContext);
      return true;
    } else if (ACTION_QUERY.equals(action)) {
      queryActionRunner(args.getJSONObject(0), callbackContext);
      return true;
    }

    Log.e(TAG, "No such action: " + action);
    return false;
  }

  private void indexActionRunner(final JSONObject arg, final CallbackContext callback) {
    cordova.getThreadPool().execute(new Runnable() {
      public void run() {
        indexAction(arg, callback);
      }
    });
  }

  /**
   * Both exception types are handled the same way: the message is logged and passed to the error
   * callback. Failures while building IndexAction and failures in its execute therefore look alike
   * to JavaScript.
   */
  private void indexAction(JSONObject arg, CallbackContext callbackContext) {
    try {
      IndexAction action = new IndexAction(arg, this.collectionManager);
      callbackContext.success(action.execute());
    } catch (CouchbaseLiteException e) {
      Log.e(TAG, e.getMessage());
      callbackContext.error(e.getMessage());
    } catch (JSONException e) {
      Log.e(TAG, e.getMessage());
      callbackContext.error(e.getMessage());
    }
  }

  private void documentActionRunner(final JSONObject arg, final CallbackContext callback) {
    cordova.getThreadPool().execute(new Runnable() {
      public void run() {
        documentAction(arg, callback);
      }
    });
  }

  private void documentAction(JSONObject arg, CallbackContext callbackContext) {
    try {
      DocumentAction action = new DocumentAction(arg, this.collectionManager);
      JSONObject result = action.execute();
      // Only the document action logs its result, writing the full JSON text at debug level.
      Log.d(TAG, "document: " + result.toString());
      callbackContext.success(result);
    } catch (CouchbaseLiteException e) {
      Log.e(TAG, e.getMessage());
      callbackContext.error(e.getMessage());
    } catch (JSONException e) {
      Log.e(TAG, e.getMessage());
      callbackContext.error(e.getMessage());
    }
  }

  private void queryActionRunner(final JSONObject arg, final CallbackContext callback) {
    cordova.getThreadPool().execute(new Runnable() {
      public void run() {
        queryAction(arg, callback);
      }
    });
  }

  private void queryAction(JSONObject arg, CallbackContext callbackContext) {
    try {
      QueryAction action = new QueryAction(arg, this.collectionManager);
      callbackContext.success(action.execute());
    } catch (CouchbaseLiteException e) {
      Log.e(TAG, e.getMessage());
      callbackContext.error(e.getMessage());
    } catch (JSONException e) {
      Log.e(TAG, e.getMessage());
      callbackContext.error(e.getMessage());
    }
  }
}
