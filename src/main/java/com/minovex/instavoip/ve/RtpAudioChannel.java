/*
 * Binds Java to a native unicast RTP audio channel through JavaCPP. Factory builds channels with a
 * local address and RTP port, and optionally an explicit RTCP port, and also destroys them. Apart
 * from setTelEventMode, instance methods forward directly to the native IRtpAudioChannel. The
 * TelEventMode enum maps Java constants to native wrappers and converts only one way, Java to
 * native. Setup covers peer connection, SRTP keys and options, packetization and jitter-buffer
 * limits.
 */
package com.minovex.instavoip.ve;

import com.googlecode.javacpp.Pointer;
import com.googlecode.javacpp.annotation.ByRef;
import com.googlecode.javacpp.annotation.Cast;
import com.googlecode.javacpp.annotation.Const;
import com.googlecode.javacpp.annotation.Name;
import com.googlecode.javacpp.annotation.Namespace;
import com.googlecode.javacpp.annotation.Platform;
import com.minovex.instavoip.VoiceEngine;

/**
 * Ties the class to the C++ interface IRtpAudioChannel in the given namespace and header.
 */
@Platform(include = "ive_api_ve_channel_rtp_audio.h")
@Namespace("minovex::instavoip::ve")
@Name("IRtpAudioChannel")
public class RtpAudioChannel extends AudioChannel
{
    /**
     * An instance made here holds no native channel. Working channels come from Factory.build.
     */
    protected RtpAudioChannel() { }
    
    /**
     * Static builders and destroy for native channels. Each public build converts Mode with
     * toCpp() before calling the private native overload.
     */
    public static class Factory extends Pointer {
        
        /**
         * The RTCP port is left to the native overload that omits it.
         */
        public static RtpAudioChannel build(Mode imode, String localAddress, int localRtpPort) {
            return build(imode.toCpp(), localAddress, localRtpPort);
        }
        
        public static RtpAudioChannel build(Mode mode, String localAddress, int localRtpPort, int localRtcpPort) {
            return build(mode.toCpp(), localAddress, localRtpPort, localRtcpPort);
        }
        
        /**
         * The mode wrapper is passed as a C++ reference. JavaCPP converts the address string into
         * a native string.
         */
        private native static RtpAudioChannel build(@ByRef _Mode imode,
                                                    String localAddress,
                                                    int localRtpPort);
        
        private native static RtpAudioChannel build(@ByRef _Mode imode,
                                                    String localAddress,
                                                    int localRtpPort,
                                                    int localRtcpPort);
        
        /**
         * Releases a channel returned by build. The parameter is typed as the AudioChannel base
         * class.
         */
        public native static void destroy(AudioChannel channel);
    }
    
    /**
     * Converts the Java constant to its native wrapper with toCpp() and passes it to the private
     * native setter.
     */
    public void setTelEventMode(RtpAudioChannel.TelEventMode value)
    {
        setTelEventMode(value.toCpp());
    }
    
    private native void setTelEventMode(@ByRef _TelEventMode value);
    
    /**
     * Each constant gets its native wrapper from the native valueOf at initialization, so first
     * use of the enum calls into native code. Unlike the other enums here, it has no lookup from a
     * number back to a constant.
     */
    public enum TelEventMode {
        NONE(0), IN_BAND(1), OUT_OF_BAND(2), BOTH(3);
        
        private final _TelEventMode _value;
        
        TelEventMode(int value) {
            _value = _TelEventMode.valueOf(value);
        }
        
        public int value() {
            return _value.value();
        }
        
        public _TelEventMode toCpp() {
            return _value;
        }
    }
    
    /**
     * Wraps the native TelEventMode value. valueOf returns a const reference for a given number.
     */
    @Name("TelEventMode")
    public static class _TelEventMode extends Pointer {
        public native int value();
        
        public native static @ByRef @Const _TelEventMode valueOf(int value);
    }
    
    /**
     * Both values are cast to unsigned native types with the same bits. For example, ssrcTx -2
     * arrives as 4294967294.
     */
    public native void setInitialParameters(@Cast("unsigned int") int ssrcTx,
                                            @Cast("unsigned short") short sequenceNumberTx);
    
    /**
     * Both setters take an SrtpNamedKey built by its own Factory. One supplies the key used
     * locally and the other the key used for the peer.
     */
    public native void setSrtpLocalKey(SrtpNamedKey localSrtpKey);
    
    public native void setSrtpPeerKey(SrtpNamedKey peerSrtpKey);
    
    public native void setPacketRate(int packetsPerSecond);
    
    public native void setPacketPayload(int bytesPerPacket);
    
    public native void setTelEventPayload(int bytesPerPacket);
    
    public native void setPriority(int priority);
    
    public native void configureJitterBuffer(int minPacketDelay,
                                             int maxPacketDelay);
    
    /**
     * The three flags independently choose RTP encryption, RTCP encryption and RTP authentication.
     */
    public native void configureSrtpEncryptionOptions(boolean encryptRtp,
                                                      boolean encryptRtcp,
                                                      boolean authenticateRtp);
    
    /**
     * Turns SRTP on or off as a whole, apart from the options and keys set above.
     */
    public native void enableSrtp(boolean enable);
    
    /**
     * The two-argument form leaves the peer RTCP port to the native side. The three-argument form
     * below sets it explicitly.
     */
    public native void connect(String peerAddress,
                               int peerRtpPort);
    
    public native void connect(String peerAddress,
                               int peerRtpPort,
                               int peerRtcpPort);
    
    /**
     * The getters below read back what the native channel reports, including the peer set by
     * connect.
     */
    public native boolean isMulticast();
    
    public native String getPeerAddress();
    
    public native int getPeerRtpPort();
    
    public native int getPeerRtcpPort();
    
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
     * Bound to the C++ equality operator. It takes an AudioChannel, so equals(Object) calls from
     * collections do not use it.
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
    
    @Override
    protected native void playTone(@ByRef VoiceEngine._Tone tone) throws Exception;
    
    @Override
    public native void playTone(String tone) throws Exception;
    
    @Override
    public native void stopTone() throws Exception;
    
    /**
     * Frequency and duration are unsigned on the native side, so a negative Java int arrives as a
     * large positive value.
     */
    @Override
    public native void toneGeneratorStart(@Cast("unsigned int") int frequency,
                                          int level,
                                          @Cast("unsigned int") int duration) throws Exception;
    
    @Override
    public native void toneGeneratorStart(@Cast("unsigned int") int frequency1,
                                          int level1,
                                          @Cast("unsigned int") int frequency2,
                                          int level2,
                                          @Cast("unsigned int") int duration) throws Exception;
    
    @Override
    public native void toneGeneratorStop() throws Exception;
    
    /**
     * length limits how many bytes of the array the native side reads. codecName picks the
     * encoding by name.
     */
    @Override
    public native void queueBuffer(byte[] buffer, int length, String codecName);
    
    @Override
    public native void queueFile(String path);
    
    @Override
    protected native void queueRawBuffer(byte[] buffer, int length, @ByRef AudioCodecInfo._Codec codec);
    
    @Override
    protected native void queueRawFile(String path, @ByRef AudioCodecInfo._Codec codec);
    
    @Override
    public native void stopPlayer();
    
    /**
     * Returns the native codec info by reference, wrapped by JavaCPP as an AudioCodecInfo.
     */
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
}
