/*
 * Runs one SIP session over a WebSocket and pairs it with a WebRTC peer connection. After init and
 * setSipAccountInfo, a caller starts mvoipRegist, inboundCall or inviteCall; when isRun is set,
 * each opens a new WebSocket on a background thread, tagged with a fresh UUID, and observers act
 * only while their tag still equals currentCallTag. Once the socket opens, a REGISTER is sent, and
 * processMessage moves currentState through the ordered SipState values as SIP replies and
 * requests arrive, building the peer connection and sending the INVITE once ICE gathering
 * completes. Most state changes run as Runnables posted to a main-looper Handler, while socket and
 * WebRTC callbacks arrive on other threads. endCall and calleeEndCall unregister and arm a
 * 5-second fallback; disconnect then tears down the socket, sound and WebRTC.
 */
package com.calvivia.android.sip;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.calvivia.android.webrtc.PeerConnectionClient;
import com.calvivia.android.webrtc.SignalingParameters;
import com.calvivia.android.webrtc.SoundManager;

import de.tavendo.autobahn.WebSocket;
import de.tavendo.autobahn.WebSocketConnection;
import de.tavendo.autobahn.WebSocketException;
import de.tavendo.autobahn.WebSocketOptions;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;
import org.webrtc.StatsReport;
import org.webrtc.VideoTrack;
import org.zoolu.sip.authentication.DigestAuthentication;
import org.zoolu.sip.header.AuthorizationHeader;
import org.zoolu.sip.header.FromHeader;
import org.zoolu.sip.header.ToHeader;
import org.zoolu.sip.header.WwwAuthenticateHeader;
import org.zoolu.sip.message.Message;
import org.zoolu.tools.Log;

public class SipProvider {
	private final String TAG = "SipProvider";
	/**
	 * Set by init and cleared by destory. While false, the three start methods still return
	 * SUCCESS but never connect, processConnectEnd and processMessage drop their work, and endCall
	 * posts nothing.
	 */
	private boolean isRun = false;

	private WebSocketConnection ws;
	private WebSocketObserver wsObserver;
	/**
	 * UUID of the live connection, or null after teardown, so events from any older socket fall
	 * through the observers' tag checks.
	 */
	private String currentCallTag;
	public OnSipStateChangeListener onSipStateChangeListener = null;
	/**
	 * Many checks compare getValue ranges, so the numeric order of SipState matters; nextUserState
	 * holds the goal the session is heading for, e.g. REGIST, OUTGOING, INCOMMING_WAIT or
	 * UNREGIST.
	 */
	private SipState currentState = SipState.NONE;
	private SipState nextUserState = SipState.NONE;
	private UserProfile userProfile = null;

	/**
	 * Chooses the inbound or outbound variant of every SIP message, and whether WebRTC creates an
	 * offer or an answer.
	 */
	private boolean isInComming = false;
	
	private final String WS_URL_PATTERN = "ws://%s:%d/ws";
	private final String WSS_URL_PATTERN = "wss://%s:%d/ws";
	private String stunSeverUrl = null;
	/**
	 * Passed as the last argument of PeerConnectionParameters in initializeWebrtc.
	 */
	private String isDtls = "N";
	private String wsServerUrl = null;

	private Handler handler = null;
	private Context context = null;

	/**
	 * Body of the received INVITE; accept treats null as offer not yet arrived; disconnect clears
	 * it.
	 */
	private String remoteSdp = null;
	
	private SipMessageFactory sipMessageFactory = null;
	private SoundManager soundManager = null;
	private SessionDescription localSdp;
	/**
	 * Shared list: for an inbound call it first holds the remote candidates from the offer, then
	 * onConnectedToRoomInternal empties it and onIceCandidate fills it with local ones for
	 * generateSipSdp.
	 */
	private List<IceCandidate> iceCandidates;
	private SessionDescription offerSdp;
	
	/**
	 * Wall-clock milliseconds when the call reached CALL_START; 0 until then.
	 */
	private long callStartTime = 0;

	/**
	 * Raised by endCall and calleeEndCall; their 5-second fallback disconnects only while it is
	 * still set, and disconnect clears it, so the timer does nothing if teardown already happened.
	 */
	private boolean isDisconnect = false;
	
	private PeerConnectionClient peerConnectionClient = null;
	private PeerConnectionClient.PeerConnectionParameters peerConnectionParameters = null;
	private LinkedList<PeerConnection.IceServer> iceServers = null;
	/**
	 * Ensures the remote SDP from the SESSION_PROGRESS and SUCCESS INVITE replies is applied only
	 * once.
	 */
	private boolean isSetSdp = false;
	
	
	/**
	 * Each connection gets its own observer with the tag fixed at creation, compared against
	 * currentCallTag on every event.
	 */
	private class WebSocketObserver implements WebSocket.WebSocketConnectionObserver {
		private String tag = "";

		public WebSocketObserver(String tag) {
			this.tag = tag;
		}

		@Override
		public void onOpen() {
			Log.i(TAG, "WebSocketObserver open ");
			// A socket opened for an earlier, replaced session does not trigger registration.
			if (currentCallTag != null && tag != null
					&& currentCallTag.equals(tag)) {
				processConnectEnd();
			}

		}

		@Override
		public void onClose(WebSocket.WebSocketConnectionObserver.WebSocketCloseNotification code, String reason) {
			Log.i(TAG, "WebSocketObserver close :: " + currentCallTag + " :: " + tag);
			if (currentCallTag != null && tag != null
					&& currentCallTag.equals(tag)) {
				// A close of the live socket tears down the whole session.
				disconnect();
			}
		}

