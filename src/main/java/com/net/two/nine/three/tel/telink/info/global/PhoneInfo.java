package com.net.two.nine.three.tel.telink.info.global;

/**
 * Phone number and country codes with a start and end date-time, all kept as strings.
 */
public class PhoneInfo {
	public String userPhone;
	public String userCountryCd;
	public String userUniqueCountryCd;
	public String startDtm;
	public String endDtm;
}
