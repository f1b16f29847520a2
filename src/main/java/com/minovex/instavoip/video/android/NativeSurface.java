/*
 * Pairs a native Android surface with the Java surface object it wraps. Factory.build calls the
 * native build with the surface and its size, then stores the Java object so getSurface can return
 * it. The native side also exposes width and height setters for later size changes.
 */
package com.minovex.instavoip.video.android;

import com.googlecode.javacpp.Pointer;
import com.googlecode.javacpp.annotation.Cast;
import com.googlecode.javacpp.annotation.Name;
import com.googlecode.javacpp.annotation.Namespace;
import com.googlecode.javacpp.annotation.Platform;
import com.googlecode.javacpp.annotation.Raw;
import com.minovex.instavoip.video.ISurface;

@Name("IAndroidSurface")
@Namespace("minovex::instavoip::video")
@Platform(include="ive_api_video_surface_android.h")
public class NativeSurface extends ISurface {
	private Object _surface = null;
	
	private void setSurface(Object surface) {
		_surface = surface;
	}
	
	@Override
	public Object getSurface() {
		return _surface;
	}
	
	protected NativeSurface() {}

	public native void setSurfaceWidth(int width);
	public native void setSurfaceHeight(int height);
	
	public static class Factory extends Pointer {
		/**
		 * Only this path records the Java surface; a NativeSurface made by calling _build directly
		 * returns null from getSurface.
		 */
		public static NativeSurface build(Object surface, int width, int height) {
			NativeSurface ns = _build(surface, width, height);
			ns.setSurface(surface);
			return ns;
		}

		/**
		 * Builds a native surface wrapping the given Android surface
		 */
		@Name("build")
		public static native NativeSurface _build(@Raw(withEnv=true) Object surface, @Cast("unsigned int") int width, @Cast("unsigned int") int height);
	
		/**
		 * Destroys the given native surface
		 */
		public static native void destroy(NativeSurface surface);
	}
}
