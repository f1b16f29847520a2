package com.calvivia.android.sip;

import android.text.TextUtils;

import java.util.UUID;

import org.zoolu.tools.Random;

/**
 * SipMessageFactory 클래스는
 * SIP 메시지에 대한 타입별, 상태코드별 생성기능을 수행한다
 */
public class SipMessageFactory {
	public static final String METHOD_REGISTER     = "REGISTER";
	public static final String METHOD_INVITE       = "INVITE";
	public static final String METHOD_ACK          = "ACK";
	public static final String METHOD_CANCEL       = "CANCEL";
	public static final String METHOD_BYE          = "BYE";
	public static final String METHOD_OPTIONS      = "OPTIONS";
	public static final String METHOD_INFO         = "INFO";
	
	public static final int STATE_CODE_TRYING              = 100;
	public static final int STATE_CODE_RINGING             = 180;
	public static final int STATE_CODE_SESSION_PROGRESS    = 183;
	public static final int STATE_CODE_SUCCESS             = 200;
	public static final int STATE_CODE_UNAUTHORIZED        = 401;
	public static final int STATE_CODE_DECLINED            = 603;
	public static final int STATE_CODE_NOT_ACCEPTABLE_HERE = 488;
	public static final int STATE_CODE_REQUEST_TERMINATED  = 487;
	
	//	SIP 메시지에서 사용될 메시지 헤더에 대한 포맷
	private final String SIP_MESSAGE_LINE_REQUEST 				= "%s sip:%s;transport=WS SIP/2.0\n";
	private final String SIP_MESSAGE_LINE_REQUEST_WSS 			= "%s sips:%s;transport=WSS SIP/2.0\n";
	
	private final String SIP_MESSAGE_LINE_VIA       			= "Via: SIP/2.0/WS df7jal23ls0d.invalid;branch=%s;rport\n";
	private final String SIP_MESSAGE_LINE_VIA_WSS       			= "Via: SIP/2.0/WSS df7jal23ls0d.invalid;branch=%s;rport\n";
	private final String SIP_MESSAGE_LINE_FROM      			= "From: \"%s\"<sip:%s>;tag=%s\n";
	private final String SIP_MESSAGE_LINE_FROM_WSS      			= "From: \"%s\"<sips:%s>;tag=%s\n";
	private final String SIP_MESSAGE_LINE_TO        			= "To: \"%s\"<sip:%s>\n";
	private final String SIP_MESSAGE_LINE_TO_WSS        			= "To: \"%s\"<sips:%s>\n";
	private final String SIP_MESSAGE_LINE_TO_NO_NAME    		= "To: <sip:%s>\n";
	private final String SIP_MESSAGE_LINE_TO_NO_NAME_WSS    		= "To: <sips:%s>\n";
	private final String SIP_MESSAGE_LINE_TO_ADD_TAG    		= "To: \"%s\"<sip:%s>;tag=%s\n";
	private final String SIP_MESSAGE_LINE_TO_ADD_TAG_WSS    		= "To: \"%s\"<sips:%s>;tag=%s\n";
	private final String SIP_MESSAGE_LINE_CONTACT   			= "Contact: \"%s\"<sip:%s@df7jal23ls0d.invalid;transport=ws>\n";
	private final String SIP_MESSAGE_LINE_CONTACT_WSS   			= "Contact: \"%s\"<sips:%s@df7jal23ls0d.invalid;transport=wss>\n";
	private final String SIP_MESSAGE_LINE_CONTACT_ADD_EXPIRE    = "Contact: \"%s\"<sip:%s@df7jal23ls0d.invalid;transport=ws>;expires=%d;\n";
	private final String SIP_MESSAGE_LINE_CONTACT_ADD_EXPIRE_WSS    = "Contact: \"%s\"<sips:%s@df7jal23ls0d.invalid;transport=wss>;expires=%d;\n";
	private final String SIP_MESSAGE_LINE_CALL_ID   			= "Call-ID: %s\n";
	private final String SIP_MESSAGE_LINE_CSEQ      			= "CSeq: %d %s\n";
	private final String SIP_MESSAGE_LINE_CONTENT_LENGTH    	= "Content-Length: %d\n";
	private final String SIP_MESSAGE_LINE_MAX_FORWARDS  		= "Max-Forwards: 70\n";
	private final String SIP_MESSAGE_LINE_USER_AGENT    		= "User-Agent: %s\n";
	private final String SIP_MESSAGE_LINE_ORGANIZATION  		= "Organization: %s\n";
	private final String SIP_MESSAGE_LINE_CONTENT_TYPE_SDP  	= "Content-Type: application/sdp\n";
	private final String SIP_MESSAGE_LINE_CONTENT_TYPE_DTMF  	= "Content-Type: application/dtmf\n";
	
	// Register 과정까지 사용되는 헤더정보만 사용한다 그 이후의 레그에 대한 헤더정보(From,To Via etc..)를 담고 있는 변수
	private SipProvider sipProvider      = null;
	private String registFromTag        = "";
	private String registCallId         = "";
	private String callId               = "";
	private int    cSeq                 = 0;
	private String callFromTag          = null;					// 발신 콜 생성 시점에서 From 테그 이고, 수신 콜 생성 시점에대 TO 테그로 활용한다
	private String callToTag            = null;					// 발신 콜 생성 시점에서 To 테그 이고, 수신 콜 생성 시점에대 From 테그로 활용한다
	private String inviteBranch         = null;					// 발신, 수신 가리지 않고 초대 시점에 대한 Via 에 대한 가지의 정보를 담는다 
	private String organization         = null;					// SIP 메시지의 Organization 헤더에 설정될 값으로서 제조사, 기관 정보를 담는다 
	private String userAgent            = null;					// SIP 메시지의 User Agent 헤더에 설정될 값으로서 하드웨어 및 소포트웨어 정보를 담는다 
	private String isWSS                = "N";					// 웹소켓과 암호화소켓 구분을 위해 설정하는 변수 (init 에서 설정)
	
	// 수신에서 사용할 용도의 멤버변수들
	private String inboundFromLine      = null;
	private String inboundToLine        = null;
	private String inboundCallLine      = null;
	private String inboundCSeqLine      = null;
	private String inboundCalleeUserId  = null;
	
    /**
     * SipMessageFactory 생성자
     * @param organization : SIP 메시지의 Organization 헤더에 설정될 값으로서 제조사, 기관 정보를 담는다
     * @param userAgent : SIP 메시지의 User Agent 헤더에 설정될 값으로서 하드웨어 및 소포트웨어 정보를 담는다
     */
	public SipMessageFactory(String organization, String userAgent) {
		this.organization = organization;
		this.userAgent    = userAgent;
	}
	
	/**
     * 	SIP Provider 설정
     *	@param sipProvider
     *	@return none
     */
	public void init(SipProvider sipProvider, String isWSS) {
		this.sipProvider = sipProvider;
		// An empty or null flag falls back to "N". Only the exact string "Y" selects the WSS
		// templates, and any other value uses WS.
		if (TextUtils.isEmpty(isWSS)) {
			this.isWSS = "N";
		}else {
			this.isWSS = isWSS;
		}
	}
	
	/**
     * 	SipMessageFactory 객체의 변수값들 초기화
     *	@param none
     *	@return none
     */
	public void release() {
		sipProvider      = null;
		registCallId     = "";
		registFromTag    = "";
		callId           = "";
		cSeq             = 0;
		callFromTag      = null;
		callToTag        = null;
		// inviteBranch is cleared to an empty string rather than null, and the inbound lines,
		// organization and userAgent are kept. isWSS also keeps its value after release.
		inviteBranch     = "";
	}
	
	/**
     * 	To URL 가져오기
     *	@param realm : 서버 도메인 또는 IP
     *	@return sips URL
     */
	public String getRealmToUrl(String realm) {
		// Both branches return the same sips URL, so the flag has no effect on the result.
		if (this.isWSS.equals("Y")) {
			return String.format("sips:%s", realm);
		}else {
			return String.format("sips:%s", realm);
		}
	}
	
	/**
     * 	SIP 메시지에서 사용될 Via Branch 변수값을 생성하기 위한 메소드
     *	@param none
     *	@return Branch 값
     */
	private String pickBranch() {
		// Every branch starts with "z9hG4bK" followed by 5 random digits.
		return "z9hG4bK" + Random.nextNumString(5);
	}
	
	/**
     * 	SIP 메시지에서 사용될 Tag 변수값을 생성하기 위한 메소드
     *	@param none
     *	@return Tag 값
     */
	public static String pickTag() {
		// A tag is the same prefix followed by 8 random digits. This is public static so that it
		// can be used without an instance.
		return "z9hG4bK" + Random.nextNumString(8);
	}
	
	/**
     * 	SIP Provider에서 수신한 SIP 메시지를 처리하기 위해 임시로 상태 변수 저장
     * 	NOTE(수신 통화에 대한 관리를 위해 요구됨)
     *	@param Tag From, To Tag
     *	@return none
     */
	public void setTag(String fromTag, String toTag) {
		// Inbound handling calls this to install tags taken from a received message. The roles of
		// the fields are reversed for inbound calls, as noted on the fields.
		callFromTag = fromTag;
		callToTag = toTag;
	}
	
	/**
     * 	<p>
     * 	SIP Provider에서 수신한 SIP 메시지를 처리하기 위해 원격 음성단말의 SIP 서버로 부터 수신된
     * 	Via branch값을 설정
     * 	</p>
     * 	NOTE : 수신 통화에 대한 관리를 위해 요구됨
     *	@param branch : Via Branch 값
     *	@return none
     */
	public void setInviteBranch(String branch) {
		inviteBranch = branch;
	}
	
	/**
     * 	Call- ID 설정
     *	@param callId : Call-ID 값
     *	@return none
     */
	public void setCallId(String callId) {
		this.callId = callId;
	}
	
	/**
     * 	SIP 메시지 상의 SeqNumber값 설정
     *	@param cSeq : SIP 메시지 상의 SeqNumber 값
     *	@return none
     */
	public void setSeq(int cSeq) {
		this.cSeq = cSeq;
	}
	
