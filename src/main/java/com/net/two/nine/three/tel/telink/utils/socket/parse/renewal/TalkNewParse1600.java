/*
 * Reads a JSON reply carrying two message references, the msg_* keys and the matching end_* keys,
 * into public fields when ret_code is positive. Date and type strings are converted with the
 * inherited transStringToLong and transStringToInteger helpers. Each field keeps its default when
 * its key is missing.
 */
package com.net.two.nine.three.tel.telink.utils.socket.parse.renewal;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class TalkNewParse1600 extends Parse
{
    /**
     * The defaults, -1 and null, mark values not present in the reply, which a caller can test for
     * after parse.
     */
    public String msgId = null;
    public long regDate = -1;
    public int msgType  = -1;

    /**
     * Filled from end_msg_id, end_reg_date and end_msg_type independently of the first group, so
     * one group may be present without the other.
     */
    public String endMsgId = null;
    public long endRegDate = -1;
    public int endMsgType  = -1;

    /**
     * Defaults to an empty string rather than null, so a missing receiver_id reads as "".
     */
    public String receiverId = "";

    @Override
    public boolean parse(String parseData)
    {
        if(parseData == null || parseData.equals("")) {
            return false;
        }

        JSONParser jParse = new JSONParser();
        try {
            JSONObject jObj = (JSONObject)jParse.parse(parseData.trim());

            if(jObj.containsKey("ret_code")) {
                retCode = (Long)jObj.get("ret_code");
            }

            if(retCode > 0) {
                if(jObj.containsKey("msg_id")) {
                    msgId = (String)jObj.get("msg_id");
                }

                if(jObj.containsKey("receiver_id")) {
                    receiverId = (String)jObj.get("receiver_id");
                }
                    
                if(jObj.containsKey("reg_date")) {
                    regDate = transStringToLong((String)jObj.get("reg_date"));
                }

                if(jObj.containsKey("msg_type")) {
                    msgType = transStringToInteger((String)jObj.get("msg_type"));
                }

                if(jObj.containsKey("end_msg_id")) {
                    endMsgId = (String)jObj.get("end_msg_id");
                }

                if(jObj.containsKey("end_reg_date")) {
                    endRegDate = transStringToLong((String)jObj.get("end_reg_date"));
                }

                if(jObj.containsKey("end_msg_type")) {
                    endMsgType = transStringToInteger((String)jObj.get("end_msg_type"));
                }
            }
        }
        catch(Exception pe) { return false; }

        return true;
    }
}
