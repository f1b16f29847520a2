/*
 * Reads a JSON reply and, when ret_code is positive, stores emo_avail_date as a long and reg_date
 * as the raw string.
 */
package com.net.two.nine.three.tel.telink.utils.socket.parse.renewal;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class TalkNewParse1936 extends Parse
{
    /**
     * Stays 0 when the key is absent or its text is not a number.
     */
    public long availDate = 0; //emo_avail_date
    public String regDate = "0"; //reg_date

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
                if(jObj.containsKey("emo_avail_date")) {
                    String temp = (String)jObj.get("emo_avail_date");

                    // The inner catch keeps a bad value local: "abc" makes Long.parseLong throw,
                    // so availDate stays 0, and parse still goes on to reg_date and returns true.
                    try {
                        availDate = Long.parseLong(temp);
                    } catch (Exception e) {}
                }

                if(jObj.containsKey("reg_date")) {
                    regDate = (String)jObj.get("reg_date");
                }
            }
        }
        catch(Exception pe) { return false; }

        return true;
    }
}