	/**
     * 	Register 메시지 생성(REGISTER)
     *	@param none
     *	@return Register 메시지
     */
	public String makeRegisterMessage() {
		
		StringBuffer sipMessage = new StringBuffer(); //Register SIP 메시지를 생성하기 위한 버퍼객체 선언
		
		if (this.isWSS.equals("Y")) {
			
			//	SIP 메시지 헤더에 대한 REQUEST LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_REQUEST_WSS, METHOD_REGISTER, this.sipProvider.getUserProfile().getRealm()));
			
			//	SIP 메시지 헤더에 대한 VIA LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_VIA_WSS, pickBranch()));
			
			//	SIP 메시지 헤더에 대한 FROM LINE 을 설정
			//	CALL ID 생성
			this.registCallId = UUID.randomUUID().toString();
			// callId for the next call is generated here, so an INVITE made before any REGISTER
			// would have an empty Call-ID.
			this.callId       = UUID.randomUUID().toString();
			this.registFromTag     = pickTag();
			String fromurl = String.format("%s@%s", this.sipProvider.getUserProfile().getUserId(), this.sipProvider.getUserProfile().getRealm());
			String tourl = fromurl;
			sipMessage.append(String.format(SIP_MESSAGE_LINE_FROM_WSS, this.sipProvider.getUserProfile().getUserId(), fromurl, this.registFromTag));
			sipMessage.append(String.format(SIP_MESSAGE_LINE_TO_WSS, this.sipProvider.getUserProfile().getUserId(), tourl));
			
			//	SIP 메시지 헤더에 대한 CONTACT LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_CONTACT_ADD_EXPIRE_WSS, this.sipProvider.getUserProfile().getUserId(), this.sipProvider.getUserProfile().getUserId(), this.sipProvider.getUserProfile().getExpires()));
			
			//	SIP 메시지 헤더에 대한 CALL ID LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_CALL_ID, this.registCallId));
			
			//	SIP 메시지 헤더에 대한 CSEQ LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_CSEQ, ++cSeq, METHOD_REGISTER));
			
			//	SIP 메시지 헤더에 대한 CONTENT LENGTH LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_CONTENT_LENGTH, 0));

			//	SIP 메시지 헤더에 대한 MAX FORWARDS LINE 을 설정
			sipMessage.append(SIP_MESSAGE_LINE_MAX_FORWARDS);

			//	SIP 메시지 헤더에 대한 USER AGENT LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_USER_AGENT, this.userAgent));
			
			//	SIP 메시지 헤더에 대한 ORGANIZATION LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_ORGANIZATION, this.organization));
			
		}else {
			//	SIP 메시지 헤더에 대한 REQUEST LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_REQUEST, METHOD_REGISTER, this.sipProvider.getUserProfile().getRealm())); 
			
			//	SIP 메시지 헤더에 대한 VIA LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_VIA, pickBranch()));
			
			//	SIP 메시지 헤더에 대한 FROM LINE 을 설정
			//	CALL ID 생성
			this.registCallId = UUID.randomUUID().toString();
			this.callId       = UUID.randomUUID().toString();
			this.registFromTag     = pickTag();
			String fromurl = String.format("%s@%s", this.sipProvider.getUserProfile().getUserId(), this.sipProvider.getUserProfile().getRealm());
			String tourl = fromurl;
			sipMessage.append(String.format(SIP_MESSAGE_LINE_FROM, this.sipProvider.getUserProfile().getUserId(), fromurl, this.registFromTag));
			sipMessage.append(String.format(SIP_MESSAGE_LINE_TO, this.sipProvider.getUserProfile().getUserId(), tourl));
			
			//	SIP 메시지 헤더에 대한 CONTACT LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_CONTACT_ADD_EXPIRE, this.sipProvider.getUserProfile().getUserId(), this.sipProvider.getUserProfile().getUserId(), this.sipProvider.getUserProfile().getExpires()));
			
			//	SIP 메시지 헤더에 대한 CALL ID LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_CALL_ID, this.registCallId));
			
			//	SIP 메시지 헤더에 대한 CSEQ LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_CSEQ, ++cSeq, METHOD_REGISTER));
			
			//	SIP 메시지 헤더에 대한 CONTENT LENGTH LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_CONTENT_LENGTH, 0));

			//	SIP 메시지 헤더에 대한 MAX FORWARDS LINE 을 설정
			sipMessage.append(SIP_MESSAGE_LINE_MAX_FORWARDS);
			
			//	SIP 메시지 헤더에 대한 USER AGENT LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_USER_AGENT, this.userAgent));
			
			//	SIP 메시지 헤더에 대한 ORGANIZATION LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_ORGANIZATION, this.organization));
		}
		
		//	SIP 메시지 내의 모든 헤더정보에 대한 값 설정이 끝났고 반환한다
		return sipMessage.toString();
	}
	
	/**
     * 	REGIST 메시지 생성(REGISTER)
     * @param authorization : SIP 메시지 상의 Authorization 헤더에 대한 값
     *	@return REGIST 메시지
     */
	public String makeReRegisterMessage(String authorization) {
		
		StringBuffer sipMessage = new StringBuffer(); //Register SIP 메시지를 생성하기 위한 버퍼객체 선언
		
		if (this.isWSS.equals("Y")) {
			//	SIP 메시지 헤더에 대한 REQUEST LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_REQUEST_WSS, METHOD_REGISTER, this.sipProvider.getUserProfile().getRealm()));
			
			//	SIP 메시지 헤더에 대한 VIA LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_VIA_WSS, pickBranch()));
			
			//	SIP 메시지 헤더에 대한 FROM LINE 을 설정
			String fromurl = String.format("%s@%s", this.sipProvider.getUserProfile().getUserId(), this.sipProvider.getUserProfile().getRealm());
			String tourl = fromurl;
			sipMessage.append(String.format(SIP_MESSAGE_LINE_FROM_WSS, this.sipProvider.getUserProfile().getUserId(), fromurl, this.registFromTag));
			sipMessage.append(String.format(SIP_MESSAGE_LINE_TO_WSS, this.sipProvider.getUserProfile().getUserId(), tourl));
			
			//	SIP 메시지 헤더에 대한 CONTACT LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_CONTACT_ADD_EXPIRE_WSS, this.sipProvider.getUserProfile().getUserId(), this.sipProvider.getUserProfile().getUserId(), this.sipProvider.getUserProfile().getExpires()));
			
			//	SIP 메시지 헤더에 대한 CALL ID LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_CALL_ID, this.registCallId));
			
			//	SIP 메시지 헤더에 대한 CSEQ LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_CSEQ, ++cSeq, METHOD_REGISTER));
			
			//	SIP 메시지 헤더에 대한 CONTENT LENGTH LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_CONTENT_LENGTH, 0));

			//	SIP 메시지 헤더에 대한 MAX FORWARDS LINE 을 설정
			sipMessage.append(SIP_MESSAGE_LINE_MAX_FORWARDS);
			
			//	SIP 메시지 헤더에 대한 Authorization 값을 설정
			sipMessage.append(authorization);

			//	SIP 메시지 헤더에 대한 USER AGENT LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_USER_AGENT, this.userAgent));
			
			//	SIP 메시지 헤더에 대한 ORGANIZATION LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_ORGANIZATION, this.organization));
		}else {
			//	SIP 메시지 헤더에 대한 REQUEST LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_REQUEST, METHOD_REGISTER, this.sipProvider.getUserProfile().getRealm())); 
			
			//	SIP 메시지 헤더에 대한 VIA LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_VIA, pickBranch()));
			
			//	SIP 메시지 헤더에 대한 FROM LINE 을 설정
			String fromurl = String.format("%s@%s", this.sipProvider.getUserProfile().getUserId(), this.sipProvider.getUserProfile().getRealm());
			String tourl = fromurl;
			sipMessage.append(String.format(SIP_MESSAGE_LINE_FROM, this.sipProvider.getUserProfile().getUserId(), fromurl, this.registFromTag));
			sipMessage.append(String.format(SIP_MESSAGE_LINE_TO, this.sipProvider.getUserProfile().getUserId(), tourl));
			
			//	SIP 메시지 헤더에 대한 CONTACT LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_CONTACT_ADD_EXPIRE, this.sipProvider.getUserProfile().getUserId(), this.sipProvider.getUserProfile().getUserId(), this.sipProvider.getUserProfile().getExpires()));
			
			//	SIP 메시지 헤더에 대한 CALL ID LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_CALL_ID, this.registCallId));
			
			//	SIP 메시지 헤더에 대한 CSEQ LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_CSEQ, ++cSeq, METHOD_REGISTER));
			
			//	SIP 메시지 헤더에 대한 CONTENT LENGTH LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_CONTENT_LENGTH, 0));

			//	SIP 메시지 헤더에 대한 MAX FORWARDS LINE 을 설정
			sipMessage.append(SIP_MESSAGE_LINE_MAX_FORWARDS);
			
			//	SIP 메시지 헤더에 대한 Authorization 값을 설정
			sipMessage.append(authorization);

			//	SIP 메시지 헤더에 대한 USER AGENT LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_USER_AGENT, this.userAgent));
			
			//	SIP 메시지 헤더에 대한 ORGANIZATION LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_ORGANIZATION, this.organization));
		}
		return sipMessage.toString();
	}
	
