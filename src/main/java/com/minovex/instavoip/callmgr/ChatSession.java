/*
 * Binds the native IChatSession through JavaCPP for a messaging session: accepting or rejecting
 * it, reading its addresses, setting reply-to URIs and content, editing SIP headers and sending
 * messages. Text goes through the String overload of sendMessage, and raw bytes go through a
 * wrapper that supplies the array length to a protected native overload. Error converts native
 * error objects to Java constants by their integer codes, 9200 to 9211, and falls back to NONE.
 */
package com.minovex.instavoip.callmgr;

import com.googlecode.javacpp.Pointer;
import com.googlecode.javacpp.annotation.ByRef;
import com.googlecode.javacpp.annotation.Cast;
import com.googlecode.javacpp.annotation.Const;
import com.googlecode.javacpp.annotation.Name;
import com.googlecode.javacpp.annotation.Namespace;
import com.googlecode.javacpp.annotation.Platform;

@Platform(include = "ive_api_cm_chat_session.h")
@Namespace("minovex::instavoip")
@Name("IChatSession")
public class ChatSession extends Pointer {

    protected ChatSession() {}

    public native void accept();

    public @ByRef native Account account();

    public native void destroy();

    public native String display();

    public native String domain();

    /**
     * Maps to operator== and overloads equals(ChatSession), so equals(Object) still compares only
     * Java references.
     */
    public @Name("operator==") native boolean equals(ChatSession aSession);

    public native String fullUri();

    public native String peerReplyToFullUri();

    public native void reject();

    public native String replyToFullUri();

    /**
     * Passes the whole array with its own length; an empty array sends length 0, and a null array
     * throws NullPointerException before any native call.
     */
    public void sendMessage(byte[] aMessage) {
        sendMessage(aMessage, aMessage.length);
    }

    public native void sendMessage(String aMessage);

    /**
     * Takes the bytes as a const char* together with an explicit length, unlike the String
     * overload.
     */
    protected native void sendMessage(@Cast("const char*") byte[] aMessage, int length);

    public native void setContent(String contentType, String contentSubType, String contentString);

    public native void setPeerReplyToUri(String aUri);

    public native void setReplyToUri(String aUri);

    public native void setUri(String uri);

    public native void sipAddHeader(String name, String value);

    public native void sipRemoveHeader(String name);

    public native void sipReplaceHeader(String name, String value);

    public native String user();

    public enum Error {
        NONE(0),
        MEMORY(9200),
        NETWORK(9201),
        PROTOCOL(9202),
        AUTHENTICATION(9203),
        BAD_REQUEST(9204),
        PEER_NOT_FOUND(9205),
        TIMEOUT(9206),
        PEER_REJECTED(9207),
        SERVER_FAILURE(9208),
        NO_CHAT_CONTEXT(9209),
        ALREADY_REJECTED(9210),
        UNKNOWN(9211);

        private final _Error _value;

        private Error(int value) {
            this._value = _Error.valueOf(value);
        }

        public int value() {
            return this._value.value();
        }

        /**
         * Prints the native error name rather than the Java constant name.
         */
        public String toString() {
            return _value.name();
        }

        public _Error toCpp() {
            return this._value;
        }

        /**
         * Linear search with one native value() call per constant; for example, 9206 gives
         * TIMEOUT, and 9300 gives NONE.
         */
        public static Error valueOf(int value) {
            for (Error s : values()) {
                if (s.value() == value) {
                    return s;
                }
            }
            return NONE;
        }

        public static Error valueOf(_Error value) {
            for (Error s : values()) {
                if (s.value() == value.value()) {
                    return s;
                }
            }
            return NONE;
        }
    }

    @Name("Error")
    public static class _Error extends Pointer {
        public @ByRef @Const static native _Error valueOf(int value);
        public native int value();
        public native String name();
    }

}
