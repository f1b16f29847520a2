// Stand-in for the Facebook SDK's com.facebook.widget.FacebookDialog (no Facebook here): the share dialog
// needs the Facebook app; without it canPresentShareDialog is false and build() fails. With it, present()
// hands the link to the app by intent; nothing goes over the network.
package com.facebook.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.facebook.FacebookException;

import java.util.UUID;

public class FacebookDialog {
    static final String FACEBOOK_PACKAGE = "com.facebook.katana";
    static final String PLATFORM_ACTION = "com.facebook.platform.PLATFORM_ACTIVITY";
    static final int REQUEST_CODE = 0xface;

    public enum ShareDialogFeature {
        SHARE_DIALOG
    }

    public interface Callback {
        void onComplete(PendingCall pendingCall, Bundle data);

        void onError(PendingCall pendingCall, Exception error, Bundle data);
    }

    public static class PendingCall {
        final UUID callId = UUID.randomUUID();
        final int requestCode;

        PendingCall(int requestCode) {
            this.requestCode = requestCode;
        }

        public int getRequestCode() {
            return requestCode;
        }
    }

    /**
     * The features argument is ignored: any installed Facebook app taking the platform action
     * counts, while the SDK also checks that the app's protocol version supports the features.
     */
    public static boolean canPresentShareDialog(Context context, ShareDialogFeature... features) {
        Intent intent = new Intent(PLATFORM_ACTION).setPackage(FACEBOOK_PACKAGE);
        return !context.getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }

    public static class ShareDialogBuilder {
        private final Activity activity;
        private final Bundle params = new Bundle();

        public ShareDialogBuilder(Activity activity) {
            this.activity = activity;
        }

        public ShareDialogBuilder setName(String name) {
            params.putString("NAME", name);
            return this;
        }

        public ShareDialogBuilder setDescription(String description) {
            params.putString("DESCRIPTION", description);
            return this;
        }

        public ShareDialogBuilder setLink(String link) {
            params.putString("LINK", link);
            return this;
        }

        public ShareDialogBuilder setPicture(String picture) {
            params.putString("PICTURE", picture);
            return this;
        }

        public FacebookDialog build() {
            if (!canPresentShareDialog(activity, ShareDialogFeature.SHARE_DIALOG)) {
                throw new FacebookException("Unable to create Intent; this likely means the Facebook app is not installed.");
            }
            return new FacebookDialog(activity, params);
        }
    }

    private final Activity activity;
    private final Bundle params;

    FacebookDialog(Activity activity, Bundle params) {
        this.activity = activity;
        this.params = params;
    }

    public PendingCall present() {
        PendingCall call = new PendingCall(REQUEST_CODE);
        Intent intent = new Intent(PLATFORM_ACTION).setPackage(FACEBOOK_PACKAGE);
        intent.putExtra("com.facebook.platform.protocol.CALL_ID", call.callId.toString());
        intent.putExtras(params);
        activity.startActivityForResult(intent, call.requestCode);
        return call;
    }
}