	/**
     * 	UN Register 메시지 생성(REGISTER)
     *	@param none
     *	@return UN Register 메시지
     */
	public String makeUnRegisterMessage() {

		StringBuffer sipMessage = new StringBuffer(); //UN Register SIP 메시지를 생성하기 위한 버퍼객체 선언
		
		if (this.isWSS.equals("Y")) {
			
			//	SIP 메시지 헤더에 대한 REQUEST LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_REQUEST_WSS, METHOD_REGISTER, this.sipProvider.getUserProfile().getRealm()));
			
			//	SIP 메시지 헤더에 대한 VIA LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_VIA_WSS, pickBranch()));
			
			//	SIP 메시지 헤더에 대한 FROM LINE 을 설정
			String fromurl = String.format("%s@%s", this.sipProvider.getUserProfile().getUserId(), this.sipProvider.getUserProfile().getRealm());
			String tourl = fromurl;
			sipMessage.append(String.format(SIP_MESSAGE_LINE_FROM_WSS, this.sipProvider.getUserProfile().getUserId(), fromurl, this.registFromTag));
			sipMessage.append(String.format(SIP_MESSAGE_LINE_TO_WSS, this.sipProvider.getUserProfile().getUserId(), tourl));
			
			//	SIP 메시지 헤더에 대한 CONTACT LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_CONTACT_ADD_EXPIRE_WSS, this.sipProvider.getUserProfile().getUserId(), this.sipProvider.getUserProfile().getUserId(), 0));
			
			//	SIP 메시지 헤더에 대한 CALL ID LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_CALL_ID, this.registCallId));
			
			//	SIP 메시지 헤더에 대한 CSEQ LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_CSEQ, ++cSeq, METHOD_REGISTER));
			
			//	SIP 메시지 헤더에 대한 CONTENT LENGTH LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_CONTENT_LENGTH, 0));

			//	SIP 메시지 헤더에 대한 MAX FORWARDS LINE 을 설정
			sipMessage.append(SIP_MESSAGE_LINE_MAX_FORWARDS);

			//	SIP 메시지 헤더에 대한 USER AGENT LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_USER_AGENT, this.userAgent));
			
			//	SIP 메시지 헤더에 대한 ORGANIZATION LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_ORGANIZATION, this.organization));
		}else {
			//	SIP 메시지 헤더에 대한 REQUEST LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_REQUEST, METHOD_REGISTER, this.sipProvider.getUserProfile().getRealm())); 
			
			//	SIP 메시지 헤더에 대한 VIA LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_VIA, pickBranch()));
			
			//	SIP 메시지 헤더에 대한 FROM LINE 을 설정
			String fromurl = String.format("%s@%s", this.sipProvider.getUserProfile().getUserId(), this.sipProvider.getUserProfile().getRealm());
			String tourl = fromurl;
			sipMessage.append(String.format(SIP_MESSAGE_LINE_FROM, this.sipProvider.getUserProfile().getUserId(), fromurl, this.registFromTag));
			sipMessage.append(String.format(SIP_MESSAGE_LINE_TO, this.sipProvider.getUserProfile().getUserId(), tourl));
			
			//	SIP 메시지 헤더에 대한 CONTACT LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_CONTACT_ADD_EXPIRE, this.sipProvider.getUserProfile().getUserId(), this.sipProvider.getUserProfile().getUserId(), 0));
			
			//	SIP 메시지 헤더에 대한 CALL ID LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_CALL_ID, this.registCallId));
			
			//	SIP 메시지 헤더에 대한 CSEQ LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_CSEQ, ++cSeq, METHOD_REGISTER));
			
			//	SIP 메시지 헤더에 대한 CONTENT LENGTH LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_CONTENT_LENGTH, 0));

			//	SIP 메시지 헤더에 대한 MAX FORWARDS LINE 을 설정
			sipMessage.append(SIP_MESSAGE_LINE_MAX_FORWARDS);

			//	SIP 메시지 헤더에 대한 USER AGENT LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_USER_AGENT, this.userAgent));
			
			//	SIP 메시지 헤더에 대한 ORGANIZATION LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_ORGANIZATION, this.organization));
		}
		return sipMessage.toString();
	}
	
	/**
     * 	Un REGIST 메시지 생성(REGISTER)
     * @param authorization : SIP 메시지 상의 Authorization 헤더에 대한 값
     *	@return Un REGIST 메시지
     */
	public String makeUnReRegisterMessage(String authorization) {
		
		StringBuffer sipMessage = new StringBuffer(); //UN Register SIP 메시지를 생성하기 위한 버퍼객체 선언
		
		if (this.isWSS.equals("Y")) {
			//	SIP 메시지 헤더에 대한 REQUEST LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_REQUEST_WSS, METHOD_REGISTER, this.sipProvider.getUserProfile().getRealm()));
			
			//	SIP 메시지 헤더에 대한 VIA LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_VIA_WSS, pickBranch()));
			
			//	SIP 메시지 헤더에 대한 FROM LINE 을 설정
			String fromurl = String.format("%s@%s", this.sipProvider.getUserProfile().getUserId(), this.sipProvider.getUserProfile().getRealm());
			String tourl = fromurl;
			sipMessage.append(String.format(SIP_MESSAGE_LINE_FROM_WSS, this.sipProvider.getUserProfile().getUserId(), fromurl, this.registFromTag));
			sipMessage.append(String.format(SIP_MESSAGE_LINE_TO_WSS, this.sipProvider.getUserProfile().getUserId(), tourl));
			
			//	SIP 메시지 헤더에 대한 CONTACT LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_CONTACT_ADD_EXPIRE_WSS, this.sipProvider.getUserProfile().getUserId(), this.sipProvider.getUserProfile().getUserId(), 0));
			
			//	SIP 메시지 헤더에 대한 CALL ID LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_CALL_ID, this.registCallId));
			
			//	SIP 메시지 헤더에 대한 CSEQ LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_CSEQ, ++cSeq, METHOD_REGISTER));
			
			//	SIP 메시지 헤더에 대한 CONTENT LENGTH LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_CONTENT_LENGTH, 0));

			//	SIP 메시지 헤더에 대한 MAX FORWARDS LINE 을 설정
			sipMessage.append(SIP_MESSAGE_LINE_MAX_FORWARDS);
			
			//	SIP 메시지 헤더에 대한 Authorization 값을 설정
			sipMessage.append(authorization);

			//	SIP 메시지 헤더에 대한 USER AGENT LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_USER_AGENT, this.userAgent));
			
			//	SIP 메시지 헤더에 대한 ORGANIZATION LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_ORGANIZATION, this.organization));
		}else {
			//	SIP 메시지 헤더에 대한 REQUEST LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_REQUEST, METHOD_REGISTER, this.sipProvider.getUserProfile().getRealm())); 
			
			//	SIP 메시지 헤더에 대한 VIA LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_VIA, pickBranch()));
			
			//	SIP 메시지 헤더에 대한 FROM LINE 을 설정
			String fromurl = String.format("%s@%s", this.sipProvider.getUserProfile().getUserId(), this.sipProvider.getUserProfile().getRealm());
			String tourl = fromurl;
			sipMessage.append(String.format(SIP_MESSAGE_LINE_FROM, this.sipProvider.getUserProfile().getUserId(), fromurl, this.registFromTag));
			sipMessage.append(String.format(SIP_MESSAGE_LINE_TO, this.sipProvider.getUserProfile().getUserId(), tourl));
			
			//	SIP 메시지 헤더에 대한 CONTACT LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_CONTACT_ADD_EXPIRE, this.sipProvider.getUserProfile().getUserId(), this.sipProvider.getUserProfile().getUserId(), 0));
			
			//	SIP 메시지 헤더에 대한 CALL ID LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_CALL_ID, this.registCallId));
			
			//	SIP 메시지 헤더에 대한 CSEQ LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_CSEQ, ++cSeq, METHOD_REGISTER));
			
			//	SIP 메시지 헤더에 대한 CONTENT LENGTH LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_CONTENT_LENGTH, 0));

			//	SIP 메시지 헤더에 대한 MAX FORWARDS LINE 을 설정
			sipMessage.append(SIP_MESSAGE_LINE_MAX_FORWARDS);
			
			//	SIP 메시지 헤더에 대한 Authorization 값을 설정
			sipMessage.append(authorization);

			//	SIP 메시지 헤더에 대한 USER AGENT LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_USER_AGENT, this.userAgent));
			
			//	SIP 메시지 헤더에 대한 ORGANIZATION LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_ORGANIZATION, this.organization));
		}
		return sipMessage.toString();
	}
	
	
	/**
     * 	INVITE 메시지 생성(INVITE)
     *	@param localSdp : SDP 정보
     *	@return INVITE 메시지
     */
	public String makeInviteMessage(String localSdp) {
		StringBuffer sipMessage = new StringBuffer(); //INVITE SIP 메시지를 생성하기 위한 버퍼객체 선언
		String tourl = String.format("%s@%s", this.sipProvider.getUserProfile().getCallee(), this.sipProvider.getUserProfile().getRealm());
		String fromurl = String.format("%s@%s", this.sipProvider.getUserProfile().getUserId(), this.sipProvider.getUserProfile().getRealm());
		// A new From tag and Via branch are created for every INVITE and stored. ACK, BYE, CANCEL
		// and the DTMF INFO messages read them back, so calling this again starts a new dialog
		// state.
		this.callFromTag	= pickTag();
		this.inviteBranch 	= pickBranch();
		
		if (this.isWSS.equals("Y")) {
			//	SIP 메시지 헤더에 대한 REQUEST LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_REQUEST_WSS, METHOD_INVITE, tourl));
			
			//	SIP 메시지 헤더에 대한 VIA LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_VIA_WSS, this.inviteBranch));
			
			//	SIP 메시지 헤더에 대한 FROM LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_FROM_WSS, this.sipProvider.getUserProfile().getFromDiaplayName(), fromurl, this.callFromTag));
			sipMessage.append(String.format(SIP_MESSAGE_LINE_TO_WSS, this.sipProvider.getUserProfile().getCallee(), tourl));
			
			//	SIP 메시지 헤더에 대한 CONTACT LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_CONTACT_WSS, this.sipProvider.getUserProfile().getUserId(), this.sipProvider.getUserProfile().getUserId()));
			
			//	SIP 메시지 헤더에 대한 CALL ID LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_CALL_ID, this.callId));
			
			//	SIP 메시지 헤더에 대한 CSEQ LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_CSEQ, ++cSeq, METHOD_INVITE));
			
			//	SIP 메시지 헤더에 대한 CONTENT TYPE LINE 을 설정
			sipMessage.append(SIP_MESSAGE_LINE_CONTENT_TYPE_SDP);
			
			//	SIP 메시지 헤더에 대한 CONTENT LENGTH LINE 을 설정(SDP 메시지의 길이를 알 수 있다)
			sipMessage.append(String.format(SIP_MESSAGE_LINE_CONTENT_LENGTH, localSdp.length()));

			//	SIP 메시지 헤더에 대한 MAX FORWARDS LINE 을 설정
			sipMessage.append(SIP_MESSAGE_LINE_MAX_FORWARDS);

			//	SIP 메시지 헤더에 대한 USER AGENT LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_USER_AGENT, this.userAgent));
			
			//	SIP 메시지 헤더에 대한 ORGANIZATION LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_ORGANIZATION, this.organization));
			
			//	SIP 메시지 헤더에 대한 설정이 완료되었다 아래부터 SDP 메시지가 추가된다
			sipMessage.append("\n");
			sipMessage.append(localSdp);
		}else {
			//	SIP 메시지 헤더에 대한 REQUEST LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_REQUEST, METHOD_INVITE, tourl));
			
			//	SIP 메시지 헤더에 대한 VIA LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_VIA, this.inviteBranch));
			
			//	SIP 메시지 헤더에 대한 FROM LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_FROM, this.sipProvider.getUserProfile().getFromDiaplayName(), fromurl, this.callFromTag));
			sipMessage.append(String.format(SIP_MESSAGE_LINE_TO, this.sipProvider.getUserProfile().getCallee(), tourl));
			
			//	SIP 메시지 헤더에 대한 CONTACT LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_CONTACT, this.sipProvider.getUserProfile().getUserId(), this.sipProvider.getUserProfile().getUserId()));
			
			//	SIP 메시지 헤더에 대한 CALL ID LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_CALL_ID, this.callId));
			
			//	SIP 메시지 헤더에 대한 CSEQ LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_CSEQ, ++cSeq, METHOD_INVITE));
			
			//	SIP 메시지 헤더에 대한 CONTENT TYPE LINE 을 설정
			sipMessage.append(SIP_MESSAGE_LINE_CONTENT_TYPE_SDP);
			
			//	SIP 메시지 헤더에 대한 CONTENT LENGTH LINE 을 설정(SDP 메시지의 길이를 알 수 있다)
			sipMessage.append(String.format(SIP_MESSAGE_LINE_CONTENT_LENGTH, localSdp.length()));

			//	SIP 메시지 헤더에 대한 MAX FORWARDS LINE 을 설정
			sipMessage.append(SIP_MESSAGE_LINE_MAX_FORWARDS);

			//	SIP 메시지 헤더에 대한 USER AGENT LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_USER_AGENT, this.userAgent));
			
			//	SIP 메시지 헤더에 대한 ORGANIZATION LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_ORGANIZATION, this.organization));
			
			//	SIP 메시지 헤더에 대한 설정이 완료되었다 아래부터 SDP 메시지가 추가된다
			sipMessage.append("\n");
			sipMessage.append(localSdp);
		}
		return sipMessage.toString();		//SIP 메시지 반환
	}
	
