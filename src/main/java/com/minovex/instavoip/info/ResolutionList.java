/*
 * Wraps a native resolution list as a Java Collection of ResolutionItem, where each item pairs a
 * Resolution with a maximum frame rate. Entries are added, looked up and removed by Resolution
 * alone, converted to native form with toCpp. The Collection add that takes an item is refused, so
 * the two-argument add is the way to insert. Iteration yields native ResolutionItem references
 * directly, and bulk operations, toArray and iterator removal throw UnsupportedOperationException.
 */
package com.minovex.instavoip.info;

import com.googlecode.javacpp.Pointer;
import com.googlecode.javacpp.annotation.ByRef;
import com.googlecode.javacpp.annotation.Const;
import com.googlecode.javacpp.annotation.Name;
import com.googlecode.javacpp.annotation.Namespace;
import com.googlecode.javacpp.annotation.Platform;
import com.minovex.instavoip.VideoEngine.Resolution;
import com.minovex.instavoip.VideoEngine._Resolution;

import java.util.Collection;
import java.util.Iterator;

@Namespace("minovex::instavoip")
@Name("IResolutionList")
@Platform(include="ive_api_info_resolution_list.h")
public class ResolutionList extends Pointer implements Collection<ResolutionList.ResolutionItem> {

	protected ResolutionList() { }
	
	@Override
	public boolean add(ResolutionItem arg0) {
		throw new UnsupportedOperationException();
	}
	
	/**
	 * Inserts a resolution with its frame-rate cap and returns the native add's result unchanged.
	 */
	public boolean add(Resolution resolution, int maxFrameRate) {
		return _add(resolution.toCpp(), maxFrameRate);
	}
	
	@Override
	public boolean addAll(Collection<? extends ResolutionItem> codecList) {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public boolean contains(Object res) {
		// Although the element type is ResolutionItem, contains accepts only a Resolution. An
		// object whose class is exactly ResolutionItem throws UnsupportedOperationException, and
		// any other non-Resolution argument fails the cast with ClassCastException.
		if (res.getClass() == ResolutionItem.class)
			throw new UnsupportedOperationException();
		else
			return _contains(((Resolution)res).toCpp());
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
	public Iterator<ResolutionItem> iterator() {
		return _iterator();
	}
	
	@Override
	public boolean remove(Object res) {
		// Like contains, this expects a Resolution and not the item type the Collection declares.
		return _remove(((Resolution)res).toCpp());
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
	private native boolean _add(@ByRef _Resolution resolution, int maxFrameRate);
	
	@Name("contains")
	private native boolean _contains(@ByRef _Resolution resolution);
	
	@Name("iterator")
	private native ResolutionIterator _iterator();
	
	@Name("remove")
	private native boolean _remove(@ByRef _Resolution resolution);

	@Name("IResolutionItem")
	public class ResolutionItem extends Pointer {
		
		protected ResolutionItem() { }

		/**
		 * Converts the const native resolution reference into the Java enum.
		 */
		public Resolution resolution() {
			return Resolution.valueOf(_resolution());
		}
		
		@Name("resolution")
		public native @ByRef @Const _Resolution _resolution();
		
		public native int maxFrameRate();
	}
	
	@Name("IResolutionIterator")
	public class ResolutionIterator extends Pointer implements Iterator<ResolutionItem> {

		public native void destroy();
		
		@Override
		public native boolean hasNext();

		@Override
		public native @ByRef @Const ResolutionItem next();
		
		@Override
		public void remove() {
			throw new UnsupportedOperationException();
		}
	}
}
