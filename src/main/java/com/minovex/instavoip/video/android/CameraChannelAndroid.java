package com.minovex.instavoip.video.android;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.widget.FrameLayout;

import com.googlecode.javacpp.BytePointer;
import com.minovex.instavoip.VideoEngine;
import com.minovex.instavoip.video.CameraChannel;
import com.minovex.instavoip.video.CameraChannelPlatform;
import com.minovex.instavoip.video.VideoChannel;

import java.util.List;

@TargetApi(9)
public class CameraChannelAndroid extends VideoChannel implements CameraChannelPlatform {
	/**
	 * Option bit flags meant to be combined by OR, e.g. OPTION_LOOPBACK | OPTION_HDMI is 5.
	 */
	public static int OPTION_LOOPBACK = 1;
	public static int OPTION_DYNAMIC_RESIZE = 2;
	public static int OPTION_HDMI = 4;
	
    private CameraChannel baseChan = null;
    private CameraPreview mCameraPreview = null;
	private SurfaceHolder mHolder = null;
	private boolean mStartStopCameraPreview = false;
	// Hold the callbacks given to the native channel so their native thunks stay alive.
	private OnCameraConfigureCallbackAndroid mConfigureCallback = new OnCameraConfigureCallbackAndroid();
	private OnPrivacyImageCallbackAndroid mPrivacyImageCallback = new OnPrivacyImageCallbackAndroid();
	
    /**
     * Wires the preview and the native channel both ways so configuration and privacy callbacks
     * from native code reach the preview.
     */
    protected CameraChannelAndroid(CameraChannel nativeChannel, CameraPreview preview) {
    	super();
    	mCameraPreview = preview;
    	mHolder = preview.getHolder();
        baseChan = nativeChannel;

        mCameraPreview.setCameraChannel(baseChan);//Give the preview a reference to the native camera channel
        baseChan.setOnAndroidCameraConfigureListener(mConfigureCallback);//Relay the configuration updates
        baseChan.setOnAndroidPrivacyImageListener(mPrivacyImageCallback);//Invoked via JNI callback
    }

    @Override
    protected void finalize() throws Throwable {
        // close nulls mCameraPreview, so this check keeps finalization from closing a second time
        // after an explicit close.
        if (mCameraPreview != null) close();
    }

    @Override
    public void close() {
    	// Calling close twice throws NullPointerException here, since the first call cleared
    	// mCameraPreview.
    	mCameraPreview.close();
        mCameraPreview = null;
        // Both listeners are cleared so native callbacks no longer reach the released preview.
        baseChan.setOnAndroidCameraConfigureListener(null);
        baseChan.setOnAndroidPrivacyImageListener(null);
        mHolder = null;
    }
    
    /**
     * Native layer requested to pause or resume local capture of video 
     */
    @Override
    public void muteTx(boolean doMute) {
		// When configureMuteTx(true) was set, muting also stops the camera preview and unmuting
		// restarts it; otherwise only the capture's privacy flag changes.
		if (mCameraPreview == null) return;//nothing to mute after close
		mCameraPreview.setPrivacyMode(doMute, mStartStopCameraPreview);
    }
    
    public void configureMuteTx(boolean startStopCameraPreview) {
    	mStartStopCameraPreview = startStopCameraPreview;	
    }
    
    /**
     * Returns the SurfaceHolder for this Java API Object
     */
	public SurfaceHolder getHolder() {
		return mHolder;
	}
	
	public CameraPreview getPreview() {
		return mCameraPreview;
	}

    /**
     * Probes every camera and reports its preview sizes to the native layer; Android only.
     */
    public static void setExternalCameraInfo() {
        if( !VideoEngine.isAndroid() ) throw new UnsupportedOperationException();

        int numCameras = Camera.getNumberOfCameras();

        for(int i = 0; i < numCameras; i ++) {
            String formattedInfo = "";

            // Camera.open throws if the camera is held elsewhere; call this before the application
            // opens any camera.
            Camera camera = Camera.open(i);
            Camera.Parameters params = camera.getParameters();
            List<Camera.Size> cSizes = params.getSupportedPreviewSizes();
            int count = cSizes.size();

            // A camera with no preview sizes is released and skipped.
            if( count == 0 ) {
                camera.release();
                continue;
            }

            //The first field is the number of supported resolutions
            formattedInfo += Integer.toString(count);

            //The following fields are supported resolutions in the format .WidthxHeight|.WidthxHeight|[...]
            for(int cameraIndex = 0; cameraIndex < count; cameraIndex ++) {
                Camera.Size cameraSize = cSizes.get(cameraIndex);
                // Two sizes 640x480 and 320x240 give "2.640x480|.320x240|".
                formattedInfo += "." + cameraSize.width + "x" + cameraSize.height + "|";
            }

            //Release Camera, statics can't hold reference to it for later use
            camera.release();

            //Hand the formatted information over as a CameraInfo entry
            CameraChannel.addRuntimeInformation(i, formattedInfo);
        }
    }

    public static class Factory {
        public static CameraChannel build(Camera camera, FrameLayout layout, Context context, int cameraIndex) {
            if (!VideoEngine.isAndroid())
                throw new UnsupportedOperationException();

            // Resolution.INVALID leaves the resolution choice to the native channel.
            return CameraChannelAndroid.Factory.build(camera, layout, context, cameraIndex, VideoEngine.Resolution.INVALID);
        }

        public static CameraChannel build(Camera camera, FrameLayout layout, Context context, int cameraIndex, VideoEngine.Resolution res) {
            if (!VideoEngine.isAndroid())
                throw new UnsupportedOperationException();

            CameraPreview mCameraPreview = new CameraPreview(context, camera);
            layout.addView(mCameraPreview);
            // Push buffers keep the surface usable for camera preview on older API levels.
            mCameraPreview.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

            // 20 matches the frame rate passed to StartCapture in CameraPreview.start.
            CameraChannel nativeChannel = CameraChannel.Factory.build(null, cameraIndex, 20, res);//NULL address parameter
            CameraChannelAndroid chan = new CameraChannelAndroid(nativeChannel, mCameraPreview);
            // The native channel keeps the Android wrapper as its platform object so native calls
            // such as muteTx reach this class.
            nativeChannel.setPlatformObject(chan);

            return nativeChannel;
        }

    }

    public class OnCameraConfigureCallbackAndroid extends CameraChannel.OnCameraConfigure {
    	@SuppressLint("NewApi")
		@Override 
    	protected void call(int name, int value) {
    		// Configuration may arrive after close has cleared the preview.
    		if (mCameraPreview == null ) return;//nothing to configure without a preview
    			     
    		// 1 = bitrate, 2 = framerate, 3 = interval
    		if (1 == name)
    			mCameraPreview.setBitrate(value);
    		else if (2 == name)
    			mCameraPreview.setFramerate(value);
    		else if (3 == name)
    			mCameraPreview.setIntervalrate(value);
    	} 
    }
    
    public class OnPrivacyImageCallbackAndroid extends CameraChannel.OnPrivacyImage {
    	@SuppressLint("NewApi")
		@Override 
    	protected void call(BytePointer externalBpRabbitMqBBuffer, int length) {
    		// Copies length bytes out of native memory into a Java array before handing the JPEG
    		// to the encoder.
    		byte[] jpegofBanner = new byte[length];
    		externalBpRabbitMqBBuffer.get(jpegofBanner, 0, length);
    	
    		mCameraPreview.sendImageFrame(jpegofBanner);
    	} 
    }

}
