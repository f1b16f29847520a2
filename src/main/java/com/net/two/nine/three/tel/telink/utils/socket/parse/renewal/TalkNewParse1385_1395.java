/*
 * Reads a JSON reply and, when ret_code is positive, copies its res_id string into resId; null
 * input, empty input or invalid JSON makes parse return false.
 */
package com.net.two.nine.three.tel.telink.utils.socket.parse.renewal;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class TalkNewParse1385_1395 extends Parse
{
    /**
     * Left null when res_id is absent or the code is not positive.
     */
    public String resId = null;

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
                if(jObj.containsKey("res_id")) {
                    resId = (String)jObj.get("res_id");
                }
            }
        }
        catch(Exception pe) { return false; }

        return true;
    }
}
