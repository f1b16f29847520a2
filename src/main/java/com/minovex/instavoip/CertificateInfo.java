/*
 * Wraps a native ICertificateInfo, whose serial number and hostname are read through native calls.
 * It also defines the function-pointer type that native code invokes so Java code can decide on a
 * certificate.
 */
package com.minovex.instavoip;

import com.googlecode.javacpp.FunctionPointer;
import com.googlecode.javacpp.Pointer;
import com.googlecode.javacpp.annotation.Cast;
import com.googlecode.javacpp.annotation.Name;
import com.googlecode.javacpp.annotation.Namespace;
import com.googlecode.javacpp.annotation.Platform;

@Name("ICertificateInfo")
@Namespace("minovex::instavoip")
@Platform(include = "ive_api_certificate_info.h")
public class CertificateInfo extends Pointer {
	protected CertificateInfo() { }
	public native String serialNumber();
	public native String hostname();

	public static class OnValidationCheckCallback extends FunctionPointer {
		/**
		 * allocate() creates the native function pointer that forwards each invocation to this
		 * object's call() method.
		 */
		protected OnValidationCheckCallback() { allocate(); }
		private native void allocate();
		
		protected native @Cast("bool") boolean call(CertificateInfo certInfo, Pointer error);
    }
}
