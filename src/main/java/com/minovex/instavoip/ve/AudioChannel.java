/*
 * Binds the native IAudioChannel class through JavaCPP, so Java callers can control one channel's
 * codecs, mute, volume, flags, tones, playback and name-server entry. Public methods that take
 * Java enums convert them with toCpp() to the matching native Pointer type, then forward to an
 * overload written in native terms. For events, a listener goes into a static map keyed by channel
 * and a FunctionPointer subclass is handed to native code. On callback, the channel passes through
 * ChannelJniHelper, the listener is looked up under the map's lock, and native values are mapped
 * back to Java enums.
 */
package com.minovex.instavoip.ve;

import com.googlecode.javacpp.FunctionPointer;
import com.googlecode.javacpp.Pointer;
import com.googlecode.javacpp.annotation.ByRef;
import com.googlecode.javacpp.annotation.Cast;
import com.googlecode.javacpp.annotation.Const;
import com.googlecode.javacpp.annotation.Name;
import com.googlecode.javacpp.annotation.Namespace;
import com.googlecode.javacpp.annotation.Platform;
import com.minovex.instavoip.VoiceEngine;
import com.minovex.instavoip.jni.ChannelJniHelper;

import java.nio.ByteBuffer;
import java.util.HashMap;

@Name("IAudioChannel") @Namespace("minovex::instavoip::ve") @Platform(include="ive_api_ve_channel.h")
public class AudioChannel extends Pointer {

    // Constructor
    // //////////////////////////////////////////////////////
    protected AudioChannel() {}

    // Public Methods
    // //////////////////////////////////////////////////////
    public boolean equals(AudioChannel channel) {
        throw new UnsupportedOperationException();
    }

    public AudioCodecInfo rxCodec() {
        throw new UnsupportedOperationException();
    }

    /**
     * Converts the Java enum to its native counterpart with toCpp() and forwards to the
     * native-typed overload; a null argument fails with NullPointerException at toCpp() before
     * anything reaches native code. setTxCodec, changeStreamMode, setFlag, clearFlag, isFlagSet
     * and playTone(Tone) follow the same pattern.
     */
    public void setRxCodec(AudioCodecInfo.Codec codec) {
        setRxCodec(codec.toCpp());
    }

    public void setRxCodec(AudioCodecInfo._Codec codec) {
        throw new UnsupportedOperationException();
    }

    public void setRxCodec(@ByRef AudioCodecInfo codec) {
        throw new UnsupportedOperationException();
    }

    public AudioCodecInfo txCodec() {
        throw new UnsupportedOperationException();
    }

    public void setTxCodec(AudioCodecInfo.Codec codec) {
        setTxCodec(codec.toCpp());
    }

    public void setTxCodec(AudioCodecInfo._Codec codec) {
        throw new UnsupportedOperationException();
    }

    public void setTxCodec(AudioCodecInfo codec) {
        throw new UnsupportedOperationException();
    }

    public int packetRxSize() {
        throw new UnsupportedOperationException();
    }

    public int packetTxSize() {
        throw new UnsupportedOperationException();
    }

    public boolean isRunning() {
        throw new UnsupportedOperationException();
    }

    public void changeStreamMode(Mode mode) {
        changeStreamMode(mode.toCpp());
    }

    protected void changeStreamMode(@ByRef _Mode mode) {
        throw new UnsupportedOperationException();
    }

    public boolean isRxMuted() {
        throw new UnsupportedOperationException();
    }

    public void muteRx(boolean doMute) {
        throw new UnsupportedOperationException();
    }

    public boolean isTxMuted() {
        throw new UnsupportedOperationException();
    }

    public void muteTx(boolean doMute) {
        throw new UnsupportedOperationException();
    }

    public int getVolumeRx() {
        throw new UnsupportedOperationException();
    }

    public void setVolumeRx(int dbLevel) {
        throw new UnsupportedOperationException();
    }

    public int getVolumeTx() {
        throw new UnsupportedOperationException();
    }

