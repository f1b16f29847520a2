/*
 * Plain holder per service product and nation: call type code, normal and roaming round-about
 * numbers, and use flag.
 */
package com.net.two.nine.three.tel.telink.info.global;

public class ServiceCountryCallMode {
    public String serviceProductId;
    public String serviceNationId;
    public String callTypeCode;
    public String roundAboutNum;
    public String roundAboutRoamingNum;
    public String useYn;
}
