package com.net.two.nine.three.tel.telink.utils.view.emoticon;

/**
 * 이모티콘 카테고리 정보를 임시로 담아둘 data object
 *
 */
public class EmoticonCategInfo {
	//카테고리ID
	public String emoCategoryId = null;
	//카테고리 명
	public String emoCategoryName = null;
	//총 카테고리 개수
	public String emoCategoryCount = null;
}