    public void setVolumeTx(int dbLevel) {
        throw new UnsupportedOperationException();
    }

    public int getTxToneGain() {
        throw new UnsupportedOperationException();
    }

    public void setTxToneGain(int dbLevel) {
        throw new UnsupportedOperationException();
    }

    /**
     * Each call names one Flag and so one bit; to enable, for example, both RX_VAD and
     * RX_DC_BLOCKER, call setFlag twice, because the enum has no constant for a combined mask.
     */
    public void setFlag(Flag flag) {
        setFlag(flag.toCpp());
    }

    protected void setFlag(_Flag flag) {
        throw new UnsupportedOperationException();
    }

    public void clearFlag(Flag flag) {
        clearFlag(flag.toCpp());
    }

    protected void clearFlag(_Flag flag) {
        throw new UnsupportedOperationException();
    }

    public boolean isFlagSet(Flag flag) {
        return isFlagSet(flag.toCpp());
    }

    protected boolean isFlagSet(_Flag flag) {
        throw new UnsupportedOperationException();
    }

    /**
     * A tone can arrive as a VoiceEngine.Tone enum, converted here to its native form, or as a
     * String through the overload below.
     */
    public void playTone(VoiceEngine.Tone tone) throws Exception {
        playTone(tone.toCpp());
    }

    protected void playTone(@ByRef VoiceEngine._Tone tone) throws Exception {
        throw new UnsupportedOperationException();
    }

    public void playTone(String tone) throws Exception {
        throw new UnsupportedOperationException();
    }

    public void stopTone() throws Exception {
        throw new UnsupportedOperationException();
    }

    /**
     * Single-frequency form; the five-argument overload below adds a second frequency and level
     * pair and keeps one duration argument.
     */
    public void toneGeneratorStart(int freq, int level, int dur) throws Exception {
        throw new UnsupportedOperationException();
    }

    public void toneGeneratorStart(int freq1, int level1, int freq2, int level2, int dur) throws Exception {
        throw new UnsupportedOperationException();
    }

    public void toneGeneratorStop() throws Exception {
        throw new UnsupportedOperationException();
    }

    ///////////////////////////////////////////////////
    // Event Listeners
    ///////////////////////////////////////////////////
    public static abstract class OnVadChangeListener {
        public abstract void OnVadChange(AudioChannel channel, boolean is_vad_set);
    }

    /**
     * Registry shared by every AudioChannel, guarded by synchronizing on the map itself. Keys
     * match through the equals(Object) and hashCode inherited from Pointer, not the
     * equals(AudioChannel) overload above, because HashMap only calls the Object signature. A
     * later registration for the same channel replaces the earlier listener, and registering null
     * means events for that channel reach no one.
     */
    private static HashMap<AudioChannel, OnVadChangeListener> _vadListenerList = new HashMap<>();

    /**
     * allocate() in the constructor creates the native function pointer that native code invokes,
     * and call is where that invocation lands. As a non-static inner class, each instance can only
     * be made from an AudioChannel and keeps that channel reachable.
     */
    protected class OnVadChangeCallback extends FunctionPointer
    {
        protected OnVadChangeCallback() {
            allocate();
        }

        private native void allocate();

        protected native void call(AudioChannel channel, @Cast("bool") boolean is_vad_set);
    }


    /**
     * Does no work of its own: it only forwards native VAD events to whatever listener the static
     * map holds for the channel at the moment the event arrives.
     */
    protected class OnVadChangeJniListener extends OnVadChangeCallback {
        protected OnVadChangeJniListener() {
            super();
        }

        @Override
        protected void call(AudioChannel channel, boolean is_vad_set) {
            // Both the lookup and the listener use the object returned here rather than the raw
            // pointer from native code, so a listener is found only if its map key matches that
            // returned object.
            channel = ChannelJniHelper.fixChannelType(channel);

            OnVadChangeListener listener;
            // The lock covers only the lookup; the listener runs after it is released, so a slow
            // listener does not block other threads that are registering listeners.
            synchronized (_vadListenerList) { listener = _vadListenerList.get(channel); }
            if (listener != null)
                listener.OnVadChange(channel, is_vad_set);
        }
    }

