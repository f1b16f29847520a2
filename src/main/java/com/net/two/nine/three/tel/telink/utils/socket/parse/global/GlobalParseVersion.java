/*
 * Reads a JSON reply about the app's newest version and any emergency notice into public fields,
 * which callers read after parse returns true. The top-level object must hold a "result" object,
 * and the sibling "data_app" and "data_emer" objects are copied only when its "ref_code" is 1.
 * Each key is copied only if present, so an absent key leaves its field at the prior value. parse
 * does not throw: empty input and any parse or cast failure come back as false.
 */
package com.net.two.nine.three.tel.telink.utils.socket.parse.global;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * App version 정보 파싱 클래스
 *
 */
public class GlobalParseVersion extends GlobalParse {

    /**
     * App 최신 버전 정보
     */
    public String appVer;

    /**
     * App 최신 버전 강제 Update여부
     */
    public String appComplusion;

    /**
     * App 최신 버전 정보 - 변경 사항 내용
     */
    public String updateContents;

    /**
     * App Release version.
     */
    public String appRelease;

    /**
     * 긴급공지 사항 여부 ( true/false)
     */
    public boolean isEmergency = false;

    /**
     * 긴급공지 타이틀
     */
    public String emerTitle = "";

    /**
     * 긴급공지 컨텐츠
     */
    public String emerContents = "";

    /**
     * 긴급공지 랜딩 URL
     */
    public String emerLinkUrl = "";

    /**
     * 긴급공지 아이디
     */
    public String emerSeqNo = "";

    /**
     * 긴급공지 만료일
     */
    public String exPiredDT = "";

    /**
     * 결과 코드 ( 1 일 경우 App 및 긴급공지 정보를 파싱한다 )
     */
    public long ref_code;

    /**
     * 해당 파싱 Data를 Parse한다.
     *
     * @param parseData String Data
     * @return Parsing 성공 : true , 실패 : false
     */
    @Override
    public boolean parse(String parseData) {
        // Returns true even when nothing is copied, for example when "result" is missing or
        // ref_code is not 1, so callers must check ref_code to know whether data arrived.
        boolean isSuccess = true;
        if (parseData == null || parseData.equals("")) {
            isSuccess = false;
        } else {
            JSONParser jParse = new JSONParser();
            try {

                // A top-level array or scalar fails this cast and reaches the catch, giving false.
                JSONObject jobRet_Code_Result = (JSONObject) jParse.parse(parseData.trim());
                JSONObject jObjRet = null;

                //Code & Data Object Parsing
                if (jobRet_Code_Result.containsKey("result")) {
                    jObjRet = (JSONObject) jobRet_Code_Result.get("result");

                    if (jObjRet.containsKey("ref_code")) {
                        // A JSON null here fails the unboxing, and a decimal such as 1.0 parses as
                        // a Double and fails the cast; both end as false. If the key is absent,
                        // ref_code keeps its earlier value (0 on a new instance), so nothing below
                        // is read.
                        ref_code = (long) jObjRet.get("ref_code");
                    }

                    if (ref_code == 1) {
                        //최신버전 파라미터가 들어올 경우
                        if (jobRet_Code_Result.containsKey("data_app")) {
                            jObjRet = (JSONObject) jobRet_Code_Result.get("data_app");
                            if (jObjRet.containsKey("app_version")) {
                                appVer = (String) jObjRet.get("app_version");
                            }
                            if (jObjRet.containsKey("complusion_update_yn")) {
                                appComplusion = (String) jObjRet.get("complusion_update_yn");
                            }
                            if (jObjRet.containsKey("contents")) {
                                updateContents = (String) jObjRet.get("contents");
                            }
                            if (jObjRet.containsKey("release")) {
                                appRelease = (String) jObjRet.get("release");
                            }
                        }
                        //긴급공지 파라미터가 들어올 경우
                        if (jobRet_Code_Result.containsKey("data_emer")) {
                            // Set before the notice contents are read, so a "data_emer" with none
                            // of the listed keys, or one that then fails the JSONObject cast,
                            // still leaves isEmergency true.
                            isEmergency = true;

                            jObjRet = (JSONObject) jobRet_Code_Result.get("data_emer");
                            if (jObjRet.containsKey("title")) {
                                emerTitle = (String) jObjRet.get("title");
                            }
                            if (jObjRet.containsKey("contents")) {
                                emerContents = (String) jObjRet.get("contents");
                            }
                            if (jObjRet.containsKey("link_url")) {
                                emerLinkUrl = (String) jObjRet.get("link_url");
                            }
                            if (jObjRet.containsKey("seq_no")) {
                                emerSeqNo = (String) jObjRet.get("seq_no");
                            }
                            if (jObjRet.containsKey("r_expired_dt")) {
                                exPiredDT = (String) jObjRet.get("r_expired_dt");
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Fields assigned before the failure keep their new values; only the return value
                // shows that the reply was incomplete.
                isSuccess = false;
            }
        }

        return isSuccess;
    }
}
