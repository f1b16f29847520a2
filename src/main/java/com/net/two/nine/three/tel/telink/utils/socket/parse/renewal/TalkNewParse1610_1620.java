/*
 * Reads a JSON reply holding call set-up settings into public fields when ret_code is positive: a
 * media server address and login, codecs, audio tuning numbers, a STUN address and a TLS flag.
 * Text values are copied as strings, while numeric audio values are read as JSON numbers and
 * narrowed to int. Each field keeps its default when its key is absent.
 */
package com.net.two.nine.three.tel.telink.utils.socket.parse.renewal;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class TalkNewParse1610_1620 extends Parse
{
    public String msgId = null;

    /**
     * mv_port is expected here as a JSON string; a numeric value fails the cast and parse returns
     * false.
     */
    public String mvIp  = "";
    public String mvPort  = "";
    public String mvId  = "";
    public String mvPwd  = "";
    public String hdCodec = "";
    public String sdCodec = "";

    /**
     * Zero is both the default and what a missing key leaves, so a caller cannot tell an absent
     * value from a sent 0.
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
     * Defaults to "N"; whatever string is_tls carries replaces it unchanged.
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
                if(jObj.containsKey("msg_id")) {
                    msgId = (String)jObj.get("msg_id");
                }

                if(jObj.containsKey("mv_ip")) {
                    mvIp = (String)jObj.get("mv_ip");
                }

                if(jObj.containsKey("mv_port")) {
                    mvPort = (String)jObj.get("mv_port");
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


                // json-simple yields whole numbers as Long, so the cast needs an unquoted number;
                // a quoted value such as "16000" throws ClassCastException and the parse fails,
                // and intValue keeps only the low 32 bits.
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

                // The reply key stunaddr fills stunServer.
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
