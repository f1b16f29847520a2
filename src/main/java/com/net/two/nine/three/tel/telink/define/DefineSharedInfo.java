/*
 * Defines the SharedPreferences file names and key strings the app uses, plus the few read/write
 * flows that touch several keys at once. Nested constant classes group keys by file:
 * emergency-notice and SIM keys go to COMMON, while registration, profile and settings keys go to
 * TALK. isEmerNoticeAlert and setEmer share four COMMON keys to decide whether an emergency notice
 * is still due. saveUserProfileInfo copies a parsed server profile into COMMON and TALK and
 * refreshes the emoticon tables, and isPhoneRegist and isAuthIdLogin read back values it writes.
 * The string values, not the constant names, are what gets persisted, so editing a value strands
 * data already stored under the old key.
 */
package com.net.two.nine.three.tel.telink.define;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.net.two.nine.three.tel.telink.CalviviaTalkApplication;
import com.net.two.nine.three.tel.telink.db.renewal.PlayOTOSQLiteExecute;
import com.net.two.nine.three.tel.telink.fragment.activity.regist.AliveSignUp;
import com.net.two.nine.three.tel.telink.utils.DeviceInfoUtil;
import com.net.two.nine.three.tel.telink.utils.FileIOUtil;
import com.net.two.nine.three.tel.telink.utils.StringUtil;
import com.net.two.nine.three.tel.telink.utils.socket.parse.renewal.TalkNewParseMyInfo;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DefineSharedInfo
{
    /**
     * Each value is a preferences file name passed to Context.getSharedPreferences with
     * MODE_PRIVATE; keys are scoped per file, so the same key string in two files names two
     * independent values.
     */
    public static final class SharedName
    {
        public static final String GLOBAL = "GLOBAL";
        public static final String COMMON = "COMMON";
        public static final String TALK = "TALK";
    }

    /**********************/
    /*       GLOBAL       */
    /**********************/

    /**
     * GLOBAL SHARED VALUE
     */
    public static final class GlobalSharedField
    {
        /**
         * User a_id
         */
        public static final String USER_A_ID = "USER_A_ID";

        /**
         * VOICE QUALITY POP UP
         */
        public static final String VOICE_QUALITY_POP_UP_LTE = "POP_UP_LTE";
        public static final String VOICE_QUALITY_POP_UP_WIFI = "POP_UP_WIFI";
        public static final String VOICE_QUALITY_POP_UP_3G = "POP_UP_3G";
        public static final String VOICE_QUALITY_MVOIP_MODE = "MVOIP_MODE";

        public static final String DTMF_NUMBER = "DTMF_NUMBER";
        public static final String DTMF_IS_HOOK = "DTMF_IS_HOOK";
        public static final String DTMF_ROUND_NUMBER = "DTMF_ROUND_NUMBER";

        /*
        * 스피드 다이얼  셋팅 문자열
        */
        public static final String SPEED_DIAL_USER_INFO = "SPEED_DIAL_";

		public static final String LAST_CALL_MODE = "LAST_CALL_MODE";
		public static final String ROUND_NUMBER = "ROUND_NUMBER";
		public static final String CURRENT_EXCHANGE_ID = "CURRENT_EXCHANGE_ID";

        /**
         * These keys come in pairs that differ by a SER_ prefix; each pair is two independent
         * entries, and nothing in this class compares them.
         */
        public static final String SER_SPI_VER = "SER_SPI_VER"; // 스피드다이얼 최신버젼
        public static final String SPI_VER = "SPI_VER"; // 스피트다이얼 버젼
        public static final String SER_RI_VER = "SER_RI_VER"; // 자주거는번호 최신버젼
        /**
         * This stored string ends with an underscore while its partner SER_RI_VER does not; keep
         * the value exactly as written, since it is the key on disk.
         */
        public static final String RI_VER = "RI_VER_"; // 자주거는번호 버젼
        public static final String SER_EI_VER = "SER_EI_VER"; // 제외번호 최신버젼
        public static final String EI_VER = "EI_VER"; // 제외번호 버젼
        public static final String SER_SNI_VER = "SER_SNI_VER"; //  O.T.O.최신버젼
        public static final String SNI_VER = "SNI_VER"; // O.T.O.버젼
        public static final String CM_LAST_SELECTED_COUNTRY = "LAST_COUNTRY";

        public static final String RECENTLY_SELECT_COUNTRY = "RECENTLY_SELECT_COUNTRY";

        public static final String TEMP_PIN = "TEMP_PIN";

    }

    /**********************/
    /*       COMMON       */
    /**********************/

    /**
     * COMMON SHARED VALUE
     */
    public static final class CommonSharedField
    {
        public static final String IS_BACKGROUND = "IS_BACKGROUND";

        public static final String APP_VER = "APP_VER";

        public static final String CHATROOM_THUMB_MIN = "CHATROOM_THUMB_MIN";
        public static final String CHATROOM_THUMB_MID = "CHATROOM_THUMB_MID";
        public static final String CHATROOM_THUMB_MAX = "CHATROOM_THUMB_MAX";

        public static final String COM_YN = "COM_YN";
        public static final String COM_DT = "COM_DT";
        public static final String COM_RD = "COM_RD";
        /**
         * Unlike the other COM_ keys, this stored value ends with an underscore; it is persisted
         * exactly as written.
         */
        public static final String COM_VER = "COM_VER_";

        //휴대폰 관련 정보
        public static final String IS_SHOW_SIM_POP_UP = "IS_SHOW_SIM_POP_UP";
        public static final String SIM_SUB_CTR = "SIM_SUB_CTR";
        public static final String SIM_CUR_LOC = "SIM_CUR_LOC";
        public static final String SIM_SERIAL_NUMBER = "SIM_SERIAL_NUMBER";
        public static final String OS_LANGUAGE = "OS_LANGUAGE";

        public static final String DEVICE_ID = "DEVICE_ID";
        public static final String LANGUAGE = "LANGUAGE";

        public static final String LOCATION_LAT = "LOCATION_LAT";
        public static final String LOCATION_LNG = "LOCATION_LNG";

        public static final String LOCK_PASSWORD = "LOCK_PASSWORD";
    }

    /**
     * 긴급 공지 정보 (COMMON)
     */
    public static final class EmerSharedField
    {
        /**
         * setEmer writes this together with EMERGENCY_SEQ and R_EXPIRED_DT; a non-empty value here
         * is the first condition isEmerNoticeAlert checks.
         */
        public static final String EMERGENCY_URL = "INTENT_EMERGENCY_URL";
        /**
         * Holds the sequence of the newest notice; isEmerNoticeAlert compares it with
         * EMERGENCY_VER and treats any difference as an unseen notice.
         */
        public static final String EMERGENCY_SEQ = "INTENT_EMERGENCY_SEQ";
        /**
         * setEmer does not write this; here it only changes when isEmerNoticeAlert copies
         * EMERGENCY_SEQ into it after the notice has expired, which stops later checks from
         * reporting that notice.
         */
        public static final String EMERGENCY_VER = "EMERGENCY_VER";
        /**
         * A yyyyMMdd string that is compared numerically with today's date; an empty or absent
         * value means the notice never expires.
         */
        public static final String R_EXPIRED_DT = "R_EXPIRED_DT";
    }

    /**********************/
    /*       TALK       */
    /**********************/

    public static final class TalkSharedField
    {
        public static final String IS_REMOVE_DATA = "IS_REMOVE_DATA";
        public static final String IS_UPDATE_2_0 = "IS_UPDATE_2_0";

        /**
         * saveUserProfileInfo writes this only when phone number, subscriber country and location
         * country are all non-null; isPhoneRegist treats any non-empty value as registered.
         */
        public static final String REG_PHONE_NUM = "REG_PHONE_NUM";
        public static final String LAST_SYNC_DATE = "LAST_SYNC_DATE";
        public static final String CANTACTS_PAGE = "CANTACTS_PAGE";

        public static final String USER_PHONE_050 = "USER_PHONE_050";
        public static final String USER_COUNTRY_CD_050 = "USER_COUNTRY_CD_050";
        public static final String USER_UNIQUE_COUNTRY_CD_050 = "USER_UNIQUE_COUNTRY_CD_050";
        public static final String USER_START_DTM_050 = "USER_START_DTM_050";
        public static final String USER_END_DTM_050 = "USER_END_DTM_050";

        /**
         * The stored string is spelled differently from the constant name; existing data lives
         * under the stored string, so it must not be corrected in place.
         */
        public static final String SELECT_PHOTO_SCALE = "SELECT_PHOTH_SCALE";
        public static final String MAIN_LAST_TAP_POSITION = "MAIN_LAST_TAP_POSITION";

        public static final String IMG_CHECK_SUM = "IMG_CHECK_SUM";

        public static final String CALL_VOICE_HINT = "CALL_VOICE_HINT";
        public static final String CALL_DATA_HINT = "CALL_DATA_HINT";
        public static final String CALL_DILOG_IS_OPEN = "CALL_DILOG_IS_OPEN";
        public static final String CALL_TAB_LAST = "CALL_TAB_LAST";

        public static final String SELECT_CONTACT_COUNTRY = "CONTACT_COUNTRY";
        /**
         * The on-disk key carries a suffix that the constant name lacks; readers must use the
         * constant, not a string built from its name.
         */
        public static final String IS_REGIST = "IS_REGIST_TELINK2";

        /***************************************************************/

        public static final String ADMIN_LEVEL = "ADMIN_LEVEL";

        /***************************************************************/


        public static final String TRANSLATE_CODE = "TRANSLATE_CODE";

        public static final String SESSION_ID = "SESSION_ID";

        public static final String PAGE_TOP_CONTENT_TYPE = "PAGE_TOP_CONTENT_TYPE";
        public static final String PAGE_CATEGORY_SORT = "PAGE_CATEGORY_SORT";
        public static final String PAGE_WRITE_CATEGORY = "PAGE_WRITE_CATEGORY";

        public static final String REG_UNIQUE_ID = "REG_UNIQUE_ID";

        public static final String IS_FIRST_SYNC = "IS_FIRST_SYNC";
        public static final String IS_SHOW_FULLSCREEN_HELP = "IS_SHOW_FULLSCREEN_HELP";
        public static final String IS_SHOW_MORE_POP_UP = "IS_SHOW_MORE_POP_UP";

        public static final String IS_POP_ON_FOLLOW_ACCEPT = "IS_POP_ON_FOLLOW_ACCEPT";
        public static final String IS_POP_ON_FOLLOW_CANCEL = "IS_POP_ON_FOLLOW_CANCEL";

        /**
         * Modulus and exponent are kept as two separate string entries; a second pair with the
         * same layout exists under the SESSION_ prefixed keys further down.
         */
        public static final String RSA_MODULUS = "RSA_MODULUS";
        public static final String RSA_EXPONENT = "RSA_EXPONENT";

        public static final String PUSH_TOKEN = "PUSH_TOKEN";

        public static final String LAST_EMOTICON_TAB = "LAST_EMOTICON_TAB";  		//마지막으로 선택된 이모티콘 탭
        public static final String EMOTICON_HEIGHT_P = "EMOTICON_HEIGHT_PORT";   	// 세로모드일때 선택된 이모티콘 높이
        public static final String EMOTICON_HEIGHT_L = "EMOTICON_HEIGHT_LAND";   	// 가로모드일때 선택된 이모티콘 높이
        public static final String EMOTICON_VERSION = "EMOTICON_VERSION";  			//이모티콘 버전
        public static final String LAST_USER_THUMB_RELOAD_TIME = "LAST_USER_THUMB_RELOAD_TIME";  	//선택된 폰치의 마지막 업데이트 시간

        public static final String FRIEND_LIST_MODE = "FRIEND_LIST_MODE";  	// 리스트 모드(유저리스트또는 프로파일리스트)
        public static final String FRIEND_LIST_DISPLAY = "FRIEND_LIST_DISPLAY";  	// 리스트 표시(AB순 또는 즐겨찾기순또는 최신순)
        public static final String GROUP_LIST_DISPLAY = "GROUP_LIST_DISPLAY";  	// 리스트 표시(AB순 또는 최신순)
        public static final String IS_AUTO_SYNC = "IS_AUTO_SYNC";  			//자동 연락처 동기화
        public static final String IS_PUSH_COUNT = "IS_PUSH_COUNT";  	   //푸시에서 온 갯수
        public static final String IS_PUSH_COUNT_ANOTHER = "IS_PUSH_COUNT_ANOTHER";  	   //푸시에서 다른 에서 들어온 갯수

        public static final String IS_GRID = "IS_GRID";  	   	// 그리드 모드로 설정한것.

        public static final String SESSION_RSA_MODULUS = "SESSION_RSA_MODULUS";
        public static final String SESSION_RSA_EXPONENT = "SESSION_RSA_EXPONENT";

        public static final String CHAT_LAST_MESSAGE = "CHAT_LAST_MESSAGE";
        /**
         * Unlike CHAT_LAST_MESSAGE, this stored value ends with an underscore; it is the persisted
         * key as written.
         */
        public static final String CHAT_MODE = "CHAT_MODE_";
        /**
         * saveUserProfileInfo fills this from the parsed dbEnKey when that field is present; a
         * missing field leaves the previous value untouched.
         */
        public static final String DBEN_KEY = "DBEN_KEY";

        // walkietalkie volume
        public static final String WALKIETALKIE_BEEP_VOLUME = "WALKIETALKIE_BEEP_VOLUME";

        //In-App order id, purchase token and complete url
        public static final String INAPP_SUBS_LAST_ORDER_ID = "INAPP_SUBS_LAST_ORDER_ID";
        /**
         * Each of the six indexed groups, 0 to 5, has matching order-id, purchase-token and
         * complete-URL keys that differ only in the digit.
         */
        public static final String INAPP_ADVANCE0_LAST_ORDER_ID = "INAPP_ADVANCE0_LAST_ORDER_ID";
        public static final String INAPP_ADVANCE1_LAST_ORDER_ID = "INAPP_ADVANCE1_LAST_ORDER_ID";
        public static final String INAPP_ADVANCE2_LAST_ORDER_ID = "INAPP_ADVANCE2_LAST_ORDER_ID";
        public static final String INAPP_ADVANCE3_LAST_ORDER_ID = "INAPP_ADVANCE3_LAST_ORDER_ID";
        public static final String INAPP_ADVANCE4_LAST_ORDER_ID = "INAPP_ADVANCE4_LAST_ORDER_ID";
        public static final String INAPP_ADVANCE5_LAST_ORDER_ID = "INAPP_ADVANCE5_LAST_ORDER_ID";

        public static final String INAPP_ADVANCE0_PURCHASE_TOKEN = "INAPP_ADVANCE0_PURCHASE_TOKEN";
        public static final String INAPP_ADVANCE1_PURCHASE_TOKEN = "INAPP_ADVANCE1_PURCHASE_TOKEN";
        public static final String INAPP_ADVANCE2_PURCHASE_TOKEN = "INAPP_ADVANCE2_PURCHASE_TOKEN";
        public static final String INAPP_ADVANCE3_PURCHASE_TOKEN = "INAPP_ADVANCE3_PURCHASE_TOKEN";
        public static final String INAPP_ADVANCE4_PURCHASE_TOKEN = "INAPP_ADVANCE4_PURCHASE_TOKEN";
        public static final String INAPP_ADVANCE5_PURCHASE_TOKEN = "INAPP_ADVANCE5_PURCHASE_TOKEN";

        public static final String INAPP_ADVANCE0_COMPLETE_URL = "INAPP_ADVANCE0_COMPLETE_URL";
        public static final String INAPP_ADVANCE1_COMPLETE_URL = "INAPP_ADVANCE1_COMPLETE_URL";
        public static final String INAPP_ADVANCE2_COMPLETE_URL = "INAPP_ADVANCE2_COMPLETE_URL";
        public static final String INAPP_ADVANCE3_COMPLETE_URL = "INAPP_ADVANCE3_COMPLETE_URL";
        public static final String INAPP_ADVANCE4_COMPLETE_URL = "INAPP_ADVANCE4_COMPLETE_URL";
        public static final String INAPP_ADVANCE5_COMPLETE_URL = "INAPP_ADVANCE5_COMPLETE_URL";


        /**
         * Setting keys live in the TALK file; saveUserProfileInfo writes the bell-ring,
         * notification-sound, push-alert and search/hide entries from the parsed profile.
         */
        public static final class Setting
        {
            /**
             * The stored key is FONT_SIZE, which differs in prefix and spelling from the constant
             * name.
             */
            public static final String SHARED_FOND_SIZE = "FONT_SIZE";
            public static final String SHARED_WALL_PAPER_URL = "WALL_PAPER_URL";
            public static final String SHARED_WALL_PAPER_COLOR = "WALL_PAPER_COLOR";
            public static final String SHARED_WALL_PAPER_PATTERN = "WALL_PAPER_PATTERN";

            public static final String SHARED_NOTI_SOUND = "NOTI_SOUND";
            public static final String SHARED_BELL_RING = "BELL_RING";

            /**
             * Consecutive int levels from 0 to 3, in ascending size.
             */
            public static final int FONT_SIZE_SMALL = 0;
            public static final int FONT_SIZE_NORMAL = 1;
            public static final int FONT_SIZE_LARGE = 2;
            public static final int FONT_SIZE_EXTRA_LARGE = 3;

            /**
             * saveUserProfileInfo compares the server's pushSound against these values with
             * equals, which is exact and case-sensitive, including embedded spaces; a sound
             * missing from that check is never saved, so a new constant must be added there too.
             */
            public static final String NOTI_SOUND_PEACE = "Moonlight";
            public static final String NOTI_SOUND_DING_DONG = "Digital";
            public static final String NOTI_SOUND_OTO_OTO = "Voice_basic";
            public static final String NOTI_SOUND_GLASS = "Glass";
            public static final String NOTI_SOUND_OTO_KOREAN = "Voice_Korean woman";
            public static final String NOTI_SOUND_BELL_SOUND = "Summer bell";
            public static final String NOTI_SOUND_OTO_TALK = "Voice_oto~oto";
            public static final String NOTI_SOUND_OTO_TOTOTO = "Voice_baby machine gun";
            /**
             * saveUserProfileInfo checks callSound against all eight bell-ring values below,
             * exactly and case-sensitively; a new ring constant must also be added to that
             * condition or it will never be stored.
             */
            public static final String BELL_RING_BISIC = "Panorama";
            public static final String BELL_RING_KOREAN_STYLE = "Arirang";
            public static final String BELL_RING_OTO_SONG = "OTO theme";
            public static final String BELL_RING_THEME_REPEAT = "OTO morming";
            public static final String BELL_RING_ENERGY = "Cyber race";
            public static final String BELL_RING_DISCO = "Digital Kung fu";


            public static final String BELL_RING_007 = "OTO spy";

            public static final String BELL_RING_RING = "Spring";


            /**
             * Of these keys, saveUserProfileInfo writes only PUSH_ALERT_INVITE and
             * PUSH_ALERT_MESSAGE, and it stores them as ints, so they must be read with getInt;
             * SharedPreferences throws ClassCastException when the getter type differs from the
             * stored type.
             */
            public static final String PUSH_ALERT_INVITE = "PUSH_ALERT_INVITE";
            public static final String PUSH_ALERT_MESSAGE = "PUSH_ALERT_MESSAGE";
            public static final String PUSH_ALERT_PAGE_SHARED = "PUSH_ALERT_PAGE_SHARED";
            public static final String PUSH_ALERT_GR_PAGE = "PUSH_ALERT_GR_PAGE";
            public static final String PUSH_ALERT_GR_REPLY = "PUSH_ALERT_GR_REPLY";
            public static final String PUSH_ALERT_REPLY_ME = "PUSH_ALERT_REPLY_ME";
            public static final String PUSH_ALERT_REPLY_TAG = "PUSH_ALERT_REPLY_TAG";
            public static final String PUSH_ALERT_FR_PAGE = "PUSH_ALERT_FR_PAGE";
            public static final String PUSH_ALERT_PAGE_ALL = "PUSH_ALERT_PAGE_ALL";


            /**
             * saveUserProfileInfo stores these as the server's raw strings, unlike the int
             * push-alert keys, so they must be read with getString.
             */
            public static final String IS_C_SEARCH = "IS_C_SEARCH";
            public static final String IS_S_SEARCH = "IS_S_SEARCH";
            public static final String IS_HIDE_PUSH = "IS_HIDE_PUSH";

            public static final String IS_PUSH_SOUND = "IS_PUSH_SOUND"; // 알림음계 모드
            public static final String IS_PUSH_VIBRATE = "IS_PUSH_VIBRATE"; // 알림 진동 모드

        }
    }

    /**
     * saveUserProfileInfo stores these profile keys in the TALK file, not in a file of their own.
     */
    public static final class MyProfileSharedField	//프로파일관련 정보
    {
        /**
         * AUTH_ID_TELINK2 : 인증 ID
         */
        public static final String AUTH_ID_TELINK2 = "AUTH_ID_TELINK2";

        /**
         * USER_ID_TELINK2 : 사용자 ID
         */
        public static final String USER_ID_TELINK2 = "USER_ID_TELINK2";

        /**
         * Filled from the parsed subEmail, and only when that field is non-null.
         */
        public static final String AUTH_EMAIL = "AUTH_EMAIL";

        /**
         * SEARCH_ID : 서치 ID
         */
        public static final String SEARCH_ID = "SEARCH_ID";

        public static final String MY_PROFILE_LOGIN = "MY_PROFILE_LOGIN";

        public static final String IS_CURRENT_PUBLIC = "IS_CURRENT_PUBLIC";

        public static final String MY_PROFILE_NAME = "MY_PROFILE_NAME";  // 내 프로파일 이름 저장.
        public static final String MY_PROFILE_MESSAGE = "MY_PROFILE_MESSAGE";  // 내 프로파일 한줄 메세지 저장.
        /**
         * saveUserProfileInfo does not write this key; it stores the parsed stateName under
         * MY_PROFILE_MESSAGE instead.
         */
        public static final String STATE_NAME = "STATE_NAME";  // 내 프로파일 한줄 메세지 저장.
        public static final String MY_PROFILE_QR_CODE = "MY_PROFILE_QR_CODE";  // 내 프로파일 QR 코드 저장.

        public static final String MY_GENDER = "MY_GENDER";  // 내 성별 저장

        public static final String BASE_PHOTO = "BASE_PHOTO";
        /**
         * saveUserProfileInfo writes the parsed imgCheck value under this exact key, trailing
         * underscore included, with nothing appended.
         */
        public static final String MY_PHOTOS = "MY_PHOTO_";
        public static final String MY_THUMBS = "MY_THUMB_";

        public static final String MY_PROFILE_YEAR = "MY_PROFILE_YEAR";
        public static final String MY_PROFILE_MONTH = "MY_PROFILE_MONTH";
        public static final String MY_PROFILE_DAY = "MY_PROFILE_DAY";
        public static final String MY_PROFILE_HOMETOWN = "MY_PROFILE_HOMETOWN";
        public static final String MY_PROFILE_CUR_LOC = "MY_PROFILE_CUR_LOC";

        /**
         * Filled as a string from the parsed syncVer, and only when that field is non-null.
         */
        public static final String SYNC_VER = "SYNC_VER";//프로파일싱크 버전
        public static final String IS_HOME_PUBLIC = "IS_HOME_PUBLIC";

    }

    /**
     * Returns true when a stored emergency notice is unseen and not expired. A notice counts as
     * unseen while EMERGENCY_VER differs from EMERGENCY_SEQ, and as live when R_EXPIRED_DT is
     * empty or not before today. Returning true does not update EMERGENCY_VER, so repeated calls
     * keep reporting the same notice.
     */
    public static boolean isEmerNoticeAlert(Context context)
    {
        boolean isShow = false;

        SharedPreferences spf = context.getSharedPreferences(SharedName.COMMON, Context.MODE_PRIVATE);
        String emergencyUrl = spf.getString(EmerSharedField.EMERGENCY_URL, "");

        if (!TextUtils.isEmpty(emergencyUrl))
        {
            // Both reads default to an empty string. With no EMERGENCY_VER stored and a non-empty
            // sequence, the notice counts as unseen; with both absent they match and nothing is
            // shown.
            String saveVerSeq = spf.getString(EmerSharedField.EMERGENCY_VER, "");
            String verSeq = spf.getString(EmerSharedField.EMERGENCY_SEQ, "");

            if (!saveVerSeq.equals(verSeq))
            {
                String rExpiredDt = spf.getString(EmerSharedField.R_EXPIRED_DT, "");

                // Formats the current time in the device's default time zone, so "today" rolls
                // over at local midnight.
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
                String todayDate = format.format(new Date());	//yyyyMMdd

                if (TextUtils.isEmpty(rExpiredDt))
                {
                    isShow = true;
                } else
                {
                    // Both strings are yyyyMMdd, whose numeric order matches calendar order. An
                    // expiry equal to today still counts as live; one that is a day earlier does
                    // not.
                    int expiredDt = StringUtil.transStringToInteger(rExpiredDt);
                    int today = StringUtil.transStringToInteger(todayDate);

                    if (expiredDt >= today)
                    {
                        isShow = true;
                    } else
                    {
                        // Marks an expired notice as seen by copying its sequence into
                        // EMERGENCY_VER, so later calls stop at the version check without reading
                        // dates again; commit writes synchronously.
                        spf.edit().putString(EmerSharedField.EMERGENCY_VER, verSeq).commit();
                    }
                }
            }
        }

        return isShow;
    }

    /**
     * Stores a new notice only when both the URL and the sequence are non-empty; otherwise nothing
     * changes. EMERGENCY_VER is left alone, so a new sequence differs from it and
     * isEmerNoticeAlert reports the notice until it expires.
     */
    public static void setEmer(Context context, String emerUrl, String emerSeq, String rExpiredDt)
    {
        if (!TextUtils.isEmpty(emerUrl) && !TextUtils.isEmpty(emerSeq))
        {
            SharedPreferences spf = context.getSharedPreferences(SharedName.COMMON, Context.MODE_PRIVATE);
            // All three keys go in one commit. A null rExpiredDt removes the expiry key, because
            // putString with null acts as remove, and isEmerNoticeAlert then reads that as no
            // expiry.
            spf.edit()
                    .putString(EmerSharedField.EMERGENCY_URL, emerUrl)
                    .putString(EmerSharedField.EMERGENCY_SEQ, emerSeq)
                    .putString(EmerSharedField.R_EXPIRED_DT, rExpiredDt)
                    .commit();
        }
    }

    /**
     * Copies a parsed profile into preferences. parseMyInfo and its items list must both be
     * non-null, since items.size() is called unconditionally. SIM data and the phone number are
     * written only when phoneNumber, subCountry and locCountry are all non-null; every other field
     * is written only when non-null, so absent fields keep their earlier values.
     */
    public static final void saveUserProfileInfo(TalkNewParseMyInfo parseMyInfo, Context context, PlayOTOSQLiteExecute playotoSql, CalviviaTalkApplication application, String phoneNumber, String subCountry, String locCountry, boolean isDeleteOldImg)
    {
        if (phoneNumber != null && subCountry != null && locCountry != null)
        {
            SharedPreferences comSpf = context.getSharedPreferences(DefineSharedInfo.SharedName.COMMON, Context.MODE_PRIVATE);
            SharedPreferences.Editor comEdit = comSpf.edit();

            /**
             * SIM 정보 저장
             */
            String simSerialNumber = DeviceInfoUtil.getSimSerialNumber(context);

            comEdit.putString(DefineSharedInfo.CommonSharedField.SIM_SUB_CTR, subCountry);
            comEdit.putString(DefineSharedInfo.CommonSharedField.SIM_CUR_LOC, locCountry);
            comEdit.putString(DefineSharedInfo.CommonSharedField.SIM_SERIAL_NUMBER, simSerialNumber);

            // The COMMON editor is committed on its own before the TALK editor is created, so the
            // two files are not updated together as one unit.
            comEdit.commit();
        }

        SharedPreferences spf = context.getSharedPreferences(DefineSharedInfo.SharedName.TALK, Context.MODE_PRIVATE);

        // All TALK writes below build up on this single editor and are persisted by the one commit
        // at the end of the method.
        SharedPreferences.Editor edit = spf.edit();

        /**
         * 전화번호
         */
        if (phoneNumber != null && subCountry != null && locCountry != null)
        {
            edit.putString(DefineSharedInfo.TalkSharedField.REG_PHONE_NUM, phoneNumber);
        }

        /**
         * 이메일(choice)
         */
        if (parseMyInfo.subEmail != null)
        {
            edit.putString(DefineSharedInfo.MyProfileSharedField.AUTH_EMAIL, parseMyInfo.subEmail);
        }

        /**
         * QR 코드
         */
        if (parseMyInfo.qrCode != null)
        {
            edit.putString(DefineSharedInfo.MyProfileSharedField.MY_PROFILE_QR_CODE, parseMyInfo.qrCode);
        }

        /**
         * 프로파일 명
         */
        if(parseMyInfo.nickName !=  null)
        {
            edit.putString(DefineSharedInfo.MyProfileSharedField.MY_PROFILE_NAME, parseMyInfo.nickName);
        }

        /**
         *	프로파일 메시지
         */
        if (parseMyInfo.stateName != null)
        {
            edit.putString(DefineSharedInfo.MyProfileSharedField.MY_PROFILE_MESSAGE, parseMyInfo.stateName);
        }

        /*
         * 이미지 체크 섬
         */
        if (parseMyInfo.imgCheck != null)
        {
            edit.putString(DefineSharedInfo.MyProfileSharedField.MY_PHOTOS, parseMyInfo.imgCheck);
        }

        /**
         * 키 정보
         */
        if (parseMyInfo.dbEnKey != null)
        {
            edit.putString(DefineSharedInfo.TalkSharedField.DBEN_KEY, parseMyInfo.dbEnKey);
        }

        /**
         * 사용자 서치 id
         */
        if (parseMyInfo.searchId != null)
        {
            edit.putString(DefineSharedInfo.MyProfileSharedField.SEARCH_ID, parseMyInfo.searchId);
        }

        /**
         * 싱크 버전
         */
        if (parseMyInfo.syncVer != null)
        {
            edit.putString(DefineSharedInfo.MyProfileSharedField.SYNC_VER, parseMyInfo.syncVer);
        }

        /**
         * 친구추가 푸쉬 알림 유무
         */
        if (parseMyInfo.alertInvite != null)
        {
            // The value is converted to int before it is stored, so this key must be read back
            // with getInt.
            edit.putInt(DefineSharedInfo.TalkSharedField.Setting.PUSH_ALERT_INVITE, StringUtil.transStringToInteger(parseMyInfo.alertInvite));
        }

        /**
         * 메시지 푸쉬 알림 유무
         */
        if (parseMyInfo.alertMessage != null)
        {
            edit.putInt(DefineSharedInfo.TalkSharedField.Setting.PUSH_ALERT_MESSAGE, StringUtil.transStringToInteger(parseMyInfo.alertMessage));
        }

        /**
         * 벨소리
         */
        if (parseMyInfo.callSound != null &&
                    (parseMyInfo.callSound.equals(TalkSharedField.Setting.BELL_RING_BISIC)
                             || parseMyInfo.callSound.equals(TalkSharedField.Setting.BELL_RING_KOREAN_STYLE)
                             || parseMyInfo.callSound.equals(TalkSharedField.Setting.BELL_RING_OTO_SONG)
                             || parseMyInfo.callSound.equals(TalkSharedField.Setting.BELL_RING_THEME_REPEAT)
                             || parseMyInfo.callSound.equals(TalkSharedField.Setting.BELL_RING_ENERGY)
                             || parseMyInfo.callSound.equals(TalkSharedField.Setting.BELL_RING_DISCO)
                             || parseMyInfo.callSound.equals(TalkSharedField.Setting.BELL_RING_007)
                             || parseMyInfo.callSound.equals(TalkSharedField.Setting.BELL_RING_RING)
                ))
        {
            // Only one of the eight known bell-ring names is accepted; any other callSound value
            // leaves the stored ring unchanged.
            edit.putString(DefineSharedInfo.TalkSharedField.Setting.SHARED_BELL_RING, parseMyInfo.callSound);
        }

        /**
         * 알림 사운드
         */
        if(parseMyInfo.pushSound != null &&
           ( parseMyInfo.pushSound.equals(DefineSharedInfo.TalkSharedField.Setting.NOTI_SOUND_OTO_OTO)
          || parseMyInfo.pushSound.equals(DefineSharedInfo.TalkSharedField.Setting.NOTI_SOUND_OTO_TALK )
          || parseMyInfo.pushSound.equals(DefineSharedInfo.TalkSharedField.Setting.NOTI_SOUND_OTO_TOTOTO)
          || parseMyInfo.pushSound.equals(DefineSharedInfo.TalkSharedField.Setting.NOTI_SOUND_OTO_KOREAN )
          || parseMyInfo.pushSound.equals(DefineSharedInfo.TalkSharedField.Setting.NOTI_SOUND_BELL_SOUND)
          || parseMyInfo.pushSound.equals(DefineSharedInfo.TalkSharedField.Setting.NOTI_SOUND_PEACE)
          || parseMyInfo.pushSound.equals(DefineSharedInfo.TalkSharedField.Setting.NOTI_SOUND_GLASS)
          || parseMyInfo.pushSound.equals(DefineSharedInfo.TalkSharedField.Setting.NOTI_SOUND_DING_DONG))
           )
        {

            // Only one of the eight known sound names is accepted; any other pushSound value
            // leaves the stored sound unchanged.
            edit.putString(DefineSharedInfo.TalkSharedField.Setting.SHARED_NOTI_SOUND, parseMyInfo.pushSound);
        }

        /**
         * C서치 유무
         */
        if (parseMyInfo.isCSearch != null)
        {
            // The server's string is stored as is, without conversion.
            edit.putString(DefineSharedInfo.TalkSharedField.Setting.IS_C_SEARCH, parseMyInfo.isCSearch);
        }

        /**
         * S서치 유무
         */
        if (parseMyInfo.isSSearch != null)
        {
            edit.putString(DefineSharedInfo.TalkSharedField.Setting.IS_S_SEARCH, parseMyInfo.isSSearch);
        }

        /**
         * 숨기기 푸쉬 알림 유무
         */
        if (parseMyInfo.isHidePush != null)
        {
            edit.putString(DefineSharedInfo.TalkSharedField.Setting.IS_HIDE_PUSH, parseMyInfo.isHidePush);
        }

        /**
         * 인증 id
         */
        if (parseMyInfo.authId != null)
        {
            edit.putString(DefineSharedInfo.MyProfileSharedField.AUTH_ID_TELINK2, parseMyInfo.authId);
        }

        /**
         * 사용자 id
         */
        if (parseMyInfo.userId != null)
        {
            edit.putString(DefineSharedInfo.MyProfileSharedField.USER_ID_TELINK2, parseMyInfo.userId);
        }
        // Deletes cached images for the user id already stored. Pending edits on the editor are
        // not visible through spf before commit, so this is the previous id even when userId was
        // set just above. With no stored id, the file names are an empty string and "_ori".
        if(isDeleteOldImg){

            // The cache directory is the "friend" subfolder of the app's default disk-cache path.
            String cacheDir = FileIOUtil.getDefaultDiskCachePath(context, "friend");

            FileIOUtil.deleteFile(cacheDir, spf.getString(DefineSharedInfo.MyProfileSharedField.USER_ID_TELINK2, ""));
            FileIOUtil.deleteFile(cacheDir, spf.getString(DefineSharedInfo.MyProfileSharedField.USER_ID_TELINK2, "") + "_ori");
            FileIOUtil.deleteFile(cacheDir, spf.getString(DefineSharedInfo.MyProfileSharedField.USER_ID_TELINK2, ""));

        }

        /**
         * 이모티콘 리스트 최신화
         */
        if (parseMyInfo.items.size() > 0)
        {
            // Emoticon tabs are written to the database and the application's emoticon cache is
            // reset before the TALK commit, so an exception here leaves all of the preference
            // edits unsaved.
            playotoSql.getExecuteEmoticon().commintEmoticonTabInfo(true, parseMyInfo.items);
            application.resetEmoticons();
        }

        // Persists every TALK change synchronously; the boolean result of commit is ignored.
        edit.commit();
    }

    /**
     * 회원가입을 하였는지 체크해 줌
     */
    public static boolean isPhoneRegist(Context context)
    {
        // Registration is judged only by REG_PHONE_NUM being non-empty in TALK, which
        // saveUserProfileInfo fills when all three phone arguments are non-null.
        SharedPreferences spf = context.getSharedPreferences(DefineSharedInfo.SharedName.TALK, Context.MODE_PRIVATE);

        String phoneNum = spf.getString(DefineSharedInfo.TalkSharedField.REG_PHONE_NUM, "");

        if (!TextUtils.isEmpty(phoneNum))
        {
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * 인증 ID가 저장되어 있는지 체크, 없으면 요청 시 가입 화면으로 이동
     */
    public static boolean isAuthIdLogin(Context context, boolean isGoAliveSignUp)
    {
        // Only the presence of a non-empty AUTH_ID_TELINK2 is checked; the id itself is not
        // validated.
        SharedPreferences spf = context.getSharedPreferences(DefineSharedInfo.SharedName.TALK, Context.MODE_PRIVATE);

        String authId = spf.getString(DefineSharedInfo.MyProfileSharedField.AUTH_ID_TELINK2, "");

        if (TextUtils.isEmpty(authId))
        {
            // The sign-up screen starts only on request, and the method returns false either way,
            // so the return value says nothing about whether navigation happened.
            if (isGoAliveSignUp)
            {
                Intent intent = new Intent(context, AliveSignUp.class);
                context.startActivity(intent);
            }
            return false;
        } else
        {
            return true;
        }
    }

}
