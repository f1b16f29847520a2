/*
 * Plain holder linking a service nation id, nation unique id, account and use flag.
 */
package com.net.two.nine.three.tel.telink.info.global;

public class ServiceCountry {
    public String serviceNationId;
    public String nationUniqueId;
    public String accountId;
    public String useYn;
}
