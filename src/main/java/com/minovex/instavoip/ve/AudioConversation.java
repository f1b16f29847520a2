/*
 * Maps the native IAudioConversation class onto a JavaCPP Pointer, so every native method here
 * runs in the C++ object it wraps. A conversation comes from Factory.build and is released with
 * Factory.destroy. The constructor is protected, so Java code gets instances only through the
 * factory or native returns. channels() exposes the conversation's channel list as a
 * java.util.Collection. The list's add, contains and remove pick a typed native overload by the
 * channel's exact runtime class. Tones can be played by name or as a VoiceEngine.Tone, which is
 * first converted to its native form.
 */
package com.minovex.instavoip.ve;

import com.googlecode.javacpp.Pointer;
import com.googlecode.javacpp.annotation.ByRef;
import com.googlecode.javacpp.annotation.Name;
import com.googlecode.javacpp.annotation.Namespace;
import com.googlecode.javacpp.annotation.Platform;
import com.minovex.instavoip.VoiceEngine;

import java.util.Collection;
import java.util.Iterator;

@Platform(include="ive_api_ve_conversation.h")
@Namespace("minovex::instavoip::ve")
@Name("IAudioConversation")
public class AudioConversation extends Pointer {

	/**
	 * Non-static inner class bound to native IChannelList. Size, emptiness, clear and the typed
	 * add, contains and remove overloads are native. containsAll, retainAll and both toArray forms
	 * always throw UnsupportedOperationException, so generic code that relies on them fails on
	 * this list.
	 */
	@Name("IChannelList")
	public class ChannelList extends Pointer implements Collection<AudioChannel> {

		@Name("iterator")
		private native ChannelIterator _iterator();

		public native boolean add(AnalogChannel channel);

		public native boolean add(DigitalChannel channel);

		public native boolean add(MulticastRtpAudioChannel channel);

		public native boolean add(RtpAudioChannel channel);

		@Name("add")
		private native boolean _add(AudioChannel channel);

		@Override
		public boolean add(final AudioChannel channel) {
			boolean rtn;
			// The match uses getClass().equals, not instanceof, so only these exact classes reach
			// a typed overload. A subclass of any of them falls through to the generic _add. A
			// null channel throws NullPointerException here, before any native call.
			if (channel.getClass().equals(AnalogChannel.class)) {
				rtn = this.add((AnalogChannel)channel);
			}
			else if (channel.getClass().equals(DigitalChannel.class)) {
				rtn = this.add((DigitalChannel)channel);
			}
			else if (channel.getClass().equals(RtpAudioChannel.class)) {
				rtn = this.add((RtpAudioChannel)channel);
			}
			else if (channel.getClass().equals(MulticastRtpAudioChannel.class)) {
				rtn = this.add((MulticastRtpAudioChannel)channel);
			}
			else {
				rtn = this._add(channel);
			}
			return rtn;
		}

		@Override
		public boolean addAll(final Collection<? extends AudioChannel> channels) {
			// Every channel is offered to add, and true is returned if any of them was added. An
			// empty collection returns false.
			boolean rtn = false;
			final Iterator<? extends AudioChannel> iter = channels.iterator();
			while (iter.hasNext()) {
				final AudioChannel channel = iter.next();
				rtn |= this.add(channel);
			}
			return rtn;
		}

		@Override
		public native void clear();

		public native boolean contains(AnalogChannel channel);

		public native boolean contains(DigitalChannel channel);

		public native boolean contains(RtpAudioChannel channel);

		@Override
		public boolean contains(Object channel) {
			boolean rtn = false;
			if (channel.getClass().equals(AnalogChannel.class)) {
				rtn = this.contains((AnalogChannel)channel);
			}
			else if (channel.getClass().equals(DigitalChannel.class)) {
				rtn = this.contains((DigitalChannel)channel);
			}
			else if (channel.getClass().equals(RtpAudioChannel.class)) {
				rtn = this.contains((RtpAudioChannel)channel);
			}
			return rtn;
		}

		@Override
		public boolean containsAll(Collection<?> channels) {
			throw new UnsupportedOperationException();
		}

		@Override
		public native boolean isEmpty();

		@Override
		public Iterator<AudioChannel> iterator() {
			// Returns the native ChannelIterator unchanged. Its remove() throws, so the list can't
			// be edited through the iterator.
			return this._iterator();
		}

		public native boolean remove(AnalogChannel channel);

		public native boolean remove(AudioChannel channel);

		public native boolean remove(DigitalChannel channel);

		public native boolean remove(RtpAudioChannel channel);

		@Override
		public boolean remove(Object channel) {
			boolean rtn;
			if (channel.getClass().equals(AnalogChannel.class)) {
				rtn = this.remove((AnalogChannel)channel);
			}
			else if (channel.getClass().equals(DigitalChannel.class)) {
				rtn = this.remove((DigitalChannel)channel);
			}
			else if (channel.getClass().equals(RtpAudioChannel.class)) {
				rtn = this.remove((RtpAudioChannel)channel);
			}
			else {
				rtn = this.remove((AudioChannel)channel);
			}
			return rtn;
		}

		@Override
		public boolean removeAll(Collection<?> channels) {
			// Every channel is offered to remove, and true is returned if any of them was removed. An
			// empty collection returns false.
			boolean rtn = false;
			final Iterator<?> iter = channels.iterator();
			while (iter.hasNext()) {
				final Object channel = iter.next();
				rtn |= this.remove(channel);
			}
			return rtn;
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
		public <T> T[] toArray(T[] arg0) {
			throw new UnsupportedOperationException();
		}


		@Name("IChannelIterator")
		public class ChannelIterator extends Pointer implements Iterator<AudioChannel> {

			@Override
			public native boolean hasNext();

			/**
			 * next() yields the native element by reference, so the returned AudioChannel wraps
			 * the element the list holds.
			 */
			@Override
			@ByRef
			public native AudioChannel next();

			@Override
			public void remove() {
				throw new UnsupportedOperationException();
			}
		}
	}

	/**
	 * build goes through the private native _build. destroy takes back a conversation that build
	 * produced.
	 */
	public static class Factory extends Pointer {

		@Name("build")
		private static native AudioConversation _build();

		public static AudioConversation build() {
			return _build();
		}

		public static native void destroy(final AudioConversation audioConversation);
	}

	@ByRef
	public native ChannelList channels();

	public native void playTone(final String tone);

	private native void playTone(@ByRef final VoiceEngine._Tone tone);

	/**
	 * Converts the Java tone with toCpp and passes the result by reference to the private native
	 * overload.
	 */
	public void playTone(final VoiceEngine.Tone tone) {
		this.playTone(tone.toCpp());
	}

	public native void startRecording(final String filename);

	public native void stopRecording();

	public native void stopTone();

	protected AudioConversation() {
	}
}
