/*
 * Binds the native IConversation through JavaCPP, which groups audio and video channels and plays
 * tones. addAudioChannel and removeAudioChannel check a channel's exact runtime class and route it
 * to the typed native overload for that class, or to a generic native method for any other class.
 * If a ConversationPlatform is set, video adds and removes notify it first and then call native
 * code. Factory exposes static native build and destroy methods.
 */
package com.minovex.instavoip.callmgr;

import com.googlecode.javacpp.Pointer;
import com.googlecode.javacpp.annotation.ByRef;
import com.googlecode.javacpp.annotation.Name;
import com.googlecode.javacpp.annotation.Namespace;
import com.googlecode.javacpp.annotation.Platform;
import com.minovex.instavoip.VoiceEngine;
import com.minovex.instavoip.ve.AnalogChannel;
import com.minovex.instavoip.ve.AudioChannel;
import com.minovex.instavoip.ve.AudioConversation;
import com.minovex.instavoip.ve.DigitalChannel;
import com.minovex.instavoip.ve.MulticastRtpAudioChannel;
import com.minovex.instavoip.ve.RtpAudioChannel;
import com.minovex.instavoip.video.VideoChannel;
import com.minovex.instavoip.video.VideoConversation;

@Platform(include = "ive_api_cm_conversation.h")
@Namespace("minovex::instavoip")
@Name("IConversation")
public class Conversation extends Pointer {

    /**
     * Null unless setPlatformObject is called; while null, video channel changes go straight to
     * native code.
     */
    private ConversationPlatform platformObject = null;

    protected Conversation() {}

    /**
     * Generic fallback for AudioChannel classes that have no typed overload.
     */
    private @Name("addAudioChannel") native void _addAudioChannel(AudioChannel channel);

    public void addAudioChannel(AudioChannel channel) {
        // getClass().equals requires the exact class, so a subclass of RtpAudioChannel, for
        // example, takes the generic path. The casts make the compiler pick the typed native
        // overload, and a null channel throws NullPointerException.
        if (channel.getClass().equals(AnalogChannel.class)) {
            addAudioChannel((AnalogChannel) channel);
        } else if (channel.getClass().equals(DigitalChannel.class)) {
            addAudioChannel((DigitalChannel) channel);
        } else if (channel.getClass().equals(RtpAudioChannel.class)) {
            addAudioChannel((RtpAudioChannel) channel);
        } else if (channel.getClass().equals(MulticastRtpAudioChannel.class)) {
            addAudioChannel((MulticastRtpAudioChannel) channel);
        } else {
            _addAudioChannel(channel);
        }
    }

    public void setPlatformObject(ConversationPlatform platformObj) { this.platformObject = platformObj; }
    public ConversationPlatform getPlatformObject() { return this.platformObject; }

    private @Name("addVideoChannel") native void _addVideoChannel(VideoChannel channel);

    /**
     * The platform runs first, and its exception is rethrown unchanged, so if it fails the native
     * add never happens.
     */
    public void addVideoChannel(VideoChannel channel) throws Exception {
        try {
            if (platformObject != null)
                platformObject.addVideoChannel(channel);
        } catch(Exception e) {
            throw e;
        }
        _addVideoChannel(channel);
    }

    private @Name("removeAudioChannel") native void _removeAudioChannel(AudioChannel channel);

    /**
     * Uses the same exact-class dispatch as addAudioChannel, so a channel is removed through the
     * same native overload it was added with.
     */
    public void removeAudioChannel(AudioChannel channel) {
        if (channel.getClass().equals(AnalogChannel.class)) {
            removeAudioChannel((AnalogChannel) channel);
        } else if (channel.getClass().equals(DigitalChannel.class)) {
            removeAudioChannel((DigitalChannel) channel);
        } else if (channel.getClass().equals(RtpAudioChannel.class)) {
            removeAudioChannel((RtpAudioChannel) channel);
        } else if (channel.getClass().equals(MulticastRtpAudioChannel.class)) {
            removeAudioChannel((MulticastRtpAudioChannel) channel);
        } else {
            _removeAudioChannel(channel);
        }
    }

    private @Name("removeVideoChannel") native void _removeVideoChannel(VideoChannel channel);

    /**
     * Notifies the platform before the native removal; if it throws an unchecked exception,
     * _removeVideoChannel is skipped.
     */
    public void removeVideoChannel(VideoChannel channel) {
        if (platformObject != null)
            platformObject.removeVideoChannel(channel);
        _removeVideoChannel(channel);
    }

    public native void addAudioChannel(AnalogChannel channel);

    public native void addAudioChannel(DigitalChannel channel);

    public native void addAudioChannel(MulticastRtpAudioChannel channel);

    public native void addAudioChannel(RtpAudioChannel channel);

    public @ByRef native AudioConversation audio();

    private native void playTone(@ByRef VoiceEngine._Tone t);

    /**
     * Passes the Tone's native peer from toCpp by reference.
     */
    public void playTone(VoiceEngine.Tone t) {
        playTone(t.toCpp());
    }

    public native void playTone(String dtmfStr);

    public native void removeAudioChannel(AnalogChannel channel);

    public native void removeAudioChannel(DigitalChannel channel);

    public native void removeAudioChannel(MulticastRtpAudioChannel channel);

    public native void removeAudioChannel(RtpAudioChannel channel);

    public native void stopTone();

    public @ByRef native VideoConversation video();

    /**
     * Static native entry points: build returns a new Conversation, and destroy takes one back.
     */
    public static class Factory extends Pointer {
        public native static Conversation build();
        public native static void destroy(Conversation conversation);

    }

}
