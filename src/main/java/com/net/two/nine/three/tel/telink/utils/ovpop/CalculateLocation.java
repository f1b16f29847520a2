package com.net.two.nine.three.tel.telink.utils.ovpop;

/**
 * OverPopUp 기능에서 팝업창의 위치를 ActionBtn의 위치와 사이즈로 계산
 */
public class CalculateLocation {
	private int[] mLocationTarget = new int[2];  // 0:x좌표, 1:y좌표
	private int mWidthTarget = 0;    // 타겟뷰의 가로 길이 
	private int mHeightTarget = 0;    // 타겟뷰의 세로 길이
	private int mWidthAction = 0;    // 비율에 따라 변경된 가로 길이
	private int mHeightAction = 0;   // 비율에 따라 변경된 세로 길이
	private int mStatusBarHeight = 0; // 상단 Notification 바의 높이
	
	/**
	 * 팝업의 위치를 계산하기 위해 필요한 params중 size와 location이 변하지 않는 타겟뷰를 기준으로
	 * (팝업의 폭과 높이는 -1로 설정)
	 * 
	 * @param [int[]]loc - 타겟뷰의 좌표
	 * @param [int]wTar - 타겟뷰의 폭 
	 * @param [int]hTar - 타겟뷰의 높이 
	 * @param [int]sbh - 상태바의 높이 : 휴대폰 상단의 공지바에 해당하는 높이 (디바이스 별 다름. 다른 위치에 해당하는 폭이 있는 값. 다른 위치에 적합한 값 찾기 필요.) 
	 */
	public CalculateLocation(int[] loc, int wTar, int hTar, int sbh) {
		// The array is kept by reference, so later writes to the caller's array change the
		// results.
		this.mLocationTarget = loc;
		this.mWidthTarget = wTar;
		this.mHeightTarget = hTar;
		// -1 equals MATCH_PARENT, so any direction that uses the popup size gets offsets off by
		// one pixel with this constructor.
		this.mWidthAction = -1;
		this.mHeightAction = -1;
		this.mStatusBarHeight = sbh;
	}
	
	public CalculateLocation(int[] loc, int wTar, int hTar, int wAct, int hAct, int sbh) {
		this.mLocationTarget = loc;
		this.mWidthTarget = wTar;
		this.mHeightTarget = hTar;
		this.mWidthAction = wAct;
		this.mHeightAction = hAct;
		this.mStatusBarHeight = sbh;
	}
	
	/**
	 * 팝업의 displayMode참조하여 팝업이 정해진 방향에 따라 타겟 뷰를 기준으로 새로운 좌표 생성
	 * 
	 * @param [int] dF - 팝업창의 위치 정하기 위한 display모드(비율, 위치에 따라 다른 모드 존재, 8가지 CASE에 따라 다른 모드 반환, 정해진 8가지 값이 아닐경우 기본값)
	 * 										(DIRECTION_TOP_LEFT, DIRECTION_TOP_RIGHT, DIRECTION_BOTTOM_LEFT, DIRECTION_BOTTOM_RIGHT)
	 * @return [int[]]showPosition - 팝업창의 위치를 결정할 좌표값 
	 */
	public int[] calculatePopUpShowPosition(int dF) {
		int[] showPosition = new int[2];  // 팝업창의 좌표값
		int displayMode = dF;  // 설정해준 displayMode의 값에 따라 showPosition의 값 결정
		
		switch(displayMode) {
		case OVPopUp.DIRECTION_TOP_LEFT: // 위쪽, 좌측 정렬
			showPosition[0] = mLocationTarget[0];
			// Worked example: target at y=500, status bar 50, popup height 200 gives y=250, so the
			// popup's bottom edge meets the target's top edge.
			showPosition[1] = mLocationTarget[1] - mStatusBarHeight - mHeightAction;
			break;
		case OVPopUp.DIRECTION_TOP_RIGHT: // 위쪽, 우측 정렬
			// Shifts left by the width difference so the right edges line up, e.g. x=300, popup
			// 200, target 80 gives x=180.
			showPosition[0] = (mLocationTarget[0]) - (mWidthAction - mWidthTarget);
			showPosition[1] = mLocationTarget[1] - mStatusBarHeight - mHeightAction;
			break;
		case OVPopUp.DIRECTION_BOTTOM_LEFT: // 아래쪽, 좌측 정렬
			showPosition[0] = mLocationTarget[0];
			showPosition[1] = mLocationTarget[1] - mStatusBarHeight + mHeightTarget;
			break;
		case OVPopUp.DIRECTION_BOTTOM_RIGHT: // 아래쪽, 우측 정렬
			showPosition[0] = (mLocationTarget[0]) - (mWidthAction - mWidthTarget);
			showPosition[1] = mLocationTarget[1] - mStatusBarHeight + mHeightTarget;
			break;
		case OVPopUp.DIRECTION_LEFT_TOP: // 좌측, 상단 정렬
			// The popup sits entirely left of the target, so x becomes negative when the popup is
			// wider than the target's left offset.
			showPosition[0] = ((mLocationTarget[0]) - mWidthAction);
			showPosition[1] = mLocationTarget[1] - mStatusBarHeight;
			break;
		case OVPopUp.DIRECTION_LEFT_BOTTOM: // 좌측, 하단 정렬
			showPosition[0] = ((mLocationTarget[0]) - mWidthAction);
			// Lines up the bottom edges; a popup shorter than the target moves down instead of up.
			showPosition[1] = (mLocationTarget[1] - mStatusBarHeight) - (mHeightAction - mHeightTarget);
			break;
		case OVPopUp.DIRECTION_RIGHT_TOP: // 우측, 상단 정렬
			showPosition[0] = (mLocationTarget[0] + mWidthTarget);
			showPosition[1] = mLocationTarget[1] - mStatusBarHeight;
			break;
		case OVPopUp.DIRECTION_RIGHT_BOTTOM: // 우측, 하단 정렬
			showPosition[0] = (mLocationTarget[0] + mWidthTarget);
			showPosition[1] = (mLocationTarget[1] - mStatusBarHeight) - (mHeightAction - mHeightTarget);
			break;
		// Any value other than the eight directions, 0 included, falls back to bottom-left
		// placement.
		default: // 기본값 : 아래쪽, 좌측 정렬
			showPosition[0] = mLocationTarget[0];
			showPosition[1] = mLocationTarget[1] - mStatusBarHeight + mHeightTarget;
			break;
		} 
		return showPosition; 
	}
}
