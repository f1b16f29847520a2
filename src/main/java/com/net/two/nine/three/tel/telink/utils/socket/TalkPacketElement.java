/*
 * Only holds constants: each one is a public static final String whose value is the same text as
 * its own name, so code elsewhere can name a key through the constant instead of typing the
 * literal. The class has no state and no methods. The constants are grouped under a basic block
 * and a common block. Because each value is a compile-time constant, Java copies it into every
 * class that uses it. A changed value therefore reaches other classes only after they are
 * recompiled.
 */
package com.net.two.nine.three.tel.telink.utils.socket;

/**
 * The suppression only silences javadoc warnings; the fields below carry no doc comments.
 */
@SuppressWarnings("javadoc")
public class TalkPacketElement
{
	///////////////////////////////////////////////////////////////////////////////////
	// 1. Basic Info
	///////////////////////////////////////////////////////////////////////////////////
	public static final String RES_ID						= "RES_ID";
	/**
	 * Renaming an identifier here only changes Java references. Editing a quoted value changes the
	 * string that every user of the constant gets.
	 */
	public static final String RES_DATE						= "RES_DATE";
	public static final String RET_CODE						= "RET_CODE";


	
	///////////////////////////////////////////////////////////////////////////////////
	// 2. Common Info
	///////////////////////////////////////////////////////////////////////////////////
	public static final String MSG_ID						= "MSG_ID";
	/**
	 * MSG_CONTENT and MSG_CONTENTS differ by one letter and are separate keys, so picking the
	 * wrong one gives a different string.
	 */
	public static final String MSG_CONTENT					= "MSG_CONTENT";
	public static final String MSG_CONTENTS					= "MSG_CONTENTS";
	public static final String MSG_TYPE						= "MSG_TYPE";
	public static final String MSG_USERS					= "MSG_USERS";
	public static final String SENDER_ID					= "SENDER_ID";
	/**
	 * RECEIVER_ID, RECEIVE_IDS and RECEIVE_ID are three distinct strings; none of them stands in
	 * for another.
	 */
	public static final String RECEIVER_ID					= "RECEIVER_ID";
	public static final String RECEIVE_IDS					= "RECEIVE_IDS";
	public static final String RECEIVE_ID					= "RECEIVE_ID";
	public static final String RECEIVE_TIME					= "RECEIVE_TIME";
	public static final String IS_LAST						= "IS_LAST";
	public static final String FILE_ID						= "FILE_ID";
	public static final String IMAGE_ID						= "IMAGE_ID";
	public static final String IMG_CHECK_SUM				= "IMG_CHECK_SUM";
	/**
	 * CHECK_SUM and IMG_CHECK_SUM are separate values, so one cannot be read under the other's
	 * name.
	 */
	public static final String CHECK_SUM					= "CHECK_SUM";
	public static final String AU_TIME						= "AU_TIME";
	public static final String TEMP_1						= "TEMP_1";
	public static final String TEMP_2						= "TEMP_2";
	public static final String TEMP_3						= "TEMP_3";
	public static final String CONTACT_COUNT				= "CONTACT_COUNT";
	public static final String MSG_LIST						= "MSG_LIST";
	public static final String	STATE						= "STATE";
	public static final String REG_DATE						= "REG_DATE";
	public static final String	UPDATE_DATE					= "UPDATE_DATE";
	/**
	 * START_MSG_ID and END_MSG_ID form a start/end pair, like the other END_ keys that follow.
	 */
	public static final String START_MSG_ID					= "START_MSG_ID";
	public static final String END_MSG_ID					= "END_MSG_ID";
	public static final String END_CONTACT_COUNT			= "END_CONTACT_COUNT";
	public static final String END_REG_DATE					= "END_REG_DATE";
	public static final String END_MSG_TYPE					= "END_MSG_TYPE";
	public static final String NEW_FR_LIST					= "NEW_FR_LIST";
	public static final String SYNC_FR_LIST					= "SYNC_FR_LIST";
	public static final String SYNC_GR_LIST					= "SYNC_GR_LIST";

	/**
	 * The IS_ keys, like every key in this class, are plain strings that match their identifiers.
	 */
	public static final String IS_NEW 						= "IS_NEW";
	public static final String IS_GROUP 					= "IS_GROUP";
	public static final String IS_BLOCK 					= "IS_BLOCK";
	public static final String IS_ACCESS 					= "IS_ACCESS";
	public static final String STATE_NAME 					= "STATE_NAME";
	/**
	 * G_STATE_NAME is a different string from STATE_NAME, so the two keys never collide.
	 */
	public static final String G_STATE_NAME 				= "G_STATE_NAME";
	public static final String READ_COUNT					= "READ_COUNT";
	public static final String RECEIVE_COUNT				= "RECEIVE_COUNT";
	public static final String RECEIVE_NUMBER				= "RECEIVE_NUMBER";
	public static final String READ_TIME					= "READ_TIME";
	public static final String GROUP_ID						= "GROUP_ID";
	public static final String USER_ID						= "USER_ID";
	public static final String NICK_NAME					= "NICK_NAME";
	public static final String COUNTRY						= "COUNTRY";
	public static final String PHONE_NUM					= "PHONE_NUM";
	/**
	 * The short keys from here to M_I follow the same rule: each value equals its identifier.
	 */
	public static final String G_T							= "G_T";
	public static final String G_C							= "G_C";
	public static final String S							= "S";
	public static final String R_T							= "R_T";
	public static final String R_C							= "R_C";
	public static final String M_U							= "M_U";
	public static final String M_C_L						= "M_C_L";
	public static final String F_I							= "F_I";
	public static final String C_C							= "C_C";
	public static final String M_I							= "M_I";
	public static final String G_NAME						= "G_NAME";
	public static final String MASTER						= "MASTER";
	public static final String U_D							= "U_D";
	public static final String PUSH_ID						= "PUSH_ID";
	/**
	 * TOKEN, PUSH_TOKEN and PUSH_ID are three distinct strings.
	 */
	public static final String TOKEN						= "TOKEN";
	public static final String CODEC						= "CODEC";
	
	
	/**
	 * This last group follows the same value-equals-name pattern as all the constants above.
	 */
	public static final String FTL_ID						= "FTL_ID";
	public static final String PUSH_TOKEN					= "PUSH_TOKEN";
	public static final String DEVICE_ID					= "DEVICE_ID";
	public static final String EXTEN_ID						= "EXTEN_ID";
	public static final String EXTEN_PWD					= "EXTEN_PWD";
	public static final String SERVER_IP					= "SERVER_IP";
	public static final String SERVER_PORT					= "SERVER_PORT";
	public static final String SEARCH_ID					= "SEARCH_ID";

}
