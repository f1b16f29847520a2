/*
 * Exposes a native audio codec list through JavaCPP as a Java Collection of Codec values. Add,
 * contains and remove convert each Codec to its native _Codec with toCpp and call the matching
 * native method. The iterator is native, and its next converts each element back with
 * Codec.valueOf. Bulk operations, toArray and iterator removal throw
 * UnsupportedOperationException, so a for-each loop works but generic Collection helpers that rely
 * on those methods do not.
 */
package com.minovex.instavoip.info;

import com.googlecode.javacpp.Pointer;
import com.googlecode.javacpp.annotation.ByRef;
import com.googlecode.javacpp.annotation.Const;
import com.googlecode.javacpp.annotation.Name;
import com.googlecode.javacpp.annotation.Namespace;
import com.googlecode.javacpp.annotation.Platform;
import com.minovex.instavoip.ve.AudioCodecInfo.Codec;
import com.minovex.instavoip.ve.AudioCodecInfo._Codec;

import java.util.Collection;
import java.util.Iterator;

@Namespace("minovex::instavoip")
@Name("IAudioCodecList")
@Platform(include="ive_api_info_audio_codec_list.h")
public class AudioCodecList extends Pointer implements Collection<Codec> {

	protected AudioCodecList() { }
	
	@Override
	public native void clear();
	
	@Override
	public boolean add(Codec codec) {
		return _add(codec.toCpp());
	}
	
	@Override
	public boolean addAll(Collection<? extends Codec> codecList) {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public boolean contains(Object codec) {
		// Because of the cast, an argument that is not a Codec throws ClassCastException instead
		// of returning false.
		return _contains(((Codec) codec).toCpp());
	}
	
	@Override
	public boolean containsAll(Collection<?> arg0) {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public native boolean isEmpty();
	
	@Override
	public Iterator<Codec> iterator() {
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
	private native AudioCodecIterator _iterator();
	
	@Name("remove")
	private native boolean _remove(@ByRef _Codec codec);
	
	@Name("IAudioCodecIterator")
	public class AudioCodecIterator extends Pointer implements Iterator<Codec> {

		public native void destroy();
		
		@Override
		public native boolean hasNext();

		@Override
		public Codec next() {
			// Converts the const native codec reference returned by the native next into the Java
			// enum.
			return Codec.valueOf(_next());
		}
		
		@Name("next")
		@ByRef
		@Const
		private native _Codec _next();
		
		@Override
		public void remove() {
			throw new UnsupportedOperationException();
		}
	}
}
