/*
 * Handle for the native CodecG729 class. Its static block loads the native library through
 * Loader.load before install runs. The private constructor means it is never instantiated.
 */
package com.minovex.instavoip.ve;

import com.googlecode.javacpp.Loader;
import com.googlecode.javacpp.Pointer;
import com.googlecode.javacpp.annotation.Name;
import com.googlecode.javacpp.annotation.Namespace;
import com.googlecode.javacpp.annotation.Platform;

/**
 * G.729 Codec.
 */
@Platform(include="ive_api_ve_codec_g729.h")
@Namespace("minovex::instavoip::ve")
@Name("CodecG729")
public class CodecG729 extends Pointer {

	static {
		Loader.load();
	}

	public static native void install();

	private CodecG729() {
	}
}
