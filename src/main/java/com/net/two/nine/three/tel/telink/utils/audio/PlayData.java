package com.net.two.nine.three.tel.telink.utils.audio;

/**
 * One chunk of PCM queued in AudioPlayer: the bytes and the part of them to play.
 */
public class PlayData {
	private byte[] bytes;
	private int offset;
	private int length;

	public byte[] getBytes() {
		return bytes;
	}

	public void setBytes(byte[] bytes) {
		this.bytes = bytes;
	}

	public int getOffset() {
		return offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}
}
