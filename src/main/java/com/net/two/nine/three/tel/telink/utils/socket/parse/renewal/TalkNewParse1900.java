/*
 * Reads the emo_list array of a JSON reply and builds one EmoticonTabInfo per element, which reads
 * its own fields from that element's JSON object. The list is read whether or not ret_code is
 * positive.
 */
package com.net.two.nine.three.tel.telink.utils.socket.parse.renewal;

import com.net.two.nine.three.tel.telink.db.renewal.EmoticonTabInfo;

import java.util.ArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class TalkNewParse1900 extends Parse
{
    public ArrayList<EmoticonTabInfo> items = new ArrayList<>();

    @Override
    public boolean parse(String parseData) {

        if (parseData == null || parseData.equals("")) {
            return false;
        }

        JSONParser jParse = new JSONParser();

        try {
            JSONObject jObj = (JSONObject) jParse.parse(parseData.trim());

            if (jObj.containsKey("ret_code")) {
                retCode = (Long) jObj.get("ret_code");
            }

            if (jObj.containsKey("emo_list")) {
                JSONArray emoArray = (JSONArray) jObj.get("emo_list");

                for(int i=0; i<emoArray.size(); i++) {
                    EmoticonTabInfo info = new EmoticonTabInfo();
                    JSONObject jSubObj = (JSONObject) emoArray.get(i);

                    // Only elements whose info.parse returns true are kept, so items can be
                    // shorter than emo_list; a non-object element throws and ends the parse with
                    // false.
                    if(info.parse(jSubObj)) {
                        items.add(info);
                    }
                }
            }
        }
        catch(Exception pe) { return false; }

        return true;
    }
}
