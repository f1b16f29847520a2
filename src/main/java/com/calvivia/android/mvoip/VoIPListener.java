/*
 * Callbacks for registration state and call progress. Both error callbacks carry a message, and
 * the incoming and missed-call callbacks carry a call id and a number; the rest take no arguments.
 */
package com.calvivia.android.mvoip;

public interface VoIPListener {
	public void voIPListenerRegistering();

	public void voIPListenerRegistered();

	public void voIPListenerRegisterError(String msg);

	public void voIPListenerUnRegistered();

	public void voIPListenerNotRegistered();

	public void voIPListenerIncoming(String callId, String number);
	
	public void voIPListenerMissCatchCall(String callId, String number);

	public void voIPListenerDialing();
	
	public void voIPListenerFailDialing();

	public void voIPListenerCallError(String msg);

	public void voIPListenerHangup();

	public void voIPListenerComplete();

	public void voIPListenerAnswered();
}
