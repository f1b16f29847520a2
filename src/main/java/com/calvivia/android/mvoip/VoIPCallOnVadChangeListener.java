/*
 * Logs voice-activity changes for one call: the constructor binds a Call, and each OnVadChange
 * callback from the audio channel logs whether that call's peer is speaking or not.
 */
package com.calvivia.android.mvoip;

import android.util.Log;

import com.minovex.instavoip.callmgr.Call;
import com.minovex.instavoip.ve.AudioChannel;

public class VoIPCallOnVadChangeListener extends AudioChannel.OnVadChangeListener {
	private Call _call;

	public VoIPCallOnVadChangeListener(Call call) {
		// A null call throws here, so _call is never null by the time OnVadChange runs.
		Log.i("CalviviaVoIP", "Creating new VAD listener for Peer " + call.fullUri());
		Log.i("CalviviaVoIP", "VAD listener changing calls from " + _call + " to call " + call);
		_call = call;
	}

	@Override
	public void OnVadChange(AudioChannel ac, boolean isVad) {
		Log.i("CalviviaVoIP", "Peer " + _call.fullUri() + " is " + (isVad ? "speaking" : "NOT speaking"));
	}
}
