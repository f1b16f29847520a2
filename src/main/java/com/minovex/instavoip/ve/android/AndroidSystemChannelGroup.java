/*
 * Captures microphone PCM with AudioRecord and plays output PCM with AudioTrack, passing all audio
 * through a native AnalogSystemChannelGroup. The constructor sizes the record and playback buffers
 * in whole packets and picks the output channel layout. start() creates both audio objects and
 * launches two threads: a record thread that feeds processMicData and a play thread that pulls
 * from fillSpeakerData. Both threads loop until the volatile stopRequested flag is set. stop()
 * sets that flag, waits for both threads, then stops the native object and releases the audio
 * objects. destroy() calls stop() before freeing the native object, so nothing may be called after
 * it.
 */
package com.minovex.instavoip.ve.android;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Process;

import com.minovex.instavoip.VoiceEngine;
import com.minovex.instavoip.ve.AnalogChannel;
import com.minovex.instavoip.ve.AnalogSystemChannelGroup;
import com.minovex.instavoip.ve.AudioChannel;
import com.minovex.instavoip.ve.ISystemChannelGroup;

import java.nio.ByteBuffer;
import java.util.concurrent.ExecutionException;

/**
 * AudioRecord/AudioTrack based implementation of a system audio channel group
 */
public class AndroidSystemChannelGroup implements ISystemChannelGroup {
	/**
	 * Constant for referencing front left audio channel destination
	 */
    public final int DEST_FRONT_LEFT = 1;
	/**
	 * Constant for referencing front right audio channel destination
	 */
    public final int DEST_FRONT_RIGHT = 2;
	/**
	 * Constant for referencing back left audio channel destination
	 */
    public final int DEST_BACK_LEFT = 4;
	/**
	 * Constant for referencing back right audio channel destination
	 */
    public final int DEST_BACK_RIGHT = 8;
	/**
	 * Constant for referencing front center audio channel destination
	 */
    public final int DEST_FRONT_CENTER = 16;
	
    /**
     * Built in the constructor and freed only in destroy(). Every channel query and every audio
     * buffer goes through this object.
     */
    private AnalogSystemChannelGroup cppObj;

    // Audio recording variables
	private AudioRecord audioRecord;
	private boolean isRecording;
	/**
	 * Rate in Hz is samplingRate.value() times 100. For example, a value of 80 gives 8000 Hz, so a
	 * packet of value() samples always lasts 10 ms.
	 */
	private int _trueSamplingRate;
	/**
	 * Bytes per AudioRecord read, rounded in the constructor to whole packets plus one. The
	 * AudioRecord itself is created with twice this size.
	 */
	private int rxMinSize;

    // Audio playing variables
	private AudioTrack audioPlay;
	private boolean isPlaying;
	/**
	 * Bytes per AudioTrack write, rounded to whole multichannel packets plus one. The AudioTrack
	 * buffer is twice this size.
	 */
	private int txMinSize;
	/**
	 * Channel mask chosen from numOtherChannels. outNumChannels is its channel count and is passed
	 * to fillSpeakerData on every write.
	 */
	private int outAudioFormat;
	private int outNumChannels;
	
	private int _audioSource;
	private int _streamType;
	
	// Common variables
    private boolean isStarted;
	/**
	 * Volatile so that both worker threads see a value written by stop() on another thread.
	 */
	private volatile boolean stopRequested = false;
	private Thread recordThread;
	private Thread playThread;
	
	public AndroidSystemChannelGroup(VoiceEngine.SamplingRate samplingRate, AudioChannel.EchoCanceller echoCancellerType) throws Exception {
		this(samplingRate, echoCancellerType, 0, MediaRecorder.AudioSource.DEFAULT, AudioManager.STREAM_VOICE_CALL);
	}

