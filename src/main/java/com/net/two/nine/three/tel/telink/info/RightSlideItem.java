package com.net.two.nine.three.tel.telink.info;

/**
 * 슬라이드 메뉴데이터
 */
public class RightSlideItem {

	/**
	 * Slide menu row; -1 and null defaults mean the value is not set.
	 */
	public boolean isInvite = true;		//초대버튼을 사용할 메뉴인지 구분자
	public boolean isBody	= true;		//아이템의 값표시 가능을 사용할 메뉴인지 구분자
	public int itemResId	= -1;		//사용 이미지 아이디
	public int itemUniqueId = -1;		//항목 이름 아이디
	public String itemName	= null;		//사용할 항목의 이름
	public String itemAuthId= null;		//사용할 항목의 상태 값 혹은 사용자 아이디
	public String itemSwith = null;		//전환가능하거나 , 텍스트로 변경할때 사용하는 문자열
	public int itemcount = -1;			//항목값이 필요한 경우
	public int itemToggle = -1;		//토글값이 필요한경우
	public boolean isArrow	= true;		//화살표 노출 구분자
}
