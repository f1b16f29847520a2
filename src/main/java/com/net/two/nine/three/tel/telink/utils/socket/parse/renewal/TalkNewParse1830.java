/*
 * Reads a JSON reply and, when ret_code is positive, copies session_id, call_rc and call_time as
 * plain strings into public fields; null, empty or invalid input makes parse return false.
 */
package com.net.two.nine.three.tel.telink.utils.socket.parse.renewal;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class TalkNewParse1830 extends Parse
{
    public String sessionId = null;
    public String callRc = null;
    /**
     * Kept as the raw string from the reply with no numeric conversion; null means the key was
     * absent or the code was not positive.
     */
    public String callTime = null;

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
                if(jObj.containsKey("session_id")) {
                    sessionId = (String)jObj.get("session_id");
                }

                if(jObj.containsKey("call_rc")) {
                    callRc = (String)jObj.get("call_rc");
                }

                if(jObj.containsKey("call_time")) {
                    callTime = (String)jObj.get("call_time");
                }
            }
        }
        catch(Exception pe) { return false; }

        return true;
    }
}
