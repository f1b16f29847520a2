/*
 * Binds the native IVideoEngine singleton, which is set up either for video with voice at a
 * sampling rate or for video alone, and is released with cleanUp(). Resolution, RenderMode and
 * RenderRotation are Java enums that each hold a matching native value object, fetched by number
 * when the enum initializes. toCpp() hands that object to native calls, and valueOf maps native
 * values back. System quirks are set, checked and cleared as an unsigned int, and system info
 * takes device, hardware and SDK strings.
 */
package com.minovex.instavoip;

import com.googlecode.javacpp.Pointer;
import com.googlecode.javacpp.annotation.ByRef;
import com.googlecode.javacpp.annotation.Cast;
import com.googlecode.javacpp.annotation.Const;
import com.googlecode.javacpp.annotation.Name;
import com.googlecode.javacpp.annotation.Namespace;
import com.googlecode.javacpp.annotation.Platform;

@Name("IVideoEngine")
@Namespace("minovex::instavoip")
@Platform(include = "ive_api_video_engine.h")
public class VideoEngine extends Pointer {
	/**
	 * Constant true; isAndroid() only returns it.
	 */
	private static final boolean isAndroid = true;
	public static boolean isAndroid() { return isAndroid; }

	// Values are (width << 16) | height
	public static enum Resolution {
		/**
		 * INVALID is what any lookup returns when it matches no constant.
		 */
		INVALID (0),
        W128xH96_SQCIF (0x800060),
        W160xH120_QQVGA (0xA00078),
        W176xH144_QCIF (0xB00090),
        W240xH160_HQVGA (0xF000A0),
        W320xH200_CGA (0x14000C8),
        W320xH240_QVGA (0x14000F0),
        W352xH288_CIF (0x1600120),
        W352xH480 (0x16001E0),
        W352xH576 (0x1600240),

        W400xH240_WQVGA (0x19000F0),
        W480xH320_HVGA (0x1E00140),
        /**
         * Example of the packing: 0x28001E0 splits into 0x280 = 640 in the high bits and 0x1E0 =
         * 480 in the low 16 bits.
         */
        W640xH480_VGA (0x28001E0),
        W704x480 (0x2C001E0),
        W704xH576_4CIF (0x2C00240),
        W720xH480 (0x2D001E0),
        W720xH576 (0x2D00240),
        W768xH576_PAL (0x3000240),
        W800xH480_WVGA (0x32001E0),
        W854xH480_WVGA (0x35601E0),
        W800xH600_SVGA (0x3200258),
        W960xH720_SMPTE (0x3C002D0),
        W1024xH600_WSVGA (0x4000258),
        W1024xH768_XGA (0x4000300),
        W1152xH768 (0x4800300),
        W1280xH720_HD720 (0x50002D0),
        W1280xH768_WXGA (0x5000300),
        W1280xH800_WXGA (0x5000320),
        W1280xH854 (0x5000356),
        W1280xH960 (0x50003C0),
        W1280xH1024_SXGA (0x5000400),
        W1408x960 (0x58003C0),
        W1366xH768 (0x5560300),
        W1400xH1050_SXGAPLUS (0x578041A),
        W1408xH1152_16CIF (0x5800480),
        W1440xH900 (0x5A00384),
        W1440xH960 (0x5A003C0),
        W1440xH1080_HDV (0x5A00438),
        W1600xH1200_UXGA (0x64004B0),
        W1680xH1050_WSXGAPLUS (0x690041A),
        W1920xH1080_HD1080 (0x7800438),
        W1920xH1200_WUXGA (0x78004B0),
        W2048xH1024 (0x8000400),
        W2048xH1080 (0x8000438);

