/*
 * Wraps a native IAccount through JavaCPP and forwards lifecycle, call, contact, request and SIP
 * header operations straight to native methods. Status and Error are Java enums that each hold a
 * native handle. status() and lastErr() read the native reference and map it back by comparing
 * numeric values. config() picks a concrete config wrapper from the account's type string.
 * Presence content is handed to native code together with its Java wrapper's address.
 */
package com.minovex.instavoip.callmgr;

import com.googlecode.javacpp.Pointer;
import com.googlecode.javacpp.annotation.ByRef;
import com.googlecode.javacpp.annotation.Cast;
import com.googlecode.javacpp.annotation.Const;
import com.googlecode.javacpp.annotation.Name;
import com.googlecode.javacpp.annotation.Namespace;
import com.googlecode.javacpp.annotation.Platform;
import com.minovex.instavoip.info.IAccountConfig;
import com.minovex.instavoip.info.SipAccountConfig;

@Name("IAccount")
@Namespace("minovex::instavoip")
@Platform(include = {"ive_api_cm_account.h"})
public class Account extends Pointer {


    protected Account() {}


    public native boolean enabled();
    public native String label();

    // Bound to native operator== and declared with an Account parameter, so it overloads rather
    // than overrides Object.equals. Calls to equals(Object), as made by collections, never reach
    // it.
    @Name("operator==") public native boolean equals(@Const Account other);
    public native String type();

    // Each call scans every Status constant and calls native value() on each one, falling back to
    // NOT_CONFIGURED when nothing matches.
    public Status status() { return Status.valueOf(_status()); }
    @Name("status") @ByRef @Const private native _Status _status();

    public Error lastErr() { return Error.valueOf(_lastErr()); }
    @Name("lastErr") @ByRef @Const private native _Error _lastErr();


    public native void activate();
    public native void deactivate();
    public native void restart();
    public native void reconfigure();


    // Only the type "sip" yields a config, a SipAccountConfig. Any other type returns null, which
    // callers must handle.
    public IAccountConfig config() {
        return (type().equals("sip"))
            ? configAsSipAccount()
            : null
            ;
    }
    private native SipAccountConfig configAsSipAccount();


    public native ChatSession newChatSession(String remoteUri);


    public void setPresenceContentAndDestroy(PresenceMessage message) {
        // The native side takes ownership, so the Java wrapper is detached first
        Pointer content = new Pointer(message);
        // Copying the address into content and then clearing message means message no longer
        // reaches the native object after the hand-over.
        message.setNull();
        _setPresenceContentAndDestroy(content);
    }
    @Name("setPresenceContentAndDestroy")
    private native void _setPresenceContentAndDestroy(@Cast("minovex::instavoip::IPresenceMessage*") Pointer presenceContent);


    public native Call newCall();


    public native Contact newContact(String subject, String eventPackage);
    public native VoipRequest newSipOptionsRequest(String dialstring);
    public native VoipRequest newVoipRequest(String dialstring, String eventPackage);


    public native void sipAddHeader(String key, String value);
    public native void sipRemoveHeader(String key);
    public native void sipReplaceHeader(String key, String value);

    public native void setNotificationContent(String registrationId, String alertAction, String arbitraryData, String secs);


    public enum Error {
        NONE                  (0),
        PROTOCOL_ERROR        (9000),
        PROXY_ERROR           (9001),
        PROXY_AUTH_FAILURE    (9002),
        PROXY_TIMEOUT         (9003),
        CREATE_FAILURE        (9004),
        DESTROY_FAILURE       (9005),
        REGISTER_FAILURE      (9006),
        RESTART_FAILURE       (9007),
        DEREGISTER_FAILURE    (9008);
        private final _Error _value;
        Error(int value) {
            _value = _Error.valueOf(value);
        }
        public int value() {
            return _value.value();
        }
        public String toString() {
            return _value.name();
        }
        public _Error toCpp() {
            return _value;
        }
        /**
         * An unmatched code such as 9010 maps to NONE, the same result as code 0, so NONE also
         * covers unrecognised codes.
         */
        public static Error valueOf(int value) {
            for (Error e : values()) {
                if (e.value() == value) {
                    return e;
                }
            }
            return NONE;
        }
        /**
         * Same lookup as valueOf(int), but it compares against the number read from the native
         * object.
         */
        public static Error valueOf(_Error value) {
            for (Error e : values()) {
                if (e.value() == value.value()) {
                    return e;
                }
            }
            return NONE;
        }
    }

    // Lookups mirror those of Error but fall back to NOT_CONFIGURED.
    public static enum Status {
        NOT_CONFIGURED(0),
        CONFIGURING(1),
        CONFIGURED(2),
        P2P_REGISTERED(3),
        PROXY_REGISTERING(4),
        PROXY_REGISTERED(5);

        private final _Status _value;
        Status(int value) {
            _value = _Status.valueOf(value);;
        }
        public int value() {
            return _value.value();
        }
        public String toString() {
            return _value.name();
        }
        public _Status toCpp() {
            return _value;
        }
        public static Status valueOf(int value) {
            for (Status s : values()) {
                if (s.value() == value) {
                    return s;
                }
            }
            return NOT_CONFIGURED;
        }
        public static Status valueOf(_Status value) {
            for (Status s : values()) {
                if (s.value() == value.value()) {
                    return s;
                }
            }
            return NOT_CONFIGURED;
        }
    }
    
    // Native value types mapped by Error and Status. name() supplies the text the Java enums
    // return from toString.
    @Name("Error") public static class _Error extends Pointer {
        @ByRef @Const public native static _Error valueOf(int value);
        public native String name();
        public native int value();
    }
    @Name("Status") public static class _Status extends Pointer {
        @ByRef @Const public native static _Status valueOf(int value);   
        public native String name();
        public native int value();
    }
}
