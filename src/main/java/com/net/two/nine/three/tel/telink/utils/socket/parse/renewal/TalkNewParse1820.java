/*
 * Reads a JSON call set-up reply into public fields when ret_code is positive: a session id, a
 * media server address, port and login, HD and SD codec names, audio tuning integers, a STUN
 * address and a TLS flag. Strings are copied as they are, while numbers arrive as JSON integers
 * and are narrowed to int. Any absent key leaves its field's default.
 */
package com.net.two.nine.three.tel.telink.utils.socket.parse.renewal;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class TalkNewParse1820 extends Parse
{
    /**
     * Null until a positive reply supplies session_id.
     */
    public String sessionId = null;

    public String mvIp  = "";
    /**
     * Held as text although this reply sends the port as a number; the conversion happens where
     * mv_port is read.
     */
    public String mvPort  = "";
    public String mvId  = "";
    public String mvPwd  = "";
    public String hdCodec = "";
    public String sdCodec = "";

    /**
     * All zero by default; a missing key leaves 0.
     */
    public int sampleRate = 0;
    public int audioDriver = 0;
    public int audioSource = 0;
    public int audioManager = 0;
    public int echoCancel = 0;
    public int rxGain = 0;
    public int txGain = 0;

    public String stunServer  = "";
    /**
     * Defaults to "N" and takes the is_tls string unchanged.
     */
    public String isTls  = "N";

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
                if(jObj.containsKey("session_id")) {
                    sessionId = (String)jObj.get("session_id");
                }

                if(jObj.containsKey("mv_ip")) {
                    mvIp = (String)jObj.get("mv_ip");
                }

                if(jObj.containsKey("mv_port")) {
                    // mv_port must be an unquoted JSON number here, which json-simple gives as
                    // Long, and String.valueOf turns e.g. 5060 into "5060"; a quoted port fails
                    // the cast and the whole parse returns false.
                    Long temp = (Long)jObj.get("mv_port");
                    mvPort = String.valueOf(temp);
                }

                if(jObj.containsKey("mv_id")) {
                    mvId = (String)jObj.get("mv_id");
                }

                if(jObj.containsKey("mv_pwd")) {
                    mvPwd = (String)jObj.get("mv_pwd");
                }

                if(jObj.containsKey("hd_codec")) {
                    hdCodec = (String)jObj.get("hd_codec");
                }

                if(jObj.containsKey("sd_codec")) {
                    sdCodec = (String)jObj.get("sd_codec");
                }


                // Each audio value is cast from Long and narrowed with intValue, so e.g. 16000
                // stays 16000, while a value beyond int range keeps only its low 32 bits.
                if(jObj.containsKey("sample_rate")) {
                    Long temp = (Long)jObj.get("sample_rate");
                    sampleRate = temp.intValue();
                }

                if(jObj.containsKey("audio_driver")) {
                    Long temp = (Long)jObj.get("audio_driver");
                    audioDriver = temp.intValue();
                }

                if(jObj.containsKey("audio_source")) {
                    Long temp = (Long)jObj.get("audio_source");
                    audioSource = temp.intValue();
                }

                if(jObj.containsKey("audio_manager")) {
                    Long temp = (Long)jObj.get("audio_manager");
                    audioManager = temp.intValue();
                }

                if(jObj.containsKey("echo_cancel")) {
                    Long temp = (Long)jObj.get("echo_cancel");
                    echoCancel = temp.intValue();
                }

                if(jObj.containsKey("rx_gain")) {
                    Long temp = (Long)jObj.get("rx_gain");
                    rxGain = temp.intValue();
                }

                if(jObj.containsKey("tx_gain")) {
                    Long temp = (Long)jObj.get("tx_gain");
                    txGain = temp.intValue();
                }

                // stunaddr is the reply key behind stunServer.
                if(jObj.containsKey("stunaddr")) {
                    stunServer = (String)jObj.get("stunaddr");
                }

                if(jObj.containsKey("is_tls")) {
                    isTls = (String)jObj.get("is_tls");
                }
            }
        }
        catch(Exception pe) { return false; }

        return true;
    }
}