	/**
     * 	ACK 메시지 생성(ACK)
     *	@param toTag : To Tag 값
     *	@return ACK 메시지
     */
	public String makeInviteAckMessage(String toTag) {
		StringBuffer sipMessage = new StringBuffer(); //ACK SIP 메시지를 생성하기 위한 버퍼객체 선언
		String tourl = String.format("%s@%s", this.sipProvider.getUserProfile().getCallee(), this.sipProvider.getUserProfile().getRealm());
		String fromurl = String.format("%s@%s", this.sipProvider.getUserProfile().getUserId(), this.sipProvider.getUserProfile().getRealm());
		
		if (this.isWSS.equals("Y")) {
			//	SIP 메시지 헤더에 대한 REQUEST LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_REQUEST_WSS, METHOD_ACK, tourl + ":" + this.sipProvider.getUserProfile().getServerPort()));
			
			//	SIP 메시지 헤더에 대한 VIA LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_VIA_WSS, pickBranch()));
			
			//	SIP 메시지 헤더에 대한 FROM LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_FROM_WSS, this.sipProvider.getUserProfile().getUserId(), fromurl, this.callFromTag));
			// When toTag is null the stored callToTag is used instead, so the ACK can be built
			// both from a fresh response and from earlier saved state.
			sipMessage.append(String.format(SIP_MESSAGE_LINE_TO_ADD_TAG_WSS, this.sipProvider.getUserProfile().getCallee(), tourl, (toTag == null ? this.callToTag : toTag)));
			
			//	SIP 메시지 헤더에 대한 CONTACT LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_CONTACT_WSS, this.sipProvider.getUserProfile().getUserId(), this.sipProvider.getUserProfile().getUserId()));
			
			//	SIP 메시지 헤더에 대한 CALL ID LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_CALL_ID, this.callId));
			
			//	SIP 메시지 헤더에 대한 CSEQ LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_CSEQ, cSeq, METHOD_ACK));
			
			//	SIP 메시지 헤더에 대한 CONTENT LENGTH LINE 을 설정(SDP 메시지의 길이를 알 수 있다)
			sipMessage.append(String.format(SIP_MESSAGE_LINE_CONTENT_LENGTH, 0));

			//	SIP 메시지 헤더에 대한 MAX FORWARDS LINE 을 설정
			sipMessage.append(SIP_MESSAGE_LINE_MAX_FORWARDS);
	
			//	SIP 메시지 헤더에 대한 USER AGENT LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_USER_AGENT, this.userAgent));
	
			//	SIP 메시지 헤더에 대한 ORGANIZATION LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_ORGANIZATION, this.organization));
		}else {
			//	SIP 메시지 헤더에 대한 REQUEST LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_REQUEST, METHOD_ACK, tourl + ":" + this.sipProvider.getUserProfile().getServerPort()));
			
			//	SIP 메시지 헤더에 대한 VIA LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_VIA, pickBranch()));
			
			//	SIP 메시지 헤더에 대한 FROM LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_FROM, this.sipProvider.getUserProfile().getUserId(), fromurl, this.callFromTag));
			sipMessage.append(String.format(SIP_MESSAGE_LINE_TO_ADD_TAG, this.sipProvider.getUserProfile().getCallee(), tourl, (toTag == null ? this.callToTag : toTag)));
			
			//	SIP 메시지 헤더에 대한 CONTACT LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_CONTACT, this.sipProvider.getUserProfile().getUserId(), this.sipProvider.getUserProfile().getUserId()));
			
			//	SIP 메시지 헤더에 대한 CALL ID LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_CALL_ID, this.callId));
			
			//	SIP 메시지 헤더에 대한 CSEQ LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_CSEQ, cSeq, METHOD_ACK));
			
			//	SIP 메시지 헤더에 대한 CONTENT LENGTH LINE 을 설정(SDP 메시지의 길이를 알 수 있다)
			sipMessage.append(String.format(SIP_MESSAGE_LINE_CONTENT_LENGTH, 0));

			//	SIP 메시지 헤더에 대한 MAX FORWARDS LINE 을 설정
			sipMessage.append(SIP_MESSAGE_LINE_MAX_FORWARDS);
	
			//	SIP 메시지 헤더에 대한 USER AGENT LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_USER_AGENT, this.userAgent));
	
			//	SIP 메시지 헤더에 대한 ORGANIZATION LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_ORGANIZATION, this.organization));
		}
		return sipMessage.toString();
	}
	
	/**
     * 	BYE 메시지 생성(BYE)
     *	@param none
     *	@return BYE 메시지
     */
	public String makeByeMessage() {
		// Without both dialog tags there is no established dialog, so null is returned instead of
		// a message. Callers must handle null.
		if (this.callFromTag == null || this.callToTag == null) {
			return null; 
		}
		StringBuffer sipMessage = new StringBuffer();
		String tourl = String.format("%s@%s", this.sipProvider.getUserProfile().getCallee(), this.sipProvider.getUserProfile().getRealm());
		String fromurl = String.format("%s@%s", this.sipProvider.getUserProfile().getUserId(), this.sipProvider.getUserProfile().getRealm());
		
		if (this.isWSS.equals("Y")) {
			//	SIP 메시지 헤더에 대한 REQUEST LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_REQUEST_WSS, METHOD_BYE, tourl + ":" + this.sipProvider.getUserProfile().getServerPort()));
			
			//	SIP 메시지 헤더에 대한 VIA LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_VIA_WSS, this.inviteBranch));
			
			//	SIP 메시지 헤더에 대한 FROM LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_FROM_WSS, this.sipProvider.getUserProfile().getUserId(), fromurl, this.callFromTag));
			sipMessage.append(String.format(SIP_MESSAGE_LINE_TO_ADD_TAG_WSS, this.sipProvider.getUserProfile().getCallee(), tourl, this.callToTag));
			
			//	SIP 메시지 헤더에 대한 CALL ID LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_CALL_ID, this.callId));
			
			//	SIP 메시지 헤더에 대한 CSEQ LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_CSEQ, ++cSeq, METHOD_BYE));
			
			//	SIP 메시지 헤더에 대한 CONTENT LENGTH LINE 을 설정(SDP 메시지의 길이를 알 수 있다)
			sipMessage.append(String.format(SIP_MESSAGE_LINE_CONTENT_LENGTH, 0));

			//	SIP 메시지 헤더에 대한 MAX FORWARDS LINE 을 설정
			sipMessage.append(SIP_MESSAGE_LINE_MAX_FORWARDS);
	
			//	SIP 메시지 헤더에 대한 USER AGENT LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_USER_AGENT, this.userAgent));
	
			//	SIP 메시지 헤더에 대한 ORGANIZATION LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_ORGANIZATION, this.organization));
		}else {
			//	SIP 메시지 헤더에 대한 REQUEST LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_REQUEST, METHOD_BYE, tourl + ":" + this.sipProvider.getUserProfile().getServerPort()));
			
			//	SIP 메시지 헤더에 대한 VIA LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_VIA, this.inviteBranch));
			
			//	SIP 메시지 헤더에 대한 FROM LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_FROM, this.sipProvider.getUserProfile().getUserId(), fromurl, this.callFromTag));
			sipMessage.append(String.format(SIP_MESSAGE_LINE_TO_ADD_TAG, this.sipProvider.getUserProfile().getCallee(), tourl, this.callToTag));
			
			//	SIP 메시지 헤더에 대한 CALL ID LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_CALL_ID, this.callId));
			
			//	SIP 메시지 헤더에 대한 CSEQ LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_CSEQ, ++cSeq, METHOD_BYE));
			
			//	SIP 메시지 헤더에 대한 CONTENT LENGTH LINE 을 설정(SDP 메시지의 길이를 알 수 있다)
			sipMessage.append(String.format(SIP_MESSAGE_LINE_CONTENT_LENGTH, 0));

			//	SIP 메시지 헤더에 대한 MAX FORWARDS LINE 을 설정
			sipMessage.append(SIP_MESSAGE_LINE_MAX_FORWARDS);
	
			//	SIP 메시지 헤더에 대한 USER AGENT LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_USER_AGENT, this.userAgent));
	
			//	SIP 메시지 헤더에 대한 ORGANIZATION LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_ORGANIZATION, this.organization));
		}
		return sipMessage.toString();
	}
	
