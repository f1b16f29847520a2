/*
 * Reads a JSON reply describing how an outgoing voice call is set up (server and account, codecs,
 * audio tuning, STUN and TLS settings) into public fields. retCode is inherited from GlobalParse
 * and comes from "ret_code". The other keys are copied only when retCode equals 1, each only if
 * present, so an absent key keeps the default declared on its field. parse returns false instead
 * of throwing on empty input or on any parse or cast failure.
 */
package com.net.two.nine.three.tel.telink.utils.socket.parse.renewal;

import com.net.two.nine.three.tel.telink.info.global.RateVersion;
import com.net.two.nine.three.tel.telink.utils.socket.parse.global.GlobalParse;

import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * 음성회선 발신 가능 상태를 파싱하는 클래스
 *
 */
public class GlobalParse1070 extends GlobalParse {

    public String callType = "";//발신 타입
    public String serviceNum = "";//서비스 번호
    public String serverIp = "";//단말등록/해지 요청서버 IP
    /**
     * This is a boxed Long, so a JSON null under "mv_port" is stored as null rather than failing.
     */
    public Long serverPort = (long) 0;//단말등록/해지 요청서버 Port정보
    public String accountId = "";//mobile voice 서비스 시 사용할 계정정보
    public String accountPwd = "";//mobile voice 서비스 시 사용할 계정정보
    public String hdCodec = "";
    public String sdCodec = "";
    public int sampleRate = 0; //Audio sample rate
    public int audioDriver = 0;
    public int audioSource = 0;
    public int audioManager = 0;
    public int echoCancel = 0;
    public int rxGain = 0;
    public int txGain = 0;
    public String stunServer = "";  //STUN 서버 주소
    /**
     * Defaults to "N" and is replaced by whatever string "is_tls" carries, with no check on its
     * value.
     */
    public String isTls = "N";
    public List<RateVersion> rateList = new ArrayList<RateVersion>();

    /**
     * 해당 파싱 Data를 Parse한다.
     *
     * @param parseData String Data
     * @return Parsing 성공 : true , 실패 : false
     */
    @Override
    public boolean parse(String parseData) {
        boolean isSuccess = true;
        if (parseData == null || parseData.equals("")) {
            isSuccess = false;
        } else {
            JSONParser jParse = new JSONParser();
            try {
                JSONObject jObjRet = (JSONObject) jParse.parse(parseData.trim());

                if (jObjRet.containsKey("ret_code"))
                    retCode = (Long) jObjRet.get("ret_code");

                // When retCode is not 1, every field keeps its default, yet parse still returns
                // true.
                if (retCode == 1) {
                    if (jObjRet.containsKey("call_type"))
                        callType = (String) jObjRet.get("call_type");
                    if (jObjRet.containsKey("service_num"))
                        serviceNum = (String) jObjRet.get("service_num");
                    if (jObjRet.containsKey("mv_ip"))
                        serverIp = (String) jObjRet.get("mv_ip");
                    if (jObjRet.containsKey("mv_port"))
                        serverPort = (Long) jObjRet.get("mv_port");
                    if (jObjRet.containsKey("mv_id"))
                        accountId = (String) jObjRet.get("mv_id");
                    if (jObjRet.containsKey("mv_pwd"))
                        accountPwd = (String) jObjRet.get("mv_pwd");
                    if (jObjRet.containsKey("hd_codec"))
                        hdCodec = (String) jObjRet.get("hd_codec");
                    if (jObjRet.containsKey("sd_codec"))
                        sdCodec = (String) jObjRet.get("sd_codec");
                    // Integer JSON numbers arrive as Long, so each of these keys is unboxed and
                    // then narrowed to int. 16000 stays 16000, while a value past the int range
                    // keeps only its low 32 bits: 4294967297 becomes 1. A JSON null fails the
                    // unboxing and a decimal fails the cast; both end as false.
                    if (jObjRet.containsKey("sample_rate")) {
                        long temp = (Long) jObjRet.get("sample_rate");
                        sampleRate = (int) temp;
                    }
                    if (jObjRet.containsKey("audio_driver")) {
                        long temp = (Long) jObjRet.get("audio_driver");
                        audioDriver = (int) temp;
                    }
                    if (jObjRet.containsKey("audio_source")) {
                        long temp = (Long) jObjRet.get("audio_source");
                        audioSource = (int) temp;
                    }
                    if (jObjRet.containsKey("audio_manager")) {
                        long temp = (Long) jObjRet.get("audio_manager");
                        audioManager = (int) temp;
                    }
                    if (jObjRet.containsKey("echo_cancel")) {
                        long temp = (Long) jObjRet.get("echo_cancel");
                        echoCancel = (int) temp;
                    }
                    if (jObjRet.containsKey("rx_gain")) {
                        long temp = (Long) jObjRet.get("rx_gain");
                        rxGain = (int) temp;
                    }
                    if (jObjRet.containsKey("tx_gain")) {
                        long temp = (Long) jObjRet.get("tx_gain");
                        txGain = (int) temp;
                    }
                    if (jObjRet.containsKey("stunaddr"))
                        stunServer = (String) jObjRet.get("stunaddr");
                    if (jObjRet.containsKey("is_tls"))
                        isTls = (String) jObjRet.get("is_tls");
                }
            } catch (Exception e) {
                // Fields set before the failing key keep their new values, so a failure at
                // "tx_gain" leaves the earlier audio values applied.
                isSuccess = false;
            }
        }

        return isSuccess;
    }


}
