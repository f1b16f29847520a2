// Stand-in for Google's GCM client helper com.google.android.gcm.GCMRegistrar: there is no Google push
// on this device, so checkDevice answers false and the app takes its own polling channel.
package com.google.android.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

public final class GCMRegistrar {
    private static final String PREFERENCES = "com.google.android.gcm";
    private static final String PROPERTY_REG_ID = "regId";

    private GCMRegistrar() {
    }

    /** False: no Google push service is installed here. */
    public static boolean checkDevice(Context context) {
        return false;
    }

    /** True when the app declares its C2D_MESSAGE permission, as GCM requires. */
    public static boolean checkManifest(Context context) {
        String permission = context.getPackageName() + ".permission.C2D_MESSAGE";
        try {
            context.getPackageManager().getPermissionInfo(permission, PackageManager.GET_PERMISSIONS);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Nothing to register with: no push service answers, so no registration id is stored. */
    public static void register(Context context, String... senderIds) {
    }

    /** The stored registration id, or "" when the device is not registered. */
    public static String getRegistrationId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        return prefs.getString(PROPERTY_REG_ID, "");
    }
}
