/*
 * Holds the JSON key strings for socket packet payloads as string constants, with no logic or
 * state. The packet builders in TalkNewMakeFilePacket take their keys from here, for example
 * session_id, file_size and thumb_size, so each constant's value is what appears on the wire.
 * Renaming a constant is a local change, but changing its value changes the key that every user of
 * it sends or reads. Several constants have near-identical values that are still distinct keys and
 * must not be swapped.
 */
package com.net.two.nine.three.tel.telink.utils.socket;

/**
 * 
 * SOCKET PACKET ELEMENT CLASS
 *
 */
public class TalkNewPacketElement {
	/**
	 * Each value is a lowercase, underscore-separated key; JSON object lookups match keys exactly
	 * and case-sensitively, so a one-character change yields a different key.
	 */
	public static final String RET_CODE = "ret_code";
	public static final String NEW_AUTH_PWD = "new_auth_pwd";
	public static final String OLD_AUTH_PWD = "old_auth_pwd";
	public static final String AUTH_ID = "auth_id";
	public static final String AUTH_NUMBER = "auth_number";
	public static final String AUTH_PWD = "auth_pwd";
	public static final String COUNTRY = "country";
	public static final String COUNTRY_CODE = "country_code";
	public static final String V_NUMBER = "v_number";
	public static final String SERIAL_NUMBER = "serial_number";
	public static final String PUSH_TOKEN = "push_token";
	public static final String DEVICE_MODEL = "device_model";
	public static final String DEVICE_MANU = "device_manu";
	public static final String DEVICE_OS = "device_os";
	public static final String DEVICE_ID = "device_id";
	public static final String DEVICE_OS_VER = "device_os_ver";
	/**
	 * device_os_version is a separate key from device_os_ver above; the two are not aliases, and a
	 * value stored under one is not found under the other.
	 */
	public static final String DEVICE_OS_VERSION = "device_os_version";
	public static final String IS_SUPER = "is_super";
	public static final String APP_VERSION = "app_version";
	/**
	 * Every builder in TalkNewMakeFilePacket puts this key first, holding the same session key
	 * that is also written into the packet header.
	 */
	public static final String SESSION_ID = "session_id";
	public static final String QR_CODE = "qr_code";
	public static final String DBEN_KEY = "dben_key";
	public static final String KEY = "key";
	public static final String MASTER = "master";
	public static final String MV_ID = "mv_id";
	public static final String MV_PWD = "mv_pwd";
	public static final String MV_PORT = "mv_port";
	public static final String MV_IP = "mv_ip";
	public static final String ROOM_ID = "room_id";
	public static final String CALL_TIME = "call_time";
	/**
	 * Used by makeTcp1385 together with is_group, res_date and audio_time; all four are put even
	 * when their values are null.
	 */
	public static final String RECEIVER_ID = "receiver_id";
	public static final String RECEIVER_NUMBER = "receiver_number";
	public static final String ALERT_MESSAGE = "alert_message";
	public static final String FILE_URL = "file_url";
	public static final String THUMB_URL = "thumb_url";
	public static final String ROOM_LIST = "room_list";
	public static final String USER_LIST = "user_list";
	public static final String MASTER_ID = "master_id";
	public static final String EXTEND_ID = "extend_id";
	public static final String EXTEND_PWD = "extend_pwd";
	/**
	 * msg_ids is plural and msg_id further down is singular; each is its own key.
	 */
	public static final String MSG_IDS = "msg_ids";
	public static final String CALL_RC = "call_rc";
	public static final String CALL_ID = "call_id";
	public static final String CALL_STATE = "call_state";
	public static final String CALL_SOUND = "call_sound";
	public static final String NOTICE_SENDER = "notice_sender";
	public static final String NOTICE = "notice";
	public static final String ALERT_REPLY_TAG = "alert_reply_tag";
	public static final String ALERT_GR_REPLY = "alert_gr_reply";
	public static final String ALERT_FR_PAGE = "alert_fr_page";
	public static final String ALERT_GR_PAGE = "alert_gr_page";
	public static final String NOTICE_TIME = "notice_time";
	public static final String ALERT_REPLY_ME = "alert_reply_me";
	public static final String RECEIVE_TIME = "receive_time";
	/**
	 * is_favorites here and is_favorite further down are separate keys with a one-letter
	 * difference.
	 */
	public static final String IS_FAVORITES = "is_favorites";
	public static final String ROAMING = "roaming";
	public static final String IS_ALL = "is_all";
	public static final String SD_CODEC = "sd_codec";
	public static final String CHANNEL_ID = "channel_id";
	public static final String ACCEPT_TIME = "accept_time";
	public static final String CHANNEL_START = "channel_start";
	public static final String CHANNEL = "channel";
	public static final String CODEC = "codec";
	public static final String HD_CODEC = "hd_codec";
	public static final String FRIEND_LIST = "friend_list";
	public static final String GROUP_LIST = "group_list";
	/**
	 * Key of the JSON array built by makeTcp1340 and makeTcp2380; each element is an object
	 * holding either auth_id or user_id.
	 */
	public static final String GROUP_USER = "group_user";
	/**
	 * msg_list and message_list are two different keys, as are msg_content and msg_contents below.
	 */
	public static final String MSG_LIST = "msg_list";
	public static final String MESSAGE_LIST = "message_list";
	public static final String SENDER_ID = "sender_id";
	public static final String ALERT = "alert";
	public static final String ALERT_INVITE = "alert_invite";
	public static final String GROUP_ALERT = "group_alert";
	public static final String FRIEND_ALERT = "friend_alert";
	/**
	 * The constant name has an underscore that the value lacks; the key sent is mypage_alert.
	 */
	public static final String MY_PAGE_ALERT = "mypage_alert";
	public static final String LAST_RECEIVE_TIME = "last_receive_time";
	public static final String LAST_READ_TIME = "last_read_time";
	/**
	 * Optional in makeTcp1400, makeTcp1402 and makeTcp1403, which leave it out when the id is
	 * null.
	 */
	public static final String FILE_ID = "file_id";
	public static final String GROUP = "group";
	public static final String IS_NEW = "is_new";
	public static final String MSG_CONTENT = "msg_content";
	public static final String MSG_ID = "msg_id";
	public static final String MSG_TYPE = "msg_type";
	/**
	 * file_size and thumb_size are passed as strings by every builder that uses them, so the JSON
	 * carries them as text, not numbers.
	 */
	public static final String FILE_SIZE = "file_size";
	public static final String FILE_PATH = "file_path";
	public static final String THUMB_SIZE = "thumb_size";
	public static final String THUMB_PATH = "thumb_path";
	public static final String SEND_COUNT = "send_count";
	public static final String RECEIVE_COUNT = "receive_count";
	public static final String NETWORK_TYPE = "network_type";
	public static final String MSG_CONTENTS = "msg_contents";
	public static final String SEARCH_ID = "search_id";
	public static final String SEARCH_NAME = "search_name";
	public static final String FRIEND = "friend";
	/**
	 * makeTcp1340 and makeTcp2380 put the group name here, while makeTcp2390 and makeTcp1370 put
	 * their type argument under the same key.
	 */
	public static final String NAME = "name";
	public static final String NICK_NAME = "nick_name";
	public static final String STATE_MESSAGE = "state_message";
	/**
	 * state_name is a separate key from state_message above; makeTcp1100 puts its status text
	 * here, the group builders put gatype here and makeTcp1370 puts its state argument here.
	 */
	public static final String STATE_NAME = "state_name";
	public static final String PROFILE = "profile";
	public static final String LOC_CTR = "loc_ctr";
	public static final String EMAIL = "email";
	/**
	 * Set by makeTcp1385 from its isGroupType string, unchanged.
	 */
	public static final String IS_GROUP = "is_group";
	public static final String BLOCK_USER = "block_user";
	public static final String IS_BLOCK = "is_block";
	public static final String GROUP_ID = "group_id";
	/**
	 * Member key used by makeTcp2380; makeTcp1340 uses auth_id in the same position.
	 */
	public static final String USER_ID = "user_id";
	public static final String USER_PWD = "user_pwd";
	/**
	 * cur_loc is the key makeTcp1100 sends; cur_location on the next line is a different key.
	 */
	public static final String CUR_LOC = "cur_loc";
	public static final String CUR_LOCATION = "cur_location";
	public static final String SEX = "sex";
	public static final String BIRTHDAY = "birthday";
	public static final String HOME_TOWN = "home_town";
	public static final String IS_S_SEARCH = "is_s_search";
	public static final String IS_C_SEARCH = "is_c_search";
	public static final String IS_ACCESS = "is_access";
	public static final String IS_FAVORITE = "is_favorite";
	public static final String START_MSG_SEQ = "start_msg_seq";
	public static final String END_MSG_SEQ = "end_msg_seq";
	public static final String EVENT_TYPE = "event_type";
	public static final String ENTER_USER = "enter_user";
	public static final String OUT_USER = "out_user";
	public static final String IS_INVITE = "is_invite";
	public static final String CHECK_MSG_ID = "check_msg_id";
	public static final String START_MSG_ID = "start_msg_id";
	public static final String READ_COUNT = "read_count";
	public static final String MESSAGE = "message";
	public static final String END_TYPE = "end_type";
	/**
	 * is_in_address and s_in_address further down differ by one leading letter and are separate
	 * keys.
	 */
	public static final String IS_IN_ADDRESS = "is_in_address";
	public static final String USER_PHONE = "user_phone";
	public static final String COUNTRY_NAME = "country_name";
	public static final String CARRIER = "carrier";
	/**
	 * The key sent is sub_email, whatever the spelling of the constant's name.
	 */
	public static final String SUB_EMIAL = "sub_email";
	public static final String SUB_LOCATION = "sub_location";
	public static final String PAGE = "page";
	public static final String READ_TIME = "read_time";
	public static final String USER_COUNTRY_CD = "user_country_cd";
	public static final String PUSH_SOUND = "push_sound";
	public static final String COUNTRY_LIST = "country_list";
	public static final String IMG_CHECK_SUM = "img_check_sum";
	public static final String IMG_CHECK = "img_check";
	public static final String IMG_DELETE = "img_delete";
	/**
	 * makeTcp1400 always puts its profileType argument under this key, even when that argument is
	 * null.
	 */
	public static final String FILE_TYPE = "file_type";
	public static final String IS_SKIP = "is_skip";
	public static final String NEW_USER_PWD = "new_user_pwd";
	public static final String OLD_USER_PWD = "old_user_pwd";
	public static final String REASON_KEY = "reason_key";
	public static final String REASON_LIST = "reason_list";
	public static final String SYNC_VER = "sync_ver";
	public static final String IS_ALARM_OFF = "is_alarm_off";
	public static final String LANGUAGE = "language";
	public static final String LANGUAGE_LIST = "language_list";
	public static final String RELATION_STATE = "relation_state";
	public static final String INVITE_STATE = "invite_state";
	public static final String ADMIN_LEVEL = "admin_level";
	public static final String MY_V_NUMBER = "my_v_number";
	/**
	 * Numbered keys are written out one by one, three v_number slots and five d_v_number slots, so
	 * another slot needs its own constant.
	 */
	public static final String V_NUMBER_1 = "v_number_1";
	public static final String V_NUMBER_2 = "v_number_2";
	public static final String V_NUMBER_3 = "v_number_3";
	public static final String D_V_NUMBER_1 = "d_v_number_1";
	public static final String D_V_NUMBER_2 = "d_v_number_2";
	public static final String D_V_NUMBER_3 = "d_v_number_3";
	public static final String D_V_NUMBER_4 = "d_v_number_4";
	public static final String D_V_NUMBER_5 = "d_v_number_5";
	public static final String FR_PAGE = "fr_page";
	public static final String UPDATE_DATE = "update_date";
	public static final String PAGE_ALL = "page_all";
	public static final String PAGE_SHARED = "page_shared";
	public static final String ALERT_PAGE_ALL = "alert_page_all";
	public static final String ALERT_PAGE_SHARED = "alert_page_shared";
	public static final String GR_PAGE = "gr_page";
	public static final String AT_TYPE = "at_type";
	public static final String ORI_WIDTH = "ori_width";
	public static final String ORI_HEIGHT = "ori_height";
	public static final String THUMB_WIDTH = "thumb_width";
	public static final String THUMB_OFFSET = "thumb_offset";
	public static final String THUMB_HEIGHT = "thumb_height";
	/**
	 * gr_reply, reply_tag and reply_me have alert_-prefixed counterparts earlier in the class;
	 * each pair holds two distinct keys.
	 */
	public static final String GR_REPLY = "gr_reply";
	public static final String REPLY_TAG = "reply_tag";
	public static final String REPLY_ME = "reply_me";
	public static final String EMO_LIST = "emo_list";
	public static final String EMO_ITEMS = "emo_items";
	public static final String EMO_ID = "emo_id";
	public static final String EMO_NAME = "emo_name";
	public static final String EMO_URL = "emo_url";
	public static final String EMO_TYPE = "emo_type";
	public static final String EMO_WIDTH = "emo_width";
	public static final String EMO_HEIGHT = "emo_height";
	public static final String EMO_IS_NEW = "emo_is_new";
	public static final String EMO_START_DATE = "emo_start_date";
	public static final String EMO_END_DATE = "emo_end_date";
	public static final String EMO_AUTHOR = "emo_author";
	public static final String EMO_PRICE = "emo_price";
	public static final String EMO_FRAME = "emo_frame";
	public static final String EMO_OFFICIAL = "emo_official";
	public static final String MSG_SEQ = "msg_seq";
	public static final String REG_DATE = "reg_date";
	public static final String FILE_OFFSET = "file_offset";
	public static final String START_TIME = "start_time";
	public static final String END_MSG_TYPE = "end_msg_type";
	public static final String END_REG_DATE = "end_reg_date";
	public static final String END_MSG_ID = "end_msg_id";
	public static final String LOW_COUNT = "low_count";
	/**
	 * res_id and res_date are put unconditionally by makeTcp1395; res_date is also put by
	 * makeTcp1385.
	 */
	public static final String RES_ID = "res_id";
	public static final String RES_DATE = "res_date";
	/**
	 * Put by makeTcp1385 from its audioTime string as given.
	 */
	public static final String AUDIO_TIME = "audio_time";
	public static final String LIMIT = "limit";
	public static final String EMO_MAIN_ID = "emo_main_id";
	public static final String EMO_VERSION = "emo_version";
	public static final String EMO_CATG_COUNT = "emo_catg_count";
	public static final String EMO_CATG_LIST = "emo_catg_list";
	public static final String EMO_CATG_NAME = "emo_catg_name";
	public static final String EMO_CATG_ID = "emo_catg_id";
	public static final String EMO_AVAIL_DATE = "emo_avail_date";
	public static final String PHONE_NUM = "phone_num";
	public static final String TEMP_1 = "temp_1";
	public static final String TEMP_2 = "temp_2";
	public static final String TEMP_3 = "temp_3";
	public static final String STATE = "state";
	public static final String SERVER_PORT = "server_port";
	public static final String INVITE = "invite";
	public static final String LOCATION = "location";
	public static final String VIRTUAL_NUM = "virtual_num";
	public static final String S_IN_ADDRESS = "s_in_address";
	public static final String IS_BE_FRIEND = "is_be_friend";
	public static final String IS_LAST = "is_last";
	public static final String IS_HIDE_PUSH = "is_hide_push";
	public static final String IS_BLOG_HTTPS = "is_blog_https";
	public static final String UNIQUE_ID = "unique_id";
	public static final String SERVER_IP = "server_ip";
	/**
	 * modulus and exponent are distinct strings from the RSA_MODULUS and RSA_EXPONENT preference
	 * names that makeTCPPacketData reads; changing one does not affect the other.
	 */
	public static final String MODULUS = "modulus";
	public static final String EXPONENT = "exponent";
}
