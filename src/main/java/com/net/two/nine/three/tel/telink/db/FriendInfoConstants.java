/*
 * Holds the friend_info table name and column names as string constants for building SQL and
 * ContentValues. Its key column is "seq", unlike tables keyed by "seq_id". The columns cover a
 * user id, phone numbers, relation and flag states, a nickname, contact fields, profile details,
 * nation fields and three numbered pairs.
 */
package com.net.two.nine.three.tel.telink.db;

public class FriendInfoConstants {
	
	public final static String TABLE_NAME = "friend_info";

	//seq
	public final static String COLUMN_SEQ = "seq";

	//아이디
	public final static String COLUMN_USER_ID = "user_id";

	//전화번호
	public final static String COLUMN_PHONE_NUM = "phone_num";

	//친구여부
	public final static String COLUMN_IS_FRIEND = "is_friend";

	//즐겨찾기 여부
	public final static String COLUMN_IS_FAVORITES = "is_favorites";

	//관계 상태
	public final static String COLUMN_RELATION_STATE = "relation_state";

	//삭제여부
	public final static String COLUMN_IS_DELETE = "is_delete";

	//차단여부
	public final static String COLUMN_IS_BLOCK = "is_block";

	//New(신규)
	public final static String COLUMN_IS_NEW = "is_new";

	//초대 읽음 여부
	public final static String COLUMN_INVITE_READ_CHECK = "invite_read_check";

	//최종 업데이트 시간
	public final static String COLUMN_UPDATE_DATE = "update_date";

	//별명
	public final static String COLUMN_NICK_NAME = "nick_name";

	//수정했는지 여부
	public final static String COLUMN_IS_NICK_EDIT = "is_nick_edit"; 
	
	// 이미지 변경 확인
	public final static String COLUMN_IMG_CHECK_SUM = "img_check_sum";

	//초대 상태
	public final static String COLUMN_INVITE_STATE = "invite_state";

	//상태
	public static final String COLUMN_STATE = "state";

	//state name 
	public static final String COLUMN_STATE_NAME = "state_name";

	//알람 설정여부
	public static final String COLUMN_IS_ALERT = "is_alert";

	public static final String COLUMN_SYNC_PHONE_NUM = "sync_phone_num";
	
	//연락처 관리
	public final static String COLUMN_CONTACT_ID = "CONTACT_ID";
	/**
	 * This value and CONTACT_ID are upper case, unlike the rest. SQLite matches column names
	 * without regard to case, so lower-case SQL still finds them.
	 */
	public final static String COLUMN_CONTACT_VERSION = "CONTACT_VERSION";
	public final static String COLUMN_CONTACT_PHOTO_ID = "contact_photo_id";

	public final static String COLUMN_BIRTH_DAY = "birth_day";
	public final static String COLUMN_SEX = "sex";
	public final static String COLUMN_IN_ADDRESS = "in_address";
	public final static String COLUMN_CURRENT_LOCATION = "current_location";
	public final static String COLUMN_HOME_TOWN = "home_town";
	
	/**
	 * Three separate nation columns with close names; pick the one a query means.
	 */
	public final static String COLUMN_NATION_ID = "nation_id";
	public final static String COLUMN_NATION_CODE = "nation_code";
	public final static String COLUMN_NATION_UNIQUE_ID = "nation_unique_id";
	
	/**
	 * Three v_number columns, each with a _ctr column of the same index next to it.
	 */
	public final static String COLUMN_V_NUMBER_1 = "v_number_1";
	public final static String COLUMN_V_NUMBER_1_CTR = "v_number_1_ctr";
	public final static String COLUMN_V_NUMBER_2 = "v_number_2";
	public final static String COLUMN_V_NUMBER_2_CTR = "v_number_2_ctr";
	public final static String COLUMN_V_NUMBER_3 = "v_number_3";
	public final static String COLUMN_V_NUMBER_3_CTR = "v_number_3_ctr";
	
}
