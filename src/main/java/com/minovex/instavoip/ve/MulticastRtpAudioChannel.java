/*
 * Binds Java to a native multicast RTP audio channel through JavaCPP. Factory creates and destroys
 * native channels, and almost every instance method forwards directly to the native object. Public
 * methods that take a Java enum call toCpp() to get the matching native value wrapper, then call a
 * private native overload with it. Multicast events go from native code into an
 * OnMulticastEventJniListener callback. That callback finds the Java listener for the event's
 * channel in a static map shared by all channels and passes the event on. Each enum constant gets
 * its native value at enum initialization, so touching an enum first calls into native code.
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

import java.util.HashMap;

@Platform(include = "ive_api_ve_channel_multicast_rtp_audio.h")
@Namespace("minovex::instavoip::ve")
@Name("IMulticastRtpAudioChannel")
public class MulticastRtpAudioChannel extends AudioChannel
{
    /**
     * A bare instance made here wraps no native channel. Callers get working channels from
     * Factory.build.
     */
    protected MulticastRtpAudioChannel() { }
    
    /**
     * Holds the static native builders and destroy. The build overloads differ only in whether
     * maxRxStreams and a separate RTCP port are supplied.
     */
    public static class Factory extends Pointer {
        
        /**
         * Converts the Java Mode to its native wrapper with toCpp(), then calls the native
         * overload that takes no RTCP port and no stream limit.
         */
        public static MulticastRtpAudioChannel build(Mode imode, String multicastAddress, String localAddress, int localRtpPort)
        {
            return build(imode.toCpp(), multicastAddress, localAddress, localRtpPort);
        }
        
        public static MulticastRtpAudioChannel build(Mode imode, String multicastAddress, String localAddress, int localRtpPort, int localRtcpPort)
        {
            return build(imode.toCpp(), multicastAddress, localAddress, localRtpPort, localRtcpPort);
        }
        
        /**
         * Same as the basic builder, but also passes maxRxStreams to the native side.
         */
        public static MulticastRtpAudioChannel build(Mode imode, String multicastAddress, int maxRxStreams, String localAddress, int localRtpPort)
        {
            return build(imode.toCpp(), multicastAddress, maxRxStreams, localAddress, localRtpPort);
        }
        
        public static MulticastRtpAudioChannel build(Mode imode, String multicastAddress, int maxRxStreams, String localAddress, int localRtpPort, int localRtcpPort)
        {
            return build(imode.toCpp(), multicastAddress, maxRxStreams, localAddress, localRtpPort, localRtcpPort);
        }
        
        private native static MulticastRtpAudioChannel build(@ByRef _Mode imode,
                                                             String multicastAddress,
                                                             String localAddress,
                                                             int localRtpPort);
        
        private native static MulticastRtpAudioChannel build(@ByRef _Mode imode,
                                                             String multicastAddress,
                                                             String localAddress,
                                                             int localRtpPort,
                                                             int localRtcpPort);
        
        private native static MulticastRtpAudioChannel build(@ByRef _Mode mode,
                                                             String multicastAddress,
                                                             int maxRxStreams,
                                                             String localAddress,
                                                             int localRtpPort);
        
        private native static MulticastRtpAudioChannel build(@ByRef _Mode mode,
                                                             String multicastAddress,
                                                             int maxRxStreams,
                                                             String localAddress,
                                                             int localRtpPort,
                                                             int localRtcpPort);
        
        /**
         * Releases a channel made by build. The parameter is typed as the AudioChannel base class.
         */
        public native static void destroy(AudioChannel channel);
    }
    
    /**
     * Reuses RtpAudioChannel's TelEventMode and its native wrapper, so unicast and multicast
     * channels share one set of telephone-event mode values.
     */
    public void setTelEventMode(RtpAudioChannel.TelEventMode value)
    {
        setTelEventMode(value.toCpp());
    }
    
    /**
     * The map entry is stored before the native registration, so an event that arrives straight
     * after registration already finds its listener. Each call replaces both this channel's
     * listener and the callback object. Passing null stores null, and events for this channel are
     * then dropped in the callback.
     */
    public void setOnMulticastEventListener(OnMulticastEventListener listener) {
        // Locks on the same map as the callback's lookup, because native code may deliver events
        // on another thread at the same time.
        synchronized (_eventListenerList) { _eventListenerList.put(this, listener); }
        // A new callback object is made on every call and kept in the field below.
        _multicastEventCallback = new OnMulticastEventJniListener();
        _setOnMulticastEventListener(_multicastEventCallback);
    }
    
    // Holds the registered callback so its native thunk stays alive while the native side uses it.
    private OnMulticastEventCallback _multicastEventCallback;
    
    /**
     * Converts the enum to its native wrapper and forwards it. The native side applies this action
     * to streams that have not been accepted or rejected one by one.
     */
    public void setNewStreamDefaultAction(MulticastDefaultStreamAction action) {
        setNewStreamDefaultAction(action.toCpp());
    }
    
    /**
     * Private native forms of the two setters above. They take the native value wrappers by
     * reference.
     */
    private native void setTelEventMode(@ByRef RtpAudioChannel._TelEventMode value);
    
    private native void setNewStreamDefaultAction(@ByRef _MulticastDefaultStreamAction value);
    
    public native void setInitialParameters(@Cast("unsigned int") int ssrcTx,
                                            @Cast("unsigned short") short sequenceNumberTx);
    
    public native void setPacketRate(int packetsPerSecond);
    
    public native void setPacketPayload(int bytesPerPacket);
    
    public native void setTelEventPayload(int bytesPerPacket);
    
    public native void setPriority(int priority);
    
    public native void configureJitterBuffer(int minPacketDelay,
                                             int maxPacketDelay);
    
    /**
     * acceptPeer and allowPeer take the peer's RTCP port. The reject, block and remove calls below
     * identify a peer by address and RTP port only.
     */
    public native void acceptPeer(String peerAddress,
                                  int peerRtpPort,
                                  int peerRtcpPort);
    
    public native void rejectPeer(String peerAddress,
                                  int peerRtpPort);
    
    public native void allowPeer(String peerAddress,
                                 int peerRtpPort,
                                 int peerRtcpPort);
    
    public native void blockPeer(String peerAddress,
                                 int peerRtpPort);
    
    public native void removePeer(String peerAddress,
                                  int peerRtpPort);
    
    public native void startTxDtmf(char digit);
    
    public native void stopTxDtmf();
    
    @Override
    @Name("setOnNamedEventListener")
    protected native void _setOnNamedEventListener(AudioChannel.OnNamedEventCallback callback);
    
    @Override
    @Name("setOnVadChangeListener")
    protected native void _setOnVadChangeListener(AudioChannel.OnVadChangeCallback callback);
    
    @Override
    @Name("startPlayer")
    protected native void _startPlayer(AudioChannel.OnPlaybackEventCallback callback);
    
    @Override
    public native void addToNameServer(String name);
    
    @Override
    public native void removeFromNameServer();
    
    @Override
    protected native void changeStreamMode(@ByRef AudioChannel._Mode mode);
    
    @Override
    protected native void setFlag(@ByRef AudioChannel._Flag flag);
    
    @Override
    protected native void clearFlag(@ByRef AudioChannel._Flag flag);
    
    @Override
    protected native boolean isFlagSet(@ByRef AudioChannel._Flag flag);
    
    /**
     * Bound to the C++ equality operator. Its parameter is AudioChannel, so collections that call
     * equals(Object), such as HashMap, never reach it.
     */
    @Override
    @Name("operator==")
    public native boolean equals(AudioChannel other);
    
    @Override
    public native int getTxToneGain();
    
    @Override
    public native void setTxToneGain(int gain);
    
    @Override
    public native int getVolumeRx();
    
    @Override
    public native void setVolumeRx(int volume);
    
    @Override
    public native int getVolumeTx();
    
    @Override
    public native void setVolumeTx(int volume);
    
    @Override
    public native boolean isRunning();
    
    @Override
    public native boolean isRxMuted();
    
    @Override
    public native boolean isTxMuted();
    
    @Override
    public native void muteRx(boolean mute);
    
    @Override
    public native void muteTx(boolean mute);
    
    @Override
    public native int packetRxSize();
    
    @Override
    public native int packetTxSize();
    
    /**
     * The protected overload takes the engine's native tone wrapper by reference. The public
     * overload below names the tone by string.
     */
    @Override
    protected native void playTone(@ByRef VoiceEngine._Tone tone) throws Exception;
    
    @Override
    public native void playTone(String tone) throws Exception;
    
    @Override
    public native void stopTone() throws Exception;
    
    /**
     * Frequency and duration are cast to unsigned int, so a negative Java value reaches the native
     * side as a large unsigned one. Level stays signed.
     */
    @Override
    public native void toneGeneratorStart(@Cast("unsigned int") int frequency,
                                          int level,
                                          @Cast("unsigned int") int duration) throws Exception;
    
    /**
     * Two-tone form of the overload above: each frequency has its own level, and both share one
     * duration.
     */
    @Override
    public native void toneGeneratorStart(@Cast("unsigned int") int frequency1,
                                          int level1,
                                          @Cast("unsigned int") int frequency2,
                                          int level2,
                                          @Cast("unsigned int") int duration) throws Exception;
    
    @Override
    public native void toneGeneratorStop() throws Exception;
    
    /**
     * length is passed apart from the array, so it sets how many bytes the native side reads.
     * codecName selects the encoding by name.
     */
    @Override
    public native void queueBuffer(byte[] buffer, int length, String codecName);
    
    @Override
    public native void queueFile(String path);
    
    /**
     * Raw variants identify the codec by the native codec wrapper instead of a name.
     */
    @Override
    protected native void queueRawBuffer(byte[] buffer, int length, @ByRef AudioCodecInfo._Codec codec);
    
    @Override
    protected native void queueRawFile(String path, @ByRef AudioCodecInfo._Codec codec);
    
    @Override
    public native void stopPlayer();
    
    @Override
    public native @ByRef AudioCodecInfo rxCodec();
    
    @Override
    public native void setRxCodec(@ByRef AudioCodecInfo._Codec codec);
    
    @Override
    public native void setRxCodec(@ByRef AudioCodecInfo codecInfo);
    
    @Override
    public native @ByRef AudioCodecInfo txCodec();
    
    @Override
    public native void setTxCodec(@ByRef AudioCodecInfo._Codec codec);
    
    @Override
    public native void setTxCodec(@ByRef AudioCodecInfo codecInfo);
    
    @Override
    public native String type();
    
    /**
     * Each constant calls the native valueOf at initialization to get its wrapper. value() reports
     * the number the native side gives back, not the literal in the constant's declaration.
     */
    public enum MulticastDefaultStreamAction {
        ACCEPT_ALL(0),
        REJECT_ALL(1);
        
        private final _MulticastDefaultStreamAction _value;
        
        MulticastDefaultStreamAction(int value) {
            _value = _MulticastDefaultStreamAction.valueOf(value);
        }
        
        public int value() {
            return _value.value();
        }
        
        public _MulticastDefaultStreamAction toCpp() {
            return _value;
        }
        
        /**
         * Finds the constant whose native value equals the argument. Any number that matches no
         * constant, for example 7, gives ACCEPT_ALL.
         */
        public static MulticastDefaultStreamAction valueOf(int value) {
            for (MulticastDefaultStreamAction en : values())
                if (en.value() == value) return en;
            return ACCEPT_ALL;
        }
        
        /**
         * Same lookup as above, but starting from a native wrapper. An unknown value again falls
         * back to ACCEPT_ALL.
         */
        public static MulticastDefaultStreamAction valueOf(_MulticastDefaultStreamAction value) {
            for (MulticastDefaultStreamAction en : values())
                if (en.value() == value.value()) return en;
            return ACCEPT_ALL;
        }
    }
    
    /**
     * Wraps the native MulticastDefaultStreamAction. valueOf returns a const reference to a native
     * value for the given number.
     */
    @Name("MulticastDefaultStreamAction")
    public static class _MulticastDefaultStreamAction extends Pointer {
        public native int value();
        
        public native static @ByRef @Const _MulticastDefaultStreamAction valueOf(int value);
    }
    
    /**
     * Wraps a native IMulticastEvent. The accessors read the event's channel, type, address and
     * port, and destroy releases the native event.
     */
    @Name("IMulticastEvent")
    public class MulticastEvent extends Pointer {
        public native MulticastRtpAudioChannel channel();
        @Name("type") public native @ByRef @Const _MulticastEventType _type();
        public native String address();
        public native int port();
        public native void destroy();
        
        /**
         * Turns the native type wrapper into the Java enum. An unrecognised native value gives
         * NONE.
         */
        public MulticastRtpAudioChannel.MulticastEventType type() {
            return MulticastRtpAudioChannel.MulticastEventType.valueOf(_type());
        }
    }
    
    /**
     * Its two lookups return NONE for values that match no constant, in the same way as the
     * stream-action enum.
     */
    public enum MulticastEventType {
        NONE(0),
        NEW(1),
        EXPIRED(2),
        RENEWED(3),
        ENDED(4),
        FULL(5),
        ERROR_OCCURRED(6);
        
        private final _MulticastEventType _value;
        
        MulticastEventType(int value) {
            _value = _MulticastEventType.valueOf(value);
        }
        
        public int value() {
            return _value.value();
        }
        
        public _MulticastEventType toCpp() {
            return _value;
        }
        
        /**
         * Compares against each constant's native-reported value. For example, valueOf(42) matches
         * nothing and returns NONE.
         */
        public static MulticastEventType valueOf(int value) {
            for (MulticastEventType en : values())
                if (en.value() == value) return en;
            return NONE;
        }
        
        public static MulticastEventType valueOf(_MulticastEventType value) {
            for (MulticastEventType en : values())
                if (en.value() == value.value()) return en;
            return NONE;
        }
    }
    
    @Name("MulticastEventType")
    public static class _MulticastEventType extends Pointer {
        public native int value();
        
        public native static @ByRef @Const _MulticastEventType valueOf(int value);
    }
    
    /**
     * Static and shared by all channels, keyed by channel identity; it is a plain HashMap, accessed
     * only while synchronized on the map itself, since events are delivered from the native side.
     */
    private static HashMap<MulticastRtpAudioChannel, OnMulticastEventListener> _eventListenerList = new HashMap<MulticastRtpAudioChannel, OnMulticastEventListener>();
    
    /**
     * Applications subclass this to receive events. It runs on whatever thread invokes the native
     * callback.
     */
    public static abstract class OnMulticastEventListener
    {
        public abstract void OnMulticastEvent(MulticastRtpAudioChannel channel, MulticastEvent mevent);
    }
    
    /**
     * Looks up the listener by the channel that native code passes in, not by the enclosing
     * instance. The channel in the event therefore decides which listener runs.
     */
    public class OnMulticastEventJniListener extends OnMulticastEventCallback
    {
        @Override
        protected void call(MulticastRtpAudioChannel channel, MulticastEvent mevent)
        {
            OnMulticastEventListener listener;
            synchronized (_eventListenerList) { listener = _eventListenerList.get(channel); }
            // The event is dropped when the channel has no entry or its stored listener is null.
            if (null == listener) return;
            
            // The listener is called after the lock is released, so a slow listener does not hold
            // up registration or delivery for other channels.
            listener.OnMulticastEvent(channel, mevent);
        }
    }
    
    /**
     * Binds to the native setOnMulticastEventListener, which takes the function-pointer callback.
     */
    @Name("setOnMulticastEventListener")
    private native void _setOnMulticastEventListener(OnMulticastEventCallback callback);
    
    /**
     * FunctionPointer whose native thunk calls the Java call method. Subclasses override call to
     * handle events.
     */
    private class OnMulticastEventCallback extends FunctionPointer
    {
        /**
         * allocate() runs in the constructor, so the callback already has a native address when it
         * is passed to _setOnMulticastEventListener.
         */
        protected OnMulticastEventCallback() { allocate(); }
        
        private native void allocate();
        
        protected native void call(MulticastRtpAudioChannel channel, MulticastEvent mevent);
    }
}
