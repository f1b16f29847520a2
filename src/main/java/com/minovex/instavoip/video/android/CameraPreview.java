/*
 * Shows a camera on an Android SurfaceView and drives capture through a lazily created
 * VideoCaptureAndroid object. setCameraChannel must come before start(), because start() reads the
 * width and height from that channel and builds the capture object from the channel, the camera
 * and the surface holder. The bitrate, framerate and interval setters forward to the capture
 * object only once it exists. isStarted records whether capture is running, and setPrivacyMode
 * uses it to decide whether to stop or restart capture. close() deletes the native capture object.
 */
package com.minovex.instavoip.video.android;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.minovex.instavoip.video.CameraChannel;

/** A basic Camera preview class */
public class CameraPreview extends SurfaceView {
    private static final String TAG = "IVE-FVP-Android";
    private SurfaceHolder mHolder;
    private Camera mCamera;
    /**
     * Null until the first successful start(), and null again after close(); a setter call made
     * while it is null is dropped, not replayed at the next start.
     */
    private VideoCaptureAndroid mCapture = null;
    /**
     * While null, start() does nothing and isStarted stays false.
     */
    private CameraChannel cameraParent = null;

    private boolean isStarted = false;//Camera preview is currently started

    public CameraPreview(Context context, Camera camera) {
        super(context);
        mCamera = camera;

        mHolder = getHolder();
        mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    @Override
    protected void finalize() throws Throwable {
    	// Repeated close is harmless because close() nulls mCapture after deleting it, so an
    	// explicit close followed by finalization deletes only once.
    	close();
    }

    /**
     * Call first to free C++ memory
     */
    public void close() {
    	if (mCapture != null) {
    		VideoCaptureAndroid.DeleteVideoCaptureAndroid(mCapture);
    		mCapture = null;
    	}
    }
    
    public void setCameraChannel(CameraChannel chan) {
    	cameraParent = chan;
    }

    public void setBitrate(int bitrate) {
    	if (mCapture != null)
    		mCapture.setBitrate(bitrate);
    }

    public void setFramerate(int framerate) {
    	if (mCapture != null)
    		mCapture.setFramerate(framerate);
    }

    public void setIntervalrate(int interval) {
    	if (mCapture != null)
    		mCapture.setIntervalrate(interval);
    }

    public void setPrivacyMode(boolean isPrivate, boolean effectCamera) {
    	// The privacy flag always reaches the capture object; effectCamera only adds stopping or
    	// restarting the preview.
    	mCapture.setPrivacyMode(isPrivate);

        if ( effectCamera ) {
            // Stop only when privacy is on and running; start only when privacy is off and
            // stopped, so unmuting a running preview does nothing.
            if (isPrivate && isStarted) stop();
            else if ( !isPrivate && !isStarted ) {
                // A failed restart is printed, not thrown, so isStarted stays false and the next
                // unmute tries start() again.
                try {
                    start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Receives the JPEG bytes copied out of native memory by the privacy-image callback and passes
     * them on for encoding.
     */
    public void sendImageFrame(byte[] jpegBuf) {
    	mCapture.encodeAndProvideFrame(jpegBuf);
    }

    /**
     * Start the camera preview
     * @throws Exception
     */
    public void start() throws Exception {
    	if (cameraParent != null) {
    		try {
    			int width = cameraParent.getResolution().width();
    			int height = cameraParent.getResolution().height();

                // The capture object is reused across stop and start, so the camera and holder it
                // binds are the ones current at the first start.
                if (mCapture == null)
                    mCapture = new VideoCaptureAndroid(0, cameraParent, mCamera, mHolder);

                Log.i(TAG, "CameraPreview start() calling StartCapture with width " + width + " and height " + height);
    			mCapture.StartCapture(width, height, 20);

                // The channel is told the new size only after StartCapture returns without
                // throwing; for a 640x480 channel it receives (640, 480).
                cameraParent.informResolutionChange(width, height);
                isStarted = true;

    		} catch (Exception e) {
    			// The exception is rethrown after logging, so callers such as setPrivacyMode still
    			// see the failure.
    			Log.d(TAG, "Error setting camera preview: " + e.getMessage());
    			throw e;
    		}
    	}

    }

    /**
     * Stop the camera preview
     */
    public void stop() {

        // Calling stop before any start does nothing and leaves isStarted unchanged.
        if( mCapture != null ) {
            mCapture.StopCapture();
            isStarted = false;
        }
    }
    
    public void surfaceChange(SurfaceHolder holder, int format, int w, int h) {
        if (mHolder.getSurface() == null){
          // preview surface does not exist
          return;
        }

        try {
        	mCapture.surfaceChange(holder, format, w, h);
        	// The holder is replaced only after the capture object accepts the new surface; if
        	// that throws, the old holder is kept.
        	mHolder = holder;
        } catch (Exception e){
        	Log.d(TAG, "Error starting camera preview: " + e.getMessage());
        }
    }

    public boolean hasValidCamera() {
        return (mCamera != null);
    }

}
