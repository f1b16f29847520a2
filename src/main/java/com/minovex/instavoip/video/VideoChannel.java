/*
 * Base wrapper for native video channels. Every Java-side method here throws
 * UnsupportedOperationException, and CameraChannel and RtpVideoChannel override the ones they
 * support. Only type() and Factory.destroy bind to native code in this class, so code holding a
 * plain VideoChannel reference can still ask its type and destroy it.
 */
package com.minovex.instavoip.video;

import com.googlecode.javacpp.Pointer;
import com.googlecode.javacpp.annotation.ByRef;
import com.googlecode.javacpp.annotation.Const;
import com.googlecode.javacpp.annotation.Name;
import com.googlecode.javacpp.annotation.Namespace;
import com.googlecode.javacpp.annotation.Platform;
import com.minovex.instavoip.ve.AudioConversation;

/**
 * Base, unimplemented video channel class (abstract)
 *
 */
@Name("IVideoChannel")
@Namespace("minovex::instavoip::video")
@Platform(include={"ive_api_video_channel.h"})
public class VideoChannel extends Pointer {
    protected VideoChannel() {
    } // purposely protected, has to created from build()

    public static class Factory extends Pointer {
        public static native void destroy (VideoChannel channel);
    }
    // Overloads rather than overrides Object.equals(Object). The subclasses map it to native
    // operator==.
    public boolean equals (VideoChannel channel) { throw new UnsupportedOperationException(); }
    public boolean isRunning () { throw new UnsupportedOperationException(); }
    public void setSurface (ISurface imageSurface) { throw new UnsupportedOperationException(); }
    public void muteTx (boolean muteTransmit) {  throw new UnsupportedOperationException(); }
    public void muteRx (boolean muteRender) { throw new UnsupportedOperationException(); }
    public void setTxCodec (@ByRef VideoCodecInfo info) { throw new UnsupportedOperationException(); }
    public void setRxCodec (@ByRef VideoCodecInfo info) { throw new UnsupportedOperationException(); }
    // The base returns nothing and throws. RtpVideoChannel overrides txCodec and rxCodec to map
    // native codec values onto the Codec enum.
    public @ByRef @Const VideoCodecInfo.Codec txCodec() { throw new UnsupportedOperationException(); }
    public @ByRef @Const VideoCodecInfo.Codec rxCodec() { throw new UnsupportedOperationException(); }
    public void startRecording(String path, @ByRef AudioConversation hdmi) { throw new UnsupportedOperationException(); }
    public void startRecording(String path) { throw new UnsupportedOperationException(); }
    public void stopRecording() { throw new UnsupportedOperationException(); }
    // Native even in the base class, so it answers for any channel without a subclass override.
    public native String type ();
}
