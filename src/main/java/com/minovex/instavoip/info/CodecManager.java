/*
 * Wraps a native codec manager that creates, finds and deletes named preferred codec lists and
 * sets the default list, given either a PreferredList object or a string.
 */
package com.minovex.instavoip.info;

import com.googlecode.javacpp.Pointer;
import com.googlecode.javacpp.annotation.Name;
import com.googlecode.javacpp.annotation.Namespace;
import com.googlecode.javacpp.annotation.Platform;

@Namespace("minovex::instavoip")
@Name("ICodecManager")
@Platform(include="ive_api_info_codec_manager.h")
public class CodecManager extends Pointer {

	protected CodecManager() { }
	
	public native void setDefaultList(PreferredList codecList);
	
	public native void setDefaultList(String codecList);
	
	public native PreferredList newPreferredList(String name);
	
	public native void deletePreferredList(PreferredList list);
	
	public native PreferredList findPreferredList(String name);
}
