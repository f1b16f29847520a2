/*
 * JavaCPP bindings for the native ICallManager and its ISipService, which is reached through
 * sipService(). SipService loads root certificates from a file path, a byte buffer or a directory.
 * It also takes a listener that native code calls to accept or reject each certificate, and
 * start() and stop() control the service.
 */
package com.minovex.instavoip;

import com.googlecode.javacpp.Pointer;
import com.googlecode.javacpp.annotation.ByRef;
import com.googlecode.javacpp.annotation.Cast;
import com.googlecode.javacpp.annotation.Name;
import com.googlecode.javacpp.annotation.Namespace;
import com.googlecode.javacpp.annotation.Platform;

import java.io.File;
import java.io.IOException;

/*************************************************************
 * @ingroup      java_interface
 * @class        CallManager
 * @brief        Gives access to the ISipService object.
 * @access       public
 ************************************************************/
@Name("ICallManager")
@Namespace("minovex::instavoip")
@Platform(include = "ive_api_call_manager.h")
public class CallManager extends Pointer {
	protected CallManager() { }

	public native @ByRef SipService sipService();
	
	@Name("ISipService")
	public static class SipService extends Pointer {
		private SipService() { }
		@Name("setOnCertificateValidationListener")
		private native void _setOnCertificateValidationListener(CertificateInfo.OnValidationCheckCallback callback, Pointer error);
		private static OnCertificateValidationListener certificateValidationListener;
		public void setOnCertificateValidationListener(OnCertificateValidationListener listener) {
			// Held here so the native side's callback stays reachable.
			certificateValidationListener = listener;
			// The native error argument is passed as null.
			_setOnCertificateValidationListener(listener, null);
		}

		public native void loadRootCertificateFromFile(String certFilePath);
		/**
		 * Converts the File to its absolute path and delegates to the native String overload.
		 */
		public void loadRootCertificateFromFile(File certFile) throws IOException {
			loadRootCertificateFromFile(certFile.getAbsolutePath());
		}

		/**
		 * The array reaches native code as a const char*, with its length passed separately as
		 * certDataSize.
		 */
		public native void loadRootCertificateFromMemory(@Cast("const char*") byte[] certData, int certDataSize);

		public native void loadRootCertificatesFromDirectory(String directoryName);

		public native void start();
		public native void stop();
		
		public static abstract class OnCertificateValidationListener extends CertificateInfo.OnValidationCheckCallback {
			public abstract boolean OnCertificateValidation(CertificateInfo certificate);
			/**
			 * Bridges the native callback to the Java API: the error pointer is ignored, and the
			 * boolean from OnCertificateValidation becomes the callback's bool result.
			 */
			protected boolean call(CertificateInfo certInfo, Pointer error) {
				return this.OnCertificateValidation(certInfo);
			}
		}
	}
}
