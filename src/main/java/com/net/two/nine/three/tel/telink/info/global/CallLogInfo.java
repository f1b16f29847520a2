/*
 * Holds one call-log entry as public mutable fields: who and when, the direction from the
 * CALLING_TYPE_* constants and the call kind from the CALL_TYPE_* constants. itemType says whether
 * the entry is a header or a body item; it defaults to body, and RootCallLogInfo switches it to
 * header.
 */
package com.net.two.nine.three.tel.telink.info.global;

public class CallLogInfo {
    public static final int ITEM_TYPE_HEADER = 0;
    public static final int ITEM_TYPE_BODY = 1;

    public String fId;
    public long nanoTime;
    public int seqId;
    public String date;
    public String time;
    public String userName;
    public String nationUniqueId;
    public int callingType;
    public int callType;
    /**
     * Kept separate from itemType; it starts at 2 and is reached only through getIsHeader and
     * setIsHeader.
     */
    private int isHeader = 2;

    public static final int CALLING_TYPE_OUTGOING = 0;
    public static final int CALLING_TYPE_INCOMING = 1;
    public static final int CALLING_TYPE_MISSED = 2;

    public static final int CALL_TYPE_FREE = 0;
    public static final int CALL_TYPE_VOICE = 1;
    public static final int CALL_TYPE_DATA = 2;
    public static final int CALL_TYPE_APP_FREE = 3;
    public static final int CALL_TYPE_WALKIE_TALKIE = 4;
    public static final int CALL_TYPE_INBOUND = 5;

    public int itemType = ITEM_TYPE_BODY;

    public int index = -1;

    public String phoneNumber = "";
    public int isVirtual = 2;

    public int isGroup = 2;
    
    // 콜로그 읽음확인 YN
    public int isReadCheck = 1;

    public int getIsHeader() {
        return isHeader;
    }

    public void setIsHeader(int isHeader) {
        this.isHeader = isHeader;
    }
}
