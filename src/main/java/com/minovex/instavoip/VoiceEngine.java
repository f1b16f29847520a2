/*
 * Binds the native IVoiceEngine singleton through JavaCPP; instance() returns it by reference.
 * SamplingRate and Tone are Java enums that each hold a handle to a native value object, obtained
 * from _SamplingRate.valueOf or _Tone.valueOf. Public methods convert those enums with toCpp
 * before calling private native overloads. systemCodecList exposes the native codec list as a
 * read-only Collection, and its iterator turns each native codec into an AudioCodecInfo.Codec.
 * Tone sheets load from a file or from a string, and for strings the Java side computes the byte
 * length.
 */
package com.minovex.instavoip;

import com.googlecode.javacpp.Pointer;
import com.googlecode.javacpp.annotation.ByRef;
import com.googlecode.javacpp.annotation.Cast;
import com.googlecode.javacpp.annotation.Const;
import com.googlecode.javacpp.annotation.Name;
import com.googlecode.javacpp.annotation.Namespace;
import com.googlecode.javacpp.annotation.Platform;
import com.minovex.instavoip.ve.AudioCodecInfo;

import java.util.Collection;
import java.util.Iterator;

@Name("IVoiceEngine")
@Namespace("minovex::instavoip")
@Platform(include = {"ive_api_voice_engine.h"})
public class VoiceEngine extends Pointer {


    // During enum initialization, each constant passes the product shown to native
    // _SamplingRate.valueOf. NARROWBAND_8_KHZ passes 80 and CD_AUDIO_48_KHZ passes 480. value()
    // then reads the number back from the native object, not from the Java argument.
    public enum SamplingRate {
        NARROWBAND_8_KHZ(8 * 10),
        WIDEBAND_16_KHZ(16 * 10),
        ULTRA_WIDEBAND_32_KHZ(32 * 10),
        CD_AUDIO_48_KHZ(48 * 10);

        private final _SamplingRate _value;

        SamplingRate(int value) {
            _value = _SamplingRate.valueOf(value);
        }

        public int value() {
            return _value.value();
        }
        public _SamplingRate toCpp() {
            return _value;
        }
        /**
         * Linear search that compares against each constant's native value(). An int that matches
         * nothing, such as 0, yields NARROWBAND_8_KHZ rather than null or an exception.
         */
        public static SamplingRate valueOf(int value) {
            for (SamplingRate enums : values()) {
                if (enums.value() == value) {
                    return enums;
                }
            }
            return NARROWBAND_8_KHZ;
        }
    }

    // Unlike SamplingRate, Tone has no lookup from an int back to a constant. Each constant's
    // number goes to native _Tone.valueOf, and toString returns text from that native object, not
    // the Java constant name.
    public enum Tone {
        NONE(0),
        DIALTONE(1),
        STUTTER_DIALTONE(2),
        RINGTONE(3),
        RINGBACK(4),
        BUSY(5),
        FAST_BUSY(6),
        OFF_HOOK_ALERT(7),
        OFF_HOOK_ALERT_ALT(8),
        CALL_WAITING(9),
        INVALID_NUMBER(10),
        INVALID_NUMBER_ALT(11);

        public final _Tone _value;
        Tone(int value) {
            _value = _Tone.valueOf(value);;
        }
        public int value() {
            return _value.value();
        }
        public String toString() {
            return _value.toString();
        }
        public _Tone toCpp() {
            return _value;
        }
    }


    // Read-only Collection view of the native list. Only contains, isEmpty, iterator and size
    // reach native code. Every mutating method, containsAll and both toArray forms throw
    // UnsupportedOperationException.
    @Name("ISystemCodecList") public class SystemCodecList extends Pointer implements Collection<AudioCodecInfo.Codec> {
        @Name("contains") private native boolean _contains(@ByRef AudioCodecInfo._Codec audioCodec);
        public        boolean add(AudioCodecInfo.Codec codec)                         { throw new UnsupportedOperationException(); }
        public        boolean addAll(Collection<? extends AudioCodecInfo.Codec> list) { throw new UnsupportedOperationException(); }
        public        void    clear()                                                 { throw new UnsupportedOperationException(); }
        /**
         * The cast means a non-Codec argument throws ClassCastException instead of returning
         * false. A null argument throws NullPointerException at toCpp.
         */
        public        boolean contains(Object codec)                                  { return _contains(((AudioCodecInfo.Codec) codec).toCpp()); }
        public        boolean containsAll(Collection<?> c)                           { throw new UnsupportedOperationException(); }
        public native boolean isEmpty();
        @Name("iterator") private native CodecIterator _iterator();
        public        Iterator<AudioCodecInfo.Codec> iterator()                       { return _iterator(); }
        public        boolean remove(Object o)                                        { throw new UnsupportedOperationException(); }
        public        boolean removeAll(Collection<?> c)                              { throw new UnsupportedOperationException(); }
        public        boolean retainAll(Collection<?> c)                              { throw new UnsupportedOperationException(); }
        public native int size();
        public        Object[] toArray()                                              { throw new UnsupportedOperationException(); }
        public <T> T[] toArray(T[] a)                                                 { throw new UnsupportedOperationException(); }