    /**
     * The map entry is written before native code receives the callback, so an event fired as soon
     * as the callback is installed already finds its listener.
     */
    public void setOnVadChangeListener(final OnVadChangeListener listener) {
        synchronized (_vadListenerList) { _vadListenerList.put(this, listener); }
        // A new callback object is made on every call and held here so its native thunk stays
        // alive; the Java listener goes in the static map, while the callback only routes events
        // back through it.
        _vadCallback = new OnVadChangeJniListener();
        _setOnVadChangeListener(_vadCallback);
    }
    /**
     * Replaced on every registration; only the most recent callback object stays referenced from
     * this channel.
     */
    private OnVadChangeCallback _vadCallback;

    // Uses JavaCPP to hand the callback functor to native code
    protected void _setOnVadChangeListener(OnVadChangeCallback listener) {
        throw new UnsupportedOperationException();

    }

    public static abstract class OnNamedEventListener {
        public abstract void OnNamedEvent(AudioChannel channel, NamedEventType type, NamedEventSource src, char name);
    }

    private static HashMap<AudioChannel, OnNamedEventListener> _namedEventListenerList = new HashMap<>();

    public class OnNamedEventCallback extends FunctionPointer
    {
        protected OnNamedEventCallback() {
            allocate();
        }

        private final native void allocate();

        protected native void call(AudioChannel channel, @ByRef @Const _NamedEventType type, @ByRef @Const _NamedEventSource src, @Cast("char") char name);
    }

    /**
     * Same routing as the VAD callback, plus conversion of the native event type and source to
     * Java enums.
     */
    public class OnNamedEventJniListener extends OnNamedEventCallback {
        public OnNamedEventJniListener() {
            super();
        }

        @Override
        protected void call(AudioChannel channel, _NamedEventType type, _NamedEventSource src, char name) {
            channel = ChannelJniHelper.fixChannelType(channel);

            OnNamedEventListener listener;
            synchronized (_namedEventListenerList) { listener = _namedEventListenerList.get(channel); }
            // A type or source value with no matching constant becomes NONE, so the listener
            // cannot tell an unknown value from a real NONE.
            if (listener != null)
                listener.OnNamedEvent(channel, NamedEventType.valueOf(type), NamedEventSource.valueOf(src), name);
        }
    }

    public void setOnNamedEventListener(final OnNamedEventListener listener) {
        synchronized (_namedEventListenerList) { _namedEventListenerList.put(this, listener); }
        // As with the VAD listener, a fresh callback is created each time and stored in the field
        // below before native code gets it.
        _namedEventCallback = new OnNamedEventJniListener();
        _setOnNamedEventListener(_namedEventCallback);
    }
    private OnNamedEventCallback _namedEventCallback;

    // Uses JavaCPP to hand the callback functor to native code
    protected void _setOnNamedEventListener(OnNamedEventCallback listener) {
        throw new UnsupportedOperationException();
    }

    public static abstract class OnPlaybackEventListener {
        public abstract void OnPlaybackEvent(AudioChannel channel, PlaybackEvent evnt);
    }

    /**
     * Filled by startPlayer rather than by a setter, so each startPlayer call replaces this
     * channel's playback listener.
     */
    private static HashMap<AudioChannel, OnPlaybackEventListener> _playbackListenerList = new HashMap<>();

    public class OnPlaybackEventCallback extends FunctionPointer
    {
        protected OnPlaybackEventCallback() {
            allocate();
        }

        private final native void allocate();

        protected native void call(AudioChannel channel, @ByRef @Const _PlaybackEvent evnt);
    }

    public class OnPlaybackEventJniListener extends OnPlaybackEventCallback {
        public OnPlaybackEventJniListener() {
            super();
        }

