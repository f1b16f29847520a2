/*
 * Turns a JSON reply into a list of PinInfo entries from "pin_list" and a single PhoneInfo from
 * "phone_list", both held in public fields for the caller to read after parse. retCode is
 * inherited from GlobalParse and set from "ret_code". The two arrays are read only when retCode
 * equals 1, each element key by key, and an absent key leaves that PinInfo or PhoneInfo field
 * untouched. Any parse error, cast failure or unboxed JSON null makes parse return false instead
 * of throwing, and whatever was copied before the failure stays in the fields.
 */
package com.net.two.nine.three.tel.telink.utils.socket.parse.renewal;

import com.net.two.nine.three.tel.telink.info.global.PhoneInfo;
import com.net.two.nine.three.tel.telink.info.global.PinInfo;
import com.net.two.nine.three.tel.telink.utils.socket.parse.global.GlobalParse;

import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * 전화번호 ,HD 사용권 PinList를 파싱하는 클래스
 *
 */
public class GlobalParse1065 extends GlobalParse {

    /**
     * 결제 아이디
     */
    public String payId = "";

    public String subCtr = "";

    public String locCtr = "";

    public String updateVer = "";

    /**
     * Pin 정보 리스트
     */
    public List<PinInfo> list = new ArrayList<PinInfo>();

    /**
     * 전화번호 정보
     */
    public PhoneInfo phoneInfo = new PhoneInfo();

    /**
     * 해당 파싱 Data를 Parse한다.
     *
     * @param parseData String Data
     * @return Parsing 성공 : true , 실패 : false
     */
    @Override
    public boolean parse(String parseData) {
        // A reply without "ret_code" still goes through the retCode == 1 test, using whatever
        // value retCode already holds.
        boolean isSuccess = true;
        if (parseData == null || parseData.equals("")) {
            isSuccess = false;
        } else {
            JSONParser jParse = new JSONParser();
            try {
                JSONObject jObjRet = (JSONObject) jParse.parse(parseData.trim());

                // An integer JSON number arrives as Long; a decimal arrives as Double, fails this
                // cast and ends in false.
                if (jObjRet.containsKey("ret_code"))
                    retCode = (Long) jObjRet.get("ret_code");

                if (retCode == 1) {

                    //pin_list 배열 데이터 처리
                    if (jObjRet.containsKey("pin_list")) {
                        JSONArray jArray = (JSONArray) jObjRet.get("pin_list");


                        // Each array element becomes one new PinInfo, appended in array order.
                        // list is not cleared here, so calling parse twice on one instance keeps
                        // the first call's pins ahead of the second's.
                        for (int i = 0; i < jArray.size(); i++) {
                            PinInfo pinInfo = new PinInfo();
                            JSONObject jSubObj = (JSONObject) jArray.get(i);
                            if (jSubObj.containsKey("pin_no")) {
                                pinInfo.pinNo = (String) jSubObj.get("pin_no");
                            }
                            if (jSubObj.containsKey("pay_id")) {
                                pinInfo.payId = (String) jSubObj.get("pay_id");
                            }
                            if (jSubObj.containsKey("pro_id")) {
                                pinInfo.proId = (String) jSubObj.get("pro_id");
                            }
                            if (jSubObj.containsKey("pro_nm")) {
                                pinInfo.proNm = (String) jSubObj.get("pro_nm");
                            }
                            if (jSubObj.containsKey("limb_sec")) {
                                // The seconds keys must be integer JSON numbers, so a quoted value
                                // such as "60" fails the Long cast and ends the whole parse as
                                // false. The amount keys below are read as strings instead.
                                pinInfo.remainBasicSec = (Long) jSubObj.get("limb_sec");
                            }
                            if (jSubObj.containsKey("lime_sec")) {
                                pinInfo.remainExtraSec = (Long) jSubObj.get("lime_sec");
                            }
                            if (jSubObj.containsKey("limb_amt")) {
                                pinInfo.remainBasicCredit = (String) jSubObj.get("limb_amt");
                            }
                            if (jSubObj.containsKey("lime_amt")) {
                                pinInfo.remainExtraCredit = (String) jSubObj.get("lime_amt");
                            }
                            if (jSubObj.containsKey("start_dtm")) {
                                pinInfo.startDtm = (String) jSubObj.get("start_dtm");
                            }
                            if (jSubObj.containsKey("end_dtm")) {
                                pinInfo.endDtm = (String) jSubObj.get("end_dtm");
                            }

                            list.add(pinInfo);
                        }
                    }


                    //phone_list 배열 데이터 처리
                    if (jObjRet.containsKey("phone_list")) {
                        JSONArray jArray = (JSONArray) jObjRet.get("phone_list");


                        // Every element writes into the same phoneInfo. With two entries, the
                        // second's values replace the first's for each key it has, and a key
                        // present only in the first survives.
                        for (int i = 0; i < jArray.size(); i++) {
                            JSONObject jSubObj = (JSONObject) jArray.get(i);
                            //국가코드 + 전화번호 정보
                            if (jSubObj.containsKey("user_country_cd")) {
                                phoneInfo.userCountryCd = (String) jSubObj.get("user_country_cd");
                            }
                            if (jSubObj.containsKey("user_phone")) {
                                phoneInfo.userPhone = (String) jSubObj.get("user_phone");
                            }
                            if (jSubObj.containsKey("start_dtm")) {
                                phoneInfo.startDtm = (String) jSubObj.get("start_dtm");
                            }
                            if (jSubObj.containsKey("end_dtm")) {
                                phoneInfo.endDtm = (String) jSubObj.get("end_dtm");
                            }
                            if (jSubObj.containsKey("user_unique_country_cd")) {
                                phoneInfo.userUniqueCountryCd = (String) jSubObj.get("user_unique_country_cd");
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Pins already added to list before a bad element remain there.
                isSuccess = false;
            }
        }
        return isSuccess;
    }
}
