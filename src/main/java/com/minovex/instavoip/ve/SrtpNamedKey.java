/*
 * Binds Java to a native SRTP key object through JavaCPP. Factory builds a key from a crypto suite
 * plus either a passphrase or raw key bytes, and destroys it. The CryptoSuite enum converts
 * between Java constants and native suite wrappers and falls back to INVALID for unknown values.
 * The instance methods read back the key's suite, data and length.
 */
package com.minovex.instavoip.ve;

import com.googlecode.javacpp.BytePointer;
import com.googlecode.javacpp.Pointer;
import com.googlecode.javacpp.annotation.ByRef;
import com.googlecode.javacpp.annotation.Cast;
import com.googlecode.javacpp.annotation.Const;
import com.googlecode.javacpp.annotation.Name;
import com.googlecode.javacpp.annotation.Namespace;
import com.googlecode.javacpp.annotation.Platform;

import java.nio.ByteBuffer;

/**
 * Ties the class to the C++ interface ISrtpNamedKey in the given namespace and header.
 */
@Platform(include = "ive_api_ve_srtp_named_key.h")
@Namespace("minovex::instavoip::ve")
@Name("ISrtpNamedKey")
public class SrtpNamedKey extends Pointer
{
    protected SrtpNamedKey() { }
    
    public static class Factory extends Pointer {
        
        /**
         * Converts the suite with toCpp() and passes the passphrase string to the native builder.
         */
        public static SrtpNamedKey build(CryptoSuite cryptoSuite, String passPhrase){
           return build(cryptoSuite.toCpp(), passPhrase);
        }
        
        public static SrtpNamedKey build(CryptoSuite cryptoSuite, ByteBuffer key){
           // copy only the remaining bytes so the data matches the passed length
           byte[] keyBytes = new byte[key.remaining()];
           // Reading through duplicate() copies the bytes without moving the caller's buffer
           // position. For example, position 4 and limit 20 copy 16 bytes, pass length 16, and
           // leave the position at 4.
           key.duplicate().get(keyBytes);
           return build(cryptoSuite.toCpp(), keyBytes, keyBytes.length);
        }
        
        private native static SrtpNamedKey build(@ByRef _CryptoSuite cryptoSuite, String passPhrase);
        
        private native static SrtpNamedKey build(@ByRef _CryptoSuite cryptoSuite, byte[] key, int length);
        
        public native static void destroy(SrtpNamedKey key);
    }
    
    /**
     * Each constant fetches its native wrapper at initialization. INVALID is the value returned
     * when a lookup finds no match.
     */
    public enum CryptoSuite {
        INVALID(-1),
        AES_CM_128_HMAC_SHA1_80(0),
        AES_CM_128_HMAC_SHA1_32(1),
        ARIA_CTR_128_HMAC_SHA1_80(2),
        ARIA_CTR_128_HMAC_SHA1_32(3),
        ARIA_CTR_192_HMAC_SHA1_80(4),
        ARIA_CTR_192_HMAC_SHA1_32(5),
        ARIA_CTR_256_HMAC_SHA1_80(6),
        ARIA_CTR_256_HMAC_SHA1_32(7),
        AES_F8_128_HMAC_SHA1_80(8),
        AES_F8_128_HMAC_SHA1_32(9);
        
        private final _CryptoSuite _value;
        
        CryptoSuite(int value) {
            _value = _CryptoSuite.valueOf(value);
        }
        
        public int value() {
            return _value.value();
        }
        
        public _CryptoSuite toCpp() { return _value; }
        
        /**
         * Compares against each constant's native-reported value. An unmatched number such as 10
         * gives INVALID.
         */
        public static CryptoSuite valueOf(int value) {
            for (CryptoSuite en : values())
                if (en.value() == value) return en;
            return INVALID;
        }
        
        public static CryptoSuite valueOf(_CryptoSuite value) {
            for (CryptoSuite en : values())
                if (en.value() == value.value()) return en;
            return INVALID;
        }
    }
    
    @Name("CryptoSuite")
    public static class _CryptoSuite extends Pointer {
        public native int value();
        
        public native static @ByRef @Const _CryptoSuite valueOf(int value);
    }
    
    /**
     * Reads the native suite wrapper and maps it to the Java enum, giving INVALID if the suite is
     * unknown.
     */
    public CryptoSuite cryptoSuite() {
        return CryptoSuite.valueOf(_cryptoSuite());
    }
    @Name("cryptoSuite") private native @ByRef @Const _CryptoSuite _cryptoSuite();
    
    public native @Cast("void*") BytePointer key();
    
    public native int length();
}
