/*
 * Reads a JSON reply and, when ret_code is positive, converts its reg_date string to a long in
 * regDate through the inherited transStringToLong.
 */
package com.net.two.nine.three.tel.telink.utils.socket.parse.renewal;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class TalkNewParse1355 extends Parse
{
    public String rKey = null;
    /**
     * Stays -1 when the reply has no reg_date or a non-positive code, so -1 marks that no date was
     * received.
     */
    public long regDate = -1;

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
                if(jObj.containsKey("reg_date")) {
                    regDate = transStringToLong((String)jObj.get("reg_date"));
                }
            }
        }
        catch(Exception pe) { return false; }

        return true;
    }
}
