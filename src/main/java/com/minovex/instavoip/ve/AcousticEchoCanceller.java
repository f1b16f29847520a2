/*
 * Binds the static install() of the native AcousticEchoCanceller; the private constructor stops
 * Java code from creating instances, so only install() is used.
 */
package com.minovex.instavoip.ve;

import com.googlecode.javacpp.Pointer;
import com.googlecode.javacpp.annotation.Name;
import com.googlecode.javacpp.annotation.Namespace;
import com.googlecode.javacpp.annotation.Platform;

@Name("AcousticEchoCanceller")
@Namespace("minovex::instavoip::ve")
@Platform(include={"ive_api_ve_echo_canceller_acoustic.h"})
public class AcousticEchoCanceller extends Pointer {
	
	private AcousticEchoCanceller() {}
	
	public static native void install();

}
