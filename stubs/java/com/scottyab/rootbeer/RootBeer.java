// Stand-in for the RootBeer library's com.scottyab.rootbeer.RootBeer: checks this machine for signs of
// root (test-keys build, su binaries in the usual places, known root manager apps).
package com.scottyab.rootbeer;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.File;

public class RootBeer {
    private static final String[] SU_PATHS = {
            "/data/local/", "/data/local/bin/", "/data/local/xbin/", "/sbin/", "/su/bin/",
            "/system/bin/", "/system/bin/.ext/", "/system/bin/failsafe/", "/system/sd/xbin/",
            "/system/usr/we-need-root/", "/system/xbin/", "/cache/", "/data/", "/dev/"
    };
    private static final String[] ROOT_MANAGEMENT_APPS = {
            "com.noshufou.android.su", "com.noshufou.android.su.elite", "eu.chainfire.supersu",
            "com.koushikdutta.superuser", "com.thirdparty.superuser", "com.yellowes.su",
            "com.topjohnwu.magisk"
    };

    private final Context context;

    public RootBeer(Context context) {
        this.context = context;
    }

    /**
     * Only three checks run here, while RootBeer's own isRooted also looks for dangerous system
     * properties, writable system paths and a native su probe.
     */
    public boolean isRooted() {
        return detectTestKeys() || checkForBinary("su") || detectRootManagementApps();
    }

    private boolean detectTestKeys() {
        String buildTags = Build.TAGS;
        return buildTags != null && buildTags.contains("test-keys");
    }

    private boolean checkForBinary(String filename) {
        for (String path : SU_PATHS) {
            if (new File(path, filename).exists()) {
                return true;
            }
        }
        return false;
    }

    private boolean detectRootManagementApps() {
        PackageManager pm = context.getPackageManager();
        for (String packageName : ROOT_MANAGEMENT_APPS) {
            try {
                pm.getPackageInfo(packageName, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                // not installed
            }
        }
        return false;
    }
}
