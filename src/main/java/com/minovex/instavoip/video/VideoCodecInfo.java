/*
 * Wraps native codec descriptions. A VideoCodecInfo is created from a Codec, carries bitrate,
 * frame rate and resolution settings, and is released with destroy. Codec is the Java enum and
 * _Codec its native counterpart: each constant fetches its _Codec from native code when the enum
 * initializes, and toCpp and valueOf convert between the two. Comparison against a Codec or
 * another VideoCodecInfo runs through native operator==.
 */
package com.minovex.instavoip.video;

import com.googlecode.javacpp.Pointer;
import com.googlecode.javacpp.annotation.ByRef;
import com.googlecode.javacpp.annotation.Cast;
import com.googlecode.javacpp.annotation.Const;
import com.googlecode.javacpp.annotation.Name;
import com.googlecode.javacpp.annotation.Namespace;
import com.googlecode.javacpp.annotation.Platform;
import com.minovex.instavoip.VideoEngine;

/**
 * This class represents various internal details about codecs
 *
 */
@Name("IVideoCodecInfo")
@Namespace("minovex::instavoip::video")
@Platform(include = {"ive_api_video_codecinfo.h"})
public class VideoCodecInfo extends Pointer {
    protected VideoCodecInfo() {
    }


    /**
     * Enum wrapper for a native codec
     *
     * Unknown values map to INVALID
     */
    public enum Codec {
        INVALID(0),
        MPEG4(1),
        H263_1998(2),
        H263(3),
        H264(4),
        I420(5);

        /**
         * Set once in the constructor from the native _Codec.valueOf, so loading the Codec enum
         * calls native code.
         */
        private final _Codec _value;

        Codec(int value) {
            this._value = _Codec.valueOf(value);
        }

        public int value() {
            return(_value.value());
        }

        public _Codec toCpp() { return(_value); }

        /**
         * Scans the six constants linearly and compares the number each one's native _Codec
         * reports, not the constructor literal. For example, valueOf(4) yields H264 when its
         * native value reports 4. A number that no constant reports returns INVALID.
         */
        public static Codec valueOf (int value) {
            for (Codec codec : Codec.values()) {
                if (codec.value() == value) {
                    return(codec);
                }
            }
            return(INVALID);
        }

        /**
         * Same scan, keyed on value.value(). A null argument throws NullPointerException.
         */
        public static Codec valueOf (_Codec value) {
            for (Codec codec : Codec.values()) {
                if (codec.value() == value.value()) {
                    return(codec);
                }
            }
            return(INVALID);
        }
    }
    @Name("Codec") public static class _Codec extends Pointer {
        public static native @ByRef @Const _Codec valueOf(int value);
        public native int value();
    }

    // Converts the enum with toCpp() and calls the private native create. Pair the result with
    // destroy.
    public static VideoCodecInfo create (Codec codec) {
        return(create(codec.toCpp()));
    }
    private static native VideoCodecInfo create (@ByRef _Codec codec);
    public static native void destroy (VideoCodecInfo codecInfo);
    // Converts the Codec with toCpp() and compares it with this info's codec through native
    // operator==.
    public boolean equals (Codec codec) {
        return(equals(codec.toCpp()));
    }
    @Name("operator==") private native boolean equals (@ByRef _Codec codec);
    public native String algorithm ();
    @Name("operator==") public native boolean equals (VideoCodecInfo videoCodecInfo);
    public native @Cast("unsigned int") int getCodecBitrate ();
    public native @Cast("unsigned int") int getCodecBitrateMax ();
    public native @Cast("unsigned int") int getCodecBitrateMin ();
    public native @Cast("unsigned int") int getCodecFramerate ();
    public native @ByRef @Const VideoEngine._Resolution getCodecResolution ();
    public native String name ();
    public native void setCodecBitrate (@Cast("unsigned int") int bitrate);
    public native void setCodecFramerate (int dropDivisor);
    public void setCodecResolution (VideoEngine.Resolution res) {
        setCodecResolution(res.toCpp());
    }
    public native void setCodecResolution (@ByRef @Const VideoEngine._Resolution res);
    // Unknown native codec values come back as INVALID rather than null.
    public Codec type() {
        return(Codec.valueOf(_type()));
    }
    @Name("type") private native @ByRef @Const _Codec _type();
}