		@Override
		public void onTextMessage(String payload) {
			Log.i(TAG, payload);

			// Messages are processed only from CONNECTED (2) up to, but not including, DISCONNECT
			// (15).
			if (currentCallTag != null && tag != null
					&& currentCallTag.equals(tag)
					&& currentState.getValue() >= SipState.CONNECTED.getValue()
					&& currentState.getValue() < SipState.DISCONNECT.getValue()) {
				processMessage(payload);
			}
		}

		@Override
		public void onRawTextMessage(byte[] payload) {
		}

		@Override
		public void onBinaryMessage(byte[] payload) {
		}
	}

	public interface OnSipStateChangeListener {
		public abstract void onConnectSuccessListener();

		public abstract void onRegistSuccessListener();

		public abstract void onRingStartListener();

		public abstract void onRingEndListener();

		public abstract void onCallStartListener();

		public abstract void onCallEndStartListener();
		
		public abstract void onCallEndListener();
	}

	public enum ErrorCode {
		SUCCESS, ERROR
	}

	public enum SipState {
		/**
		 * Example of the ordering in use: in endCall an outbound call in INVITE (8) is above
		 * REGIST (4) and below CALL_START (11), so a CANCEL is sent rather than a BYE.
		 */
		NONE(0), CONNECT_START(1), CONNECTED(2), REGIST_WAIT(3), REGIST(4), OUTGOING(
				5), INCOMMING_WAIT(6), INCOMMING(7), INVITE(8), RINGING(9), SESSION_PROGRESS(
				10), CALL_START(11), CALL_CANCEL(12), UNREGIST_WAIT(13), UNREGIST(
				14), DISCONNECT(15);

		private final int value;

