/*
 * Holds one room member: uniqueId from auth_id and state from a numeric string.
 */
package com.net.two.nine.three.tel.telink.utils.socket.parse.walkietalkie;

// 무전 사용자 정보
public class WalkieTalkieUserInfo {
	public String uniqueId;
	public int state;
}
