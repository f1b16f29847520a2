// Stands in for the SIP stack's random helper (org.zoolu.tools.Random).
package org.zoolu.tools;

public class Random {

	private static final java.util.Random rand = new java.util.Random();

	/** Returns a string of len random decimal digits. */
	public static String nextNumString(int len) {
		StringBuilder sb = new StringBuilder(len);
		for (int i = 0; i < len; i++) {
			sb.append((char) ('0' + rand.nextInt(10)));
		}
		return sb.toString();
	}
}
