/*
 * Plays a looping ring tone for a call on the music stream. Start and stop work is posted to the
 * supplied Handler, so the MediaPlayer is driven on that handler's thread. Only when ringId is
 * positive does the constructor save the current music volume, raise it toward the voice-call
 * volume and create the player, and release() undoes both. startRinging requests transient audio
 * focus before playing, and stopRinging pauses and gives focus back.
 */
package com.calvivia.android.webrtc;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;

public class SoundManager implements AudioManager.OnAudioFocusChangeListener {
	Context context;
	MediaPlayer ringPlayer;
	AudioManager audioManager;
	
	public void onAudioFocusChange(int focusChange) {
		
	}
	
	Handler handler;
	
	private int ringId = -1;
	/**
	 * Music volume saved at construction time. It stays -1 when no ring is set up, which tells
	 * release() to leave the volume alone.
	 */
	private int musicVolumn = -1;
	
	public SoundManager(Context context, Handler handler, int ringId){
		this.context = context;
		this.handler = handler;
		this.ringId = ringId;
		
		if(this.ringId > 0){
			// Raise the music stream to at least the scaled voice call volume; restored in release()
			AudioManager mAudioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
			int ringVolumn = mAudioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
			int ringMaxVolumn = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
			musicVolumn = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			int musicMaxVolumn = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			
			if(ringMaxVolumn > musicMaxVolumn){
				 // Voice-call steps are finer than music steps here, so the voice level is divided
				 // down: max 15 against 5 gives scale 3, and voice level 9 maps to music level 3.
				 double scale = (double) ringMaxVolumn / musicMaxVolumn;
				 int ringScaleVolumn = (int)(ringVolumn / scale);
				 if(ringScaleVolumn > musicVolumn){
					 mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int)(ringVolumn / scale) , 0);
				 }
			 }
			 else if(ringMaxVolumn < musicMaxVolumn){
				 // Music has more steps, so the voice level is multiplied up: max 5 against 15
				 // gives scale 3, and voice level 4 becomes 12, applied only if the current music
				 // level is below 12.
				 double scale = (double) musicMaxVolumn / ringMaxVolumn;
				 int ringScaleVolumn = (int)(ringVolumn * scale);
				 if(ringScaleVolumn > musicVolumn){
					 mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, ringScaleVolumn , 0);
				 }
			 }
			 else{
				 if(ringVolumn > musicVolumn){
					 mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, ringVolumn , 0);
				 }
			 }
			audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			ringPlayer = MediaPlayer.create(context, this.ringId);
			ringPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			ringPlayer.setLooping(true);
		    
			audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		}
	}
	
	public void release(){
		if(ringPlayer != null){
			
			
			audioManager.abandonAudioFocus(this);
			ringPlayer.release();
			// Nulling the field turns later startRinging and stopRinging calls into no-ops and
			// lets runnables already posted skip the player.
			ringPlayer = null;
		}
		if(musicVolumn != -1){
			AudioManager mAudioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, musicVolumn , 0);
		}
	}
	public void startRinging(){
		// The ring tone is played on the music stream
		if(ringPlayer != null){
			SoundManager manager = this;
			Runnable myRunnable = new Runnable(){
			     public void run(){
			    	 int result = audioManager.requestAudioFocus(manager, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
			    	 if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED){
			    		 		// Checked again because release() may run between posting this
			    		 		// task and running it.
			    		 		if(ringPlayer != null){
			    		 			if(ringPlayer.isPlaying() == false){
			    		 				ringPlayer.start();
			    		 			}
			    		 		}
			        }
			    }
			};
			handler.post(myRunnable);
		}
	}
	
	public void stopRinging(){
		if(ringPlayer != null){
			SoundManager manager = this;
			Runnable myRunnable = new Runnable(){
			     public void run(){
			    	if(ringPlayer != null){
			    		if(ringPlayer.isPlaying()){
			    			// Pausing instead of stopping leaves the player in a state where a
			    			// later start() resumes it.
			    			ringPlayer.pause();
				 	    	audioManager.abandonAudioFocus(manager);
			    		}
			    	}
			    }
			};
			handler.post(myRunnable);
		}
	}
}
