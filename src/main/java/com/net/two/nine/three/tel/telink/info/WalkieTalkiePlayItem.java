/*
 * Holds file id, sequence and sender, plus progress against voiceMax (default 1000), an output
 * path and a download flag.
 */
package com.net.two.nine.three.tel.telink.info;

/**
 * 무전기 재생을 위해서 사용되는 항목
 */
public class WalkieTalkiePlayItem {

	public String fileId;
	public int msgSeq;
	public String senderId;
	
	public int voiceMax			 = 1000;
	public int voiceProgress	 = 0;
	public String outPath 		= "";
	public boolean isDownload	 = false;
	
}