        @Override
        protected void call(AudioChannel channel, _PlaybackEvent evnt) {
            channel = ChannelJniHelper.fixChannelType(channel);

            OnPlaybackEventListener listener;
            synchronized (_playbackListenerList) { listener = _playbackListenerList.get(channel); }
            // An event value with no matching constant, such as 0, arrives as ERROR_ABORT.
            if (listener != null)
                listener.OnPlaybackEvent(channel, PlaybackEvent.valueOf(evnt));
        }
    }

    /**
     * The listener is registered before native playback starts, so events raised at once are
     * routed to it; the field keeps the FunctionPointer referenced until the next startPlayer call
     * replaces it.
     */
    public void startPlayer(final OnPlaybackEventListener listener) {
        synchronized (_playbackListenerList) { _playbackListenerList.put(this, listener); }
        _playbackCallback = new OnPlaybackEventJniListener();
        _startPlayer(_playbackCallback);
    }
    private OnPlaybackEventCallback _playbackCallback;

    // Uses JavaCPP to hand the callback functor to native code
    protected void _startPlayer(OnPlaybackEventCallback listener) {
        throw new UnsupportedOperationException();
    }

    public void stopPlayer() {
        throw new UnsupportedOperationException();
    }

    public void queueFile(String filename)
    {
        throw new UnsupportedOperationException();
    }

    /**
     * The caller names the codec of the raw data, which is converted with toCpp() before the
     * native-typed overload is called.
     */
    public void queueRawFile(String filename, AudioCodecInfo.Codec codec) {
        queueRawFile(filename, codec.toCpp());
    }

    protected void queueRawFile(String filename, @ByRef AudioCodecInfo._Codec codec)
    {
        throw new UnsupportedOperationException();
    }

    public void queueBuffer(ByteBuffer buffer, String ext_hint)
    {
        // Queues the bytes from position to limit, copied out so that a slice or a direct buffer
        // works too; the buffer's own position is left as it was.
        byte[] data = new byte[buffer.remaining()];
        buffer.duplicate().get(data);
        // The array holds exactly the copied bytes, so bufferSize equals buffer.length here; an
        // empty ByteBuffer yields a zero-length array and a size of 0.
        queueBuffer(data, data.length, ext_hint);
    }

    public void queueBuffer(byte[] buffer, int bufferSize, String ext_hint)
    {
        throw new UnsupportedOperationException();
    }

    public void queueRawBuffer(ByteBuffer buffer, AudioCodecInfo.Codec codec) {
        // Same as queueBuffer: only the bytes from position to limit are queued.
        byte[] data = new byte[buffer.remaining()];
        buffer.duplicate().get(data);
        // The codec is converted here directly, so this path skips the Codec overload below.
        queueRawBuffer(data, data.length, codec.toCpp());
    }

    /**
     * bufferSize is passed on without being checked against buffer.length, so callers must keep it
     * within the array.
     */
    public void queueRawBuffer(byte[] buffer, int bufferSize, AudioCodecInfo.Codec codec) {
        queueRawBuffer(buffer, bufferSize, codec.toCpp());
    }

    protected void queueRawBuffer(byte[] buffer, int bufferSize, @ByRef AudioCodecInfo._Codec codec) {
            /**
             * @param buffer audio data
             * @param bufferSize length of audio data in bytes
             * @param codec of audio data
             */
        throw new UnsupportedOperationException();
    }

    public void addToNameServer(String name) {
        throw new UnsupportedOperationException();
    }

    public void removeFromNameServer() {
        throw new UnsupportedOperationException();
    }

    // Static Native Methods
    ////////////////////////////////////////////////////
    @ByRef
    public static native AudioChannel findInNameServer(String name);

    public native String type();

    // Static Nested Namespace Classes
    ////////////////////////////////////////////////////
    public static class Factory extends Pointer {
        public static native void destroy(AudioChannel channel);
    }

    // Static Nested Classes
    ////////////////////////////////////////////////////
    public enum NamedEventType {
        /**
         * DTMF is 0x1000000, which is bit 24; NONE (0) is also what both valueOf methods return
         * when nothing matches.
         */
        NONE(0),
        DTMF(0x1000000);

