package com.net.two.nine.three.tel.telink.info.global;

/**
 * Name and number for one entry, keyed by fId and uniqueId.
 */
public class FastLogInfo {
    public String fId;
    public String uniqueId;
    public String strName;
    public String strNumber;
}
