// Stands in for the SIP stack's logger (org.zoolu.tools.Log); writes to android.util.Log.
package org.zoolu.tools;

public class Log {

	public static void i(String tag, String msg) {
		android.util.Log.i(tag, msg);
	}

	public static void e(String tag, String msg, Throwable tr) {
		android.util.Log.e(tag, msg, tr);
	}
}