        private final _NamedEventType _value;

        NamedEventType(int value) {
            _value = _NamedEventType.valueOf(value);
        }

        /**
         * Asks the native object for its int on every call instead of keeping the constructor
         * argument, so each valueOf comparison uses the native side's value.
         */
        public int value() {
            return _value.value();
        }

        public _NamedEventType toCpp() {
            return _value;
        }

        /**
         * Linear scan with one native value() call per constant; any int without an exact match,
         * such as 1, returns NONE.
         */
        public static NamedEventType valueOf(int value) {
            for (NamedEventType e: NamedEventType.values())
                if (e.value() == value)
                    return e;

            return NONE;
        }

        public static NamedEventType valueOf(_NamedEventType value) {
            for (NamedEventType e: NamedEventType.values())
                if (e.value() == value.value())
                    return e;

            return NONE;
        }
    }

    /**
     * Native-side mirror: the static valueOf returns a const reference for an int and value()
     * reads it back, and each Java constant holds one of these from its constructor.
     */
    @Name("NamedEventType")
    public static class _NamedEventType extends Pointer {
        @ByRef
        @Const
        public static native _NamedEventType valueOf(int value);

        public native int value();
    }

    public enum NamedEventSource {
        NONE(0),
        /**
         * ANALOG is bit 16 (65536) and DIGITAL bit 17 (131072); because valueOf needs an exact
         * match, a value with both bits set (196608) maps to NONE.
         */
        ANALOG(1 << 16),
        DIGITAL(1 << 17);

        private final _NamedEventSource _value;

        NamedEventSource(int value) {
            _value = _NamedEventSource.valueOf(value);
        }

        public int value() {
            return _value.value();
        }

        public _NamedEventSource toCpp() {
            return _value;
        }

        public static NamedEventSource valueOf(int value) {
            for (NamedEventSource e: NamedEventSource.values())
                if (e.value() == value)
                    return e;

            return NONE;
        }

        public static NamedEventSource valueOf(_NamedEventSource value) {
            for (NamedEventSource e: NamedEventSource.values())
                if (e.value() == value.value())
                    return e;

            return NONE;
        }
    }

    @Name("NamedEventSource")
    public static class _NamedEventSource extends Pointer {
        @ByRef
        @Const
        public static native _NamedEventSource valueOf(int value);

        public native int value();
    }

    public enum PlaybackEvent {
        /**
         * Errors are negative and grouped by range: I/O from -100 to -96, format from -80 to -78,
         * and ERROR_ABORT at -1. The non-error events are the positive values 1 to 3.
         */
        ERROR_IO(-100),
        ERROR_IO_FILE_SYSTEM(-99),
        ERROR_IO_EOF(-98),
        ERROR_IO_TRUNCATED(-97),
        ERROR_IO_INVALID_EXT(-96),
        ERROR_FORMAT(-80),
        ERROR_FORMAT_INVALID(-79),
        ERROR_FORMAT_UNSUPPORTED(-78),

        ERROR_ABORT(-1),
        CLIP_COMPLETE(1),
        SESSION_COMPLETE(2),
        SESSION_DESTROYED(3);

        private final _PlaybackEvent _value;

        PlaybackEvent(int value) {
            _value = _PlaybackEvent.valueOf(value);
        }

        public int value() {
            return _value.value();
        }

        public _PlaybackEvent toCpp() {
            return _value;
        }

        /**
         * Falls back to ERROR_ABORT rather than a neutral value, so valueOf(0) and valueOf(-50)
         * both give ERROR_ABORT because neither is a constant.
         */
        public static PlaybackEvent valueOf(int value) {
            for (PlaybackEvent e: PlaybackEvent.values())
                if (e.value() == value)
                    return e;

            return ERROR_ABORT;
        }

        public static PlaybackEvent valueOf(_PlaybackEvent value) {
            for (PlaybackEvent e: PlaybackEvent.values())
                if (e.value() == value.value())
                    return e;

            return ERROR_ABORT;
        }
    }

