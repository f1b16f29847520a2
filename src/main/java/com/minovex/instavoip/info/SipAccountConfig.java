/*
 * Binds a native SIP account configuration through JavaCPP. It implements IAccountConfig with
 * native getters and setters and adds SIP settings for authentication, domain, proxy, transport,
 * keep-alive, RTP protection, DSCP priorities and registration. Instances come from the nested
 * Factory's native build, and its destroy takes them back. TransportType and ProtectionOption each
 * cache a native reference fetched in their constructors, so initialising either enum calls into
 * the native library. KeepAliveType holds a plain int that is cast to the native enum when set.
 * Each enum's valueOf returns a default constant when no value matches.
 */
package com.minovex.instavoip.info;

import com.googlecode.javacpp.Pointer;
import com.googlecode.javacpp.annotation.ByRef;
import com.googlecode.javacpp.annotation.Cast;
import com.googlecode.javacpp.annotation.Const;
import com.googlecode.javacpp.annotation.Name;
import com.googlecode.javacpp.annotation.Namespace;
import com.googlecode.javacpp.annotation.Platform;

/**
 * Access interface for accounts.
 */
@Namespace("minovex::instavoip")
@Name("ISipAccountConfig")
@Platform(include="ive_api_info_account_config.h")
public class SipAccountConfig extends Pointer implements IAccountConfig {
	
	protected SipAccountConfig() { }
	
	public native String authUsername();
	
	public native void setAuthUsername(String user);
	
	public native String authPassword();
	
	public native void setAuthPassword(String password);
	
	public native String domain();
	
	public native void setDomain(String domain);
	
	public native void setUser(String user);
	
	public native String proxyServer();
	
	public native void setProxyServer(String server);
	
	public native int proxyPort();
	
	public native void setProxyPort(int port);

	public native String label();
	
	public native void setLabel(String label);
	
	public native String displayName();

	public native void setDisplayName(String displayName);

	public native String user();
	
	public native boolean isEnabled();
	
	public native void setEnabled(boolean enabled);
	
	public native boolean isChatEnabled();
	
	public native void setChatEnabled(boolean enabled);

	public native String getChildString(String key);

	public native int getChildNumber(String key, int defaultValue);
	
	public native boolean getChildBoolean(String key, boolean defaultValue);

	public native void setChild(String key, String value);
	
	public native void setChild(String key, int value);
	
	public native void setChild(String key, @Cast("bool") boolean value);
	
	/**
	 * Returns the transport as a const reference to the native type; transport() maps it to the
	 * Java enum by comparing integer values.
	 */
	@ByRef @Const @Name("transport")
	public native _TransportType _transport();

	public TransportType transport() {
		return TransportType.valueOf(_transport());
	}
	
	/**
	 * Passes the native reference cached in the enum constant, so no native object is looked up
	 * per call.
	 */
	public void setTransport(TransportType transport) {
		setTransport(transport.toCpp());
	}
	
	public native void setTransport(@ByRef _TransportType transport);
	
	public native int localPort();
	
	public native void setLocalPort(int port);

	public native boolean stunEnable();
	
	public native void setStunEnable(boolean enable);
	
	public native boolean keepAlive();
	
	public native int keepAliveInterval();
	
	public native void setKeepAlive(boolean keepAlive);
	
	public native void setKeepAliveInterval(int interval);
	
	/**
	 * The native keep-alive type arrives as an int; keepAliveType maps it to the enum, and any
	 * unknown value becomes SIP.
	 */
	@Name("keepAliveType")
	private native int _keepAliveType();

	public KeepAliveType keepAliveType() {
		return KeepAliveType.valueOf(_keepAliveType());
	}

	public void setKeepAliveType(KeepAliveType type) {
		setKeepAliveType(type.value());
	}
	
	/**
	 * Casts the int to the native KeepAliveType enum; the public setter supplies 0 for SIP or 1
	 * for REGISTER.
	 */
	private native void setKeepAliveType(@Cast("minovex::instavoip::ISipAccountConfig::KeepAliveType") int type);

	@ByRef @Const @Name("rtpSecurityPreference")
	public native _ProtectionOption _rtpSecurityPreference();

	/**
	 * Specifies the preferred RTP protection option
	 * @return ProtectionOption
	 */
	public ProtectionOption rtpSecurityPreference() {
		return ProtectionOption.valueOf(_rtpSecurityPreference());
	}
	
	public void setRtpSecurityPreference(ProtectionOption protectionOption) {
		setRtpSecurityPreference(protectionOption.toCpp());
	}
	
	public native void setRtpSecurityPreference(@ByRef _ProtectionOption protectionOption);
	
	public native int dscpSipPriority();
	
	public native void setDscpSipPriority(int dscp);
	
	public native int dscpRtpPriority();
	
