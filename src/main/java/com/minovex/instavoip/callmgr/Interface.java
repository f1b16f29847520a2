/*
 * Wraps the native call-manager interface through JavaCPP so Java code can create the manager,
 * reach its account list and pull events from it. Factory.build creates an instance, and
 * accounts() exposes the native account list as a Java Collection. getNextEvent hands out Event
 * pointers whose getters read the event type, related objects, error codes, SIP fields and chat
 * payload. Each native enum is mirrored by a Java enum paired with a Pointer class, and values are
 * converted between the two by matching integer codes.
 */
package com.minovex.instavoip.callmgr;

import com.googlecode.javacpp.BytePointer;
import com.googlecode.javacpp.Pointer;
import com.googlecode.javacpp.annotation.ByRef;
import com.googlecode.javacpp.annotation.Cast;
import com.googlecode.javacpp.annotation.Const;
import com.googlecode.javacpp.annotation.Name;
import com.googlecode.javacpp.annotation.Namespace;
import com.googlecode.javacpp.annotation.Platform;
import com.minovex.instavoip.info.SipAccountConfig;
import com.minovex.instavoip.ve.AudioChannel;

import java.nio.ByteBuffer;
import java.util.Collection;
import java.util.Iterator;

/**
 * JavaCPP binding for the native IInterface in namespace minovex::instavoip; instances come only
 * from Factory.build, since the constructor is protected.
 */
@Platform(include = "ive_api_cm_interface.h")
@Namespace("minovex::instavoip")
@Name("IInterface")
public class Interface extends Pointer {

	//=====================================================================================
	//region Vars

	public static final int     DEFAULT_QUEUE_SIZE      = 50;

	//endregion
	//=====================================================================================
	//region Constructors

	protected Interface() {}

	//endregion
	//=====================================================================================
	//region Classes

	@Name("IEvent")
	public static class Event extends Pointer {

		/**
		 * Java mirror of the native event Type. Each constant stores the native value object for
		 * its code, and every constant's constructor calls the native _Type.valueOf, so the native
		 * library must be loaded before this enum is first used.
		 */
		public enum Type {

			/**
			 * NONE is also what both valueOf overloads return for a code that matches no constant.
			 */
			NONE                        (0x00),

			//region Account Types
			ACCOUNT_STATUS              (0x01),
			ACCOUNT_ERROR               (0x02),
			//endregion

			//region Call Types
			CALL_INCOMING               (0x03),
			CALL_OUTGOING               (0x04),
			CALL_DIALING                (0x05),
			CALL_RINGBACK               (0x06),
			CALL_ACTIVE                 (0x07),
			CALL_HOLD_STATE_LOCAL       (0x08),
			CALL_HOLD_STATE_PEER        (0x09),
			CALL_ERROR                  (0x0A),
			CALL_HANGUP                 (0x0B),
			//endregion

			//region DirectCall Types
			DIRECT_CALL_NAMED_EVENT     (0xA0),
			DIRECT_CALL_TRANSFER_REQUEST(0xA1),
			DIRECT_CALL_TRANSFER_SUCCESS(0xA2),
			DIRECT_CALL_TRANSFER_FAIL   (0xA3),
			DIRECT_CALL_STREAM_MODIFIED (0xA4),
			DIRECT_CALL_REDIRECTED      (0xA5),
			//endregion

			//region Direct VoipRequest/VoipResponse
			DIRECT_VOIP_REQUEST_RECEIVED (0xC0),
			DIRECT_VOIP_REQUEST_ERROR    (0xC1),
			DIRECT_VOIP_RESPONSE_RECEIVED(0xC2),
			DIRECT_VOIP_RESPONSE_SENT    (0xC3),
			DIRECT_VOIP_RESPONSE_ERROR   (0xC4),
			//endregion

			//region DirectContact Types
			DIRECT_CONTACT_UNSUBSCRIBED (0xD0),
			DIRECT_CONTACT_PENDING      (0xD1),
			DIRECT_CONTACT_SUBSCRIBED   (0xD2),
			DIRECT_CONTACT_NEW_REQUEST  (0xD3),
			DIRECT_CONTACT_STATUS_UPDATE(0xD4),
			DIRECT_CONTACT_ERROR        (0xD5),
			//endregion

			//region DirectAccount Types
			DIRECT_ACCOUNT_NETWORK_LATENCY(0xE0),
			//endregion

			//region Chat Types
			DIRECT_CHAT_SESSION_OPENED  (0xF0),
			DIRECT_CHAT_INCOMING        (0xF1),
			DIRECT_CHAT_SENT_OK         (0xF2),
			DIRECT_CHAT_ERROR           (0xF3),
			DIRECT_CHAT_SESSION_CLOSED  (0xF4),
			//endregion

