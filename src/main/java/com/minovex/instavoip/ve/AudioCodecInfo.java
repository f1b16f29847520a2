/*
 * Binds the native IAudioCodecInfo class through JavaCPP and mirrors its Codec type as a Java
 * enum. A caller gets an info object from find(Codec), which converts the enum with toCpp() and
 * returns the native object by reference, then hands it to an AudioChannel codec setter. type()
 * maps the native codec back to the enum, and both equals overloads bind to the native operator==.
 */
package com.minovex.instavoip.ve;

import com.googlecode.javacpp.Pointer;
import com.googlecode.javacpp.annotation.ByRef;
import com.googlecode.javacpp.annotation.Const;
import com.googlecode.javacpp.annotation.Name;
import com.googlecode.javacpp.annotation.Namespace;
import com.googlecode.javacpp.annotation.Platform;

@Name("IAudioCodecInfo") @Namespace("minovex::instavoip::ve") @Platform(include="ive_api_ve_codecinfo.h")
public class AudioCodecInfo extends Pointer {
    // Constructor
    // //////////////////////////////////////////////////////
    protected AudioCodecInfo() {}

    // Public Methods
    // //////////////////////////////////////////////////////
    @Name("operator==") public native boolean equals(AudioCodecInfo other);

    /**
     * Compares against a codec id rather than another info object: the enum is converted with
     * toCpp() and passed to the private overload bound to operator==.
     */
    public boolean equals(Codec codec) {
        return equals(codec.toCpp());
    }

    @Name("operator==")
    private native boolean equals(@ByRef _Codec codec);

    public native String name();

    public native String algorithm();

    public native void setPacketRate(int packetRate);

    public native int packetRate();

    /**
     * Goes through the private native _type() and Codec.valueOf, so a native id with no constant,
     * such as 31, comes back as INVALID instead of failing.
     */
    public Codec type() {
        return Codec.valueOf(_type());
    }

    @ByRef @Const @Name("type")
    private native _Codec _type();

    // Use this to "setRxCodec" or "setTxCodec" for channel
    public static AudioCodecInfo find(Codec codec) {
        return find(codec.toCpp());
    }

    @ByRef
    private static native AudioCodecInfo find(@ByRef _Codec _codec);

    ////////////////////////////////////////////////////
    // Static Nested Classes
    ////////////////////////////////////////////////////
    public enum Codec {
        INVALID(0),
        G711U(1),
        G711A(2),
        G722(3),
        G723_1(4),
        UNKNOWN5(5),
        G726_16(6),
        G726_24(7),
        G726_32(8),
        G726_40(9),
        G729(10),
        DVI4(11),
        DVI4_WB(12),
        TDVC(13),
        T38(14),
        GSM(15),
        SPEEX(16),
        SPEEX_FEC(17),
        SPEEX_WB(18),
        SPEEX_WB_FEC(19),
        ILBC30(20),
        TEL_EVENT(21),
        G722_1(22),
        G722_2(23),
        BV_32(24),
        BV_32_FEC(25),
        L16_PCM(26),
        L16_PCM_WB(27),
        L16_PCM_UWB(28),
        SPEEX_UWB(29),
        /**
         * Ids jump from 29 to 34, so 30 to 33 have no constant and map to INVALID.
         */
        DVI4_UWB(34),
        G728(35),
        ILBC20(36),
        L16_PCM_CD(37),
        L16_PCM_LE(38),
        L16_PCM_LE_WB(39),
        L16_PCM_LE_UWB(40),
        L16_PCM_LE_CD(41),

        AAC_TCC(42),

        SILK_NB(43),
        SILK_WB(44),

        OPUS(45);

        private final _Codec _value;

        Codec(int value) {
            _value = _Codec.valueOf(value);
        }

        public int value() {
            return _value.value();
        }

        public _Codec toCpp() {
            return _value;
        }

        /**
         * Linear scan with one native value() call per constant; INVALID (0) is both a real
         * constant and the fallback, so valueOf(0) and valueOf(99) both return INVALID.
         */
        public static Codec valueOf(int value) {
            for (Codec e: Codec.values())
                if (e.value() == value) return e;

            return INVALID;
        }

        public static Codec valueOf(_Codec value) {
            for (Codec e: Codec.values())
                if (e.value() == value.value()) return e;

            return INVALID;
        }
    }

    @Name("Codec")
    public static class _Codec extends Pointer {
        @ByRef
        @Const
        public static native _Codec valueOf(int value);

        public native int value();
    }
}
