/*
 * Cordova plugin that opens a Jitsi Meet conference in its own activity and passes the
 * conference's events back to the JavaScript caller. A "create" call registers a broadcast
 * receiver bound to that call's callback. It then builds conference options from the server URL,
 * room and token arguments and starts JitsiActivity on the UI thread. "destroy" and "note" reach
 * the running activity through single-top intents that carry a "command" extra. Events that the
 * activity broadcasts are forwarded by the receiver to the stored callback. Every action first
 * runs the camera and microphone permission check.
 */
package com.veldetra.plugin.jitsi;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;

import com.facebook.react.modules.core.PermissionListener;

import java.net.MalformedURLException;
import java.net.URL;

import javax.annotation.Nullable;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PermissionHelper;
import org.apache.cordova.PluginResult;
import org.jitsi.meet.sdk.JitsiMeet;
import org.jitsi.meet.sdk.JitsiMeetActivityDelegate;
import org.jitsi.meet.sdk.JitsiMeetActivityInterface;
import org.jitsi.meet.sdk.JitsiMeetConferenceOptions;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Also implements JitsiMeetActivityInterface, so the SDK's permission calls go through the Cordova
 * activity.
 */
public class Jitsi extends CordovaPlugin implements JitsiMeetActivityInterface {
    private static final String TAG = "Jitsi";
    private static final String ACTION_CREATE = "create";
    private static final String ACTION_DESTROY = "destroy";
    private static final String ACTION_NOTE = "note";
    public static final int REC_MIC_SEC = 1;
    /**
     * Request code passed to PermissionHelper.requestPermissions when camera and audio are
     * requested together.
     */
    public static final int TAKE_PIC_SEC = 0;
    /**
     * Callback of the most recent create call, which emitResult sends to; it is null until the
     * first create.
     */
    private CallbackContext connectionCallbackContext;
    /**
     * Receiver registered for the current create call. Null means none is registered, and
     * deleteReceiver checks this so it does not unregister twice.
     */
    private JitsiBroadcastReceiver receiver;
    public static final int INTENT_REQUEST_CODE = 42;
    /**
     * Both are requested as one batch whenever the camera check decides a request is needed.
     */
    static final String[] permissions = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
    };
    /**
     * Each "create" call replaces the stored callback, unregisters the previous receiver and
     * registers a new receiver bound to that callback.
     */
    private void setReceiver(CallbackContext callbackContext) {
        deleteReceiver();
        this.connectionCallbackContext = callbackContext;
        this.receiver = new JitsiBroadcastReceiver(callbackContext);
        // From API 33, runtime registration takes an export flag; RECEIVER_NOT_EXPORTED limits
        // delivery to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            cordova.getContext().registerReceiver(this.receiver, this.receiver.intentFilter(), android.content.Context.RECEIVER_NOT_EXPORTED);
        } else {
            cordova.getContext().registerReceiver(this.receiver, this.receiver.intentFilter());
        }
    }

    /**
     * Returns at once when no receiver is registered, so it can run before every registration and
     * again on destroy.
     */
    private void deleteReceiver() {
        if (this.receiver == null) {
            return;
        }
        cordova.getContext().unregisterReceiver(this.receiver);
        this.receiver = null;
    }

    /**
     * Unregisters on plugin teardown so the context does not keep a receiver bound to a finished
     * callback.
     */
    @Override
    public void onDestroy() {
        deleteReceiver();
    }

    /**
     * Dispatches on the action name: create reads args [serverUrl, room, token] and note reads
     * [note]. A missing index makes getString throw JSONException out of execute. Unknown actions
     * report an error and return false.
     */
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Runs for every action, unknown ones included, before dispatch. Any permission request it
        // starts does not wait for the user's answer.
        this.checkPermission();
        if (ACTION_CREATE.equals(action)) {
            setReceiver(callbackContext);
            this.createAction(this.serverUrl(args.getString(0)), args.getString(1), args.getString(2), callbackContext);
        } else if (ACTION_DESTROY.equals(action)) {
            this.destroyAction(callbackContext);
        } else if (ACTION_NOTE.equals(action)) {
            this.noteAction(args.getString(0), callbackContext);
        } else {
            String errorMessage = "No such action: " + action;
            Log.e(TAG, errorMessage);

            callbackContext.error(errorMessage);
            return false;
        }
        return true;
    }
    /**
     * Only the camera grant decides whether to request; the audio grant is logged but not tested.
     */
    private void checkPermission() {
        boolean cameraPermission = PermissionHelper.hasPermission(this, Manifest.permission.CAMERA);
        boolean audioPermission = PermissionHelper.hasPermission(this, Manifest.permission.RECORD_AUDIO);
        Log.d(TAG, "permissions: CAMERA=" + cameraPermission + ", RECORD_AUDIO=" + audioPermission);
        if (!cameraPermission) {
            // Only request permissions when the manifest declares the camera permission
            cameraPermission = true;
            // Reads the manifest's requested permissions. If CAMERA is absent or the package
            // lookup fails, cameraPermission stays true and no request is made.
            try {
                PackageInfo packageInfo = cordova.getActivity().getPackageManager().getPackageInfo(cordova.getActivity().getPackageName(), PackageManager.GET_PERMISSIONS);
                // requestedPermissions is null when the manifest requests no permissions.
                if(packageInfo.requestedPermissions != null) {
                    for (String p : packageInfo.requestedPermissions) {
                        if (p.equals(Manifest.permission.CAMERA)) {
                            cameraPermission = false;
                            break;
                        }
                    }
                }
                Log.e(TAG, "10 : ");
            } catch (PackageManager.NameNotFoundException e) {
                Log.e(TAG,  e.getMessage());
            }
        }
        if (!cameraPermission) {
            PermissionHelper.requestPermissions(this, TAKE_PIC_SEC, permissions);
        }
    }

    /**
     * The RuntimeException is not a JSONException, so it leaves execute unconverted. A string
     * without a scheme, such as a bare host name, fails here.
     */
    private URL serverUrl(@NonNull String serverUrl) throws RuntimeException {
        try {
            return new URL(serverUrl);
        } catch (MalformedURLException e) {
            throw new RuntimeException("Invalid server url: " + serverUrl);
        }
    }

    /**
     * Sets the server URL as the SDK's default options. It then builds the per-call options: room
     * and token, a single-space subject, chat, invite and calendar features off, and no welcome
     * page.
     */
    private void createAction(@NonNull URL serverUrl, @NonNull String room, @Nullable String token, CallbackContext callbackContext) {
        // Only whether a token is present is logged, never its value.
        Log.d(TAG, "create called: " + serverUrl.toString() + "/" + room + ", token=" + (token != null ? "<set>" : null));
        // Makes this plugin the receiver of the next activity result for the Cordova activity.
        cordova.setActivityResultCallback(this);
        JitsiMeetConferenceOptions defaultOptions
                = new JitsiMeetConferenceOptions.Builder()
                .setServerURL(serverUrl)
                .build();
        JitsiMeet.setDefaultConferenceOptions(defaultOptions);
        final JitsiMeetConferenceOptions options = new JitsiMeetConferenceOptions.Builder()
                .setServerURL(serverUrl)
                .setRoom(room)
                .setToken(token)
                .setSubject(" ")
                .setFeatureFlag("chat.enabled", false)
                .setFeatureFlag("invite.enabled", false)
                .setFeatureFlag("calendar.enabled", false)
                .setWelcomePageEnabled(false)
                .build();
        // The activity start is posted to the UI thread because Cordova does not call execute on
        // it.
        cordova.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                Intent intent = new Intent(cordova.getActivity(), JitsiActivity.class);
                // The options reach JitsiActivity as an intent extra, which its onCreate reads
                // back under the same key.
                intent.putExtra("options", options);
                cordova.getActivity().startActivity(intent);
            }
        });
    }

    /**
     * FLAG_ACTIVITY_SINGLE_TOP delivers the intent to a JitsiActivity already on top through
     * onNewIntent, where "destroy" leaves the conference, instead of creating a new instance.
     */
    private void destroyAction(CallbackContext callbackContext) {
        Log.d(TAG, "destroy");
        cordova.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                Activity activity = cordova.getActivity();
                Intent intent = new Intent(activity, JitsiActivity.class);
                intent.putExtra("command", "destroy");
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                activity.startActivity(intent);
            }
        });
    }

    private void noteAction(@NonNull final String note, CallbackContext callbackContext) {
        Log.d(TAG, "note=" + note);
        cordova.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                // When the activity is not on top, single-top would not apply and startActivity
                // would create another instance, so the note is dropped.
                if (!JitsiActivity.isInForeground()) {
                    Log.e(TAG, "activity in background, not sending note");
                    return;
                }
                Activity activity = cordova.getActivity();
                Intent intent = new Intent(activity, JitsiActivity.class);
                intent.putExtra("command", "note");
                intent.putExtra("note", note);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                activity.startActivity(intent);
            }
        });
    }

    /**
     * Sends to the create call's callback. keepCallback leaves that callback open for later
     * results, and a last result closes it.
     */
    private void emitResult(JSONArray result, boolean isLastResult) {
        try {
            // This read only feeds the log; a failure is logged and the result is still sent.
            Log.d(TAG, "emitting " + result.getString(0));
        } catch (JSONException e) {
            Log.e(TAG, "result is malformed json: " + e.toString());
        }

        if (this.connectionCallbackContext == null) {
            Log.e(TAG, "attempting to emit result without current connection");
            return;
        }
        PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, result);
        if (!isLastResult) {
            pluginResult.setKeepCallback(true);
        }
        this.connectionCallbackContext.sendPluginResult(pluginResult);
    }

    private void emitResult(String eventName, int data, boolean isLastResult) {
        JSONArray result = new JSONArray();
        result.put(eventName);
        result.put(data);
        emitResult(result, isLastResult);
    }

    /**
     * Hands the grant results to the SDK's delegate so it can finish requests begun through
     * requestPermissions.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)  {
        Log.d(TAG, "onRequestPermissionsResult " + grantResults);
        JitsiMeetActivityDelegate.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void requestPermissions(@NonNull String[] permissions, int requestCode, @Nullable PermissionListener listener) {
        // SDK permission requests are made against the Cordova activity.
        JitsiMeetActivityDelegate.requestPermissions(cordova.getActivity(), permissions, requestCode, listener);
    }

    /**
     * Returns 0, the value of PackageManager.PERMISSION_GRANTED, for any permission, pid and uid.
     */
    @Override
    public int checkPermission(@NonNull String permission, int pid, int uid) {
        return 0;
    }

    @Override
    public int checkSelfPermission(@NonNull String permission) {
        return 0;
    }

    @Override
    public boolean shouldShowRequestPermissionRationale(@NonNull String permission) {
        return true;
    }

}