        /**
         * next converts the const native reference into the Java enum through
         * AudioCodecInfo.Codec.valueOf, and remove is unsupported.
         */
        @Name("ICodecIterator") public class CodecIterator extends Pointer implements Iterator<AudioCodecInfo.Codec> {
            @ByRef @Const @Name("next") private native AudioCodecInfo._Codec _next();
            public native void destroy();
            public        AudioCodecInfo.Codec next() { return AudioCodecInfo.Codec.valueOf(_next()); }
            public        void remove() { throw new UnsupportedOperationException(); }
            public native boolean hasNext();
        }
    }


    protected VoiceEngine() {}
    @ByRef public native static VoiceEngine instance();


    // The Cast makes native code receive an unsigned int, so a negative Java count arrives as a
    // large value after C++ conversion.
    private native void init(@ByRef _SamplingRate samplingRate, @Cast("unsigned int") int maximumConcurrentSessions);
    private native void init(@ByRef _SamplingRate samplingRate);
    // Swaps the enum for its native handle via toCpp. The one-argument form calls the native
    // overload that takes no session count.
    public void init(SamplingRate samplingRate, int maximumConcurrentSessions) {
        init(samplingRate.toCpp(), maximumConcurrentSessions);
    }
    public void init(SamplingRate samplingRate) {
        init(samplingRate.toCpp());
    }
    public native void cleanUp();
    public native int getVoiceEngineTaskThreadId();
    public native @ByRef LicenseManager licenseManager();


    private native int addEqualizer(String name, @ByRef _SamplingRate samplingRate, int nr, short[] bandCoeffs);
    public int addEqualizer(String name, SamplingRate samplingRate, int nr, short[] bandCoeffs) {
        return addEqualizer(name, samplingRate.toCpp(), nr, bandCoeffs);
    }
    public native void removeEqualizer(int id);
    public native void removeEqualizer(String name);


    @ByRef @Const public native SystemCodecList systemCodecList();


    public native void logJitterBufferStats();


    public native void sendWakeTick() throws Exception;


    public native void loadToneSheetsFromFile(String fileName);
    // Passes the byte count of src as JNI hands it over (modified UTF-8). A null src throws
    // NullPointerException before the native call.
    public void loadToneSheetsFromMemory(String src) { _loadToneSheetsFromMemory(src, src.getBytes(java.nio.charset.Charset.forName("UTF-8")).length + 2 * (src.length() - src.codePointCount(0, src.length()))); }
    @Name("loadToneSheetsFromMemory") private native void _loadToneSheetsFromMemory(String src, int length);
    public native void replaceToneSheetsFromFile(String fileName);
    // Computes the length the same way as loadToneSheetsFromMemory. For "a" followed by one
    // character outside the Basic Multilingual Plane, UTF-8 gives 1 + 4 = 5 bytes, length() is 3
    // and codePointCount is 2, so 5 + 2 * 1 = 7. That is 1 + 6, the six bytes being what modified
    // UTF-8 spends on the surrogate pair.
    public void replaceToneSheetsFromMemory(String src) { _replaceToneSheetsFromMemory(src, src.getBytes(java.nio.charset.Charset.forName("UTF-8")).length + 2 * (src.length() - src.codePointCount(0, src.length()))); }
    @Name("replaceToneSheetsFromMemory") private native void _replaceToneSheetsFromMemory(String src, int length);

    // Native value types behind the Java enums. valueOf returns a const reference that the enum
    // constant keeps, and value() is the number the Java lookups compare.
    @Name("Tone") public static class _Tone extends Pointer {
        @ByRef @Const public native static _Tone valueOf(int value);
        public native String toString();
        public native int value();
    }
    @Name("SamplingRate") public static class _SamplingRate extends Pointer {
        @ByRef @Const public native static _SamplingRate valueOf(int value);
        public native int value();
    }
}
