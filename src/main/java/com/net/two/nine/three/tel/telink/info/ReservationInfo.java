package com.net.two.nine.three.tel.telink.info;

/**
 * 예약전화 정보
 */
public class ReservationInfo {

	/**
	 * isGroup holds FLAG_IS_GROUP_GROUP or FLAG_IS_GROUP_NORMAL.
	 */
	public static final int FLAG_IS_GROUP_GROUP	= 1;
	public static final int FLAG_IS_GROUP_NORMAL	= 2;
	
	public int seq;
	public int isGroup;				//그룹 여부 구분 flag
	
	public String friendId;
	public String resId;
	
	public long resTime;			//예약 시간
	public long recordFileSize;		//녹취 파일크기
	public long audioFileSize;
	
	public String fileId;
	public int audioTime;			//오디오 재생시간
	/**
	 * Starts at 0, which means playback is not paused.
	 */
	public int isVoicePause = 0;	//재생 중지 여부
	public int voiceProgress; 		//현재 재생 위치
	public int voiceMax;			//최대 재생 시간
}
