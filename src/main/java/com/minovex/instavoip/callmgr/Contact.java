/*
 * Binds the native IContact through JavaCPP for a subscription-style contact: accepting or
 * rejecting it, setting request and notification parameters and content, and subscribing or
 * unsubscribing. setPresenceContentAndDestroy hands a PresenceMessage's native address to native
 * code and clears the Java wrapper so it no longer refers to that object. Error maps the integer
 * codes 9300 to 9304 to Java constants and falls back to NONE.
 */
package com.minovex.instavoip.callmgr;

import com.googlecode.javacpp.Pointer;
import com.googlecode.javacpp.annotation.ByRef;
import com.googlecode.javacpp.annotation.Cast;
import com.googlecode.javacpp.annotation.Const;
import com.googlecode.javacpp.annotation.Name;
import com.googlecode.javacpp.annotation.Namespace;
import com.googlecode.javacpp.annotation.Platform;

@Platform(include = "ive_api_cm_contact.h")
@Namespace("minovex::instavoip")
@Name("IContact")
public class Contact extends Pointer {

    protected Contact() {}

    public native void accept();

    public @ByRef native Account account();

    public native void addNotificationParameters(String name, String value);

    public native void addRequestParameters(String name, String value);

    public native void destroy();

    /**
     * Maps to operator== and overloads equals(Contact) instead of overriding equals(Object).
     */
    public @Name("operator==") native boolean equals(Contact aSession);

    public native void reject();

    public native void replaceNotificationParameters(String name, String value);

    public native void replaceRequestParameters(String name, String value);

    /**
     * The address must be copied into a plain Pointer before setNull; reversing the steps would
     * send a null pointer to native code. After this call, the caller's PresenceMessage is null
     * and must not be used again.
     */
    public void setPresenceContentAndDestroy(PresenceMessage message) {
        Pointer p = new Pointer(message);
        message.setNull();
        _setPresenceContentAndDestroy(p);
    }

    /**
     * Takes a generic Pointer but casts it to IPresenceMessage* on the native side, so only a
     * pointer taken from a PresenceMessage belongs here.
     */
    private @Name("setPresenceContentAndDestroy") native void _setPresenceContentAndDestroy(@Cast("minovex::instavoip::IPresenceMessage*") Pointer msg);

    public native void setNotificationContent(String contentType, String contentSubType, String contentString, String extraHeaderString);

    public native void setRequestContent(String contentType, String contentSubType, String contentString, String extraHeaderString);

    public native void subscribe();

    public native void unsubscribe();

    public enum Error {
        NONE(0),
        PROTOCOL(9300),
        AUTHENTICATION(9301),
        PEER_REJECTED(9302),
        PEER_TERMINATED(9303),
        TIMEOUT(9304);

        private final _Error _value;

        private Error(int value) {
            this._value = _Error.valueOf(value);
        }

        public int value() {
            return this._value.value();
        }

        /**
         * Returns the native error name instead of the Java constant name.
         */
        public String toString() {
            return _value.name();
        }

        public _Error toCpp() {
            return this._value;
        }

        /**
         * Exact integer match over every constant; for example, 9304 gives TIMEOUT, and any
         * unlisted code gives NONE.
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
