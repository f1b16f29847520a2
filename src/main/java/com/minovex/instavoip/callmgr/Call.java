/*
 * Binds the native ICall type in the minovex::instavoip namespace through JavaCPP: each native
 * method runs the C++ member with the same name, or the name given by @Name, on the object this
 * Pointer addresses. Call state, hold state, last error and stream mode come back from native code
 * as pointer-backed objects such as _State. Small public wrappers turn these into Java enums by
 * comparing integer values. Each Java enum constant also holds its own native peer, which toCpp
 * returns when a native method such as enableStream needs one. displayAsByteBuffer pairs _display
 * with displayLength to copy raw display bytes onto the Java heap.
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
import com.minovex.instavoip.info.PreferredList;
import com.minovex.instavoip.jni.ChannelJniHelper;
import com.minovex.instavoip.jni.VideoChannelJniHelper;
import com.minovex.instavoip.ve.AudioChannel;
import com.minovex.instavoip.video.VideoChannel;

import java.nio.ByteBuffer;

@Platform(include = "ive_api_cm_call.h")
@Namespace("minovex::instavoip")
@Name("ICall")
public class Call extends Pointer {

    /**
     * Filled by videoChannel() on its first call and reused afterwards, so later calls on the same
     * Call return the same wrapper object.
     */
    private VideoChannel videoChannel;

    /**
     * Protected and empty, so only subclasses and this package can construct a Call directly.
     */
    protected Call() {}

    public native void abort();

    public native void accept();

    public @ByRef native Account account();

    public native void addToConversation(Conversation aConversation);

    public native void complete();

    public @ByRef native Conversation conversation();

    /**
     * Returns the display bytes as a raw const void* with no size attached, which is why
     * displayAsByteBuffer sets the pointer's capacity from displayLength before reading it.
     */
    @Cast("const void*")
    @Name("display")
    public native BytePointer _display() ;

    public native void destroy();

    public native void dial();

    public native void disconnect();

    public native String display();

    /**
     * Bounds the native pointer to displayLength bytes, views it as a ByteBuffer and copies it
     * into a fresh heap buffer, so the result does not share native memory. For example, a length
     * of 12 gives a 12-byte copy. After put, the copy's position equals its capacity, so a reader
     * must rewind or flip it before relative gets.
     */
    public ByteBuffer displayAsByteBuffer() {
        BytePointer bp = _display();
        bp.capacity(this.displayLength());
        ByteBuffer bf = bp.asByteBuffer();
        ByteBuffer bfCopy = ByteBuffer.allocate(bf.capacity());
        bfCopy.put(bf);
        return bfCopy;
    }
    public native int displayLength();

    public native String domain();

    /**
     * Maps to the C++ operator== and overloads equals(Call) rather than overriding
     * Object.equals(Object), so collections and equals(Object) calls do not use it.
     */
    public @Name("operator==") native boolean equals(Call aCall);

    public native String fullUri();

    public native VoipRequest newSipInfoRequest();

    public native void offHold();

    public native void onHold();

    public native void outgoing(String anUri);

    public native void pruneCodecs();

    public native void pruneCodecs(int maxStreams);

    public native void redirect(String to);

    public native void reject();

    public native void removeFromConversation();

    public native void sendDtmf(char aDtmfChar);

    public native void sendRinging();

    public native void setSipResponseCode(int code, String reason);

    public native void sipAddHeader(String name, String value);

    public native void sipRemoveHeader(String name);

    public native void sipReplaceHeader(String name, String value);

    public native void stopDtmf();

    public native void transferAccept();

    public native void transferReject();

    public native void transferToCall(Call call);

    public native void transferToUri(String to);

    public native void usePreferredList(PreferredList list);

    public native void usePreferredList(String name);

    public native String user();

    private @ByRef @Const @Name("state") native _State _state();

    /**
     * Reads the native state by const reference, then finds the State constant with the same
     * integer; a value with no matching constant becomes NONE.
     */
    public State state() {
        return State.valueOf(this._state());
    }

    private @ByRef @Const @Name("holdState") native _HoldState _holdState();

    /**
     * Same conversion as state(): a native hold state with no matching constant maps to NONE.
     */
    public HoldState holdState() {
        return HoldState.valueOf(this._holdState());
    }

    private @ByRef @Const @Name("lastErr") native _Error _lastErr();

    /**
     * Converts the native error code; codes that no constant lists come back as NONE, which is the
     * same result as no error.
     */
    public Error lastErr() {
        return Error.valueOf(this._lastErr());
    }

    private native void enableStream(@ByRef _StreamMode aMode, boolean shouldEnable);

    /**
     * Passes the enum's prebuilt native peer by reference, so no native StreamMode is created per
     * call.
     */
    public void enableStream(Call.StreamMode aMode, boolean shouldEnable) {
        enableStream(aMode.toCpp(), shouldEnable);
    }

    private native boolean hasStream(@ByRef _StreamMode aMode);

    public boolean hasStream(Call.StreamMode aMode) {
        return this.hasStream(aMode.toCpp());
    }

    private @ByRef @Name("audioChannel") native AudioChannel _audioChannel();

    /**
     * Is not cached: every call fetches the native channel again and returns whatever
     * ChannelJniHelper.fixChannelType gives back.
     */
    public AudioChannel audioChannel() {
        return ChannelJniHelper.fixChannelType(_audioChannel());
    }
    private @ByRef @Name("videoChannel") native VideoChannel _videoChannel();

    /**
     * The first result of VideoChannelJniHelper.fixChannelType is kept in the field and returned
     * from then on.
     */
    public VideoChannel videoChannel() {
        if (videoChannel == null) {
            videoChannel = VideoChannelJniHelper.fixChannelType(_videoChannel());
        }
        return videoChannel;
    }

    public enum State {
        NONE(0),
        INCOMING(1),
        OUTGOING(2),
        DIALING(3),
        RINGBACK(4),
        ACTIVE(5),
        ON_HOLD(6),
        DISCONNECTED(7),
        ERR(8),
        COMPLETED(9);

        /**
         * Native peer obtained once when the enum class initializes; value() and toString() read
         * through it.
         */
        private final _State _value;

        /**
         * Runs a native call for every constant while the enum class initializes, so the native
         * library must be loadable before State is first touched.
         */
        private State(int value) {
            this._value = _State.valueOf(value);
        }

        /**
         * Asks the native peer for its integer rather than storing the constructor argument, so it
         * reports whatever the native side holds for that key.
         */
        public int value() {
            return this._value.value();
        }

        /**
         * Uses the native name, not the Java constant name that the default Enum.toString would
         * give.
         */
        public String toString() {
            return _value.name();
        }

        public _State toCpp() {
            return this._value;
        }

        /**
         * Linear search that makes one native value() call per constant. For example, valueOf(5)
         * returns ACTIVE, while valueOf(42) falls through to NONE, the same as valueOf(0).
         */
        public static State valueOf(int value) {
            for (State s : values()) {
                if (s.value() == value) {
                    return s;
                }
            }
            return NONE;
        }

        /**
         * Compares integers rather than references, so any native State object with an equal value
         * matches.
         */
        public static State valueOf(_State value) {
            for (State s : values()) {
                if (s.value() == value.value()) {
                    return s;
                }
            }
            return NONE;
        }
    }

    /**
     * Pointer-backed view of the C++ State type; valueOf returns a const reference from native
     * code, and value and name are read from it.
     */
    @Name("State")
    public static class _State extends Pointer {
        public @ByRef @Const static native _State valueOf(int value);
        public native int value();
        public native String name();
    }

    /**
     * Unlike State and Error, this enum does not override toString, so it prints the Java constant
     * name.
     */
    public enum HoldState {
        NONE(0),
        LOCAL(1),
        PEER(2),
        MUTUAL(3);

        private final _HoldState _value;

        private HoldState(int value) {
            this._value = _HoldState.valueOf(value);
        }

        public int value() {
            return this._value.value();
        }

        public _HoldState toCpp() {
            return this._value;
        }

        public static HoldState valueOf(int value) {
            for (HoldState s : values()) {
                if (s.value() == value) {
                    return s;
                }
            }
            return NONE;
        }

        public static HoldState valueOf(_HoldState value) {
            for (HoldState s : values()) {
                if (s.value() == value.value()) {
                    return s;
                }
            }
            return NONE;
        }
    }

    @Name("HoldState")
    public static class _HoldState extends Pointer {
        public @ByRef @Const static native _HoldState valueOf(int key);
        public native int value();
    }

    /**
     * NONE is 0 and the failure codes run from 9100 to 9112; unlisted codes collapse to NONE when
     * converted.
     */
    public enum Error {
        NONE(0),
        MEMORY(9100),
        SESSION_CREATE(9101),
        NETWORK(9102),
        PROTOCOL(9103),
        AUTHENTICATION(9104),
        MEDIA_NEGOTIATION(9105),
        BAD_REQUEST(9106),
        PEER_NOT_FOUND(9107),
        TIMEOUT(9108),
        PEER_REJECTED(9109),
        SERVER_FAILURE(9110),
        NO_ACCOUNT(9111),
        NO_CALL_CONTEXT(9112);

        private final _Error _value;

        private Error(int value) {
            this._value = _Error.valueOf(value);
        }

        public int value() {
            return this._value.value();
        }

        public String toString() {
            return _value.name();
        }

        public _Error toCpp() {
            return this._value;
        }

        /**
         * For example, valueOf(9108) returns TIMEOUT, while valueOf(9200), which lies outside this
         * table, returns NONE.
         */
        public static Error valueOf(int value) {
            for (Error s : values()) {
                if (s.value() == value) {
                    return s;
                }
            }
            return NONE;
        }

        public static Error valueOf(_Error value) {
            for (Error s : values()) {
                if (s.value() == value.value()) {
                    return s;
                }
            }
            return NONE;
        }
    }

    @Name("Error")
    public static class _Error extends Pointer {
        public @ByRef @Const static native _Error valueOf(int value);
        public native int value();
        public native String name();
    }

    /**
     * AUDIO and VIDEO are the single bits 1<<28 and 1<<29.
     */
    public enum StreamMode {
        NONE(0),
        AUDIO(268435456),
        VIDEO(536870912);

        private final _StreamMode _value;

        private StreamMode(int value) {
            this._value = _StreamMode.valueOf(value);
        }
        
        public int value() {
            return this._value.value();
        }
        
        public _StreamMode toCpp() {
            return this._value;
        }

        /**
         * Matches exact values only, so a combined mask such as AUDIO|VIDEO (805306368) returns
         * NONE.
         */
        public static StreamMode valueOf(int value) {
            for (StreamMode m : values()) {
                if (m.value() == value) {
                    return m;
                }
            }
            return NONE;
        }

        public static StreamMode valueOf(_StreamMode value) {
            for (StreamMode m : values()) {
                if (m.value() == value.value()) {
                    return m;
                }
            }
            return NONE;
        }
    }

    @Name("StreamMode")
    public static class _StreamMode extends Pointer {
        public @ByRef @Const static native _StreamMode valueOf(int key);
        public native int value();
    }

    /**
     * BOTH is numerically TX|RX (1|2), and valueOf(3) resolves straight to BOTH.
     */
    public enum StreamDirection {
        NONE(0),
        TX(1),
        RX(2),
        BOTH(3);

        private final _StreamDirection _value;

        private StreamDirection(int value) {
            this._value = _StreamDirection.valueOf(value);
        }

        public int value() {
            return this._value.value();
        }

        public _StreamDirection toCpp() {
            return this._value;
        }

        public static StreamDirection valueOf(int value) {
            for (StreamDirection d : values()) {
                if (d.value() == value) {
                    return d;
                }
            }
            return NONE;
        }

        public static StreamDirection valueOf(_StreamDirection value) {
            for (StreamDirection d : values()) {
                if (d.value() == value.value()) {
                    return d;
                }
            }
            return NONE;
        }

    }

    @Name("StreamDirection")
    public static class _StreamDirection extends Pointer {
        public @ByRef @Const static native _StreamDirection valueOf(int key);
        public native int value();
    }

    /**
     * Each flag is a distinct power of two, but valueOf matches single values only; for example,
     * 12 (DIRECTION|CODEC) maps to NONE.
     */
    public enum StreamModifiedFlag {
        NONE(0),
        ENABLE(1),
        DESTINATION(2),
        DIRECTION(4),
        CODEC(8),
        PEERRESOLUTION(16),
        LOCALRESOLUTION(32),
        BITRATE(64),
        PACKETRATE(128);

        private final _StreamModifiedFlag _value;

        private StreamModifiedFlag(int value) {
            this._value = _StreamModifiedFlag.valueOf(value);
        }

        public int value() {
            return this._value.value();
        }

        public _StreamModifiedFlag toCpp() {
            return this._value;
        }

        public static StreamModifiedFlag valueOf(int value) {
            for (StreamModifiedFlag m : values()) {
                if (m.value() == value) {
                    return m;
                }
            }
            return NONE;
        }

        public static StreamModifiedFlag valueOf(_StreamModifiedFlag value) {
            for (StreamModifiedFlag m : values()) {
                if (m.value() == value.value()) {
                    return m;
                }
            }
            return NONE;
        }
    }

    @Name("StreamModifiedFlag")
    public static class _StreamModifiedFlag extends Pointer {
        public @ByRef @Const static native _StreamModifiedFlag valueOf(int key);
        public native int value();
    }
}
