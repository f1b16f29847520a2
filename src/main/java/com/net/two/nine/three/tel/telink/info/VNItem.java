/*
 * Pairs a vNumber with the number shown for it.
 */
package com.net.two.nine.three.tel.telink.info;

public class VNItem {
	
	public String vNumber;
	public String displayNumber;
}
