/*
 * Binds a native RTP video channel into Java through JavaCPP. Connection, SRTP, bitrate, codec,
 * recording and rendering calls go straight to native members. A few Java methods convert Java
 * enums with toCpp() or valueOf before delegating to private native overloads. Render mode and
 * render dimensions go first to an optional RtpVideoChannelPlatform, and a platform exception
 * stops the native update. Factory.build creates channels from an audio channel mode and a local
 * endpoint and ports. The three FunctionPointer subclasses carry peer-resolution, OpenGL frame and
 * decoder callbacks from native code to Java.
 */
package com.minovex.instavoip.video;

import com.googlecode.javacpp.BytePointer;
import com.googlecode.javacpp.FunctionPointer;
import com.googlecode.javacpp.Pointer;
import com.googlecode.javacpp.annotation.ByRef;
import com.googlecode.javacpp.annotation.Cast;
import com.googlecode.javacpp.annotation.Const;
import com.googlecode.javacpp.annotation.Name;
import com.googlecode.javacpp.annotation.Namespace;
import com.googlecode.javacpp.annotation.Platform;
import com.minovex.instavoip.VideoEngine;
import com.minovex.instavoip.ve.AudioChannel;
import com.minovex.instavoip.ve.AudioConversation;
import com.minovex.instavoip.ve.RtpAudioChannel;
import com.minovex.instavoip.ve.SrtpNamedKey;

/**
 * Rtp specific video channel
 *
 * Provides end to end rtp protocol support
 *
 */
@Name("IRtpVideoChannel")
@Namespace("minovex::instavoip::video")
@Platform(include={"ive_api_video_channel_rtp.h"})
public class RtpVideoChannel extends VideoChannel {
    // Optional platform hook. When it is null, the render calls go only to native code.
    private RtpVideoChannelPlatform platformObject = null;

    protected RtpVideoChannel() {
    } // purposely protected, has to created from build()

    public void setPlatformObject(RtpVideoChannelPlatform platformObj) { platformObject = platformObj; }
    public RtpVideoChannelPlatform getPlatformObject() { return platformObject; }

    // The platform object sees the change before the native channel
    public void setRenderMode (VideoEngine.RenderMode mode) throws Exception {
        // If the platform throws, the exception propagates and the native render mode is left
        // unchanged.
        if (platformObject != null) { platformObject.setRenderMode(mode); }
        setRenderMode(mode.toCpp());
    }

    // The platform object sees the change before the native channel
    public void setRenderDimensions (int xpos, int ypos, int width, int height) throws Exception {
        // Platform exceptions are rethrown unchanged, so _setRenderDimensions is skipped and the
        // native render area stays as it was.
        try {
            if (platformObject != null)
                platformObject.setRenderDimensions(xpos, ypos, width, height);
        }
        catch (Exception Ex) {
            throw Ex;
        }

        // width and height cross as unsigned int, so a negative value such as -1 arrives natively
        // as 4294967295.
        _setRenderDimensions(xpos, ypos, width, height);
    }
    public void setRenderRotation (VideoEngine.RenderRotation rotation) {
        setRenderRotation(rotation.toCpp());
    }

    @Override
    public @ByRef @Const VideoCodecInfo.Codec txCodec() {
        // Maps the native codec to the Java enum. A native value with no matching constant becomes
        // INVALID.
        return VideoCodecInfo.Codec.valueOf(_txCodec());
    }
    @Override
    public @ByRef @Const VideoCodecInfo.Codec rxCodec() {
        // Same mapping as txCodec, applied to the receive-side codec.
        return VideoCodecInfo.Codec.valueOf(_rxCodec());
    }
    @Name("rxCodec") private native @ByRef @Const VideoCodecInfo._Codec _rxCodec();
    @Name("setRenderDimensions") private native void _setRenderDimensions (int xpos, int ypos, @Cast("unsigned int") int width, @Cast("unsigned int") int height);
    @Name("txCodec") private native @ByRef @Const VideoCodecInfo._Codec _txCodec();


