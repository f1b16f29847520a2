/*
 * Wraps a native named preference list and returns its audio and video codec lists by reference,
 * so calls made through those wrappers act on this list's own native collections.
 */
package com.minovex.instavoip.info;

import com.googlecode.javacpp.Pointer;
import com.googlecode.javacpp.annotation.ByRef;
import com.googlecode.javacpp.annotation.Name;
import com.googlecode.javacpp.annotation.Namespace;
import com.googlecode.javacpp.annotation.Platform;

@Namespace("minovex::instavoip")
@Name("IPreferredList")
@Platform(include="ive_api_info_preferred_list.h")
public class PreferredList extends Pointer {

	protected PreferredList() { }
	
	public native String name();
	
	public native @ByRef AudioCodecList audioCodecList();
	
	public native @ByRef VideoCodecList videoCodecList();
}
