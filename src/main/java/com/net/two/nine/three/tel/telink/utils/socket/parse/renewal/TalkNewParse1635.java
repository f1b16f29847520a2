/*
 * Reads msg_id and end_type from a JSON reply into strings without consulting ret_code, so they
 * are set whenever the keys exist.
 */
package com.net.two.nine.three.tel.telink.utils.socket.parse.renewal;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class TalkNewParse1635 extends Parse
{
    public String msgId = null;
    public String endType = null;

    @Override
    public boolean parse(String parseData)
    {
        if(parseData == null || parseData.equals("")) {
            return false;
        }

        JSONParser jParse = new JSONParser();

        try {
            JSONObject jObj = (JSONObject)jParse.parse(parseData.trim());

            // Unlike the other replies, no retCode gate applies here; retCode is not read at all,
            // so it keeps its earlier value.
            if(jObj.containsKey("msg_id")) {
                msgId = (String)jObj.get("msg_id");
            }

            if(jObj.containsKey("end_type")) {
                endType = (String)jObj.get("end_type");
            }
        }
        catch(Exception pe) { return false; }

        return true;
    }
}