    /**
     * numOtherChannels must be 0 to 6, or the switch below throws. The native group is built
     * before that check runs.
     */
    public AndroidSystemChannelGroup(VoiceEngine.SamplingRate samplingRate, AudioChannel.EchoCanceller echoCancellerType,
                                     int numOtherChannels, int audioSource, int streamType) throws Exception {
        cppObj = AnalogSystemChannelGroup.Factory.build(samplingRate, echoCancellerType, numOtherChannels);

		// Prepare recording environment
		_trueSamplingRate = samplingRate.value() * 100;
        rxMinSize = android.media.AudioRecord.getMinBufferSize(_trueSamplingRate,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);

        // Bytes in one 10 ms mono packet of 16-bit samples, at 2 bytes per sample. With value() 80
        // this is 160 bytes.
        int packetSize = samplingRate.value() * 2;
        int packetsPerBuffer = rxMinSize / packetSize;

        // Example: a minimum buffer of 1000 bytes with 160-byte packets gives packetsPerBuffer 6,
        // so rxMinSize becomes 7 * 160 = 1120.
        rxMinSize = (packetsPerBuffer + 1) * packetSize;	// Leaves room for one extra packet
		// Evaluated left to right as (packetsPerBuffer * 3) / 2 in integer arithmetic, so 6
		// packets give a threshold of 9.
		cppObj.setTickThreshold(packetsPerBuffer * 3/2);
        cppObj.setTickWait(4);

        // Prepare playing environment
        outAudioFormat = AudioFormat.CHANNEL_OUT_MONO;
        // Counts 2 and 3 share the quad layout, and 5 and 6 share 7.1. The output channel count is
        // therefore always at least numOtherChannels + 1.
        switch(numOtherChannels) {
            case 0:
                outAudioFormat = AudioFormat.CHANNEL_OUT_MONO;
                outNumChannels = 1;
                break;
            case 1:
                outAudioFormat = AudioFormat.CHANNEL_OUT_STEREO;
                outNumChannels = 2;
                break;
            case 2:
            case 3:
                outAudioFormat = AudioFormat.CHANNEL_OUT_QUAD;
                outNumChannels = 4;
                break;
            case 4:
                outAudioFormat = AudioFormat.CHANNEL_OUT_5POINT1;
                outNumChannels = 6;
                break;
            case 5:
            case 6:
                outAudioFormat = AudioFormat.CHANNEL_OUT_7POINT1;
                outNumChannels = 8;
                break;
            default:
                throw new Exception();
        }

		_audioSource = audioSource;
		_streamType = streamType;

        txMinSize = android.media.AudioTrack.getMinBufferSize(_trueSamplingRate, outAudioFormat, android.media.AudioFormat.ENCODING_PCM_16BIT);
        // Example: value() 80 in stereo gives 80 * 2 * 2 = 320 bytes. A minimum of 3000 bytes then
        // rounds to (9 + 1) * 320 = 3200.
        packetSize = samplingRate.value() * 2 * outNumChannels;
        txMinSize = (txMinSize / packetSize + 1) * packetSize;

        isStarted = false;
    }

	/**
	 * Free allocated resources
	 */
	public void destroy() {
		stop();
		AnalogSystemChannelGroup.Factory.destroy(cppObj);
	}
	