	/**
     * 	BYE 응답 메시지 생성
     *	@param inboundByeCseqLine : 상대방으로 부터 전달받은 Bye 에 대한 CSeq 라인
     *	@param inboundByeVia : 상대방으로 부터 전달받은 Bye 의 Via Branch 값
     *	@return BYE 응답 메시지
     */
	public String makeByeAck(String inboundByeCseqLine, String inboundByeVia) {
		// Like makeByeMessage, this returns null when either dialog tag is missing.
		if (this.callFromTag == null || this.callToTag == null) {
			return null; 
		}
		StringBuffer sipMessage = new StringBuffer();
		sipMessage.append("SIP/2.0 200 OK\n");
		String tourl = String.format("%s@%s", this.sipProvider.getUserProfile().getCallee(), this.sipProvider.getUserProfile().getRealm());
		String fromurl = String.format("%s@%s", this.sipProvider.getUserProfile().getUserId(), this.sipProvider.getUserProfile().getRealm());
		
		if (this.isWSS.equals("Y")) {
			//	SIP 메시지 헤더에 대한 CALL ID LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_CALL_ID, this.callId));
			
			//	SIP 메시지 헤더에 대한 CSEQ LINE 을 설정
			sipMessage.append(inboundByeCseqLine);
			
			//	SIP 메시지 헤더에 대한 FROM LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_FROM_WSS, this.sipProvider.getUserProfile().getUserId(), fromurl, this.callToTag));
			sipMessage.append(String.format(SIP_MESSAGE_LINE_TO_ADD_TAG_WSS, this.sipProvider.getUserProfile().getCallee(), tourl, this.callFromTag));
	
			//	add via value
			sipMessage.append(String.format(SIP_MESSAGE_LINE_VIA_WSS, inboundByeVia));
			
			//	SIP 메시지 헤더에 대한 CONTENT LENGTH LINE 을 설정(SDP 메시지의 길이를 알 수 있다)
			sipMessage.append(String.format(SIP_MESSAGE_LINE_CONTENT_LENGTH, 0));
	
			//	SIP 메시지 헤더에 대한 USER AGENT LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_USER_AGENT, this.userAgent));
		}else {
			//	SIP 메시지 헤더에 대한 CALL ID LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_CALL_ID, this.callId));
			
			//	SIP 메시지 헤더에 대한 CSEQ LINE 을 설정
			sipMessage.append(inboundByeCseqLine);
			
			//	SIP 메시지 헤더에 대한 FROM LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_FROM, this.sipProvider.getUserProfile().getUserId(), fromurl, this.callToTag));
			sipMessage.append(String.format(SIP_MESSAGE_LINE_TO_ADD_TAG, this.sipProvider.getUserProfile().getCallee(), tourl, this.callFromTag));
	
			//	add via value
			sipMessage.append(String.format(SIP_MESSAGE_LINE_VIA, inboundByeVia));
			
			//	SIP 메시지 헤더에 대한 CONTENT LENGTH LINE 을 설정(SDP 메시지의 길이를 알 수 있다)
			sipMessage.append(String.format(SIP_MESSAGE_LINE_CONTENT_LENGTH, 0));
	
			//	SIP 메시지 헤더에 대한 USER AGENT LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_USER_AGENT, this.userAgent));
		}
		return sipMessage.toString();
	}
	
	/**
     * 	CANCEL 메시지 생성
     *	@param none
     *	@return CANCEL 메시지
     */
	public String makeCancelMessage() {
		StringBuffer sipMessage = new StringBuffer();
		String tourl = String.format("%s@%s", this.sipProvider.getUserProfile().getCallee(), this.sipProvider.getUserProfile().getRealm());
		String fromurl = String.format("%s@%s", this.sipProvider.getUserProfile().getUserId(), this.sipProvider.getUserProfile().getRealm());
		
		if (this.isWSS.equals("Y")) {
			//	SIP 메시지 헤더에 대한 REQUEST LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_REQUEST_WSS, METHOD_CANCEL, tourl));
			
			//	SIP 메시지 헤더에 대한 VIA LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_VIA_WSS, this.inviteBranch));
			
			//	SIP 메시지 헤더에 대한 FROM LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_FROM_WSS, this.sipProvider.getUserProfile().getUserId(), fromurl, this.callFromTag));
			sipMessage.append(String.format(SIP_MESSAGE_LINE_TO_NO_NAME_WSS, tourl));
	
			//	SIP 메시지 헤더에 대한 CALL ID LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_CALL_ID, this.callId));
			
			//	SIP 메시지 헤더에 대한 CSEQ LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_CSEQ, cSeq, METHOD_CANCEL));
			
			//	SIP 메시지 헤더에 대한 CONTENT LENGTH LINE 을 설정(SDP 메시지의 길이를 알 수 있다)	
			sipMessage.append(String.format(SIP_MESSAGE_LINE_CONTENT_LENGTH, 0));
	
			//	SIP 메시지 헤더에 대한 MAX FORWARDS LINE 을 설정
			sipMessage.append(SIP_MESSAGE_LINE_MAX_FORWARDS);
		}else {
			//	SIP 메시지 헤더에 대한 REQUEST LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_REQUEST, METHOD_CANCEL, tourl));
			
			//	SIP 메시지 헤더에 대한 VIA LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_VIA, this.inviteBranch));
			
			//	SIP 메시지 헤더에 대한 FROM LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_FROM, this.sipProvider.getUserProfile().getUserId(), fromurl, this.callFromTag));
			sipMessage.append(String.format(SIP_MESSAGE_LINE_TO_NO_NAME, tourl));
	
			//	SIP 메시지 헤더에 대한 CALL ID LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_CALL_ID, this.callId));
			
			//	SIP 메시지 헤더에 대한 CSEQ LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_CSEQ, cSeq, METHOD_CANCEL));
			
			//	SIP 메시지 헤더에 대한 CONTENT LENGTH LINE 을 설정(SDP 메시지의 길이를 알 수 있다)	
			sipMessage.append(String.format(SIP_MESSAGE_LINE_CONTENT_LENGTH, 0));
	
			//	SIP 메시지 헤더에 대한 MAX FORWARDS LINE 을 설정
			sipMessage.append(SIP_MESSAGE_LINE_MAX_FORWARDS);
		}

		return sipMessage.toString();
	}
	
	/**
     * 	DTMF 메시지 생성
     *	@param dtmf : DTMF 값
     *	@return DTMF 메시지
     */
	public String makeDTMFMessage(String dtmf) {
		StringBuffer sipMessage = new StringBuffer();
		String tourl = String.format("%s@%s", this.sipProvider.getUserProfile().getCallee(), this.sipProvider.getUserProfile().getRealm());
		String fromurl = String.format("%s@%s", this.sipProvider.getUserProfile().getUserId(), this.sipProvider.getUserProfile().getRealm());
		
		if (this.isWSS.equals("Y")) {
			//	SIP 메시지 헤더에 대한 REQUEST LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_REQUEST_WSS, METHOD_INFO, tourl));
			
			//	SIP 메시지 헤더에 대한 VIA LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_VIA_WSS, pickBranch()));
			
			//	SIP 메시지 헤더에 대한 FROM LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_FROM_WSS, this.sipProvider.getUserProfile().getUserId(), fromurl, this.callFromTag));
			sipMessage.append(String.format(SIP_MESSAGE_LINE_TO_ADD_TAG_WSS, this.sipProvider.getUserProfile().getCallee(), tourl, this.callToTag));
			
			//	SIP 메시지 헤더에 대한 CALL ID LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_CALL_ID, this.callId));
			
			//	SIP 메시지 헤더에 대한 CSEQ LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_CSEQ, ++cSeq, METHOD_INFO));
			
			//	SIP 메시지 헤더에 대한 CONTENT LENGTH LINE 을 설정(DTMF 메시지의 길이)
			sipMessage.append(String.format(SIP_MESSAGE_LINE_CONTENT_LENGTH, dtmf.length()));
			
			//	SIP 메시지 헤더에 대한 CONTENT TYPE LINE 을 설정
			sipMessage.append(SIP_MESSAGE_LINE_CONTENT_TYPE_DTMF);

			//	SIP 메시지 헤더에 대한 MAX FORWARDS LINE 을 설정
			sipMessage.append(SIP_MESSAGE_LINE_MAX_FORWARDS);
			
			//	SIP 메시지 헤더에 대한 설정이 완료되었다 아래부터 DTMF 메시지가 추가된다
			sipMessage.append("\n");
			sipMessage.append(dtmf);
		}else {
			//	SIP 메시지 헤더에 대한 REQUEST LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_REQUEST, METHOD_INFO, tourl));
			
			//	SIP 메시지 헤더에 대한 VIA LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_VIA, pickBranch()));
			
			//	SIP 메시지 헤더에 대한 FROM LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_FROM, this.sipProvider.getUserProfile().getUserId(), fromurl, this.callFromTag));
			sipMessage.append(String.format(SIP_MESSAGE_LINE_TO_ADD_TAG, this.sipProvider.getUserProfile().getCallee(), tourl, this.callToTag));
			
			//	SIP 메시지 헤더에 대한 CALL ID LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_CALL_ID, this.callId));
			
			//	SIP 메시지 헤더에 대한 CSEQ LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_CSEQ, ++cSeq, METHOD_INFO));
			
			//	SIP 메시지 헤더에 대한 CONTENT LENGTH LINE 을 설정(DTMF 메시지의 길이)
			sipMessage.append(String.format(SIP_MESSAGE_LINE_CONTENT_LENGTH, dtmf.length()));
			
			//	SIP 메시지 헤더에 대한 CONTENT TYPE LINE 을 설정
			sipMessage.append(SIP_MESSAGE_LINE_CONTENT_TYPE_DTMF);

			//	SIP 메시지 헤더에 대한 MAX FORWARDS LINE 을 설정
			sipMessage.append(SIP_MESSAGE_LINE_MAX_FORWARDS);
			
			//	SIP 메시지 헤더에 대한 설정이 완료되었다 아래부터 DTMF 메시지가 추가된다
			sipMessage.append("\n");
			sipMessage.append(dtmf);
		}
		return sipMessage.toString();
	}
	
