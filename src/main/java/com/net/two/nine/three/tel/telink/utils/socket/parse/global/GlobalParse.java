/*
 * Base of response parsers: subclasses fill public fields from parse(String).
 */
package com.net.two.nine.three.tel.telink.utils.socket.parse.global;

public abstract class GlobalParse {

	/**
	 * Stays -1 until a subclass's parse copies a ret_code into it.
	 */
	public long retCode = -1;

	public abstract boolean parse(String parseData);
}
