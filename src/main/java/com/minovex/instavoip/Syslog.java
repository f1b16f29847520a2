/*
 * Binds the native ISyslog singleton. Messages are registered under names to get ids, written with
 * a severity, and filtered by a global severity and a per-id severity, with output going to
 * printf, a rotating file or UDP. Java enums mirror the native severity and UDP status codes. Each
 * public method that takes a Severity passes its native counterpart by reference, and int results
 * are mapped back to enums, with unknown values becoming OFF or DISABLED.
 */
package com.minovex.instavoip;

import com.googlecode.javacpp.Pointer;
import com.googlecode.javacpp.annotation.ByRef;
import com.googlecode.javacpp.annotation.Const;
import com.googlecode.javacpp.annotation.Name;
import com.googlecode.javacpp.annotation.Namespace;
import com.googlecode.javacpp.annotation.Platform;

@Name("ISyslog") 
@Namespace("minovex::instavoip") 
@Platform(include = "ive_api_syslog.h")
public class Syslog extends Pointer {
	public static enum Severity {
        EMERGENCY (0),
        ALERT (1),
        CRITICAL (2),
        ERROR (3),
        WARNING (4),
        NOTICE (5),
        INFO (6),
        DEBUGGING (7),
        TRACE (15),
        OFF (255);

        /**
         * Fetched from native code when the enum initializes, so the native library must be loaded
         * before Severity is first used.
         */
        private final _Severity _value;
        public int value() { return _value.value(); }
        public String token() { return _value.token(); }
        Severity(int val) { _value = _Severity.valueOf(val); }
        /**
         * Scans the constants in order; a number with no constant, such as 9, gives OFF rather
         * than null or an exception.
         */
        public static Severity valueOf(int val) {
            for(Severity s: Severity.values()) {
                if(s.value() == val) { return s; }
            }
            return OFF;
        }
        /**
         * Matches a native severity by its numeric value and is used to convert msgIdSeverity
         * results.
         */
        private static Severity valueOf(_Severity s) {
            for(Severity i: Severity.values()) {
                if(i.value() == s.value()) { return i; }
            }
            return OFF;
        }
    }
	
    public static enum UdpStatus { 
        DISABLED (0x01),
        ACTIVE (0x02),
        ERROR_HOSTNAME (0x03),
        ERROR_SOCKET (0x04),
        ERROR_UNINIT (0x05);

        private final int _value;		
        public int value() { return _value; }
        UdpStatus(int value) { _value = value; }
        /**
         * Codes with no constant, including 0, map to DISABLED.
         */
        public static UdpStatus valueOf(int value) {
        	for(UdpStatus s: UdpStatus.values()) {
        		if(s.value() == value) return s;
        	}
        	return DISABLED;
        }
    }

    @Name("Severity")
    private static class _Severity extends Pointer {
    	public native String token();
    	public native int value();
    	public static native @ByRef @Const _Severity valueOf(int val);
    	public static native @ByRef @Const _Severity valueOf(String name);
    }

    protected Syslog() { }

    public static native @ByRef Syslog instance();

    public native boolean init();
    public native void cleanUp();
    
    public native int registerMsgId(String msgname);  // return a msgid number suitable for write
    public native int lookupMsgId(String msgname);
    public native String msgIdToString(int msgid);

    public native String sinkFprintfRotateFile();
    public native boolean sinkInitPrintf();
    public native boolean sinkInitFprintf(String filename);
    public native boolean sinkInitUdp();
    /**
     * The native int status is mapped through UdpStatus.valueOf.
     */
    public UdpStatus udpStart(String hostname, int port) { return UdpStatus.valueOf(_udpStart(hostname, port)); }
    @Name("udpStart")
    private native int _udpStart(String hostname, int port);
    public native void udpStop();
    public UdpStatus udpStatus() { return UdpStatus.valueOf(_udpStatus()); }
    @Name("udpStatus")
    private native int _udpStatus();

    public void setSeverity(Severity severity) { setSeverity(severity._value); }
    private native void setSeverity(@ByRef _Severity severity);
    
    public boolean wouldLog(int msgid, Severity severity) { return wouldLog(msgid, severity._value); }
    private native boolean wouldLog(int msgid, @ByRef _Severity severity);
    
    public boolean wouldLog(String msgidstring, Severity severity) { return wouldLog(msgidstring, severity._value); }
    private native boolean wouldLog(String msgidstring, @ByRef _Severity severity);

    /**
     * The int result of the native write is returned unchanged.
     */
    public int write(int msgid, Severity severity, String message) { return write(msgid, severity._value, message); }
    private native int write(int msgid, @ByRef _Severity severity, String message);

    public boolean setMsgIdSeverity(int msgid, Severity severity) { return setMsgIdSeverity(msgid, severity._value); }
    private native boolean setMsgIdSeverity(int msgid, @ByRef _Severity severity);

    /**
     * The native reference is matched by value, and a level with no constant reads as OFF.
     */
    public Severity msgIdSeverity(int msgid) { return Severity.valueOf(_msgIdSeverity(msgid)); }
    @Name("msgIdSeverity")
    private native @ByRef @Const _Severity _msgIdSeverity(int msgid);

    public native void setRawPrintfEnable(boolean enable);
}