	/**
     * 	OPTIONS 요청에 대한 응답 메시지 생성
     * <p>
     * 	405 Method Not Allowed 상태코드로 응답한다
     *	</p>
     *	@param via : 수신한 OPTIONS 의 Via Branch 값
     *	@param fromLine : 수신한 OPTIONS 의 From 라인
     *	@param toLine : 수신한 OPTIONS 의 To 라인
     *	@param callIdLine : 수신한 OPTIONS 의 Call ID 라인
     *	@param cSeqLine : 수신한 OPTIONS 의 CSeq 라인
     *	@return OPTIONS 응답 메시지, SIP Provider 또는 사용자 정보가 없으면 null
     */
	public String makeOptionsMessage(String via, String fromLine, String toLine, String callIdLine, String cSeqLine) {
		// Only this builder checks for a missing provider or profile and returns null. The other
		// builders need init to have been called with a provider that has a profile.
		if (this.sipProvider == null || this.sipProvider.getUserProfile() == null) {
			return null;
		}
		StringBuffer sipMessage = new StringBuffer();
		//	응답 상태 라인을 설정
		sipMessage.append("SIP/2.0 405 Method Not Allowed\n");
		
		if (this.isWSS.equals("Y")) {
			//	SIP 메시지 헤더에 대한 VIA LINE 을 설정
			sipMessage.append(String.format("Via: SIP/2.0/WSS %s:%d;rport=%d;branch=%s", this.sipProvider.getUserProfile().getRealm(), this.sipProvider.getUserProfile().getServerPort(), this.sipProvider.getUserProfile().getServerPort(), via) + "\n");
		}else {
			//	SIP 메시지 헤더에 대한 VIA LINE 을 설정
			sipMessage.append(String.format("Via: SIP/2.0/WS %s:%d;rport=%d;branch=%s", this.sipProvider.getUserProfile().getRealm(), this.sipProvider.getUserProfile().getServerPort(), this.sipProvider.getUserProfile().getServerPort(), via) + "\n");
		}
		
		//	SIP 메시지 헤더에 대한 FROM LINE 을 설정
		sipMessage.append(fromLine);
		sipMessage.append(toLine);
		sipMessage.append(callIdLine);
		sipMessage.append(cSeqLine);
		//	SIP 메시지 헤더에 대한 CONTENT LENGTH LINE 을 설정
		sipMessage.append(String.format(SIP_MESSAGE_LINE_CONTENT_LENGTH, 0));
		
		return sipMessage.toString();
	}
	
	/**
     * 	100 Trying 응답 메시지 생성
     *	@param invFromLine : Invite 의 From 라인
     *	@param invToLine : Invite 의 To 라인
     *	@param invCallLine : Invite 의 Call ID 라인
     *	@param invCSeqLine : Invite 의 CSeq 라인
     *	@param invCalleeUserId : Invite 의 수신번호 값
     *	@return 100 Trying 응답 메시지
     */
	public String makeInboundTryingMessage(String invFromLine, String invToLine, String invCallLine, String invCSeqLine, String invCalleeUserId) {
		//	상태 메시지에 대한 처리를 위해 Invite 관련 데이터 임시 설정
		this.inboundFromLine = invFromLine;
		this.inboundToLine = invToLine;
		this.inboundCallLine = invCallLine;
		this.inboundCSeqLine = invCSeqLine;
		this.inboundCalleeUserId = invCalleeUserId;
		
		StringBuffer sipMessage = new StringBuffer();
		//	응답 상태 라인을 설정
		sipMessage.append("SIP/2.0 100 Trying (sent from the Transaction Layer)\n");
		
		if (this.isWSS.equals("Y")) {
			//	SIP 메시지 헤더에 대한 VIA LINE 을 설정
			sipMessage.append(String.format("Via: SIP/2.0/WSS %s:%d;rport=%d;branch=%s", this.sipProvider.getUserProfile().getRealm(), this.sipProvider.getUserProfile().getServerPort(), this.sipProvider.getUserProfile().getServerPort(), this.inviteBranch) + "\n");
		}else {
			//	SIP 메시지 헤더에 대한 VIA LINE 을 설정
			sipMessage.append(String.format("Via: SIP/2.0/WS %s:%d;rport=%d;branch=%s", this.sipProvider.getUserProfile().getRealm(), this.sipProvider.getUserProfile().getServerPort(), this.sipProvider.getUserProfile().getServerPort(), this.inviteBranch) + "\n");
		}
		
		sipMessage.append(this.inboundFromLine);
		sipMessage.append(this.inboundToLine);
		sipMessage.append(this.inboundCallLine);
		// This appends the parameter directly, which holds the same value as the field that was
		// just stored.
		sipMessage.append(invCSeqLine);
		//	SIP 메시지 헤더에 대한 CONTENT LENGTH LINE 을 설정
		sipMessage.append(String.format(SIP_MESSAGE_LINE_CONTENT_LENGTH, 0));
		// The trailing blank line ends the response with no body.
		sipMessage.append("\n");
		
		return sipMessage.toString();
	}
	
	/**
     * <p>
     * 	180 Ringing 응답 메시지 생성
     * 	</p>
     * 	NOTE : 수신 통화 콜에 대한 응답으로 반드시 이전에 요청받은 인바운드 콜에 대한 INVITE 메시지에 대한 정보가 저장되어 있어야 한다
     *	@param none
     *	@return 180 Ringing 응답 메시지
     */
	public String makeInboundRingingMessage() {
		StringBuffer sipMessage = new StringBuffer();
		//	응답 상태 라인을 설정
		sipMessage.append("SIP/2.0 180 Ringing\n");
		if (this.isWSS.equals("Y")) {
			//	SIP 메시지 헤더에 대한 VIA LINE 을 설정
			sipMessage.append(String.format("Via: SIP/2.0/WSS %s:%d;rport=%d;branch=%s", this.sipProvider.getUserProfile().getRealm(), this.sipProvider.getUserProfile().getServerPort(), this.sipProvider.getUserProfile().getServerPort(), this.inviteBranch) + "\n");

			//	SIP 메시지 헤더에 대한 FROM LINE 을 설정
			sipMessage.append(this.inboundFromLine);
			//	SIP 메시지 헤더에 대한 TO LINE 을 설정
			sipMessage.append(this.inboundToLine.trim() + ";tag=" + this.callToTag + "\n");
			//	SIP 메시지 헤더에 대한 CONTACT LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_CONTACT_WSS, this.sipProvider.getUserProfile().getUserId(), this.sipProvider.getUserProfile().getUserId()));
			//	SIP 메시지 헤더에 대한 CALL ID LINE 을 설정
			sipMessage.append(this.inboundCallLine);
			//	SIP 메시지 헤더에 대한 CSEQ LINE 을 설정
			sipMessage.append(this.inboundCSeqLine);
			//	SIP 메시지 헤더에 대한 CONTENT LENGTH LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_CONTENT_LENGTH, 0));
			// The Allow list is fixed text. It does not depend on which builders this class
			// actually has.
			sipMessage.append("Allow: ACK, BYE, CANCEL, INVITE, MESSAGE, NOTIFY, OPTIONS, PRACK, REFER, UPDATE\n");
			
			sipMessage.append("\n");
		}else {
			//	SIP 메시지 헤더에 대한 VIA LINE 을 설정
			sipMessage.append(String.format("Via: SIP/2.0/WS %s:%d;rport=%d;branch=%s", this.sipProvider.getUserProfile().getRealm(), this.sipProvider.getUserProfile().getServerPort(), this.sipProvider.getUserProfile().getServerPort(), this.inviteBranch) + "\n");

			//	SIP 메시지 헤더에 대한 FROM LINE 을 설정
			sipMessage.append(this.inboundFromLine);
			//	SIP 메시지 헤더에 대한 TO LINE 을 설정
			sipMessage.append(this.inboundToLine.trim() + ";tag=" + this.callToTag + "\n");
			//	SIP 메시지 헤더에 대한 CONTACT LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_CONTACT, this.sipProvider.getUserProfile().getUserId(), this.sipProvider.getUserProfile().getUserId()));
			//	SIP 메시지 헤더에 대한 CALL ID LINE 을 설정
			sipMessage.append(this.inboundCallLine);
			//	SIP 메시지 헤더에 대한 CSEQ LINE 을 설정
			sipMessage.append(this.inboundCSeqLine);
			//	SIP 메시지 헤더에 대한 CONTENT LENGTH LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_CONTENT_LENGTH, 0));
			sipMessage.append("Allow: ACK, BYE, CANCEL, INVITE, MESSAGE, NOTIFY, OPTIONS, PRACK, REFER, UPDATE\n");
			
			sipMessage.append("\n");
		}
		
		return sipMessage.toString();
	}
	
	/**
     * 	Inbound 콜에 대한 BYE 에 대한 응답 메시지 생성
     *	@param inboundByeCseqLine : 상대방으로 부터 전달받은 Bye 에 대한 CSeq 라인
     *	@return Inbound 콜에 대한 BYE 에 대한 응답 메시지
     */
	public String makeInboundByeAck(String inboundByeCseqLine) {
		StringBuffer sipMessage = new StringBuffer();
		//	응답 상태 라인을 설정
		sipMessage.append("SIP/2.0 200 OK\n");
		
		if (this.isWSS.equals("Y")) {
			//	SIP 메시지 헤더에 대한 CALL ID LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_CALL_ID, this.callId));
			//	SIP 메시지 헤더에 대한 CSEQ LINE 을 설정
			sipMessage.append(inboundByeCseqLine);
			//	SIP 메시지 헤더에 대한 FROM LINE 을 설정
			sipMessage.append(this.inboundFromLine);
			//	SIP 메시지 헤더에 대한 TO LINE 을 설정
			sipMessage.append(this.inboundToLine.trim() + ";tag=" + this.callToTag + "\n");
			
			//	SIP 메시지 헤더에 대한 VIA LINE 을 설정
			sipMessage.append(String.format("Via: SIP/2.0/WSS %s:%d;rport=%d;branch=%s", this.sipProvider.getUserProfile().getRealm(), this.sipProvider.getUserProfile().getServerPort(), this.sipProvider.getUserProfile().getServerPort(), this.inviteBranch) + "\n");
			
			//	SIP 메시지 헤더에 대한 CONTENT LENGTH LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_CONTENT_LENGTH, 0));

			//	SIP 메시지 헤더에 대한 USER AGENT LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_USER_AGENT, this.userAgent));
		}else {
			//	SIP 메시지 헤더에 대한 CALL ID LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_CALL_ID, this.callId));
			//	SIP 메시지 헤더에 대한 CSEQ LINE 을 설정
			sipMessage.append(inboundByeCseqLine);
			//	SIP 메시지 헤더에 대한 FROM LINE 을 설정
			sipMessage.append(this.inboundFromLine);
			//	SIP 메시지 헤더에 대한 TO LINE 을 설정
			sipMessage.append(this.inboundToLine.trim() + ";tag=" + this.callToTag + "\n");
			
			//	SIP 메시지 헤더에 대한 VIA LINE 을 설정
			sipMessage.append(String.format("Via: SIP/2.0/WS %s:%d;rport=%d;branch=%s", this.sipProvider.getUserProfile().getRealm(), this.sipProvider.getUserProfile().getServerPort(), this.sipProvider.getUserProfile().getServerPort(), this.inviteBranch) + "\n");
			
			//	SIP 메시지 헤더에 대한 CONTENT LENGTH LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_CONTENT_LENGTH, 0));

			//	SIP 메시지 헤더에 대한 USER AGENT LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_USER_AGENT, this.userAgent));
		}
		
		return sipMessage.toString();
	}
	