		private SipState(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	/**
	 * init must run before any method that posts to handler; setSipAccountInfo also hands handler
	 * to the SoundManager it creates.
	 */
	public SipProvider(Context context, String organization, String userAgent) {
		this.context = context;
		sipMessageFactory = new SipMessageFactory(organization, userAgent);
	}

	public void setOnSipStateChangeListener(
			OnSipStateChangeListener onSipStateChangeListener) {
		this.onSipStateChangeListener = onSipStateChangeListener;
	}

	public UserProfile getUserProfile() {
		return userProfile;
	}

	public void setUserProfile(UserProfile userProfile) {
		this.userProfile = userProfile;
	}
	
	public long getCallStartTime(){
		return callStartTime;
	}

	/**
	 * Returns false only in NONE or DISCONNECT with no teardown pending; for example, DISCONNECT
	 * with isDisconnect still true counts as calling.
	 */
	public boolean isCalling() {
		if (((currentState == SipState.NONE || currentState == SipState.DISCONNECT) && !isDisconnect)) {
			return false;
		}
		return true;
	}

	public void init() {
		isRun = true;
		// Every Runnable in this class is posted here, so they run one at a time in posting order
		// on the main thread.
		handler = new Handler(context.getMainLooper());
	}

	public void destory() {
		// isRun is cleared first so no new work starts; the teardown posted by disconnect does not
		// check isRun and still runs.
		isRun = false;
		disconnect();
	}

	/**
	 * Builds the profile from the raw fields: serverIp also becomes the realm used for digest
	 * auth, while wsPort only feeds the WebSocket URL.
	 */
	public void setSipAccountInfo(String userName, final String userId,
			String userPasswd, int expires, String serverIp, int wsPort,
			int serverPort, String callee, int ringId, String stunSeverUrl,
			String fromDisplayName,
			OnSipStateChangeListener onSipStateChangeListener, final String isDtls, final String isWSS) {

		UserProfile userProfile = new UserProfile();

		userProfile.setUserName(userName);
		userProfile.setUserId(userId);
		userProfile.setUserPasswd(userPasswd);
		userProfile.setRealm(serverIp);
		userProfile.setExpires(expires);
		userProfile.setServerPort(serverPort);
		userProfile.setCallee(callee);
		userProfile.setFromDiaplayName(fromDisplayName);

		setSipAccountInfo(userProfile, serverIp, wsPort, serverPort, ringId,
				stunSeverUrl, onSipStateChangeListener, isDtls, isWSS);
	}

	private void setSipAccountInfo(UserProfile userProfile, String serverIp,
			int wsPort, int serverPort, int ringId, String stunSeverUrl,
			OnSipStateChangeListener onSipStateChangeListener, final String isDtls, final String isWSS) {
		// Resetting to NONE lets the next start method pass its NONE check after an earlier
		// session ended in DISCONNECT.
		currentState = SipState.NONE;
		nextUserState = SipState.NONE;

		this.userProfile = userProfile;

		if (soundManager != null) {
			soundManager.release();
		}
		soundManager = new SoundManager(context, handler, ringId);
		
		sipMessageFactory.init(this, isWSS);

		this.isDtls = isDtls;
		this.stunSeverUrl = stunSeverUrl;
		// Any non-empty isWSS other than "N" selects the wss pattern; null, empty or "N" selects
		// ws. With wsPort 8443 the URL is the chosen pattern filled with serverIp and 8443.
		if(!TextUtils.isEmpty(isWSS) && !isWSS.equals("N")) {
			wsServerUrl = String.format(WSS_URL_PATTERN, serverIp, wsPort);	
		} else {
			wsServerUrl = String.format(WS_URL_PATTERN, serverIp, wsPort);
		}
		callStartTime = 0;
		this.onSipStateChangeListener = onSipStateChangeListener;
	}

	public SipState getSipState() {
		return currentState;
	}

	public void sendDTMF(final String digit) {

		// Built and sent on the handler thread; wsSendMessage drops it if the socket is already
		// gone.
		handler.post(new Runnable() {

			@Override
			public void run() {
				String makeMsg = null;

				if (isInComming) {
					makeMsg = sipMessageFactory.makeInboundDTMFMessage(digit);
				} else {
					makeMsg = sipMessageFactory.makeDTMFMessage(digit);
				}

				wsSendMessage(makeMsg);
			}
		});
	}

	/**
	 * Handles a hangup from the far side. It acts only below UNREGIST_WAIT (13), so a repeated BYE
	 * or CANCEL does not send a second unregister.
	 */
	private void calleeEndCall() {
		Log.i(TAG, "calleeEndCall :: " + currentState + " :: "
				+ nextUserState);
		if (currentState.getValue() < SipState.UNREGIST_WAIT.getValue()) {
			if (onSipStateChangeListener != null)
				onSipStateChangeListener.onCallEndStartListener();

			currentState = nextUserState = SipState.UNREGIST_WAIT;
			isDisconnect = true;

			handler.post(new Runnable() {

				@Override
				public void run() {
					String makeMsg = sipMessageFactory.makeUnRegisterMessage();
					wsSendMessage(makeMsg);
				}
			});
			// Fallback: if the unregister reply never arrives, the session is torn down after 5
			// seconds anyway.
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					Log.i(TAG, "call end handler :: " + currentState
							+ " :: " + nextUserState);
					if (isDisconnect) {
						disconnect();
					}
				}
			}, 5000);
		}
	}

	/**
	 * Returns false only when there is nothing to end, yet still reports onCallEndListener so the
	 * caller can close its UI. It returns true even when nothing is sent, e.g. when isRun is false
	 * or teardown is already at UNREGIST_WAIT or later.
	 */
	public boolean endCall() {
		boolean success = true;
		Log.i(TAG, "endCall :: " + currentState + " :: "
				+ nextUserState);

		if (currentState == SipState.NONE
				|| currentState == SipState.DISCONNECT) {
			success = false;
			if (onSipStateChangeListener != null)
				onSipStateChangeListener.onCallEndListener();
		} else {
			if (currentState.getValue() < SipState.UNREGIST_WAIT.getValue()
					&& isRun) {
				// A goal of UNREGIST steers processMessage and onIceGatheringComplete into
				// teardown: replies still in flight are answered, then an unregister follows.
				nextUserState = SipState.UNREGIST;
				isDisconnect = true;
				handler.post(new Runnable() {

					@Override
					public void run() {
						if (soundManager != null) {
							soundManager.stopRinging();
						}
						
						if (onSipStateChangeListener != null)
							onSipStateChangeListener.onCallEndStartListener();

						// The message is chosen from currentState when this Runnable runs, not
						// when endCall was called.
						String makeMsg = null;
						if (isInComming) {
							// Inbound: CALL_START sends a BYE, INCOMMING (7) to SESSION_PROGRESS
							// (10) sends a CANCEL, and REGIST or INCOMMING_WAIT unregister at
							// once; in other states nothing is sent here and the 5-second timer
							// ends the session.
							if (currentState == SipState.CALL_START) {
								makeMsg = sipMessageFactory
										.makeInboundByeMessage();
								wsSendMessage(makeMsg);
							} else if (currentState.getValue() > SipState.INCOMMING_WAIT
									.getValue()
									&& currentState.getValue() < SipState.CALL_START
											.getValue()) {
								makeMsg = sipMessageFactory
										.makeInboundCancelMessage();
								wsSendMessage(makeMsg);
							} else if (currentState == SipState.REGIST
									|| currentState == SipState.INCOMMING_WAIT) {
								currentState = nextUserState = SipState.UNREGIST_WAIT;
								makeMsg = sipMessageFactory
										.makeUnRegisterMessage();
								wsSendMessage(makeMsg);
							}
						} else {
							// Outbound: OUTGOING (5) through SESSION_PROGRESS (10) moves to
							// CALL_CANCEL and sends CANCEL, whose replies processMessage handles
							// in its teardown branch.
							if (currentState.getValue() > SipState.REGIST
									.getValue()
									&& currentState.getValue() < SipState.CALL_START
											.getValue()) {
								currentState = SipState.CALL_CANCEL;
								makeMsg = sipMessageFactory.makeCancelMessage();
								wsSendMessage(makeMsg);
							} else if (currentState == SipState.CALL_START) {
								makeMsg = sipMessageFactory.makeByeMessage();
								wsSendMessage(makeMsg);
							} else if (currentState == SipState.REGIST) {
								currentState = nextUserState = SipState.UNREGIST_WAIT;
								makeMsg = sipMessageFactory
										.makeUnRegisterMessage();
								wsSendMessage(makeMsg);
							}
						}
					}
				});
				// Same 5-second fallback as in calleeEndCall.
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						Log.i(TAG, "call end handler :: " + currentState
								+ " :: " + nextUserState);
						if (isDisconnect) {
							disconnect();
						}
					}
				}, 5000);
			}
		}

		return success;
	}

	/**
	 * The callee is stored at once, but a call is started only for an outbound session already in
	 * REGIST, which is where mvoipRegist(false) leaves it; in every other case only the callee
	 * changes.
	 */
	public void dial(String callee) {
		Log.i(TAG, "dial :: " + callee);
		if (userProfile != null)
			userProfile.setCallee(callee);

		handler.post(new Runnable() {

			@Override
			public void run() {
				if (!isInComming && currentState == SipState.REGIST) {
					setupWebrtcAndCall(false);
				}
			}
		});
	}

	/**
	 * Connects and registers without placing a call, since the goal is REGIST. Returns ERROR
	 * unless the state is NONE.
	 */
	public ErrorCode mvoipRegist(boolean isboundReg) {
		Log.i(TAG, "mvoipRegist :: " + currentState + " :: " + nextUserState + " wsServerUrl :: " + wsServerUrl);

		if (currentState != SipState.NONE) {
			return ErrorCode.ERROR;
		}

		if (isRun) {
			isInComming = isboundReg;
			currentState = SipState.CONNECT_START;
			nextUserState = SipState.REGIST;

			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						// ws and the tag are set on the background thread before connect, so the
						// observer's tag matches when onOpen arrives; the socket asks for the
						// "sip" subprotocol with a 1000 ms reconnect interval.
						ws = new WebSocketConnection();
						currentCallTag = UUID.randomUUID().toString();
						wsObserver = new WebSocketObserver(currentCallTag);
						WebSocketOptions op = new WebSocketOptions();
						op.setReconnectInterval(1000);
						ws.connect(new URI(wsServerUrl), new String[] { "sip" }, wsObserver, op);
					} catch (URISyntaxException e) {
						Log.e(TAG, e.toString(), e);
					} catch (WebSocketException e) {
						Log.e(TAG, e.toString(), e);
					}
				}

			}).start();
		}

		return ErrorCode.SUCCESS;
	}

	/**
	 * Waits for an incoming INVITE. A non-null nextState replaces the INCOMMING goal:
	 * INCOMMING_WAIT makes the INVITE handler accept at once, and a goal outside the four that
	 * processConnectEnd accepts makes the new socket be torn down once it opens.
	 */
	public ErrorCode inboundCall(SipState nextState) {
		Log.i(TAG, "inviteCall :: " + currentState + " :: "
				+ nextUserState);

		if (currentState != SipState.NONE) {
			return ErrorCode.ERROR;
		}

		if (isRun) {
			isInComming = true;
			currentState = SipState.CONNECT_START;
			
			nextUserState = SipState.INCOMMING;
			
			if(nextState != null){
				nextUserState = nextState;
			}

			new Thread(new Runnable() {

				@Override
				public void run() {
					try {

						ws = new WebSocketConnection();
						currentCallTag = UUID.randomUUID().toString();
						wsObserver = new WebSocketObserver(currentCallTag);

						WebSocketOptions op = new WebSocketOptions();
						op.setReconnectInterval(1000);
						ws.connect(new URI(wsServerUrl), new String[] { "sip" }, wsObserver, op);						

					} catch (URISyntaxException e) {
						Log.e(TAG, e.toString(), e);
					} catch (WebSocketException e) {
						Log.e(TAG, e.toString(), e);
					}
				}

			}).start();
		}

		return ErrorCode.SUCCESS;
	}

	/**
	 * Places an outbound call: the goal OUTGOING makes the successful REGISTER reply start WebRTC,
	 * whose ICE-gathering callback then sends the INVITE.
	 */
	public ErrorCode inviteCall() {
		Log.i(TAG, "inviteCall :: " + currentState + " :: "
				+ nextUserState);

		if (currentState != SipState.NONE) {
			return ErrorCode.ERROR;
		}

		if (isRun) {
			isInComming = false;
			currentState = SipState.CONNECT_START;
			nextUserState = SipState.OUTGOING;

			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						
						if (soundManager != null) {
							// The local ringing tone starts before the socket connects, and runs
							// until a provisional or final reply stops it.
							soundManager.startRinging();
						}

						ws = new WebSocketConnection();
						currentCallTag = UUID.randomUUID().toString();
						wsObserver = new WebSocketObserver(currentCallTag);

						WebSocketOptions op = new WebSocketOptions();
						op.setReconnectInterval(1000);
						ws.connect(new URI(wsServerUrl), new String[] {"sip"}, wsObserver, op);
					} catch (URISyntaxException e) {
						Log.e(TAG, e.toString(), e);
					} catch (WebSocketException e) {
						Log.e(TAG, e.toString(), e);
					}
				}

			}).start();
		}

		return ErrorCode.SUCCESS;
	}

	/**
	 * Called from onOpen off the main thread, so the state change and REGISTER are posted to
	 * handler.
	 */
	private void processConnectEnd() {
		Log.i(TAG, "processConnectEnd :: " + currentState + " :: "
				+ nextUserState);
		if (isRun) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					try {
						currentState = SipState.CONNECTED;
						// Only these four goals register; any other goal, for example a session
						// already asked to end, is disconnected.
						if (nextUserState == SipState.OUTGOING
								|| nextUserState == SipState.INCOMMING
								|| nextUserState == SipState.REGIST
								|| nextUserState == SipState.INCOMMING_WAIT) {
							currentState = SipState.REGIST_WAIT;

							// info success : ws raw connected.
							if (onSipStateChangeListener != null) {
								onSipStateChangeListener
										.onConnectSuccessListener();
							}
							String makeMsg = sipMessageFactory
									.makeRegisterMessage();
							wsSendMessage(makeMsg);
						} else {
							disconnect();
						}
					} catch (Exception e) {
						Log.e(TAG, e.toString(), e);
					}
				}
			});
		}
	}

	private void disconnect() {
		// Clearing the flag first keeps a pending 5-second fallback from calling here again.
		isDisconnect = false;

		// NONE or DISCONNECT means nothing to tear down, which makes repeat calls no-ops once
		// teardown has finished.
		if ((currentState == SipState.DISCONNECT || currentState == SipState.NONE)) {
			return;
		}

		Log.i(TAG, "disconnect ");

		handler.post(new Runnable() {

			@Override
			public void run() {

				if (sipMessageFactory != null) {
					sipMessageFactory.release();
				}

				if(iceCandidates != null){
					iceCandidates.clear();
				}
				
				remoteSdp = null;
				
				if (ws != null) {
					ws.disconnect();
					ws = null;
					wsObserver = null;
				}

				if (soundManager != null) {
					soundManager.release();
				}
				
				disconnectWebrtc();

				// Runs before currentState becomes DISCONNECT, so its state check passes and
				// onCallEndListener fires.
				processDisConnectEnd();

				currentState = SipState.DISCONNECT;
				nextUserState = SipState.DISCONNECT;
				// Nulling the tag makes late events from the closed socket fail the observers'
				// checks.
				currentCallTag = null;
				
				isSetSdp = false;
			}
		});
	}

	private void processDisConnectEnd() {
		Log.i(TAG, "processDisConnectEnd ");

		if (currentState != SipState.DISCONNECT && onSipStateChangeListener != null) {
			onSipStateChangeListener.onCallEndListener();
		}
	}

	private void wsSendMessage(String makeMsg) {
		// A missing socket or a null message is skipped without error.
		if (ws != null && makeMsg != null) {
			Log.i(TAG, "makeMsg :: " + makeMsg);
			ws.sendTextMessage(makeMsg);
		}
	}

	/**
	 * Each frame is parsed on the handler thread. When the goal is UNREGIST, a teardown branch
	 * handles it; otherwise the normal branch answers requests and advances the call.
	 */
	private void processMessage(final String payload) {
		if (isRun) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					Message msg = new Message(payload);
					String requestMethod = msg.getCSeqHeader().getMethod();
					
					Log.i("TTTTTT", "requestMethod :: " + requestMethod);

					// After the unregister has succeeded, later frames are ignored.
					if (currentState == SipState.UNREGIST) {
						return;
					}

					if (nextUserState == SipState.UNREGIST) {
						String makeMsg = null;

						if (msg != null && msg.getStatusLine() != null) {
							int stateCode = msg.getStatusLine().getCode();

							// For a cancelled outbound call, provisional and REQUEST_TERMINATED
							// INVITE replies are swallowed, and a SUCCESS reply to the CANCEL is
							// ACKed using its To tag before the unregister below.
							if (!isInComming
									&& currentState.getValue() == SipState.CALL_CANCEL.value) {
								if (requestMethod.equals("INVITE")
										&& (stateCode == SipMessageFactory.STATE_CODE_REQUEST_TERMINATED || stateCode == SipMessageFactory.STATE_CODE_RINGING
												|| stateCode == SipMessageFactory.STATE_CODE_TRYING || stateCode == SipMessageFactory.STATE_CODE_SESSION_PROGRESS)) {
									return;
								}
								else if (requestMethod.equals("CANCEL")
										&& stateCode == SipMessageFactory.STATE_CODE_SUCCESS) {
									makeMsg = sipMessageFactory
											.makeInviteAckMessage(msg
													.getToHeader().getTag());
									wsSendMessage(makeMsg);									
								}
							}
						}

						// Example: after that ACK, CALL_CANCEL (12) lies within REGIST (4) to
						// UNREGIST_WAIT (13), so an unregister is sent.
						if (currentState.getValue() >= SipState.REGIST.getValue()
								&& currentState.getValue() < SipState.UNREGIST_WAIT
										.getValue()) {

							// Setting the goal to UNREGIST_WAIT as well sends later frames to the
							// normal branch, which handles the REGISTER replies to this
							// unregister.
							currentState = nextUserState = SipState.UNREGIST_WAIT;
							makeMsg = sipMessageFactory.makeUnRegisterMessage();
							wsSendMessage(makeMsg);
						}
					} else {
						String makeMsg = null;

						// A challenge is answered with digest credentials built from the realm
						// URL, user id and password, as an unregister variant while in
						// UNREGIST_WAIT; a challenge without a realm, or any other failing code,
						// disconnects.
						if (requestMethod.equals("REGISTER") && msg.isResponse()) {
							int stateCode = msg.getStatusLine().getCode();
							if (stateCode == SipMessageFactory.STATE_CODE_UNAUTHORIZED) {

								if (msg.hasWwwAuthenticateHeader()
										&& msg.getWwwAuthenticateHeader()
												.getRealmParam().length() > 0) {

									WwwAuthenticateHeader wah = msg
											.getWwwAuthenticateHeader();
									String realmUrl = sipMessageFactory
											.getRealmToUrl(userProfile
													.getRealm());
									AuthorizationHeader ah = new DigestAuthentication(
											"REGISTER", realmUrl, wah, null,
											null, userProfile.getUserId(),
											userProfile.getUserPasswd()).getAuthorizationHeader();

									if (currentState == SipState.UNREGIST_WAIT) {
										makeMsg = sipMessageFactory
												.makeUnReRegisterMessage(ah
														.toString());
									} else {
										makeMsg = sipMessageFactory
												.makeReRegisterMessage(ah
														.toString());
									}

									wsSendMessage(makeMsg);
								} else {
									disconnect();
								}
							} else if (stateCode == SipMessageFactory.STATE_CODE_SUCCESS) {
								// A SUCCESS reply ends teardown when unregistering, or completes
								// registration; outbound sessions then start WebRTC unless the
								// goal was registration only.
								if (currentState == SipState.UNREGIST_WAIT) {
									currentState = SipState.UNREGIST;
									disconnect();
								} else if (currentState == SipState.REGIST_WAIT) {
									// callback notify success connect.
									if (onSipStateChangeListener != null)
										onSipStateChangeListener
												.onRegistSuccessListener();
									currentState = SipState.REGIST;

									if (!isInComming
											&& nextUserState != SipState.REGIST) {
										setupWebrtcAndCall(false);
									}
								}
							} else {
								disconnect();
							}
						}

						// While unregistering, other requests get no reply.
						if (currentState == SipState.UNREGIST_WAIT) {
							return;
						}

						if (requestMethod.equals("OPTIONS")) {
							// Only OPTIONS requests are answered, echoing the request's Via branch
							// and headers; OPTIONS responses are ignored.
							if (msg.isRequest()) {
								makeMsg = sipMessageFactory
										.makeOptionsMessage(msg.getViaHeader()
												.getBranch(), msg
												.getFromHeader().toString(),
												msg.getToHeader().toString(),
												msg.getCallIdHeader().toString(),
												msg.getCSeqHeader().toString());
								wsSendMessage(makeMsg);
							}
						} else if (requestMethod.equals("CANCEL")) {
							if (!msg.isResponse()) {
								// For an inbound call, two replies are sent, both built from the
								// CANCEL's CSeq, before the far-side hangup is handled.
								if (isInComming) {
									makeMsg = sipMessageFactory
											.makeInboundCancelAck(msg
													.getCSeqHeader().toString());
									wsSendMessage(makeMsg);

									makeMsg = sipMessageFactory
											.makeInboundCancelAckTerminated(msg
													.getCSeqHeader().toString());
									wsSendMessage(makeMsg);
								}

								calleeEndCall();
							}
						} else if (requestMethod.equals("BYE")) {
							if (!msg.isResponse()) {
								if (isInComming) {
									makeMsg = sipMessageFactory
											.makeInboundByeAck(msg
													.getCSeqHeader().toString());
									wsSendMessage(makeMsg);
								} else {
									makeMsg = sipMessageFactory.makeByeAck(msg
											.getCSeqHeader().toString(),
											msg.getViaHeader().getBranch()
													.toString());
									wsSendMessage(makeMsg);
								}

								calleeEndCall();
							}
						} else if (requestMethod.equals("ACK")) {
							// An incoming ACK means the inbound call is set up: the dialog's
							// sequence and tags are recorded and the call clock starts.
							if (!msg.isResponse()) {
								sipMessageFactory.setSeq(
										(int) msg.getCSeqHeader().getSequenceNumber());
								sipMessageFactory.setTag(msg.getFromHeader()
										.getTag(), msg.getToHeader().getTag());
								
								if (soundManager != null) {
									soundManager.stopRinging();
								}
								
								if (onSipStateChangeListener != null)
									onSipStateChangeListener.onCallStartListener();
								
								currentState = nextUserState = SipState.CALL_START;
								callStartTime = System.currentTimeMillis();
							}
						} else if (requestMethod.equals("INVITE")) {
							// An incoming INVITE: its body is kept as the offer, its dialog
							// identifiers are copied with a newly picked local tag, and the callee
							// is taken from the Contact user name, before Trying and Ringing are
							// sent.
							if (msg.isRequest()) {
								remoteSdp = msg.getBody();
								sipMessageFactory.setTag(msg.getFromHeader()
										.getTag(), SipMessageFactory
										.pickTag());
								sipMessageFactory.setInviteBranch(msg
										.getViaHeader().getBranch());
								sipMessageFactory.setCallId(msg
										.getCallIdHeader().getCallId());
								sipMessageFactory
										.setSeq((int) msg.getCSeqHeader()
												.getSequenceNumber());
								userProfile.setCallee(msg
										.getContactHeader().getNameAddress()
										.getAddress().getUserName());

								makeMsg = sipMessageFactory
										.makeInboundTryingMessage(msg
												.getFromHeader().toString(),
												msg.getToHeader()
														.toString(),
												msg.getCallIdHeader()
														.toString(),
												msg.getCSeqHeader()
														.toString(),
												msg.getFromHeader()
														.getNameAddress()
														.getDisplayName());
								wsSendMessage(makeMsg);

								makeMsg = sipMessageFactory
										.makeInboundRingingMessage();
								wsSendMessage(makeMsg);

								// 안드로이드 자체에서 로컬 벨 울리기.
								if (soundManager != null) {
									soundManager.startRinging();
								}

								if (onSipStateChangeListener != null)
									onSipStateChangeListener.onRingStartListener();

								// INCOMMING_WAIT means accept was called before the offer existed,
								// so the call is accepted now, with video off; otherwise it waits
								// in INCOMMING for the app to call accept.
								if (nextUserState == SipState.INCOMMING_WAIT) {
									accept(false);
								} else {
									currentState = SipState.INCOMMING;
								}

							} else {

								int stateCode = msg.getStatusLine().getCode();
								ToHeader toHeader = msg.getToHeader();
								FromHeader fromHeader = msg.getFromHeader();

								// Replies to the outbound INVITE: RINGING and SESSION_PROGRESS
								// record tags and advance the state, and SUCCESS also ACKs.
								if (stateCode == SipMessageFactory.STATE_CODE_RINGING) {
									currentState = SipState.RINGING;
									if (sipMessageFactory != null) {
										sipMessageFactory.setTag(fromHeader
												.getTag(), toHeader.getTag());
									}
									if (onSipStateChangeListener != null)
										onSipStateChangeListener
												.onRingStartListener();
								} else if (stateCode == SipMessageFactory.STATE_CODE_SESSION_PROGRESS) {
									currentState = SipState.SESSION_PROGRESS;
									if (sipMessageFactory != null) {
										sipMessageFactory.setTag(fromHeader
												.getTag(), toHeader.getTag());
									}

									if (soundManager != null) {
										soundManager.stopRinging();
									}
									if (onSipStateChangeListener != null)
										onSipStateChangeListener
												.onRingEndListener();

									String sdpBody = msg.getBody();
									// The first reply carrying SDP is applied as the answer; if
									// SESSION_PROGRESS already carried one, the SUCCESS body is
									// not applied again.
									if (!isSetSdp) {
										isSetSdp = true;
										onRemoteDescription(sdpBody);
									}
								} else if (stateCode == SipMessageFactory.STATE_CODE_SUCCESS) {
									currentState = SipState.CALL_START;

									callStartTime = System.currentTimeMillis();
									if (sipMessageFactory != null) {
										sipMessageFactory.setTag(fromHeader
												.getTag(), toHeader.getTag());
									}

									if (soundManager != null) {
										soundManager.stopRinging();
									}
									if (onSipStateChangeListener != null)
										onSipStateChangeListener
												.onCallStartListener();

									String sdpBody = msg.getBody();
									if (!isSetSdp) {
										isSetSdp = true;
										onRemoteDescription(sdpBody);
									}

									makeMsg = sipMessageFactory.makeInviteAckMessage(null);
									wsSendMessage(makeMsg);
								} else if (stateCode == SipMessageFactory.STATE_CODE_TRYING) {
									// provisional Trying: nothing to do
								} else if (stateCode == SipMessageFactory.STATE_CODE_DECLINED) {
									/*
									 * Decline(거절)
									 */
									endCall();
								} else if (stateCode == SipMessageFactory.STATE_CODE_REQUEST_TERMINATED) {
									/*
									 * Request Terminated(종료된 요청)
									 */
									endCall();
								} else if (stateCode == SipMessageFactory.STATE_CODE_NOT_ACCEPTABLE_HERE) {
									/*
									 * Not Acceptable Here(적합하지않음)
									 */
									endCall();
								} else if (stateCode >= 400 && stateCode < 700) {
									/*
									 * Error
									 */
									endCall();
								}
							}
						}
					}
				}
			});
		}
	}
	
	/**
	 * With no offer yet, this only records INCOMMING_WAIT for the INVITE handler. Otherwise the
	 * factory setup and startCall are posted in that order on the same handler, so the client
	 * exists when the peer connection is built. The STUN URL is the single ICE server, with empty
	 * credentials.
	 */
	public void accept(boolean videoEnabled) {
		Log.i(TAG, "accept :: " + videoEnabled);
		
		if(remoteSdp == null){
			nextUserState = SipState.INCOMMING_WAIT;
		}else{
			initializeWebrtc(videoEnabled);
			
			iceServers = new LinkedList<PeerConnection.IceServer>();	
			iceServers.add(new PeerConnection.IceServer(stunSeverUrl, "", ""));
			
			final SignalingParameters params = SignalingParameters
					.extractCandidates(new SessionDescription(SessionDescription.Type.OFFER, remoteSdp));
			offerSdp = params.offerSdp;
			iceCandidates = params.iceCandidates;
			
			startCall();
		}
	}
	
	/**
	 * Same posting order as accept, for the outbound side, which has no offer to split.
	 */
	public void setupWebrtcAndCall(boolean videoEnabled) {
		
		initializeWebrtc(videoEnabled);
		
		iceServers = new LinkedList<PeerConnection.IceServer>();	
		iceServers.add(new PeerConnection.IceServer(stunSeverUrl, "", ""));

		startCall();
	}

	void initializeWebrtc(boolean videoEnabled){
		Log.i(TAG, "initializeWebrtc  ");
		// Only videoEnabled and isDtls come from the caller; the codec names and remaining
		// positional values are fixed.
		peerConnectionParameters = new PeerConnectionClient.PeerConnectionParameters(
				videoEnabled, false, 0, 0, 0, 0, "VP8",
				true, 0, "opus", false, true, isDtls);
		
		createPeerConnectionFactory();
	}
	
	private void startCall() {

		Runnable myRunnable = new Runnable() {
			@Override
			public void run() {
				onConnectedToRoomInternal();
			}
		};
		handler.post(myRunnable);
	}
	
	public boolean isSpeakerPhoneOn() {
		return false;
	}

	public void setSpeakerphoneOn() {
	}
	
	public boolean isMute() {
		return false;
	}

	public void setMute(boolean isMute) {
		// With no peer connection yet nothing happens, so a mute chosen before the call is not
		// kept.
		if (peerConnectionClient != null) {
			// 1 mutes, 2 unmutes
			peerConnectionClient
					.setMute(isMute ? 1 : 2);
		}
	}

	public void setMute() {
	}

	/**
	 * Does nothing if the factory step left no client. Outbound creates an offer; inbound applies
	 * the stored offer, answers, then adds the offer's candidates.
	 */
	private void onConnectedToRoomInternal() {
		if (peerConnectionClient != null) {

			peerConnectionClient.createPeerConnection(
					null, null,
					iceServers);

			if (!isInComming) {
				peerConnectionClient.createOffer();
			} else {
				peerConnectionClient.setRemoteDescription(offerSdp);
				peerConnectionClient.createAnswer();
				if(iceCandidates != null){
					// The remote candidates are copied and the shared list emptied, because
					// onIceCandidate later appends local candidates to that same list for the
					// outgoing SDP.
					List<IceCandidate> iceCandidates = new ArrayList<IceCandidate>();
					iceCandidates.addAll(this.iceCandidates);
					this.iceCandidates.clear();
					
					for (IceCandidate iceCandidate : iceCandidates) {
						peerConnectionClient
								.addRemoteIceCandidate(iceCandidate);
					}
				}
			}

		}

	}

	private void createPeerConnectionFactory() {
		Runnable myRunnable = new Runnable() {
			@Override
			public void run() {
				Log.i(TAG, "createPeerConnectionFactory");
				// The client is created only once per session; a later initializeWebrtc does not
				// replace it until disconnectWebrtc nulls the field.
				if(peerConnectionClient == null){
					peerConnectionClient = PeerConnectionClient.getInstance();
					peerConnectionClient.createPeerConnectionFactory(
							context, null,
							peerConnectionParameters, peerConnectionEvents);
				}
			}
		};
		
		handler.post(myRunnable);
	}

	/**
	 * Runs on the calling thread; nulling the field makes the next call build a fresh client.
	 */
	public void disconnectWebrtc() {
		Log.i(TAG, "disconnectWebrtc");
		if (peerConnectionClient != null) {
			peerConnectionClient.close();
			peerConnectionClient = null;
		}
	}
	
	/**
	 * WebRTC callbacks may arrive on other threads, so each one that touches shared state reposts
	 * to handler.
	 */
	private PeerConnectionClient.PeerConnectionEvents peerConnectionEvents = new PeerConnectionClient.PeerConnectionEvents() {
		@Override
		public void onLocalDescription(final SessionDescription sdp) {
			Log.i(TAG, "onLocalDescription");
			Runnable myRunnable = new Runnable() {
				@Override
				public void run() {
					if (peerConnectionClient != null) {
						localSdp = sdp;
						
						// Inbound sessions clear the ICE server list once the local description
						// exists.
						if(isInComming && iceServers != null){
							iceServers.clear();
						}
					}

				}
			};
			handler.post(myRunnable);

		}

		@Override
		public void onIceCandidate(final IceCandidate candidate) {
			Log.i(TAG, "onIceCandidate");
			Runnable myRunnable = new Runnable() {
				@Override
				public void run() {
					// The list is created on first use; an outbound call has none until here.
					if(iceCandidates == null){
						iceCandidates = new LinkedList<IceCandidate>();
					}
					
					iceCandidates.add(candidate);
				}
			};
			handler.post(myRunnable);
		}

		@Override
		public void onIceConnected() {
			Log.i(TAG, "onIceConnected");
		}

		@Override
		public void onIceGatheringComplete() {
			// The SDP is sent only after gathering completes, with every gathered candidate merged
			// in by generateSipSdp: as the INVITE when outbound, or as the inbound reply when
			// incoming.
			Log.i(TAG, "onIceGatheringComplete");
			Runnable myRunnable = new Runnable() {
				@Override
				public void run() {
					if (peerConnectionClient != null) {

						// If the call was ended while gathering, no SDP is sent; the session
						// unregisters once instead.
						if (nextUserState == SipState.UNREGIST
								|| nextUserState == SipState.UNREGIST_WAIT) {
							if (currentState != SipState.UNREGIST_WAIT) {
								currentState = nextUserState = SipState.UNREGIST_WAIT;
								String makeMsg = sipMessageFactory
										.makeUnRegisterMessage();
								wsSendMessage(makeMsg);
							}
						} else {

							if (!isInComming) {
								currentState = SipState.INVITE;
								
								String sdp = SignalingParameters.generateSipSdp(localSdp,
										iceCandidates);
								
								String makeMsg = sipMessageFactory
										.makeInviteMessage(sdp);
								wsSendMessage(makeMsg);
							} else {
								currentState = SipState.INVITE;
								
								String sdp = SignalingParameters.generateSipSdp(localSdp,
										iceCandidates);
								
								String makeMsg = sipMessageFactory
										.makeInboundInviteMessage(sdp);
								wsSendMessage(makeMsg);
							}
						}
					}
				}
			};
			handler.post(myRunnable);

		}

		@Override
		public void onIceDisconnected() {
			Log.i(TAG, "onIceDisconnected");
			// Loss of ICE connectivity or a peer-connection error ends the call through the normal
			// endCall path.
			endCall();
		}

		@Override
		public void onPeerConnectionClosed() {
			Log.i(TAG, "onPeerConnectionClosed");
		}

		@Override
		public void onPeerConnectionStatsReady(final StatsReport[] reports) {
			Log.i(TAG, "onPeerConnectionStatsReady");

		}

		@Override
		public void onPeerConnectionError(final String description) {
			Log.i(TAG, "onPeerConnectionError");
			endCall();
		}

		@Override
		public void onLocalVideo(VideoTrack videoTrack) {
			Log.i(TAG, "onLocalVideo");
		}

		@Override
		public void onRemoteVideo(VideoTrack videoTrack) {
			Log.i(TAG, "onRemoteVideo");
		}
	};

	public void onRemoteDescription(final String sdpString) {
		// SDP received in a SIP reply is applied as an ANSWER.
		onRemoteDescription(new SessionDescription(
				SessionDescription.Type.ANSWER, sdpString));
	}
	
	/**
	 * extractCandidates splits the SDP; the description is set before its candidates are added,
	 * and an inbound session then creates its answer.
	 */
	public void onRemoteDescription(final SessionDescription sdp) {
		Runnable myRunnable = new Runnable() {
			@Override
			public void run() {
				if (peerConnectionClient != null) {
					final SignalingParameters params = SignalingParameters
							.extractCandidates(sdp);
					
					peerConnectionClient.setRemoteDescription(params.offerSdp);
					onRemoteIceCandidates(params.iceCandidates);
					
					if (isInComming) {
						peerConnectionClient.createAnswer();
					}
				}
			}
		};
		handler.post(myRunnable);
	}

	public void onRemoteIceCandidates(List<IceCandidate> candidates) {
		// No-op without a client; candidates must be non-null.
		if (peerConnectionClient != null) {
			for (IceCandidate iceCandidate : candidates) {
				peerConnectionClient.addRemoteIceCandidate(iceCandidate);
			}
		}
	}
}
