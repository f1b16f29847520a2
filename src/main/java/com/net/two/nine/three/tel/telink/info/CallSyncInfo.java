/*
 * Mutable call record holding isVirtual (starting at 2), two display strings, msgId and seq.
 */
package com.net.two.nine.three.tel.telink.info;

public class CallSyncInfo {
	
	public int isVirtual = 2;
	public String displayNumber;
	public String displayCtr;
	public String msgId;
	public int seq;

}