	/**
     * 	Inbound 콜에 대한 CANCEL 에 대한 응답 메시지 생성
     *	@param inboundCancelCseqLine : 상대방으로 부터 전달받은 CANCEL 에 대한 CSeq 라인
     *	@return Inbound 콜에 대한 CANCEL 에 대한 응답 메시지
     */
	public String makeInboundCancelAck(String inboundCancelCseqLine) {
		StringBuffer sipMessage = new StringBuffer();
		//	응답 상태 라인을 설정
		sipMessage.append("SIP/2.0 200 OK\n");
		
		if (this.isWSS.equals("Y")) {
			//	SIP 메시지 헤더에 대한 CALL ID LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_CALL_ID, this.callId));
			//	SIP 메시지 헤더에 대한 CSEQ LINE 을 설정
			sipMessage.append(inboundCancelCseqLine);
			//	SIP 메시지 헤더에 대한 FROM LINE 을 설정
			sipMessage.append(this.inboundFromLine);
			//	SIP 메시지 헤더에 대한 TO LINE 을 설정
			sipMessage.append(this.inboundToLine.trim() + ";tag=" + this.callToTag + "\n");
			
			//	SIP 메시지 헤더에 대한 VIA LINE 을 설정
			sipMessage.append(String.format("Via: SIP/2.0/WSS %s:%d;rport=%d;branch=%s", this.sipProvider.getUserProfile().getRealm(), this.sipProvider.getUserProfile().getServerPort(), this.sipProvider.getUserProfile().getServerPort(), this.inviteBranch) + "\n");
			
			//	SIP 메시지 헤더에 대한 CONTENT LENGTH LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_CONTENT_LENGTH, 0));

			//	SIP 메시지 헤더에 대한 USER AGENT LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_USER_AGENT, this.userAgent));
		}else {
			//	SIP 메시지 헤더에 대한 CALL ID LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_CALL_ID, this.callId));
			//	SIP 메시지 헤더에 대한 CSEQ LINE 을 설정
			sipMessage.append(inboundCancelCseqLine);
			//	SIP 메시지 헤더에 대한 FROM LINE 을 설정
			sipMessage.append(this.inboundFromLine);
			//	SIP 메시지 헤더에 대한 TO LINE 을 설정
			sipMessage.append(this.inboundToLine.trim() + ";tag=" + this.callToTag + "\n");
			
			//	SIP 메시지 헤더에 대한 VIA LINE 을 설정
			sipMessage.append(String.format("Via: SIP/2.0/WS %s:%d;rport=%d;branch=%s", this.sipProvider.getUserProfile().getRealm(), this.sipProvider.getUserProfile().getServerPort(), this.sipProvider.getUserProfile().getServerPort(), this.inviteBranch) + "\n");
			
			//	SIP 메시지 헤더에 대한 CONTENT LENGTH LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_CONTENT_LENGTH, 0));

			//	SIP 메시지 헤더에 대한 USER AGENT LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_USER_AGENT, this.userAgent));
		}
		
		return sipMessage.toString();

	}
	
	/**
     * 	Inbound 콜에 대한 CANCEL 에 대한 Terminated 응답 메시지 생성
     *	@param inboundCancelCseqLine : 상대방으로 부터 전달받은 CANCEL 에 대한 CSeq 라인
     *	@return Inbound 콜에 대한 CANCEL 에 대한 Terminated 응답 메시지
     */
	public String makeInboundCancelAckTerminated(String inboundCancelCseqLine) {
		StringBuffer sipMessage = new StringBuffer();
		//	응답 상태 라인을 설정
		sipMessage.append("SIP/2.0 487 Request Terminated\n");

		if (this.isWSS.equals("Y")) {
			//	SIP 메시지 헤더에 대한 CALL ID LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_CALL_ID, this.callId));
			//	SIP 메시지 헤더에 대한 CSEQ LINE 을 설정
			sipMessage.append(inboundCancelCseqLine.replace(METHOD_CANCEL, METHOD_INVITE));
			//	SIP 메시지 헤더에 대한 FROM LINE 을 설정
			sipMessage.append(this.inboundFromLine);
			//	SIP 메시지 헤더에 대한 TO LINE 을 설정
			sipMessage.append(this.inboundToLine.trim() + ";tag=" + this.callToTag + "\n");
			
			//	SIP 메시지 헤더에 대한 VIA LINE 을 설정
			sipMessage.append(String.format("Via: SIP/2.0/WSS %s:%d;rport=%d;branch=%s", this.sipProvider.getUserProfile().getRealm(), this.sipProvider.getUserProfile().getServerPort(), this.sipProvider.getUserProfile().getServerPort(), this.inviteBranch) + "\n");
			
			//	SIP 메시지 헤더에 대한 CONTENT LENGTH LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_CONTENT_LENGTH, 0));

			//	SIP 메시지 헤더에 대한 USER AGENT LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_USER_AGENT, this.userAgent));
		}else {
			//	SIP 메시지 헤더에 대한 CALL ID LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_CALL_ID, this.callId));
			//	SIP 메시지 헤더에 대한 CSEQ LINE 을 설정
			sipMessage.append(inboundCancelCseqLine.replace(METHOD_CANCEL, METHOD_INVITE));
			//	SIP 메시지 헤더에 대한 FROM LINE 을 설정
			sipMessage.append(this.inboundFromLine);
			//	SIP 메시지 헤더에 대한 TO LINE 을 설정
			sipMessage.append(this.inboundToLine.trim() + ";tag=" + this.callToTag + "\n");
			
			//	SIP 메시지 헤더에 대한 VIA LINE 을 설정
			sipMessage.append(String.format("Via: SIP/2.0/WS %s:%d;rport=%d;branch=%s", this.sipProvider.getUserProfile().getRealm(), this.sipProvider.getUserProfile().getServerPort(), this.sipProvider.getUserProfile().getServerPort(), this.inviteBranch) + "\n");
			
			//	SIP 메시지 헤더에 대한 CONTENT LENGTH LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_CONTENT_LENGTH, 0));

			//	SIP 메시지 헤더에 대한 USER AGENT LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_USER_AGENT, this.userAgent));
		}
		
		return sipMessage.toString();
	}
	
	/**
     * 	Invite 응답 메시지 생성
     * 	<p>
     * 	NOTE : 수신 통화 콜에 대한 응답으로 반드시 이전에 요청받은 인바운드 콜에 대한 INVITE 메시지에 대한 정보가 저장되어 있어야 한다
     * 	</p>
     *	@param localSdp : SDP 메시지
     *	@return Invite 응답 메시지
     */
	public String makeInboundInviteMessage(String localSdp) {
		StringBuffer sipMessage = new StringBuffer();
		//	응답 상태 라인을 설정
		sipMessage.append("SIP/2.0 200 OK\n");
		
		if (this.isWSS.equals("Y")) {
			//	SIP 메시지 헤더에 대한 VIA LINE 을 설정
			sipMessage.append(String.format("Via: SIP/2.0/WSS %s:%d;rport=%d;branch=%s", this.sipProvider.getUserProfile().getRealm(), this.sipProvider.getUserProfile().getServerPort(), this.sipProvider.getUserProfile().getServerPort(), this.inviteBranch) + "\n");
	
			//	SIP 메시지 헤더에 대한 FROM LINE 을 설정
			sipMessage.append(this.inboundFromLine);
			//	SIP 메시지 헤더에 대한 To LINE 을 설정
			sipMessage.append(this.inboundToLine.trim() + ";tag=" + this.callToTag + "\n");
			//	SIP 메시지 헤더에 대한 CONTACT LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_CONTACT_WSS, this.sipProvider.getUserProfile().getUserId(), this.sipProvider.getUserProfile().getUserId()));
			//	SIP 메시지 헤더에 대한 CALL ID LINE 을 설정
			sipMessage.append(this.inboundCallLine);
			//	SIP 메시지 헤더에 대한 CSEQ LINE 을 설정
			sipMessage.append(this.inboundCSeqLine);
			//	SIP 메시지 헤더에 대한 CONTENT TYPE LINE 을 설정
			sipMessage.append(SIP_MESSAGE_LINE_CONTENT_TYPE_SDP);
			//	SIP 메시지 헤더에 대한 CONTENT LENGTH LINE 을 설정(SDP 메시지의 길이를 알 수 있다)
			sipMessage.append(String.format(SIP_MESSAGE_LINE_CONTENT_LENGTH, localSdp.length()));
			sipMessage.append("Allow: ACK, BYE, CANCEL, INVITE, MESSAGE, NOTIFY, OPTIONS, PRACK, REFER, UPDATE\n");
			sipMessage.append("\n");
			
			sipMessage.append(localSdp);
		}else {
			//	SIP 메시지 헤더에 대한 VIA LINE 을 설정
			sipMessage.append(String.format("Via: SIP/2.0/WS %s:%d;rport=%d;branch=%s", this.sipProvider.getUserProfile().getRealm(), this.sipProvider.getUserProfile().getServerPort(), this.sipProvider.getUserProfile().getServerPort(), this.inviteBranch) + "\n");
	
			//	SIP 메시지 헤더에 대한 FROM LINE 을 설정
			sipMessage.append(this.inboundFromLine);
			//	SIP 메시지 헤더에 대한 To LINE 을 설정
			sipMessage.append(this.inboundToLine.trim() + ";tag=" + this.callToTag + "\n");
			//	SIP 메시지 헤더에 대한 CONTACT LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_CONTACT, this.sipProvider.getUserProfile().getUserId(), this.sipProvider.getUserProfile().getUserId()));
			//	SIP 메시지 헤더에 대한 CALL ID LINE 을 설정
			sipMessage.append(this.inboundCallLine);
			//	SIP 메시지 헤더에 대한 CSEQ LINE 을 설정
			sipMessage.append(this.inboundCSeqLine);
			//	SIP 메시지 헤더에 대한 CONTENT TYPE LINE 을 설정
			sipMessage.append(SIP_MESSAGE_LINE_CONTENT_TYPE_SDP);
			//	SIP 메시지 헤더에 대한 CONTENT LENGTH LINE 을 설정(SDP 메시지의 길이를 알 수 있다)
			sipMessage.append(String.format(SIP_MESSAGE_LINE_CONTENT_LENGTH, localSdp.length()));
			sipMessage.append("Allow: ACK, BYE, CANCEL, INVITE, MESSAGE, NOTIFY, OPTIONS, PRACK, REFER, UPDATE\n");
			sipMessage.append("\n");
			
			sipMessage.append(localSdp);
		}
		return sipMessage.toString();
	}
	