	public native void setDscpRtpPriority(int dscp);
	
	public native boolean registerWithDomain();
	
	public native void setRegisterWithDomain(boolean doRegister);
	
	public native int registrationLifetime();
	
	public native void setRegistrationLifetime(int lifetime);
	
	public native boolean registrarAddressCaching();
	
	public native void setRegistrarAddressCaching(boolean doCache);
	
	/**
	 * Configures account to use peer-to-peer domain
	 */
	public native void configureP2pUser(String publicIp, String publicPort);
	
	/**
	 * Configures account to use service name
	 */
	public native void configureDomainUser(String domain, String service);
	
	/**
	 * Factory for use in creating and destroying new AccountConfig
	 */
	public static class Factory extends Pointer {
		/**
		 * Both methods are static natives: build returns a new config backed by native memory, and
		 * destroy takes a config back.
		 */
		public static native SipAccountConfig build();
			
		public static native void destroy(SipAccountConfig config);
	}

	/**
	 * Each constant carries its native integer code. TLS is 3 and no constant uses 2, so
	 * valueOf(2) returns AUTO.
	 */
	public static enum TransportType {
		AUTO(-1), 
		UDP(0),
		TCP(1),
		TLS(3);
		
		private final _TransportType _value;
		
		/**
		 * Fetches the native constant for the code while the enum initialises, which calls a
		 * native method and so needs the native library linked.
		 */
		private TransportType(int value) {
			_value = _TransportType.valueOf(value);
		}
		
		public int value() {
			return _value.value();
		}
		
		/**
		 * Reports the native constant's name rather than the Java constant name.
		 */
		public String toString() {
			return _value.name();
		}
		
		public _TransportType toCpp() { return _value; }
		
		/**
		 * Searches the four constants linearly by native code. A code with no match, such as 2 or
		 * 9, returns AUTO instead of throwing.
		 */
		public static TransportType valueOf(int id) {
			
			for(TransportType e : TransportType.values())
				if (e.value() == id)
					return e;
			return TransportType.AUTO;
		}
		
		/**
		 * Runs the same search, keyed by the integer value read from a native reference.
		 */
		public static TransportType valueOf(_TransportType id) {
			
			for(TransportType e : TransportType.values())
				if (e.value() == id.value())
					return e;
			return TransportType.AUTO;
		}
	}
	
	/**
	 * Java view of the native TransportType; its static valueOf returns a const reference to the
	 * native constant for a code.
	 */
	@Name("TransportType")
	public static class _TransportType extends Pointer {
		
		public static native @ByRef @Const _TransportType valueOf(int id);
		
		public native String name();
		
		public native int value();
	}

	/**
	 * Protection preference
	 */
	public static enum ProtectionOption {
		DISABLED(0),
		ALLOWED(1),
		PREFER(2),
		REQUIRE(3);

		private final _ProtectionOption _value;
		
		/**
		 * As in TransportType, the native constant is fetched during enum initialisation.
		 */
		private ProtectionOption(int value) {
			_value = _ProtectionOption.valueOf(value);
		}
		
		public int value() {
			return _value.value();
		}
		
		public String toString() {
			return _value.name();
		}
		
		public _ProtectionOption toCpp() { return _value; }
		
		/**
		 * A code outside 0 to 3, e.g. 7, maps to DISABLED rather than throwing.
		 */
		public static ProtectionOption valueOf(int id) {
			
			for(ProtectionOption e : ProtectionOption.values())
				if (e.value() == id)
					return e;
			return ProtectionOption.DISABLED;
		}
		
		public static ProtectionOption valueOf(_ProtectionOption id) {
			
			for(ProtectionOption e : ProtectionOption.values())
				if (e.value() == id.value())
					return e;
			return ProtectionOption.DISABLED;
		}
	}
	
	/**
	 * Java view of the native ProtectionOption, mirroring _TransportType: a code lookup, a name
	 * and an integer value.
	 */
	@Name("ProtectionOption")
	public static class _ProtectionOption extends Pointer {
		
		public static native @ByRef @Const _ProtectionOption valueOf(int id);
		
		public native String name();
		
		public native int value();
	}

	public static enum KeepAliveType {
		SIP(0),
		REGISTER(1);
		
		/**
		 * Unlike the other two enums, this holds a plain int, because the native setter receives
		 * the keep-alive type as a cast int.
		 */
		private int _value;
		
		private KeepAliveType(int value) {
			_value = value;
		}
		
		public int value() {
			return _value;
		}
		
		/**
		 * An unknown id falls back to SIP, so valueOf(5) returns SIP.
		 */
		public static KeepAliveType valueOf(int id) {
			
			for(KeepAliveType e : KeepAliveType.values())
				if (e.value() == id)
					return e;
			return KeepAliveType.SIP;
		}
	}
}
