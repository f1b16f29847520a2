/*
 * Pairs a code string with its contents text.
 */
package com.net.two.nine.three.tel.telink.info;

/**
 * 회원탈퇴 정보
 */
public class WithdrawalItem {

	public String strCode;
	public String strContents;
	
}
