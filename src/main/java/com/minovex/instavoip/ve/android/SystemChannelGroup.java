package com.minovex.instavoip.ve.android;

import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Build;
import android.util.Log;

import com.minovex.instavoip.VoiceEngine;
import com.minovex.instavoip.ve.AudioChannel;
import com.minovex.instavoip.ve.ISystemChannelGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Chooses between the JNI and OpenSL ES system channel group drivers
 */
abstract public class SystemChannelGroup implements ISystemChannelGroup {
	/**
	 * Driver IDs accepted by build and stored in selectedDriver.
	 */
	public static final int JNI_DRIVER = 0, OPENSL_DRIVER = 1;
    /**
     * Holds the driver used by the most recent build.
     */
    private static int selectedDriver;
	
  	/**
   	* Factory commands
   	*/
	public static class Factory {
        /**
         * Returns a system channel group backed by the requested driver, if available
         *
         * @param audioDriver Which Android audio architecture to use
         * @param samplingRate The sampling rate requested by the audio channel
         * @param echoCancellerType The echo cancellation algorithm to use
         * @param numOtherChannels The number of additional output channels
         * @param audioSource An Android mic ID (e.g., MediaRecorder.AudioSource.VOICE_COMMUNICATION)
         * @param streamType An Android stream type (e.g., AudioManager.STREAM_MUSIC)
         */
        public static ISystemChannelGroup build(int audioDriver, VoiceEngine.SamplingRate samplingRate,
                                                AudioChannel.EchoCanceller echoCancellerType, int numOtherChannels, int audioSource, int streamType)
                throws Exception {
            ISystemChannelGroup channelGroup = null;

            // Both checks run against the requested driver, before it is known whether OpenSL can
            // be used. On API levels below 9 the JNI driver then gets values checked by the OpenSL
            // rules.
            audioSource = validateAudioSource(audioSource, audioDriver);
            streamType = validateStreamType(streamType, audioDriver);

            // Determine which Android driver to use -- OpenSL ES requires API level 9
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && audioDriver == OPENSL_DRIVER) {
                selectedDriver = OPENSL_DRIVER;
                Log.i("InstaVoIP", "AUDIO: SystemChannelGroup using OpenSL ES driver");
                // The OpenSL path takes numOtherChannels as it is. Only the JNI path rejects
                // counts above 6.
                channelGroup = NativeSystemChannelGroup.Factory.build(samplingRate, echoCancellerType, numOtherChannels, audioSource, streamType);
            } else {
                selectedDriver = JNI_DRIVER;
                Log.i("InstaVoIP", "AUDIO: SystemChannelGroup using JNI driver");
                channelGroup = new AndroidSystemChannelGroup(samplingRate, echoCancellerType, numOtherChannels, audioSource, streamType);
            }

            return channelGroup;
        }

		public static ISystemChannelGroup build(int audioDriver, VoiceEngine.SamplingRate samplingRate,
                                                AudioChannel.EchoCanceller echoCancellerType, int numOtherChannels) throws Exception {
			return build(audioDriver, samplingRate, echoCancellerType, numOtherChannels, MediaRecorder.AudioSource.DEFAULT, AudioManager.STREAM_VOICE_CALL);
		}
		
		public static ISystemChannelGroup build(int audioDriver, VoiceEngine.SamplingRate samplingRate,
                                                AudioChannel.EchoCanceller echoCancellerType, int audioSource, int streamType) throws Exception {
			return build(audioDriver, samplingRate, echoCancellerType, 0, audioSource, streamType);
		}
		
		public static ISystemChannelGroup build(int audioDriver, VoiceEngine.SamplingRate samplingRate,
                                                AudioChannel.EchoCanceller echoCancellerType) throws Exception {
            return build(audioDriver, samplingRate, echoCancellerType, 0);
		}
		
		/**
		 * Free allocated resources
		 */
		public static void destroy(ISystemChannelGroup systemChannelGroup) {
			if(systemChannelGroup instanceof AndroidSystemChannelGroup) {
				((AndroidSystemChannelGroup) systemChannelGroup).destroy();
			} else {
				NativeSystemChannelGroup.Factory.destroy((NativeSystemChannelGroup) systemChannelGroup);
			}
		}

        /**
         * Returns the audio source if the driver supports it, otherwise a default one
         */
        private static int validateAudioSource(int audioSource, int audioDriver) {
            // For the JNI driver an unsupported source becomes 0, the default source.
            int validAudioSource = MediaRecorder.AudioSource.DEFAULT;

            if(audioDriver == JNI_DRIVER) {
                List<Integer> audioSources = new ArrayList<Integer>();
                audioSources.addAll(Arrays.asList(MediaRecorder.AudioSource.DEFAULT,
                        MediaRecorder.AudioSource.MIC,
                        MediaRecorder.AudioSource.CAMCORDER,
                        MediaRecorder.AudioSource.VOICE_RECOGNITION,
                        MediaRecorder.AudioSource.VOICE_DOWNLINK,
                        MediaRecorder.AudioSource.VOICE_UPLINK,
                        MediaRecorder.AudioSource.VOICE_CALL,
                        MediaRecorder.AudioSource.VOICE_COMMUNICATION));

                if(audioSources.contains(audioSource)) validAudioSource = audioSource;
            } else {
                // Maps the supported Android audio sources to the native driver's input IDs
                Map<Integer, Integer> audioSources = new HashMap<Integer, Integer>();

                // Key 0 is the default source, and 5 to 7 are the camcorder, voice recognition and
                // voice call sources. The values are the native input IDs from 1 to 4.
                audioSources.put(MediaRecorder.AudioSource.DEFAULT, 1);
                audioSources.put(MediaRecorder.AudioSource.CAMCORDER, 2);
                audioSources.put(MediaRecorder.AudioSource.VOICE_RECOGNITION, 3);
                audioSources.put(MediaRecorder.AudioSource.VOICE_COMMUNICATION, 4);

                if(audioSources.containsKey(audioSource)) {
                    validAudioSource = audioSources.get(audioSource);
                } else {
                    // Unsupported sources fall back to the entry for key 0, which is the native ID
                    // 1.
                    validAudioSource = audioSources.get(validAudioSource);
                }
            }

            return validAudioSource;
        }

        /**
         * Returns the stream type if the driver supports it, otherwise a default one
         */
        private static int validateStreamType(int streamType, int audioDriver) {
            // An unsupported stream type becomes 0, the voice call stream.
            int validStreamType = 0;
            List<Integer> streamTypes = new ArrayList<Integer>();
            streamTypes.addAll(Arrays.asList(AudioManager.STREAM_VOICE_CALL,
                    AudioManager.STREAM_SYSTEM,
                    AudioManager.STREAM_RING,
                    AudioManager.STREAM_MUSIC,
                    AudioManager.STREAM_ALARM,
                    AudioManager.STREAM_NOTIFICATION));

            // The DTMF stream is only accepted for the JNI driver.
            if(audioDriver == JNI_DRIVER) streamTypes.add(AudioManager.STREAM_DTMF);

            if(streamTypes.contains(streamType)) validStreamType = streamType;

            return validStreamType;
        }
	}
}
