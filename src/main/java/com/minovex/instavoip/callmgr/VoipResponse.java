/*
 * Binds the native IVoipResponse: a reply with a numeric code and a description, named parameters
 * and optional typed content. The reply can be sent and links back to its VoipRequest and Account.
 * Its Error enum uses the same codes and the same lookup as VoipRequest.Error, but it is a
 * separate type bound to this class's own native Error, so values of the two enums do not mix.
 */
package com.minovex.instavoip.callmgr;

import com.googlecode.javacpp.Pointer;
import com.googlecode.javacpp.annotation.ByRef;
import com.googlecode.javacpp.annotation.Const;
import com.googlecode.javacpp.annotation.Name;
import com.googlecode.javacpp.annotation.Namespace;
import com.googlecode.javacpp.annotation.Platform;

@Platform(include = "ive_api_cm_voip_response.h")
@Namespace("minovex::instavoip")
@Name("IVoipResponse")
public class VoipResponse extends Pointer {

	//=====================================================================================
	//region External Classes

	public enum Error {

		/**
		 * Constants are matched by code, so valueOf(9406) gives TIMEOUT and any unmatched code
		 * gives NONE. Each constructor calls the native _Error.valueOf, so the native library must
		 * be loaded before the enum is first used.
		 */
		NONE                    (0),
		MEMORY                  (9400),
		NETWORK                 (9401),
		PROTOCOL                (9402),
		AUTHENTICATION          (9403),
		BAD_REQUEST             (9404),
		PEER_NOT_FOUND          (9405),
		TIMEOUT                 (9406),
		PEER_REJECTED           (9407),
		SERVER_FAILURE          (9408),
		NO_CONTEXT              (9409),
		ALREADY_REJECTED        (9410),
		UNKNOWN                 (9411);

		//=====================================================================================
		//region Methods
		private final _Error _value;
		Error(int value) { _value = _Error.valueOf(value); }
		public int value() { return _value.value(); }
		public String toString() { return _value.name(); }
		public _Error toCpp() { return _value; }
		public static Error valueOf(int value) {
			for (Error num : Error.values()) {
				if (num.value() == value) return num;
			}
			return NONE;
		}
		public static Error valueOf(_Error value) {
			for (Error num : Error.values()) {
				if (num.value() == value.value()) return num;
			}
			return NONE;
		}
		//endregion
	}

	/**
	 * Bound to this class's native Error, so its value objects are distinct from those of
	 * VoipRequest._Error even where the codes match.
	 */
	@Name("Error")
	public static class _Error extends Pointer {
		public static native @ByRef @Const _Error valueOf(int value);
		public native String name();
		public native int value();
	}

	//endregion
	//=====================================================================================
	//region Constructors
	protected VoipResponse() {}
	//endregion
	//=====================================================================================
	//region Methods

	public native int code();
	public native String description();

	public native void addParameters(String parameterName, String parameterValue);
	public native void replaceParameters(String parameterName, String parameterValue);
	public native String parameterValue(String parameterName);

	public native void addContent(String contentType, String contentLanguage, String contentEncoding, String content);
	public native int contentLength();
	public native String content();

	public native void send();

	public native VoipRequest request();

	public native @ByRef Account account();

	/**
	 * Maps to the native operator==. As an overload of equals, it is used only when the argument
	 * is statically a VoipResponse; otherwise the inherited equals applies.
	 */
	public native @Name ("operator==") boolean equals(VoipResponse otherResponse);
	//endregion
}
