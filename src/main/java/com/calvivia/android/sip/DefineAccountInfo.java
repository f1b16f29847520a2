/*
 * Fixed SIP account settings: server address, SIP and WebSocket ports, an expiry value, and a
 * one-placeholder String.format pattern for account passwords.
 */
package com.calvivia.android.sip;

public class DefineAccountInfo {
	public static final int EXPIRES = 200;
	
	public static final String SERVER_IP = "203.0.113.10";

	public static final int SERVER_PORT_SIP = 55061;
	public static final int SERVER_PORT_WS = 55063;
	
	public static final String FORMAT_ACCOUNT_PASSWORD = "test_%s";
}
