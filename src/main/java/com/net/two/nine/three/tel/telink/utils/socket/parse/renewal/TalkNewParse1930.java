/*
 * Reads the emo_catg_list array of a JSON reply into EmoticonCategInfo entries, copying each
 * element's id, name and count strings directly into the entry's fields. The array is processed
 * regardless of ret_code.
 */
package com.net.two.nine.three.tel.telink.utils.socket.parse.renewal;

import com.net.two.nine.three.tel.telink.utils.view.emoticon.EmoticonCategInfo;

import java.util.ArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class TalkNewParse1930 extends Parse
{
    /**
     * parse appends to this list and never clears it, adding one entry per array element in array
     * order.
     */
    public ArrayList<EmoticonCategInfo> items = new ArrayList<>();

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

            if (jObj.containsKey("emo_catg_list")) {
                JSONArray emoArray = (JSONArray) jObj.get("emo_catg_list");

                for (int i = 0; i < emoArray.size(); i++) {
                    EmoticonCategInfo info = new EmoticonCategInfo();
                    JSONObject jSubObj = (JSONObject) emoArray.get(i);

                    if (jSubObj.containsKey("emo_catg_id")) {
                        info.emoCategoryId = (String) jSubObj.get("emo_catg_id");
                    }

                    if (jSubObj.containsKey("emo_catg_name")) {
                        info.emoCategoryName = (String) jSubObj.get("emo_catg_name");
                    }

                    // The count stays a string exactly as sent; a numeric JSON value here fails
                    // the cast and ends the parse with false.
                    if (jSubObj.containsKey("emo_catg_count")) {
                        info.emoCategoryCount = (String) jSubObj.get("emo_catg_count");
                    }

                    // Added even when none of the three keys exist, which leaves that entry's
                    // fields at their defaults.
                    items.add(info);
                }
            }
        }
        catch(Exception pe) { return false; }

        return true;
    }
}
