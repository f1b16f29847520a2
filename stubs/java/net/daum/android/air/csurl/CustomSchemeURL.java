// Stand-in for Daum's MyPeople link library net.daum.android.air.csurl.CustomSchemeURL: a message is handed
// to the MyPeople app by a mypeople:// intent; it can be opened only when an installed app takes it.
// No network.
package net.daum.android.air.csurl;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public class CustomSchemeURL {
    static final String MYPEOPLE_PACKAGE = "net.daum.android.air";

    public static void openMypeopleDownloadPage(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + MYPEOPLE_PACKAGE));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static class SendUrl {
        private final Context context;
        private final Intent intent;

        public SendUrl(Context context, String title, String text, String appName) {
            this.context = context;
            Uri.Builder uri = Uri.parse("mypeople://sendurl").buildUpon()
                    .appendQueryParameter("title", title == null ? "" : title)
                    .appendQueryParameter("text", text == null ? "" : text);
            if (appName != null) {
                uri.appendQueryParameter("appname", appName);
            }
            intent = new Intent(Intent.ACTION_VIEW, uri.build());
        }

        public boolean canOpenMypeopleURL() {
            return !context.getPackageManager()
                    .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
        }

        public Intent getIntent() {
            return intent;
        }
    }
}
