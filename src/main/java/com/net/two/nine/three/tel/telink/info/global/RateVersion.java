/*
 * Holds a numeric update version alongside the payId, locCtr and subCtr strings.
 */
package com.net.two.nine.three.tel.telink.info.global;

public class RateVersion {
	public long updateVer;
	public String payId;
	public String locCtr;
	public String subCtr;
}
