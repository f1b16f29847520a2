/*
 * A plain mutable holder: each field is null or 0 until its setter runs, and every getter returns
 * exactly the last value set, with no checks, defaults or conversion.
 */
package com.calvivia.android.sip;

/**
 * The SIP account of one call: user, password and realm (the SIP server), register expiry,
 * server port, the callee and the From display name.
 */
public class UserProfile {
	private String userName = null;
	private String userId = null;
	private String userPasswd = null;
	private String realm = null;
	/**
	 * Stored as given with no range check; stays 0 until setExpires is called.
	 */
	private int expires = 0;
	private int serverPort = 0;
	/**
	 * Null until setCallee runs; any string is accepted as is.
	 */
	private String callee = null;
	private String fromDiaplayName = null;

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserPasswd() {
		return userPasswd;
	}

	public void setUserPasswd(String userPasswd) {
		this.userPasswd = userPasswd;
	}

	public String getRealm() {
		return realm;
	}

	public void setRealm(String realm) {
		this.realm = realm;
	}

	public int getExpires() {
		return expires;
	}

	public void setExpires(int expires) {
		this.expires = expires;
	}

	public int getServerPort() {
		return serverPort;
	}

	public void setServerPort(int serverPort) {
		this.serverPort = serverPort;
	}

	public String getCallee() {
		return callee;
	}

	public void setCallee(String callee) {
		this.callee = callee;
	}

	public String getFromDiaplayName() {
		return fromDiaplayName;
	}

	public void setFromDiaplayName(String fromDiaplayName) {
		this.fromDiaplayName = fromDiaplayName;
	}
}
