/*
 * Wraps a native camera-fed video channel for Java through JavaCPP. Most methods bind straight to
 * native members, while a few Java wrappers convert VideoEngine enums with toCpp() before calling
 * private native overloads. Channels come from Factory.build and go back through Factory.destroy,
 * which first closes any attached CameraChannelPlatform object. That platform object lives only in
 * this Java wrapper and hears about transmit muting before the native channel does. ResolutionList
 * and its iterator expose native resolution lists as a read-only java.util.Collection, and the two
 * FunctionPointer subclasses carry Android listener callbacks between native code and Java.
 */
package com.minovex.instavoip.video;

import com.googlecode.javacpp.BytePointer;
import com.googlecode.javacpp.FunctionPointer;
import com.googlecode.javacpp.Pointer;
import com.googlecode.javacpp.annotation.ByRef;
import com.googlecode.javacpp.annotation.Cast;
import com.googlecode.javacpp.annotation.Const;
import com.googlecode.javacpp.annotation.Name;
import com.googlecode.javacpp.annotation.Namespace;
import com.googlecode.javacpp.annotation.Platform;
import com.minovex.instavoip.VideoEngine;

import java.util.Collection;

/**
 * Video channel fed by a local camera device
 *
 * Instances are created through {@link Factory}
 *
 */
@Name("ICameraChannel")
@Namespace("minovex::instavoip::video")
@Platform(include={"ive_api_video_channel_camera.h"})
public class CameraChannel extends VideoChannel {
    // Optional platform hook. It stays null unless setPlatformObject is called, and both muteTx
    // and Factory.destroy skip it when it is null.
    private CameraChannelPlatform platformObject = null;
    // Bit flags for the options argument of the five-argument Factory.build. The bits are
    // distinct, so OR-ing both gives 0x2 | 0x4 = 0x6.
    public static int OPTION_DYNAMIC_RESIZE = 0x2;
    public static int OPTION_HDMI = 0x4;

    // Instances are obtained from Factory.build so that the wrapper points at a native channel.
    protected CameraChannel() {
    } // purposely protected, has to created from build()

    public void setPlatformObject(CameraChannelPlatform platformObj) { platformObject = platformObj; }
    public CameraChannelPlatform getPlatformObject() { return platformObject; }

    // Converts the Java enum with toCpp() and hands it to the private native overload. A null res
    // throws NullPointerException before native code runs.
    public void setResolution (VideoEngine.Resolution res) {
        setResolution(res.toCpp());
    }
    // Same conversion pattern as setResolution, feeding the private native setCameraRotation.
    public void setCameraRotation (VideoEngine.RenderRotation rotation) {
        setCameraRotation(rotation.toCpp());
    }


    public static native void addRuntimeInformation (int user, String value);
    // Works from a device number alone, without a built channel. The returned native list has its
    // own destroy method.
    public static native ResolutionList newSupportedResolutionListFromDevice (int deviceNumber);
    // This overloads Object.equals(Object) rather than replacing it, so hash-based collections
    // still compare these wrappers by identity. Only this overload reaches native operator==.
    @Override
    @Name("operator==") public native boolean equals (VideoChannel channel);
    public native void captureSnapshot (String filePathAndName);
    public native @ByRef @Const VideoEngine._Resolution getResolution ();
    public native void informResolutionChange (@Cast("unsigned int") int width, @Cast("unsigned int") int height);
    @Override
    public native boolean isRunning ();
    @Override
    public native void muteRx (boolean muteRender);
    @Override
    public void muteTx (boolean muteTransmit) {
        // The platform object is told first and the native channel second, through _muteTx. If the
        // platform call throws, the native mute is not applied.
        if (platformObject != null) {
            platformObject.muteTx(muteTransmit);
        }
        _muteTx(muteTransmit);
    }
    // Private binding to the native muteTx. It is separate so that the public override can notify
    // the platform object first.
    @Name("muteTx")
    private native void _muteTx (boolean muteTransmit);
    public native void setCustomMuteImage (String pathAndFile);
    public native void setFrameRate (int framesPerSecond);
    public native void setOnAndroidCameraConfigureListener (OnCameraConfigure callback);
    public native void setOnAndroidPrivacyImageListener (OnPrivacyImage callback);
    @Override
    public native void setSurface (ISurface s);
    public native void setVendorSpecificFlags (int flags, boolean enable);
    // Returned by reference from the channel, unlike the static
    // newSupportedResolutionListFromDevice, which works from a device number.
    public native @ByRef @Const ResolutionList supportedResolutionList ();
    @Override
    public native String type ();


    /*** factory/object creation ***/

