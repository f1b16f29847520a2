/*
 * Converts between Java integer primitives and byte arrays, most significant byte first unless the
 * name says little-endian. Each encoder returns a new array, and the decoders mask the low bytes
 * with 0xff so that negative byte values do not spread sign bits into the result.
 */
package com.net.two.nine.three.tel.telink.utils;

public class DataUtil {

    /**
     * Writes bits 63..56 down to 7..0, so 0x0102030405060708L becomes {1,2,3,4,5,6,7,8}.
     */
    public static byte[] longToByteArray(long value){
        byte[] bValue = new byte[8];
        bValue[0] = (byte)((value >> 56) & 0xFF);
        bValue[1] = (byte)((value >> 48) & 0xFF);
        bValue[2] = (byte)((value >> 40) & 0xFF);
        bValue[3] = (byte)((value >> 32) & 0xFF);
        bValue[4] = (byte)((value >> 24) & 0xFF);
        bValue[5] = (byte)((value >> 16) & 0xFF);
        bValue[6] = (byte)((value >> 8) & 0xFF);
        bValue[7] = (byte)((value >> 0) & 0xFF);
        return bValue;
    }
    public static byte[] intToByteArray(int value){
        byte[] bValue = new byte[4];
        bValue[0] = (byte)((value >> 24) & 0xFF);
        bValue[1] = (byte)((value >> 16) & 0xFF);
        bValue[2] = (byte)((value >> 8) & 0xFF);
        bValue[3] = (byte)((value >> 0) & 0xFF);
        return bValue;
    }
    public static byte[] shortToByteArray(short s) {
        byte[] targets = new byte[2];
        // Masking with 0xFF00 before the shift keeps only the high byte; s = 0x1234 gives {0x12,
        // 0x34}.
        targets[0] = (byte) ((s & 0xFF00) >> 8);
        targets[1] = (byte) (s & 0xFF);
        return targets;
    }

    /**
     * Same bytes as shortToByteArray in the reverse order, so 0x1234 becomes {0x34, 0x12}.
     */
    public static byte[] shortToByteArrayLittleEndian(short s) {
        byte[] targets = new byte[2];
        targets[0] = (byte) (s & 0xFF);
        targets[1] = (byte) ((s & 0xFF00) >> 8);
        return targets;
    }

    public static long byteToLong(byte[] data){
        // A null array or any length other than eight yields 0, which looks the same as an encoded
        // zero.
        if(data == null || data.length != 8){
            return 0x0;
        }
        return ((long)(data[0]&0xff) << 56 |
                (long)(data[1]&0xff) << 48 |
                (long)(data[2]&0xff) << 40 |
                (long)(data[3]&0xff) << 32 |
                (long)(data[4]&0xff) << 24 |
                (long)(data[5]&0xff) << 16 |
                (long)(data[6]&0xff) << 8  |
                (long)(data[7]&0xff) << 0
        );
    }

    /**
     * Reads only data[0..3] with no length check, so an array shorter than four throws
     * ArrayIndexOutOfBoundsException.
     */
    public static int byteToInt(byte[] data){
        return (data[0]&0xff) << 24 | (data[1]&0xff) << 16 | (data[2]&0xff) << 8 | (data[3]&0xff) << 0;
    }

    public static short byteToShort(byte[] data) {
        // data[0] is not masked, but its sign bits land above bit 15 and the short cast drops
        // them; {0x12, 0x34} gives 0x1234.
        return (short) ((data[0] << 8) | (data[1]&0xff));
    }

    /**
     * The low byte comes first, so offset+1 must be in range; {0x34, 0x12} at offset 0 gives
     * 0x1234.
     */
    public static short byteToShortLittleEndian(byte[] data, int offset) {
        return (short) ((data[offset+1] << 8) | (data[offset]&0xff));
    }
}