			EXIT                        (0xFF);

			//=====================================================================================
			//region Methods
			private final _Type _value;
			Type(int value) { _value = _Type.valueOf(value); }
			/**
			 * Returns the code read back from the stored native object, not the int handed to the
			 * constructor.
			 */
			public int value() { return _value.value(); }
			public String toString() { return _value.name(); }
			public _Type toCpp() { return _value; }
			/**
			 * Scans every constant in order. An unknown code yields NONE rather than null or an
			 * exception: valueOf(0xA1) gives DIRECT_CALL_TRANSFER_REQUEST, while valueOf(0x10)
			 * gives NONE.
			 */
			public static Type valueOf(int value) {
				for (Type num : Type.values()) {
					if (num.value() == value) return num;
				}
				return NONE;
			}
			/**
			 * Same lookup keyed on a native object's code; type() uses it to turn the reference
			 * returned by the native accessor into a constant.
			 */
			public static Type valueOf(_Type value) {
				for (Type num : Type.values()) {
					if (num.value() == value.value()) return num;
				}
				return NONE;
			}
			//endregion
		}

		/**
		 * Bound to the native Type. valueOf returns a const reference to the native value for a
		 * code, and name() supplies the text that Type.toString() shows.
		 */
		@Name("Type")
		public static class _Type extends Pointer {
			public static native @ByRef @Const _Type valueOf(int value);
			public native String name();
			public native int value();
		}

		//=====================================================================================
		//region Methods

		public Type type() { return Type.valueOf(_type()); }
		private native @ByRef @Const @Name("type") _Type _type();

		public native Account account();

		public native Call    call();

		public native Contact contact();
		public native VoipRequest  request();
		public native VoipResponse response();

		public native ChatSession chat();
		public native int chatMessageLength();
		/**
		 * The native side returns an untyped const void*, so the BytePointer has no known size
		 * until chatMessageData() sets its capacity.
		 */
		public native @Cast("const void*") @Name("chatMessageData") BytePointer _chatMessageData();
		/**
		 * Copies the native message bytes into a Java heap array. The pointer's capacity is set to
		 * chatMessageLength(), say 12, so the native bytes are viewed as a 12-byte buffer. They
		 * are then copied into a newly allocated 12-byte array-backed buffer.
		 */
		public ByteBuffer chatMessageData() {
			BytePointer bp = _chatMessageData();
			bp.capacity(chatMessageLength());
			ByteBuffer bf = bp.asByteBuffer();
			ByteBuffer bfCopy = ByteBuffer.allocate(bf.capacity());
			bfCopy.put(bf);
			return bfCopy;
		}
		/**
		 * Decodes the copied bytes with the charset named by contentEncoding(). If that throws,
		 * for instance because the name is null or unsupported, it decodes again with the platform
		 * default charset. Each chatMessageData() call makes a fresh copy, so the fallback path
		 * copies the bytes twice.
		 */
		public String chatMessageString() {
			String s;
			try { s = new String(chatMessageData().array(), contentEncoding()); }
			catch(Exception e) { s = new String(chatMessageData().array()); }
			return s;
		}

		/**
		 * Every status and error getter below follows one pattern: a native accessor returns a
		 * const reference, and the public method maps that reference to the Java enum through the
		 * enum's valueOf.
		 */
		public Account.Status accountStatus() { return Account.Status.valueOf(_accountStatus()); }
		private native @ByRef @Const @Name("accountStatus") Account._Status _accountStatus();
		public Account.Error  accountError() { return Account.Error.valueOf(_accountError()); }
		private native @ByRef @Const @Name("accountError") Account._Error _accountError();
		
		public Call.Error     callError() { return Call.Error.valueOf(_callError()); }
		private native @ByRef @Const @Name("callError") Call._Error _callError();
		public ChatSession.Error  chatError() { return ChatSession.Error.valueOf(_chatError()); }
		private native @ByRef @Const @Name("chatError") ChatSession._Error _chatError();
		public Contact.Error  contactError() { return Contact.Error.valueOf(_contactError()); }
		private native @ByRef @Const @Name("contactError") Contact._Error _contactError();
		public VoipRequest.Error   voipRequestError() { return VoipRequest.Error.valueOf(_voipRequestError()); }
		private native @ByRef @Const @Name("voipRequestError") VoipRequest._Error _voipRequestError();
		public VoipResponse.Error  voipResponseError() { return VoipResponse.Error.valueOf(_voipResponseError()); }
		private native @ByRef @Const @Name("voipResponseError") VoipResponse._Error _voipResponseError();
		public AudioChannel.NamedEventType   namedEventType() { return AudioChannel.NamedEventType.valueOf(_namedEventType()); }
		/**
		 * Unlike the other raw accessors, these two native named-event getters are public, so
		 * callers can also reach the native value objects directly.
		 */
		public native @ByRef @Const @Name("namedEventType") AudioChannel._NamedEventType _namedEventType();
		public AudioChannel.NamedEventSource namedEventSource() { return AudioChannel.NamedEventSource.valueOf(_namedEventSource()); }
		public native @ByRef @Const @Name("namedEventSource") AudioChannel._NamedEventSource _namedEventSource();
		public native char namedEventValue();
		/**
		 * Converts the Java enum to its native counterpart with toCpp() and passes it by reference
		 * to the native overload below.
		 */
		public boolean isStreamModified(Call.StreamMode streamMode) { return isStreamModified(streamMode.toCpp()); }
		public native boolean isStreamModified(@ByRef Call._StreamMode streamMode);
		public boolean isStreamModifiedFlagSet(Call.StreamModifiedFlag flag) { return isStreamModifiedFlagSet(flag.toCpp()); }
		public native boolean isStreamModifiedFlagSet(@ByRef Call._StreamModifiedFlag flag);