    public static class Factory extends Pointer {
        public static native CameraChannel build (ISurface imageSurface);
        public static native CameraChannel build (ISurface imageSurface, int deviceNumber);
        /**
         * Converts firstExpectedRes with toCpp() and calls the private native build. A null
         * resolution throws NullPointerException before native code runs.
         */
        public static CameraChannel build (ISurface imageSurface, int deviceNumber, int maxFramesPerSecond, VideoEngine.Resolution firstExpectedRes) {
            return _build(imageSurface, deviceNumber, maxFramesPerSecond, firstExpectedRes.toCpp());
        }
        @Name("build") private static native CameraChannel _build (ISurface imageSurface, int deviceNumber, int maxFramesPerSecond, @ByRef @Const VideoEngine._Resolution firstExpectedRes);
        /**
         * Same as the four-argument form plus option bits such as OPTION_DYNAMIC_RESIZE |
         * OPTION_HDMI. The options int is passed to native code as an unsigned int.
         */
        public static CameraChannel build (ISurface imageSurface, int deviceNumber, int maxFramesPerSecond, VideoEngine.Resolution firstExpectedRes, int options) {
            return _build(imageSurface, deviceNumber, maxFramesPerSecond, firstExpectedRes.toCpp(), options);
        }
        @Name("build") private static native CameraChannel _build (ISurface imageSurface, int deviceNumber, int maxFramesPerSecond, @ByRef @Const VideoEngine._Resolution firstExpectedRes, @Cast("unsigned int") int options);
        public static native CameraChannel build (ISurface imageSurface, int deviceNumber, int maxFramesPerSecond);
        /**
         * Calls close() on the platform object while the native channel still exists, then
         * destroys the native channel. A null channel throws NullPointerException.
         */
        public static void destroy (CameraChannel channel) {
            CameraChannelPlatform platformObj = channel.getPlatformObject();
            if (platformObj != null) {
                platformObj.close();
            }
            _destroy(channel);
        }
        @Name("destroy") private static native void _destroy (CameraChannel channel);
    }


    /*** runtime helpers/classes ***/

    // read-only view of the native resolution list
    @Name("IResolutionList")
    public class ResolutionList extends Pointer implements Collection<VideoEngine.Resolution> {
        /**
         * Every method except size, isEmpty, contains, iterator and destroy throws
         * UnsupportedOperationException, including containsAll and both toArray forms.
         */
        @Override public boolean add (VideoEngine.Resolution res) {
            throw new UnsupportedOperationException();
        }
        @Override public boolean addAll (Collection<? extends VideoEngine.Resolution> resList) {
            throw new UnsupportedOperationException();
        }
        @Override public void clear() {
            throw new UnsupportedOperationException();
        }
        @Override public boolean contains (Object res) {
            // The argument must be a VideoEngine.Resolution. Any other type throws
            // ClassCastException, and null throws NullPointerException, before the native lookup
            // runs.
            return _contains(((VideoEngine.Resolution) res).toCpp());
        }
        @Override public boolean containsAll (Collection<?> arg0) {
            throw new UnsupportedOperationException();
        }
        @Override public native boolean isEmpty();
        @Override public java.util.Iterator<VideoEngine.Resolution> iterator() {
            // Returns the native iterator wrapper. Its next() turns each native value into a Java
            // Resolution.
            return _iterator();
        }
        @Override public boolean remove (Object res) {
            throw new UnsupportedOperationException();
        }
        @Override public boolean removeAll (Collection<?> resList) {
            throw new UnsupportedOperationException();
        }
        @Override public boolean retainAll (Collection<?> arg0) {
            throw new UnsupportedOperationException();
        }
        @Override public native int size();
        @Override
        public Object[] toArray() { throw new UnsupportedOperationException(); }
        @Override
        public <T> T[] toArray(T[] array) { throw new UnsupportedOperationException(); }
        @Name("contains") private native boolean _contains (@ByRef VideoEngine._Resolution res);
        public native void destroy ();
        @Name("iterator") private native ResolutionIterator _iterator ();
        @Name("IResolutionIterator")
        public class ResolutionIterator extends Pointer implements java.util.Iterator<VideoEngine.Resolution> {
            @Override public native boolean hasNext();
            @Override public VideoEngine.Resolution next() {
                // Converts the native _Resolution returned by _next() into the Java enum with
                // Resolution.valueOf.
                return VideoEngine.Resolution.valueOf(_next());
            }
            @Override public void remove() {
                throw new UnsupportedOperationException();
            }
            @Name("next") private native @ByRef @Const VideoEngine._Resolution _next();
            public native void destroy ();
        }
    }

    // Subclass this and override call to receive its two int arguments. The constructor's
    // allocate() binds the object to a native function pointer so it can be passed to
    // setOnAndroidCameraConfigureListener.
    public static class OnCameraConfigure extends FunctionPointer {
        protected OnCameraConfigure (){ allocate(); }
        private final native void allocate();
        protected native void call(int actualFramesPerSecond, int elapsedSeconds);
    }

    // Subclass this and override call to receive the image bytes as a native unsigned char pointer
    // plus an int encoding code. Register it with setOnAndroidPrivacyImageListener.
    public static class OnPrivacyImage extends FunctionPointer {
        protected OnPrivacyImage() { allocate(); }
        private final native void allocate();
        protected native void call(@Cast("unsigned char*") BytePointer bytesArgb, int argbEncoding);
    }


    /*** native internals ***/

    private native void setResolution (@ByRef @Const VideoEngine._Resolution res);
    // Private native counterpart used by the public setCameraRotation after the enum conversion.
    private native void setCameraRotation (@ByRef @Const VideoEngine._RenderRotation rotation);
}