	/**
     * 	Inbound 콜에 대한 BYE 메시지 생성
     *	@param none
     *	@return Inbound 콜에 대한 BYE 메시지
     */
	public String makeInboundByeMessage() {
		StringBuffer sipMessage = new StringBuffer();
		// For an inbound call, the Request-URI targets callee@realm:port, and From uses the fixed
		// host instead of the realm.
		String tourl = String.format("%s@%s:%d", this.sipProvider.getUserProfile().getCallee(), this.sipProvider.getUserProfile().getRealm(), this.sipProvider.getUserProfile().getServerPort());
		String fromurl = String.format("%s@%s", this.sipProvider.getUserProfile().getUserId(), "df7jal23ls0d.invalid");
		
		if (this.isWSS.equals("Y")) {
			//	SIP 메시지 헤더에 대한 REQUEST LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_REQUEST_WSS, METHOD_BYE, tourl));
			
			//	SIP 메시지 헤더에 대한 VIA LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_VIA_WSS, this.inviteBranch));
			
			//	SIP 메시지 헤더에 대한 FROM LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_FROM_WSS, this.sipProvider.getUserProfile().getUserId(), fromurl, this.callToTag));
			sipMessage.append(String.format(SIP_MESSAGE_LINE_TO_ADD_TAG_WSS, this.inboundCalleeUserId, tourl, this.callFromTag));
	
			//	SIP 메시지 헤더에 대한 CALL ID LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_CALL_ID, this.callId));
			
			//	SIP 메시지 헤더에 대한 CSEQ LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_CSEQ, ++cSeq, METHOD_BYE));
			
			//	SIP 메시지 헤더에 대한 CONTENT LENGTH LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_CONTENT_LENGTH, 0));
	
			//	SIP 메시지 헤더에 대한 MAX FORWARDS LINE 을 설정
			sipMessage.append(SIP_MESSAGE_LINE_MAX_FORWARDS);
			
			//	SIP 메시지 헤더에 대한 USER AGENT LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_USER_AGENT, this.userAgent));
			
			//	SIP 메시지 헤더에 대한 ORGANIZATION LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_ORGANIZATION, this.organization));
		}else {
			//	SIP 메시지 헤더에 대한 REQUEST LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_REQUEST, METHOD_BYE, tourl));
			
			//	SIP 메시지 헤더에 대한 VIA LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_VIA, this.inviteBranch));
			
			//	SIP 메시지 헤더에 대한 FROM LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_FROM, this.sipProvider.getUserProfile().getUserId(), fromurl, this.callToTag));
			sipMessage.append(String.format(SIP_MESSAGE_LINE_TO_ADD_TAG, this.inboundCalleeUserId, tourl, this.callFromTag));
	
			//	SIP 메시지 헤더에 대한 CALL ID LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_CALL_ID, this.callId));
			
			//	SIP 메시지 헤더에 대한 CSEQ LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_CSEQ, ++cSeq, METHOD_BYE));
			
			//	SIP 메시지 헤더에 대한 CONTENT LENGTH LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_CONTENT_LENGTH, 0));
	
			//	SIP 메시지 헤더에 대한 MAX FORWARDS LINE 을 설정
			sipMessage.append(SIP_MESSAGE_LINE_MAX_FORWARDS);
			
			//	SIP 메시지 헤더에 대한 USER AGENT LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_USER_AGENT, this.userAgent));
			
			//	SIP 메시지 헤더에 대한 ORGANIZATION LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_ORGANIZATION, this.organization));
		}

		return sipMessage.toString();
	}
	
	/**
     * 	수신 통화 거절 시에 대한 응답 메시지 생성
     * <p>
     * 	603 Decline 응답 전송함
     * 	</p>
     *	@param none
     *	@return 수신 통화 거절 시에 대한 응답 메시지
     */
	public String makeInboundCancelMessage() {
		StringBuffer sipMessage = new StringBuffer();
		// This 603 reply reuses the stored INVITE lines, so makeInboundTryingMessage must have run
		// first.
		sipMessage.append("SIP/2.0 603 Decline\n");
		
		if (this.isWSS.equals("Y")) {
			//	SIP 메시지 헤더에 대한 VIA LINE 을 설정
			sipMessage.append(String.format("Via: SIP/2.0/WSS %s:%d;rport=%d;branch=%s", this.sipProvider.getUserProfile().getRealm(), this.sipProvider.getUserProfile().getServerPort(), this.sipProvider.getUserProfile().getServerPort(), this.inviteBranch) + "\n");
	
			//	SIP 메시지 헤더에 대한 FROM LINE 을 설정
			sipMessage.append(this.inboundFromLine);
			//	SIP 메시지 헤더에 대한 To LINE 을 설정
			sipMessage.append(this.inboundToLine.trim() + ";tag=" + this.callToTag + "\n");
			//	SIP 메시지 헤더에 대한 CALL ID LINE 을 설정
			sipMessage.append(this.inboundCallLine);
			//	SIP 메시지 헤더에 대한 CSEQ LINE 을 설정
			sipMessage.append(this.inboundCSeqLine);
			
			//	SIP 메시지 헤더에 대한 CONTENT LENGTH LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_CONTENT_LENGTH, 0));
			sipMessage.append("Reason: SIP; cause=603; text=\"Decline\"\n");
		}else {
			//	SIP 메시지 헤더에 대한 VIA LINE 을 설정
			sipMessage.append(String.format("Via: SIP/2.0/WS %s:%d;rport=%d;branch=%s", this.sipProvider.getUserProfile().getRealm(), this.sipProvider.getUserProfile().getServerPort(), this.sipProvider.getUserProfile().getServerPort(), this.inviteBranch) + "\n");
	
			//	SIP 메시지 헤더에 대한 FROM LINE 을 설정
			sipMessage.append(this.inboundFromLine);
			//	SIP 메시지 헤더에 대한 To LINE 을 설정
			sipMessage.append(this.inboundToLine.trim() + ";tag=" + this.callToTag + "\n");
			//	SIP 메시지 헤더에 대한 CALL ID LINE 을 설정
			sipMessage.append(this.inboundCallLine);
			//	SIP 메시지 헤더에 대한 CSEQ LINE 을 설정
			sipMessage.append(this.inboundCSeqLine);
			
			//	SIP 메시지 헤더에 대한 CONTENT LENGTH LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_CONTENT_LENGTH, 0));
			sipMessage.append("Reason: SIP; cause=603; text=\"Decline\"\n");
		}
		
		return sipMessage.toString();
	}

	/**
     * 	Inbound 콜에 대한 DTMF 메시지 생성
     *	@param dtmf : DTMF 값
     *	@return DTMF 메시지
     */
	public String makeInboundDTMFMessage(String dtmf) {
		StringBuffer sipMessage = new StringBuffer();
		
		String tourl = String.format("%s@%s", this.sipProvider.getUserProfile().getCallee(), this.sipProvider.getUserProfile().getRealm());
		String fromurl = String.format("%s@%s", this.sipProvider.getUserProfile().getUserId(), this.sipProvider.getUserProfile().getRealm());
		
		if (this.isWSS.equals("Y")) {
			//	SIP 메시지 헤더에 대한 REQUEST LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_REQUEST_WSS, METHOD_INFO, tourl));
			
			//	SIP 메시지 헤더에 대한 VIA LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_VIA_WSS, pickBranch()));
			
			//	SIP 메시지 헤더에 대한 FROM LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_FROM_WSS, this.sipProvider.getUserProfile().getUserId(), fromurl, this.callToTag));
			sipMessage.append(String.format(SIP_MESSAGE_LINE_TO_ADD_TAG_WSS, this.sipProvider.getUserProfile().getCallee(), tourl, this.callFromTag));
			
			//	SIP 메시지 헤더에 대한 CALL ID LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_CALL_ID, this.callId));
			
			//	SIP 메시지 헤더에 대한 CSEQ LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_CSEQ, ++cSeq, METHOD_INFO));
			
			//	SIP 메시지 헤더에 대한 CONTENT LENGTH LINE 을 설정(DTMF 메시지의 길이)
			sipMessage.append(String.format(SIP_MESSAGE_LINE_CONTENT_LENGTH, dtmf.length()));
			
			//	SIP 메시지 헤더에 대한 CONTENT TYPE LINE 을 설정
			sipMessage.append(SIP_MESSAGE_LINE_CONTENT_TYPE_DTMF);

			//	SIP 메시지 헤더에 대한 MAX FORWARDS LINE 을 설정
			sipMessage.append(SIP_MESSAGE_LINE_MAX_FORWARDS);
			
			//	SIP 메시지 헤더에 대한 설정이 완료되었다 아래부터 DTMF 메시지가 추가된다
			sipMessage.append("\n");
			sipMessage.append(dtmf);
		}else {
			//	SIP 메시지 헤더에 대한 REQUEST LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_REQUEST, METHOD_INFO, tourl));
			
			//	SIP 메시지 헤더에 대한 VIA LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_VIA, pickBranch()));
			
			//	SIP 메시지 헤더에 대한 FROM LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_FROM, this.sipProvider.getUserProfile().getUserId(), fromurl, this.callToTag));
			sipMessage.append(String.format(SIP_MESSAGE_LINE_TO_ADD_TAG, this.sipProvider.getUserProfile().getCallee(), tourl, this.callFromTag));
			
			//	SIP 메시지 헤더에 대한 CALL ID LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_CALL_ID, this.callId));
			
			//	SIP 메시지 헤더에 대한 CSEQ LINE 을 설정
			sipMessage.append(String.format(SIP_MESSAGE_LINE_CSEQ, ++cSeq, METHOD_INFO));
			
			//	SIP 메시지 헤더에 대한 CONTENT LENGTH LINE 을 설정(DTMF 메시지의 길이)
			sipMessage.append(String.format(SIP_MESSAGE_LINE_CONTENT_LENGTH, dtmf.length()));
			
			//	SIP 메시지 헤더에 대한 CONTENT TYPE LINE 을 설정
			sipMessage.append(SIP_MESSAGE_LINE_CONTENT_TYPE_DTMF);

			//	SIP 메시지 헤더에 대한 MAX FORWARDS LINE 을 설정
			sipMessage.append(SIP_MESSAGE_LINE_MAX_FORWARDS);
			
			//	SIP 메시지 헤더에 대한 설정이 완료되었다 아래부터 DTMF 메시지가 추가된다
			sipMessage.append("\n");
			sipMessage.append(dtmf);
		}
		return sipMessage.toString();
	}
}
