package net.brinenor.tracking.android;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the settings of each app key in SharedPreferences; a key with nothing stored is not
 * opted out and has no offset.
 */
final class AppSettingsStore {
    private static final String PREFERENCES_NAME = "net.brinenor.tracking.android.settings";
    private static final String KEY_OPT_OUT = ".optOut";
    private static final String KEY_TIME_OFFSET = ".timeOffset";

    private final SharedPreferences preferences;

    AppSettingsStore(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    final AppSettings load(String appKey) {
        // Entries are named app key plus suffix: key "abc" uses "abc.optOut" and "abc.timeOffset".
        // Missing entries give false and 0.
        return new AppSettings(
                preferences.getBoolean(appKey + KEY_OPT_OUT, false),
                preferences.getLong(appKey + KEY_TIME_OFFSET, 0L));
    }
}
