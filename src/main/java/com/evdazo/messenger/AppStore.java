/*
 * Cordova plugin with one action, review, which shows the Google Play in-app review dialog.
 * execute hands the request to Cordova's thread pool and returns true at once. The worker asks for
 * review info, launches the flow with it, and blocks on each task in turn. It then reports success
 * with an empty JSON object, or sends the exception message as an error.
 */
package com.evdazo.messenger;

import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppStore extends CordovaPlugin {

  private static final String TAG = "AppStore";
  private static final String ACTION_REVIEW = "review";

  @Override
  public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
    Log.d(TAG, "action: " + action);

    if (ACTION_REVIEW.equals(action)) {
      reviewActionRunner(callbackContext);
      return true;
    }

    Log.e(TAG, "No such action: " + action);
    return false;
  }

  /**
   * The work runs on a pool thread because Tasks.await blocks and throws if it is called on the
   * main thread.
   */
  private void reviewActionRunner(final CallbackContext callback) {
    cordova.getThreadPool().execute(new Runnable() {
      public void run() {
        reviewAction(callback);
      }
    });
  }

  private void reviewAction(CallbackContext callbackContext) {
    try {
        AppCompatActivity activity = cordova.getActivity();

        ReviewManager manager = ReviewManagerFactory.create(activity);
        Task<ReviewInfo> reviewInfoTask = manager.requestReviewFlow();
        ReviewInfo reviewInfo = Tasks.await(reviewInfoTask);

        // The flow needs the ReviewInfo from the finished request, so the two awaits cannot be
        // reordered or overlapped.
        Task<Void> flowTask = manager.launchReviewFlow(activity, reviewInfo);
        Tasks.await(flowTask);

        callbackContext.success(new JSONObject());

    } catch (Exception e) {
        Log.e(TAG, String.valueOf(e.getMessage()));
        callbackContext.error(e.getMessage());
    }
}
}