        /**
         * Native counterpart looked up in the constructor. value(), width() and height() all call
         * into it, so the native library must be loaded before Resolution is used.
         */
        private final _Resolution _value;
        public int value() { return _value.value(); }
        public int width() { return _value.width(); }
        public int height() { return _value.height(); }
        Resolution(int value) { _value = _Resolution.valueOf(value); }
        /**
         * Scans the constants comparing native values; a number such as 0x280 matches none and
         * gives INVALID.
         */
        public static Resolution valueOf(int value) {
            for(Resolution r : Resolution.values()) {
                if(r.value() == value) {
                    return r;
                }
            }
            return INVALID;
        }
        public _Resolution toCpp() { return _value; }
        /**
         * rez must be non-null, since its value() is called for each comparison.
         */
        public static Resolution valueOf(_Resolution rez) {
            for(Resolution r : Resolution.values()) {
                if(r.value() == rez.value()) {
                    return r;
                }
            }
            return INVALID;
        }
    }

	public static enum RenderMode {
        MAINTAIN_RATIO_FILL(0),
		MAINTAIN_2X_RATIO_FILL(1),
		STRETCH_TO_FILL(2),
		CENTER(3);

		private final _RenderMode _value;
		/**
		 * The int, 0 to 3 in declaration order, selects the native render mode.
		 */
		RenderMode(int value) { _value = _RenderMode.valueOf(value); }
		public _RenderMode toCpp() { return _value; }
	}

	public static enum RenderRotation {
		ROTATE_DEGREES_0 (0),
		ROTATE_DEGREES_90 (1),
		ROTATE_DEGREES_180 (2),
		ROTATE_DEGREES_270 (3);

		private final _RenderRotation _value;
		/**
		 * 0 to 3 select 0, 90, 180 and 270 degrees, in that order.
		 */
		RenderRotation(int value) { _value = _RenderRotation.valueOf(value); }
		public _RenderRotation toCpp() { return _value; }
	}

	@Name("Resolution")
	public static class _Resolution extends Pointer {
		public static native @ByRef @Const _Resolution valueOf(int value);
		public native int value();
		public native int width();
		public native int height();
	}

	@Name("RenderMode")
	public static class _RenderMode extends Pointer {
		public static native @ByRef @Const _RenderMode valueOf(int value);
	}

	@Name("RenderRotation")
	public static class _RenderRotation extends Pointer {
		public static native @ByRef @Const _RenderRotation valueOf(int value);
	}

	protected VideoEngine() { }

	public static native @ByRef VideoEngine instance();

	public native @ByRef LicenseManager licenseManager();

	public native boolean isVideoEnabled();
	public native boolean isGlEnabled();

	/**
	 * The Java int is passed as unsigned int, so its top bit counts as a value bit rather than a
	 * sign.
	 */
	public native void setSystemQuirks(@Cast("unsigned int") int value);
	public native boolean checkSystemQuirks(@Cast("unsigned int") int value);
	
	public native void clearSystemQuirks();

	@Name("setSystemInfo")
	private native void _setSystemInfo(String device, String hardware, String sdkVersion);
	/**
	 * Forwards the three strings unchanged to the native setSystemInfo, bound under a private
	 * name.
	 */
	public void setSystemInfo(String device, String hardware, String sdkVersion) {
		_setSystemInfo(device, hardware, sdkVersion);
	}

	private native void initVideoAndVoice(@ByRef VoiceEngine._SamplingRate target);
	/**
	 * Converts the voice sampling rate with toCpp() and passes the native object by reference.
	 */
	public void initVideoAndVoice(VoiceEngine.SamplingRate target) {
		initVideoAndVoice(target.toCpp());
	}
	public native void initVideoOnly();

	public native void cleanUp();

	@Name("getResolution")
	private static native @ByRef @Const _Resolution _getResolution(int width, int height);
	/**
	 * Asks native code for the resolution matching width and height, then maps it to the enum by
	 * its packed value. For example, 640 and 480 give W640xH480_VGA when native code returns that
	 * value, and a value matching no constant gives INVALID.
	 */
	public static Resolution getResolution(int width, int height) {
		return Resolution.valueOf(_getResolution(width, height));
	}
}