    @Name("PlaybackEvent")
    public static class _PlaybackEvent extends Pointer {
        @ByRef
        @Const
        public static native _PlaybackEvent valueOf(int value);

        public native int value();
    }

    /**
     * The values form bit patterns in which BOTH (3) equals RX (1) | TX (2). Mode has no
     * int-to-enum lookup, so values only go from Java to native.
     */
    public enum Mode {
        NONE(0),
        RX(1),
        TX(2),
        BOTH(3);

        private final _Mode _value;

        Mode(int value) {
            _value = _Mode.valueOf(value);
        }

        public int value() {
            return _value.value();
        }

        public _Mode toCpp() {
            return _value;
        }
    }

    @Name("Mode")
    public static class _Mode extends Pointer {
        @ByRef
        @Const
        public static native _Mode valueOf(int value);

        public native int value();
    }

    /**
     * One bit per flag: receive flags use bits 0 to 9, transmit flags bits 12 to 19,
     * TX_FIRST_ANALOG_ONLY bit 20 and LOOP_BACK bit 24. Bits 10, 11 and 21 to 23 have no constant.
     */
    public enum Flag {
        // Receive Flags
        NONE(0),
        RX_VAD(1 << 0),
        RX_GAIN_CONTROL(1 << 1),
        RX_AUTO_GAIN_CONTROL(1 << 2),
        RX_DTMF_GENERATE(1 << 3),
        RX_DTMF_DETECT(1 << 4),
        RX_DC_BLOCKER(1 << 5),
        RX_NOISE_SUPPRESSION(1 << 6),
        RX_EQUALIZER(1 << 7),
        RX_SINGLE_FREQUENCY_COR(1 << 8),
        RX_COMFORT_NOISE(1 << 9),

        // Transmit Flags
        TX_VAD(1 << 12),
        TX_GAIN_CONTROL(1 << 13),
        TX_AUTO_GAIN_CONTROL(1 << 14),
        TX_DTMF_GENERATE(1 << 15),
        TX_CPT_GENERATE(1 << 16),
        TX_SIDETONE(1 << 17),
        TX_SILENCE_SUPPRESSION(1 << 18),
        TX_EQUALIZER(1 << 19),

        // Special Flags
        TX_FIRST_ANALOG_ONLY(1 << 20),
        LOOP_BACK(1 << 24);

        private final _Flag _value;

        Flag(int value) {
            _value = _Flag.valueOf(value);
        }

        public int value() {
            return _value.value();
        }

        public _Flag toCpp() {
            return _value;
        }

        /**
         * Exact-match lookup: a combined mask such as 3 (RX_VAD | RX_GAIN_CONTROL) matches no
         * constant and returns NONE, so masks must be split into single bits before conversion.
         */
        public static Flag valueOf(int value) {
            for (Flag e: Flag.values())
                if (e.value() == value)
                    return e;

            return NONE;
        }

        public static Flag valueOf(_Flag value) {
            for (Flag e: Flag.values())
                if (e.value() == value.value())
                    return e;

            return NONE;
        }
    }

    @Name("Flag")
    public static class _Flag extends Pointer {
        @ByRef
        @Const
        public static native _Flag valueOf(int value);

        public native int value();
    }

    /**
     * Unlike the other enums, NONE here is 1 rather than 0. As with Mode there is no int-to-enum
     * lookup, so values only go from Java to native.
     */
    public enum EchoCanceller {
        NONE(1 << 0),
        AEC(1 << 1), // Acoustic echo canceller
        LEC(3); // Line echo canceller

        private final _EchoCanceller _value;

        EchoCanceller(int value) {
            _value = _EchoCanceller.valueOf(value);
        }

        public int value() {
            return _value.value();
        }

        public _EchoCanceller toCpp() {
            return _value;
        }
    }

    @Name("EchoCanceller")
    public static class _EchoCanceller extends Pointer {
        @ByRef
        @Const
        public static native _EchoCanceller valueOf(int value);

        public native int value();
    }
}
