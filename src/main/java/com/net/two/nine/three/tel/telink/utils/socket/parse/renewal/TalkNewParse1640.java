/*
 * Reads msg_id and mv_id from a JSON reply regardless of any ret_code, leaving each field as an
 * empty string when its key is missing.
 */
package com.net.two.nine.three.tel.telink.utils.socket.parse.renewal;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class TalkNewParse1640 extends Parse
{
    public String msgId  = "";
    public String mvId = "";  //MV_ID

    @Override
    public boolean parse(String parseData)
    {
        if(parseData == null || parseData.equals("")) {
            return false;
        }

        JSONParser jParse = new JSONParser();

        try {
            JSONObject jObj = (JSONObject)jParse.parse(parseData.trim());

            // No ret_code is read, so these values are taken from any reply that parses as a JSON
            // object.
            if(jObj.containsKey("msg_id")) {
                msgId = (String)jObj.get("msg_id");
            }

            if(jObj.containsKey("mv_id")) {
                mvId = (String)jObj.get("mv_id");
            }
        }
        catch(Exception pe) { return false; }

        return true;
    }
}
