/*
 * Binds the native ILicenseManager singleton, which loads a license from a file path or an
 * in-memory string and reports the outcome as a boolean.
 */
package com.minovex.instavoip;

import com.googlecode.javacpp.Pointer;
import com.googlecode.javacpp.annotation.ByRef;
import com.googlecode.javacpp.annotation.Name;
import com.googlecode.javacpp.annotation.Namespace;
import com.googlecode.javacpp.annotation.Platform;

import java.io.File;
import java.io.IOException;

@Name("ILicenseManager")
@Namespace("minovex::instavoip")
@Platform(include = "ive_api_license_manager.h")
public class LicenseManager extends Pointer {
	protected LicenseManager() { }
	public static native @ByRef LicenseManager instance();
	public native boolean loadLicenseFromFile(String licenseFile);
	public boolean loadLicenseFromFile(File licenseFile) throws IOException {
		return loadLicenseFromFile(licenseFile.getAbsolutePath());
	}
	@Name("loadLicenseFromMemory")
	private native boolean _loadLicenseFromMemory(String license, int licenseLength);
	public boolean loadLicenseFromMemory(String licenseBuffer) {
		// The length passed is the String's char count, such as 40 for a 40-character license. A
		// null buffer throws NullPointerException here, before any native call.
		return _loadLicenseFromMemory(licenseBuffer, licenseBuffer.length());
	}
}