		//region Native Methods Library Methods
		public native String sipMethodString();
		public native String sipResponseReasonString();
		public native String sipBodyString();
		public native String sipCurrentHeaderValue();
		public native String sipHeaderValue(String headerName);
		public native String sipFirstHeaderName();
		public native String sipNextHeaderName();
		public native int    sipResponseCode();
		public native int    accountNetworkLatency();
		//endregion

		public native boolean localOnHold();
		public native boolean peerOnHold();
		public native boolean isLocalHangup();
		public native String fromUri();
		public native String replyToName();
		public native String replyToUser();
		public native String replyToDomain();
		public native String replyToUri();
		public native String redirectUri();

		public native String contentType();
		public native String contentLanguage();
		public native String contentEncoding();

		//endregion
	}

	/**
	 * Presents the native account list as a java.util.Collection. Only size, isEmpty, contains and
	 * iteration are backed by native code, and every other Collection method throws
	 * UnsupportedOperationException. Accounts are therefore added with addNew and removed with
	 * removeAndDelete.
	 */
	@Name ("IAccountList")
	public class AccountList extends Pointer implements Collection<Account> {

		//=====================================================================================
		//region Methods

		// Basic Manipulation
		public native Account addNew(SipAccountConfig sipConfig);
		@Override
		public           boolean add(Account account) { throw new UnsupportedOperationException(); }
		private native boolean contains(Account account);
		// Casts before calling the native contains, so any argument that is not an Account throws
		// ClassCastException.
		@Override
		public           boolean contains(Object account) { return contains((Account)account); }
		@Override
		public boolean containsAll(Collection<?> accountList) { throw new UnsupportedOperationException(); }
		public native void removeAndDelete(Account account);
		@Override
		public           boolean remove(Object account) { throw new UnsupportedOperationException(); }
		@Override
		public           boolean removeAll(Collection<?> accountList) { throw new UnsupportedOperationException(); }
		@Override
		public           boolean addAll(Collection<? extends Account> accountList) { throw new UnsupportedOperationException(); }
		@Override
		public           void clear() { throw new UnsupportedOperationException(); }

		@Override
		public Object[] toArray() { throw new UnsupportedOperationException(); }
		@Override
		public <T> T[] toArray(T[] t) { throw new UnsupportedOperationException(); }
		@Override
		public boolean retainAll(Collection<?> accountList) { throw new UnsupportedOperationException(); }

		@Override
		public  native int size();
		@Override
		public  native boolean isEmpty();

		// Batch Operations
		public native void activateAll();
		public native void deactivateAll();
		public native void restartAll();

		// Iterator
		@Name ("iterator")
		private native AccountIterator _iterator();
		// Returns the native iterator as it is. Its remove() throws UnsupportedOperationException,
		// so the list cannot be changed through the iterator.
		@Override
		public Iterator<Account> iterator() { return _iterator(); }
		@Name("IAccountIterator")
		public class AccountIterator extends Pointer implements Iterator<Account> {
			@Override
			public    native boolean hasNext();
			@Override
			public    native @ByRef Account next();
			@Override
			public void remove() { throw new UnsupportedOperationException(); }
		}

		//endregion
	}

	//endregion
	//=====================================================================================
	//region Methods

	public static class Factory extends Pointer {
		/**
		 * build(int) passes the event queue size to native code, build() takes no size, and
		 * destroy takes an Interface instance.
		 */
		public static native Interface build(int eventQueueSize);
		public static native Interface build();
		public static native void destroy(Interface instance);
	}

	public native @ByRef AccountList accounts();

	public native Event getNextEvent(boolean setInEventHandler);
	public native void deleteEvent(Event event);

	public native void signalEventHandlerStarted();
	public native void signalEventHandlerStopped();
	//endregion
}
