/*
 * Reads the app key from the application's manifest meta-data and hands it out as a Future that is
 * already complete when returned. The single instance keeps a successful future, so later calls
 * return it without going to the PackageManager. Synchronization keeps concurrent first calls from
 * reading the manifest twice.
 */
package net.brinenor.tracking.android;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.concurrent.Future;

/**
 * Gives the app key declared as meta-data in the application's manifest; a found key is kept,
 * a missing one is reported as an error each time.
 */
final class AppKeyProvider {
    static final String META_DATA_APP_KEY = "net.brinenor.tracking.android.AppKey";

    private static AppKeyProvider instance = null;
    /**
     * Set only once a key is found, so after a failure the next call reads the manifest again.
     */
    private ResponseFuture<String> appKey = null;

    private AppKeyProvider() {
    }

    synchronized static AppKeyProvider getInstance() {
        if (instance == null) {
            instance = new AppKeyProvider();
        }
        return instance;
    }

    final synchronized Future<String> fetch(Context context) {
        if (appKey != null) {
            return appKey;
        }
        ResponseFuture<String> future = new ResponseFuture<>();
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // No meta-data bundle, no entry and an empty string all lead to the same error.
            String key = metaData == null ? null : metaData.getString(META_DATA_APP_KEY);
            if (TextUtils.isEmpty(key)) {
                throw new IllegalStateException("No " + META_DATA_APP_KEY + " meta-data in the manifest.");
            }
            future.setResult(key);
            appKey = future;
        } catch (Exception e) {
            // Any failure, including a package lookup error, goes into the returned future instead
            // of being thrown to the caller.
            future.setError(e);
        }
        return future;
    }
}
