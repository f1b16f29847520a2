/*
 * Binds the native IInfoSubsystem, a named-value store read and written through typed getChild and
 * setChild calls. Its trees can be loaded from or saved to XML in memory or in files. Public
 * overloads that take a File or a LockStyle convert it to a path string or an int and delegate to
 * private native methods. lock and unlock take a READ or WRITE style, and codecManager() reaches
 * the codec settings.
 */
package com.minovex.instavoip;

import com.googlecode.javacpp.Pointer;
import com.googlecode.javacpp.annotation.ByRef;
import com.googlecode.javacpp.annotation.Cast;
import com.googlecode.javacpp.annotation.Name;
import com.googlecode.javacpp.annotation.Namespace;
import com.googlecode.javacpp.annotation.Platform;
import com.minovex.instavoip.info.CodecManager;

import java.io.File;

/*************************************************************
 * @ingroup      java_interface
 * @class        InfoSubsystem
 * @brief        Interface to control InfoSubsystem object.
 * @access       public
 ************************************************************/
@Name("IInfoSubsystem")
@Namespace("minovex::instavoip")
@Platform(include = "ive_api_info_subsystem.h")
public class InfoSubsystem extends Pointer {
	public static enum LockStyle {
		READ (0),
		WRITE (1);
		public int value() { return _value; }
		LockStyle(int value) { _value = value; }
		private int _value;
	}
	
	protected InfoSubsystem() { }

	/**
	 * The enum's int, READ 0 or WRITE 1, is cast on the native side to IInfoSubsystem::LockStyle.
	 */
	private native void lock(@Cast("minovex::instavoip::IInfoSubsystem::LockStyle") int lockStyle);
	public void lock(LockStyle lockStyle) { lock(lockStyle.value()); }

	private native void unlock(@Cast("minovex::instavoip::IInfoSubsystem::LockStyle") int lockStyle);
	public void unlock(LockStyle lockStyle) { unlock(lockStyle.value()); }

	
	public native @ByRef CodecManager codecManager();

	public native int getChildNumber(String childName, int defaultValue);
	public native boolean getChildBoolean(String childName, boolean defaultValue);
	public native String getChildString(String childName);
	
	public native void setChild(String childName, int childValue);
	public native void setChild(String childName, @Cast("bool") boolean childValue);
	public native void setChild(String childName, String childValue);

	/**
	 * Native buffer object that persistTreeToMemory returns, exposing buffer(), size() and
	 * destroy().
	 */
	@Name("IInfoData")
	public class InfoData extends Pointer {
		public native void destroy();
		public native String buffer();
		public native int size();
	}
	public native InfoData persistTreeToMemory(String treeName);
	/**
	 * The size passed is the byte count of the string as JNI hands it over (modified UTF-8: a
	 * character outside the BMP takes 6 bytes there, not 4).
	 */
	public void loadTreeFromMemory(String treeName, String xmlString) throws Exception { loadTreeFromMemory(treeName, xmlString, xmlString.getBytes("UTF-8").length + 2 * (xmlString.length() - xmlString.codePointCount(0, xmlString.length()))); }
	/**
	 * Converts the File to its absolute path, and any exception from the native loader propagates
	 * to the caller.
	 */
	public void loadTreeFromFile(String treeName, File xmlFile) throws Exception { loadTreeFromFile(treeName, xmlFile.getAbsolutePath()); }
	public void persistTreeToFile(String treeName, File xmlFile) { persistTreeToFile(treeName, xmlFile.getAbsolutePath()); }
	
	public native void updateVideoInfo();
	
	/**
	 * xmlSize comes from the public overload. For "aé😀", UTF-8 gives 1+2+4 = 7 bytes, and the
	 * string has 4 chars but 3 code points, so 7 + 2*1 = 9, the modified UTF-8 length.
	 */
	private native void loadTreeFromMemory(String treeName, String xmlString, int xmlSize) throws Exception;
	private native void loadTreeFromFile(String treeName, String path) throws Exception;
	private native void persistTreeToFile(String treeName, String path);
}
