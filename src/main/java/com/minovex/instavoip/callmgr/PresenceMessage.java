/*
 * Binds the native IPresenceMessage so Java code can read and set a presence message's activity,
 * activity note, entity and presence ID, and read its availability and message text, all through
 * direct native calls. Instances come from the nested Factory, built from a subscription state
 * given as an int or a String. Because the constructor is protected, the Factory is the only
 * public way to get one.
 */
package com.minovex.instavoip.callmgr;

import com.googlecode.javacpp.Pointer;
import com.googlecode.javacpp.annotation.Name;
import com.googlecode.javacpp.annotation.Namespace;
import com.googlecode.javacpp.annotation.Platform;

@Platform(include = "ive_api_cm_presence_message.h")
@Namespace("minovex::instavoip")
@Name("IPresenceMessage")
public class PresenceMessage extends Pointer {

	//=====================================================================================
	//region Constructors
	protected PresenceMessage() {}
	//endregion
	//=====================================================================================
	//region Methods

	public native String activity();
	public native void setActivity(String activity);

	public native String activityNote();
	public native void setActivityNote(String activityNote);

	public native String availability();
	public native String entity();
	public native void setEntity(String entity);

	public native String messageText();
	public native String buildMessageText();
	public native void freeMessageText();

	public native String presenceID();
	public native void setPresenceID(String pid);

	/**
	 * The two build overloads differ only in how the subscription state is given; destroy takes a
	 * PresenceMessage instance.
	 */
	public static class Factory extends Pointer {
		public static native PresenceMessage build(int presSubState);
		public static native PresenceMessage build(String presSubState);
		public static native void destroy(PresenceMessage presMsg);
	}
	//endregion
}