	@Override
	public void start() throws Exception {
        // Calling start() again while started does nothing.
        if(!isStarted) {
			boolean rtn = false;

			audioRecord = new android.media.AudioRecord(_audioSource,
                    _trueSamplingRate,
                    AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT,
                    rxMinSize * 2);

            // If either object fails to initialize, both are released and nulled before the throw
            // below. A failed start therefore holds no audio objects and leaves isStarted false.
            if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
                audioPlay = new android.media.AudioTrack(_streamType,
                        _trueSamplingRate,
                        outAudioFormat,
                        android.media.AudioFormat.ENCODING_PCM_16BIT,
                        txMinSize * 2,
                        android.media.AudioTrack.MODE_STREAM);

                if(audioPlay.getState() == AudioTrack.STATE_INITIALIZED) {
                	rtn = true;
                } else {
                    // Couldn't playback, so release record too
                    audioPlay.release();
                    audioPlay = null;
                    audioRecord.release();
                    audioRecord = null;
                }
            } else {
                audioRecord.release();
                audioRecord = null;
            }

            if(!rtn) throw new ExecutionException(new Throwable("Couldn't start audio system"));

			// The native group starts only after both audio objects are ready, and before any
			// thread calls into it.
			cppObj.start();
            
			// Cleared before the threads exist; a flag left set by an earlier stop() would
			// otherwise end the new loops at once.
			stopRequested = false;
			
			recordThread = new Thread(new Runnable() {
				public void run() {
					Process.setThreadPriority(Process.THREAD_PRIORITY_AUDIO);

				    isRecording = true;
				    audioRecord.startRecording();
				    
				    try {
					    ByteBuffer rxBuffer = ByteBuffer.allocateDirect(rxMinSize);

					    // The loop ends on a negative read result or on a stop request. The read
					    // happens before the flag is checked, so one more blocking read can occur
					    // after stop is requested.
					    while(audioRecord.read(rxBuffer, rxMinSize) > -1 && !stopRequested) {
					    	// After rewind, remaining() is the full buffer capacity, rxMinSize.
					    	rxBuffer.rewind();
					    	
					    	try {
					    		// Exceptions from the native side are dropped so that recording
					    		// continues with the next buffer.
					    		cppObj.processMicData(rxBuffer, rxBuffer.remaining());
					    	} catch(Exception e) {

					    	}
					    }
				    } catch(Exception e){
				    	e.printStackTrace();
				    }

				    try {
				    	// Runs even after a loop exception, so the AudioRecord is stopped before
				    	// stop() releases it.
				    	audioRecord.stop();
				    } catch(Exception e){
				    	e.printStackTrace();
				    }
				    
				    isRecording = false;
				}
			});
			
			playThread = new Thread(new Runnable() {
				public void run() {
					Process.setThreadPriority(Process.THREAD_PRIORITY_AUDIO);
					
					isPlaying = true;
					audioPlay.play();
					
					try {
						byte[] txBuffer = new byte[txMinSize];
						
						int writtenSize;
			    	    while(!stopRequested) {
			    	    	try {
			    	    		// The return value is the number of bytes placed in txBuffer, and
			    	    		// only that many are written to the AudioTrack.
			    	    		writtenSize = cppObj.fillSpeakerData(txBuffer, txMinSize, true, outNumChannels);
			    	    		audioPlay.write(txBuffer, 0, writtenSize);
			    	    	} catch(Exception e) {

			    	    	}
			    	    }
					} catch(Exception e) {
						e.printStackTrace();
					}
					
					try {
						// Queued output is discarded before stopping, so no stale audio plays on a
						// later start.
						audioPlay.flush();
						audioPlay.stop();
				    } catch(Exception e){
				    	e.printStackTrace();
				    }
				    
					isPlaying = false;
				}
			});
			
			recordThread.start();
			playThread.start();
			
			isStarted = true;
        }
	}

	@Override
	public void stop() {
        // No-op when not started, so destroy() still reaches Factory.destroy after a failed or
        // missing start().
        if(isStarted) {
        	// Threads are waited for while either of them is still alive. stopRequested
        	// ends both loops, and the audio objects are released only after both threads have
        	// exited.
        	if(recordThread.isAlive() || playThread.isAlive()) {
        		stopRequested = true;
        		
        		// Wait for both threads before releasing the audio objects they use
        		while(recordThread.isAlive() || playThread.isAlive()) {
        			try {
						Thread.sleep(100, 0);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
        		}
        	}

            // Stopped only after the threads have stopped calling processMicData and
            // fillSpeakerData.
            cppObj.stop();
        
        	if(audioRecord != null) {
            	audioRecord.release();
            	audioRecord = null;
        	}

            if(audioPlay != null) {
            	audioPlay.release();
            	audioPlay = null;
            }
        	
            // start() can run again afterwards, creating new audio objects and new threads.
            isStarted = false;
        }
	}
	
	@Override
	public boolean isStarted() {
		return isStarted;
	}
	
	@Override
	public AnalogChannel getMainChannel() throws Exception {
		return cppObj.getMainChannel();
	}
	
	@Override
	public AnalogChannel getOtherChannel(int indx) throws Exception {
		// Index range checks and errors for other channels come from the native group.
		return cppObj.getOtherChannel(indx);
	}

	@Override
	public void setMainChannelDestination(int dest) {
		// dest is a bitwise OR of the DEST_ constants, each of which is a distinct bit.
		cppObj.setMainChannelDestination(dest);
	}

	@Override
	public void setOtherChannelDestination(int indx, int dest) throws Exception {
		cppObj.setOtherChannelDestination(indx, dest);
	}

}