    public native void configureSrtpEncryptionOptions (boolean encryptRtp, boolean encryptRtcp, boolean whitebox);
    public native void connect (String endpoint, int port);
    // Unlike the two-argument form, this names the RTP and RTCP ports separately.
    public native void connect (String endpoint, int rtpPort, int rtcpPort);
    public native void disableSrtpReplayProtection ();
    public native void drawGlFrame();
    public native void enableSrtp (boolean doEnable);
    // Overloads Object.equals(Object) rather than replacing it, and maps to native operator==.
    @Override
    @Name("operator==") public native boolean equals (VideoChannel channel);
    public native String getPeerAddress ();
    public native @ByRef @Const VideoEngine._Resolution getPeerResolution ();
    public native int getPeerRtcpPort ();
    public native int getPeerRtpPort ();
    public native void getPeerSnapshot (String filePathAndName);
    // Both values cross as unsigned int, so a negative Java int arrives natively as a large
    // positive number.
    public native void informPeerResolutionChange (@Cast("unsigned int") int width, @Cast("unsigned int") int height);
    @Override
    public native boolean isRunning ();
    @Override
    public native void muteRx (boolean muteRender);
    @Override
    public native void muteTx (boolean muteTransmit);
    public native void sendIFrame ();
    public native void setAudioSyncBufferHint (int bufferHintMs);
    public native void setAudioSyncChannel (RtpAudioChannel channel);
    public native void setBitRate (int defaultBits, int minBits, int maxBits);
    public native void setGlFrameNotificationCallback (renderOpenGlCallback callback);
    // ssrc crosses as unsigned int and rtpTick as unsigned short, so values above the Java signed
    // range are passed as negatives. An ssrc of 0x80000000 is Integer.MIN_VALUE, and a tick of
    // 40000 is (short) -25536.
    public native void setInitialParameters (@Cast("unsigned int") int ssrc, @Cast("unsigned short") short rtpTick);
    public native void setOnAndroidDecoderRecvListener (OnDecoderRecvCallback callback);
    public native void setPriority (int priority);
    public native void setRtpPeerResolutionChangeCallback (peerResolutionChangeCallback callback);
    @Override
    public native void setRxCodec (@ByRef VideoCodecInfo info);
    public native void setSrtpLocalKey (SrtpNamedKey localKey);
    public native void setSrtpPeerKey (SrtpNamedKey peerKey);
    @Override
    public native void setSurface (ISurface s);
    @Override
    public native void setTxCodec (@ByRef VideoCodecInfo info);
    @Override
    public native void startRecording(String path, @ByRef AudioConversation hdmi);
    @Override
    public native void startRecording(String path);
    @Override
    public native void stopRecording();
    @Override
    public native String type ();

    // callbacks
    public static class peerResolutionChangeCallback extends FunctionPointer {
        /**
         * Override call to receive the new peer width and height. allocate() in the constructor
         * creates the native function pointer handed to setRtpPeerResolutionChangeCallback.
         */
        protected peerResolutionChangeCallback() { allocate(); }
        private final native void allocate();

        protected native void call (int newWidth, int newHeight);
    }
    // Override the no-argument call for the notification registered with
    // setGlFrameNotificationCallback. allocate() binds the native pointer.
    public static class renderOpenGlCallback extends FunctionPointer {
        protected renderOpenGlCallback() { allocate(); } private final native void allocate();
        protected native void call();
    }
    // Override call to receive a native buffer together with an int length. Register it with
    // setOnAndroidDecoderRecvListener.
    public static class OnDecoderRecvCallback extends FunctionPointer {
        protected OnDecoderRecvCallback() { allocate(); }
        private final native void allocate();
        protected native void call(BytePointer encodedBuff, int length);
    }


    /*** factory/object creation ***/

    public static class Factory extends Pointer {
        /**
         * Converts the Java audio channel mode with toCpp() and calls the native build overload. A
         * null mode throws NullPointerException before native code runs.
         */
        public static RtpVideoChannel build (AudioChannel.Mode mode, String localEndpoint, int localPort, int localControlPort, ISurface imageSurface) {
            return build(mode.toCpp(), localEndpoint, localPort, localControlPort, imageSurface);
        }
        public static native RtpVideoChannel build (@ByRef @Const AudioChannel._Mode mode, String localEndpoint, int localPort, int localControlPort, ISurface imageSurface);
        public static native void destroy (RtpVideoChannel channel);
    }


    /*** native internals ***/

    private native void setRenderMode (@ByRef @Const VideoEngine._RenderMode mode);
    // Private native counterpart used by the public setRenderRotation after the enum conversion.
    private native void setRenderRotation (@ByRef @Const VideoEngine._RenderRotation rotation);
}
