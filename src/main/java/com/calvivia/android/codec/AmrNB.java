/*
 * Declares the JNI entry points of a narrowband AMR codec and the nine bitrate mode constants
 * passed as the mode argument of encode and decode; the method bodies run in native code.
 */
package com.calvivia.android.codec;

public class AmrNB {

    /*****************************
     * CONSTANT
     *****************************/
    // BITRATE MODE
    public static final int MODE_7k = 0;
    public static final int MODE_9k = 1;
    public static final int MODE_12k = 2;
    public static final int MODE_14k = 3;
    public static final int MODE_16k = 4;
    public static final int MODE_18k = 5;
    public static final int MODE_20k = 6;
    public static final int MODE_23k = 7;
    public static final int MODE_24k = 8;
    /**
     * One entry per mode, indexed by the MODE_ constant values 0 through 8.
     */
    public static final int[] MODE_PARSE_BYTE = {18, 24, 33, 37, 41, 47, 51, 59, 61};
    /*****************************
     * PUBLIC METHODS
     *****************************/
    public native int init();
    public native int encode(byte[] lin, int offset, int len, byte[] encoded, int mode);
    public native int decode(byte[] encoded, int encodedOffset, int length, byte[] lin, int mode);
    public native void close();
}
