/*
 * Starts and stops the Android camera preview as video channels join or leave a conversation, and
 * builds conversations bound to this platform object. Only channels whose class is exactly
 * CameraChannel are handled; all others are ignored.
 */
package com.minovex.instavoip.video.android;

import android.util.Log;

import com.minovex.instavoip.VideoEngine;
import com.minovex.instavoip.video.CameraChannel;
import com.minovex.instavoip.video.VideoChannel;
import com.minovex.instavoip.video.VideoConversation;
import com.minovex.instavoip.video.VideoConversationPlatform;

public class VideoConversationAndroid implements VideoConversationPlatform {


    protected VideoConversationAndroid(){

    }

    @Override
    public void addVideoChannel(VideoChannel chan) throws Exception
    {
        // Exact class equality means subclasses of CameraChannel are skipped, and a null channel
        // does nothing.
        if( chan!= null && chan.getClass().equals(CameraChannel.class)) {

            try {
                CameraChannel cam = (CameraChannel) chan;
                // The camera's platform object must be a CameraChannelAndroid; any other type
                // raises ClassCastException, which reaches the caller.
                CameraChannelAndroid androidCamera = (CameraChannelAndroid) cam.getPlatformObject();
                // The preview is started only when it exists and reports a valid camera, so a
                // camera-less channel is silently left alone.
                if (androidCamera.getPreview() != null && androidCamera.getPreview().hasValidCamera()) {
                    Log.d("InstaVoIP", "starting java camera");
                    androidCamera.getPreview().start();
                }
            } catch (Exception e) {
                throw e;
            }
        }
    }

    @Override
    public void removeVideoChannel(VideoChannel chan)
    {

        if( chan.getClass().equals(CameraChannel.class)) {
            CameraChannel cam = (CameraChannel) chan;
            CameraChannelAndroid androidCamera = (CameraChannelAndroid) cam.getPlatformObject();

            if( androidCamera.getPreview() != null && androidCamera.getPreview().hasValidCamera()) {
                Log.d("InstaVoIP","stoping java camera");
                androidCamera.getPreview().stop();
            }
        }
    }

    public static class Factory
    {
        public static VideoConversation build()
        {
            // Any non-Android platform gets UnsupportedOperationException instead of a
            // conversation.
            if( VideoEngine.isAndroid()){
                VideoConversation conv = VideoConversation.Factory.build();
                VideoConversationAndroid vconv = new VideoConversationAndroid();
                conv.setPlatformObject(vconv);
                return conv;
            }
            else{
                throw new UnsupportedOperationException();
            }
        }
    }

}
