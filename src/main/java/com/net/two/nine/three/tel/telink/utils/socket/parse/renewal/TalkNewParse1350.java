/*
 * Turns a JSON reply text into one GRelationInfo describing a group and its members. The
 * constructor stores the current user's id. parse then reads the top-level group fields and walks
 * the group_user array, building one GUserRelationInfo per entry that carries a user_id and adding
 * it to the group users of gRelationInfo. Flags that belong to the viewer alone (invite,
 * favourites, alarm off) are also copied onto gRelationInfo, but only from the entry whose id
 * matches the stored id. Callers read the result from the public gRelationInfo field after parse
 * returns true.
 */
package com.net.two.nine.three.tel.telink.utils.socket.parse.renewal;

import com.net.two.nine.three.tel.telink.db.renewal.GRelationInfo;
import com.net.two.nine.three.tel.telink.db.renewal.GUserRelationInfo;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class TalkNewParse1350 extends Parse
{
    /**
     * Result holder, created once with the object and filled in place by parse; fields whose keys
     * are absent keep whatever GRelationInfo starts with.
     */
    public GRelationInfo gRelationInfo = new GRelationInfo();

    /**
     * Id compared against each member's user_id to decide which entry's invite, favourites and
     * alarm flags also go onto gRelationInfo; set only by the constructor.
     */
    private String myAuthId = "";

    public TalkNewParse1350(String myAuthId)
    {
        this.myAuthId = myAuthId;
    }

    @Override
    public boolean parse(String parseData)
    {
        // Null or empty input fails at once without touching any field; other malformed text fails
        // later, when the JSON parser throws.
        if(parseData == null || parseData.equals("")) {
            return false;
        }

        JSONParser jParse = new JSONParser();
        try {
            JSONObject jObj = (JSONObject)jParse.parse(parseData.trim());

            // When ret_code is missing, retCode keeps the value it already had, and the retCode >
            // 0 test below decides on that value.
            if(jObj.containsKey("ret_code")) {
                retCode = (Long)jObj.get("ret_code");
            }

            // Only a positive code fills gRelationInfo; for zero or a negative code the method
            // still returns true, with the holder left as it was.
            if(retCode > 0) {
                // Kept in a local so every member built below gets the same group id; stays empty
                // when group_id is absent.
                String groupId = "";

                if(jObj.containsKey("group_id")) {
                    groupId = (String)jObj.get("group_id");
                    gRelationInfo.setGroupId(groupId);
                }

                if(jObj.containsKey("master")) {
                    gRelationInfo.setMasterId((String)jObj.get("master"));
                }

                if(jObj.containsKey("img_check")) {
                    gRelationInfo.setImgCheckSum((String)jObj.get("img_check"));
                }

                if(jObj.containsKey("state_name")) {
                    gRelationInfo.setStateMessage((String)jObj.get("state_name"));
                }

                if(jObj.containsKey("name")) {
                    gRelationInfo.setGroupName((String)jObj.get("name"));
                }

                if(jObj.containsKey("notice")) {
                    gRelationInfo.setNotice((String)jObj.get("notice"));
                }

                if(jObj.containsKey("notice_sender")) {
                    gRelationInfo.setNoticeSender((String)jObj.get("notice_sender"));
                }

                if(jObj.containsKey("notice_time")) {
                    gRelationInfo.setNoticeTime(transStringToLong((String) jObj.get("notice_time")));
                }

                if(jObj.containsKey("is_super")) {
                    String isSuper = (String)jObj.get("is_super");

                    // Exactly "1" maps to 1; any other string, e.g. "0" or "", maps to 2.
                    if(isSuper.equals("1")) {
                        gRelationInfo.setIsSuper(1);
                    }
                    else {
                        gRelationInfo.setIsSuper(2);
                    }
                }

                if(jObj.containsKey("is_new")) {
                    String isNew = (String)jObj.get("is_new");

                    // The mapping does not follow the key name: is_new "2" gives isDelete 1, and
                    // any other value such as "1" gives 2.
                    if(isNew.equals("2")) {
                        gRelationInfo.setIsDelete(1);
                    }
                    else {
                        gRelationInfo.setIsDelete(2);
                    }
                }

                if(jObj.containsKey("group_user")) {
                    JSONArray jGpUserArray = (JSONArray) jObj.get("group_user");

                    // Each array element must be a JSON object; any other element type makes the
                    // cast throw, which ends the whole parse with false while keeping the members
                    // already added.
                    for(int j=0; j<jGpUserArray.size(); j++) {
                        final GUserRelationInfo gUserInfo = new GUserRelationInfo();

                        JSONObject jGpUserSubObj = (JSONObject) jGpUserArray.get(j);

                        gUserInfo.setGroupId(groupId);

                        // Entries without user_id are dropped entirely, flags included, since the
                        // add to the group users sits inside this block.
                        if(jGpUserSubObj.containsKey("user_id")) {
                            gUserInfo.setAuthId((String)jGpUserSubObj.get("user_id"));

                            if(jGpUserSubObj.containsKey("is_block")) {
                                String isBlock = (String)jGpUserSubObj.get("is_block");

                                if(isBlock.equals("1")) {
                                    gUserInfo.setIsBlock(1);
                                }
                                else {
                                    gUserInfo.setIsBlock(2);
                                }
                            }

                            if(jGpUserSubObj.containsKey("is_invite")) {
                                String isInvite = (String)jGpUserSubObj.get("is_invite");

                                // Only "1", "2" and "3" are stored; any other value leaves the
                                // member's invite flag at its initial value.
                                if(isInvite.equals("1")) {
                                    gUserInfo.setIsInvite(1);
                                }
                                else if(isInvite.equals("2")) {
                                    gUserInfo.setIsInvite(2);
                                }
                                else if(isInvite.equals("3")) {
                                    gUserInfo.setIsInvite(3);
                                }

                                // For the entry matching myAuthId, the same 1/2/3 value is
                                // mirrored onto the group; if several entries match, the last one
                                // processed wins.
                                if(gUserInfo.getAuthId().equals(myAuthId)) {
                                    if(isInvite.equals("1")) {
                                        gRelationInfo.setIsInvite(1);
                                    }
                                    else if(isInvite.equals("2")) {
                                        gRelationInfo.setIsInvite(2);
                                    }
                                    else if(isInvite.equals("3")) {
                                        gRelationInfo.setIsInvite(3);
                                    }
                                }
                            }

                            if(jGpUserSubObj.containsKey("is_favorites")) {
                                String isFavorites = (String)jGpUserSubObj.get("is_favorites");

                                // Favourites are kept only for the current user: is_favorites "1"
                                // on the entry with myAuthId gives 1 and "0" gives 2, while other
                                // members' values are read and ignored.
                                if(gUserInfo.getAuthId().equals(myAuthId)) {
                                    if(isFavorites.equals("1")) {
                                        gRelationInfo.setIsFavorites(1);
                                    }
                                    else {
                                        gRelationInfo.setIsFavorites(2);
                                    }
                                }
                            }

                            if(jGpUserSubObj.containsKey("is_alarm_off")) {
                                String isAlarmOff = (String)jGpUserSubObj.get("is_alarm_off");

                                if(gUserInfo.getAuthId().equals(myAuthId)) {
                                    if(isAlarmOff.equals("1")) {
                                        gRelationInfo.setIsAlarmOff(1);
                                    }
                                    else {
                                        gRelationInfo.setIsAlarmOff(2);
                                    }
                                }
                            }

                            // Runs for every entry that had a user_id, after all its flags are
                            // set.
                            gRelationInfo.getGroupUsers().add(gUserInfo);
                        }
                    }
                }
            }
        }
        catch(Exception pe) { return false; }

        // Reached after a successful read whether or not retCode was positive; false comes only
        // from empty input or a caught exception, and fields set before that exception keep their
        // values.
        return true;
    }
}
