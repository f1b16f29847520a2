/*
 * Wraps a native video codec list as a Java Collection of VideoCodecItem, where each item pairs a
 * Codec with a by-reference ResolutionList of the resolutions it supports. Insertion, lookup and
 * removal take a Codec converted with toCpp. So the item-typed add is refused, and contains or
 * remove given an item fails the Codec cast. Iteration returns native items directly, and bulk
 * operations, toArray and iterator removal throw UnsupportedOperationException.
 */
package com.minovex.instavoip.info;

import com.googlecode.javacpp.Pointer;
import com.googlecode.javacpp.annotation.ByRef;
import com.googlecode.javacpp.annotation.Const;
import com.googlecode.javacpp.annotation.Name;
import com.googlecode.javacpp.annotation.Namespace;
import com.googlecode.javacpp.annotation.Platform;
import com.minovex.instavoip.video.VideoCodecInfo.Codec;
import com.minovex.instavoip.video.VideoCodecInfo._Codec;

import java.util.Collection;
import java.util.Iterator;

@Namespace("minovex::instavoip")
@Name("IVideoCodecList")
@Platform(include="ive_api_info_video_codec_list.h")
public class VideoCodecList extends Pointer implements Collection<VideoCodecList.VideoCodecItem> {

	protected VideoCodecList() { }
	
	@Override
	public boolean add(VideoCodecItem codec) {
		throw new UnsupportedOperationException();
	}
	
	/**
	 * This is the working way to insert: it adds by codec and returns the native add's boolean.
	 */
	public boolean add(Codec codec) {
		return _add(codec.toCpp());
	}

	@Override
	public boolean addAll(Collection<? extends VideoCodecItem> codecList) {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public boolean contains(Object codec) {
		// Expects a Codec although the element type is VideoCodecItem, so passing an item throws
		// ClassCastException.
		return _contains(((Codec) codec).toCpp());
	}
	
	@Override
	public boolean containsAll(Collection<?> arg0) {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public native void clear();
	
	@Override
	public native boolean isEmpty();
	
	@Override
	public Iterator<VideoCodecItem> iterator() {
		return _iterator();
	}
	
	@Override
	public boolean remove(Object codec) {
		return _remove(((Codec) codec).toCpp());
	}
	
	@Override
	public boolean removeAll(Collection<?> codecList) {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public boolean retainAll(Collection<?> arg0) {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public native int size();
	
	@Override
	public Object[] toArray() {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public <T> T[] toArray(T[] array) {
		throw new UnsupportedOperationException();
	}

	@Name("add")
	private native boolean _add(@ByRef _Codec codec);
	
	@Name("contains")
	private native boolean _contains(@ByRef _Codec codec);

	@Name("iterator")
	private native VideoCodecIterator _iterator();
	
	@Name("remove")
	private native boolean _remove(@ByRef _Codec codec);
	
	@Name("IVideoCodecItem")
	public class VideoCodecItem extends Pointer {
		
		protected VideoCodecItem() { }
		
		/**
		 * Converts the const native codec reference into the Java enum.
		 */
		public Codec codec() {
			return Codec.valueOf(_codec());
		}
		
		@Name("codec")
		public native @ByRef @Const _Codec _codec();
		
		/**
		 * Returns the item's resolution list by reference, so add and remove calls on it change
		 * this codec's native resolution entries.
		 */
		public native @ByRef ResolutionList supportedResolutions();
	}
	
	@Name("IVideoCodecIterator")
	public class VideoCodecIterator extends Pointer implements Iterator<VideoCodecItem> {

		public native void destroy();
		
		@Override
		public native boolean hasNext();

		@Override
		public native @ByRef @Const VideoCodecItem next();
		
		@Override
		public void remove() {
			throw new UnsupportedOperationException();
		}
	}
}
