/*
 * Handle for the native CodecIlbc class. Its static block loads the native library through
 * Loader.load first, and install is the only member. The private constructor blocks instantiation.
 */
package com.minovex.instavoip.ve;

import com.googlecode.javacpp.Loader;
import com.googlecode.javacpp.Pointer;
import com.googlecode.javacpp.annotation.Name;
import com.googlecode.javacpp.annotation.Namespace;
import com.googlecode.javacpp.annotation.Platform;

/**
 * iLBC (Internet Low Bitrate Codec).
 */
@Platform(include="ive_api_ve_codec_ilbc.h")
@Namespace("minovex::instavoip::ve")
@Name("CodecIlbc")
public class CodecIlbc extends Pointer {

	static {
		Loader.load();
	}

	public static native void install();

	private CodecIlbc() {
	}
}
