// Stand-in for the Facebook SDK's com.facebook.UiLifecycleHelper (no Facebook here): no login session
// exists, so the status callback is never called; it tracks the pending share call and reports its
// activity result to the dialog callback.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.widget.FacebookDialog;

public class UiLifecycleHelper {
    private static final String PENDING_CALL_KEY = "com.facebook.UiLifecycleHelper.pendingCallRequestCode";

    private final Activity activity;
    private final Session.StatusCallback callback;
    private FacebookDialog.PendingCall pendingCall;
    private int pendingRequestCode = -1;

    public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            pendingRequestCode = savedInstanceState.getInt(PENDING_CALL_KEY, -1);
        }
    }

    /**
     * Empty, though the SDK's onResume and onPause attach and detach the session callback.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(PENDING_CALL_KEY, pendingRequestCode);
    }

    public void trackPendingDialogCall(FacebookDialog.PendingCall call) {
        pendingCall = call;
        pendingRequestCode = call == null ? -1 : call.getRequestCode();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data,
            FacebookDialog.Callback dialogCallback) {
        // Matches on request code only; the SDK also checks the result's call id and gives other
        // results to the active session.
        if (pendingRequestCode == -1 || requestCode != pendingRequestCode) {
            return;
        }
        FacebookDialog.PendingCall call = pendingCall;
        pendingCall = null;
        pendingRequestCode = -1;
        if (dialogCallback == null) {
            return;
        }
        Bundle extras = data == null || data.getExtras() == null ? new Bundle() : data.getExtras();
        if (resultCode == Activity.RESULT_OK) {
            dialogCallback.onComplete(call, extras);
        } else {
            dialogCallback.onError(call, new FacebookException("Share dialog ended with result " + resultCode), extras);
        }
    }
}
