/*
 * Holds the fixed network settings that the client's socket and HTTP code read: timeouts, TCP and
 * UDP ports, host lists, URL templates and protocol version bytes. Three nested classes hold the
 * message and result codes. Outgoing codes are four-character strings, while result and TCP codes
 * are plain ints, so matching one kind against another needs a conversion. Every member is a
 * compile-time constant or a final array, and no state changes at run time.
 */
package com.net.two.nine.three.tel.telink.define;

/**
 * Has only static members, so callers read the values through the class name and no instance is
 * needed.
 */
public class DefineSocketInfo {

	/**
	 * Folds to 15000 at compile time, and the 5000 below works the same way; primitive and String
	 * constants like these are inlined into every class that reads them, so changing a value means
	 * recompiling those callers too.
	 */
	public static final int	READ_TIME_OUT						= 1000 * 15;		// 읽기 제한 시간
	public static final int	CONNECT_TIME_OUT					= 1000 * 5;			// 접속 제한 시간
	/**
	 * Together with the next three ports these are bare numbers, not tied to the host arrays; the
	 * polling service uses 9202 over TCP and 9302 over UDP, so the protocol chosen must be paired
	 * with the matching constant.
	 */
	public static final int	SERVER_CALL_PORT					= 9082;				// 콜 서버 포트 (TCP)
	public static final int	SERVER_CHAT_ALIVE_PORT				= 9081;				// 채팅 서버 유지 포트 (TCP)
	public static final int	POLLING_TCP_PORT					= 9202;				// 폴링 서버 포트 (TCP)
	public static final int	POLLING_UDP_PORT					= 9302;				// 폴링 서버 포트 (UDP)

	/**
	 * A single '#' character; any key part joined with this token must not itself contain '#', or
	 * splitting on it gives extra pieces.
	 */
	public static final String SERVER_KEY_SPLIT_TOKEN			= "#";

	/**
	 * A String.format template with four %s slots filled in order for t, fid, uid and ist; for
	 * example format(DOWN_PATH, a, b, c, d) puts a after "t=" and d after "ist=". Passing fewer
	 * than four arguments throws MissingFormatArgumentException. String.format does not
	 * URL-encode, so callers must encode values that can hold '&', '=' or spaces.
	 */
	public static final String DOWN_PATH						= "http://api1.callnet.example:9500/data?t=%s&fid=%s&uid=%s&ist=%s";
	/**
	 * Same as the template above plus a fifth %s for the l parameter, with a fixed at parameter
	 * appended after it; argument order must stay t, fid, uid, ist, l.
	 */
	public static final String DOWN_PATH_LANGUAGE				= "http://api1.callnet.example:9500/data?t=%s&fid=%s&uid=%s&ist=%s&l=%s&at=otog";
	/**
	 * Its port, 9080, matches the only entry in SERVER_PORT, but the two are written separately,
	 * so a port change must be made in both places.
	 */
	public static final String URL								= "http://api1.callnet.example:9080/message";
	public static final String GLOBAL_QUALITY_URL				= "http://quality1.callnet.example:59308/quality";
	public static final String GLOBAL_UPDATE_URL				= "http://update1.callnet.example:59312/update";
	/**
	 * Equals WEB_BASE_URL with a page path added; it is written out in full rather than built from
	 * that constant, so a host change must touch both.
	 */
	public static final String APP_WEB_URL						= "http://pay.callnet.example:8886/land.jsp";
	public static final String WEB_BASE_URL						= "http://pay.callnet.example:8886";
	/**
	 * Holds the same string as WEB_BASE_URL and APP_VERSION_ADDRESS, yet the three are separate
	 * constants that can drift apart if only one is edited.
	 */
	public static final String WEBVIEW_COMPARE_URL				= "http://pay.callnet.example:8886";
	public static final String WEBVIEW_COMMON_URL				= "http://pay.callnet.example:8886/common/view";
	public static final String APP_VERSION_ADDRESS				= "http://pay.callnet.example:8886";
	/**
	 * Takes a single %s for the host; port 9083 is fixed inside the template and repeated in
	 * WALKIETALKIE_PORT, so both must change together.
	 */
	public static final String WALKIETALKIE						= "http://%s:9083/message";

// http 워키토키 포트 (9083)

	public static final byte VERSION_MAJOR						= (byte) 1;
	/**
	 * Kept as a byte so it fits a one-byte field; Java bytes are signed, so any value above 127
	 * would read back negative unless masked with 0xFF.
	 */
	public static final byte VERSION_MINOR						= (byte) 1;
	/**
	 * Typed as a byte like the version fields above; the value is used as it stands.
	 */
	public static final byte CHECK_HASH							= (byte) 0x03;

	/**
	 * final fixes only the array reference, so any code can still overwrite an element at run
	 * time. Each of these arrays holds exactly one entry, so index 0 is the only valid index.
	 */
	public static final String[] POLLING_SERVER_ADDRESS			= new String[] { "api1.callnet.example" };
	public static final String[] SERVER_ADDRESS					= new String[] { "api1.callnet.example" };
	public static final String[] FILE_SERVER_ADDRESS			= new String[] { "api1.callnet.example" };

	/**
	 * Has one entry, matching the single host in SERVER_ADDRESS, so index 0 works for both arrays;
	 * adding a host without adding a port would make index 1 valid in one array and out of range
	 * in the other.
	 */
	public static final int[] SERVER_PORT = new int[]													{ 9080 };
	public static final int[] FILE_SERVER_PORT = new int[]												{ 9600 };
	/**
	 * The tab before the brace is only layout; the array holds the same 9083 that appears in the
	 * WALKIETALKIE template.
	 */
	public static final int[] WALKIETALKIE_PORT	= new int[]											{9083 };

	/**
	 * Pairs by count with GLOBAL_CALL_SERVER_PORT below, one host and one port.
	 */
	public static final String[] GLOBAL_CALL_SERVER_ADDRESS		= new String[] { "gd1.relaynet.example" };
	public static final int[] GLOBAL_CALL_SERVER_PORT	= new int[]		{ 62101 };

	/**
	 * Codes are four-character strings, zero-padded where needed, such as "0100"; compare them
	 * with equals, not ==. To match an int result code, parse first: Integer.parseInt("0100")
	 * gives 100, which equals PacketResultNumber.PACKET_100, while comparing "0100" with
	 * String.valueOf(100) fails.
	 */
	public static final class PacketNumber {
		public static final String	PACKET_100						= "0100";
		public static final String	PACKET_210						= "0210";
		public static final String	PACKET_220						= "0220";
		public static final String	PACKET_230						= "0230";
		public static final String	PACKET_1000						= "1000";
		public static final String	PACKET_1075						= "1075";
		public static final String	PACKET_1020						= "1020";
		public static final String	PACKET_1010						= "1010";
		public static final String	PACKET_1033						= "1033";
		public static final String	PACKET_1030						= "1030";
		public static final String	PACKET_1080						= "1080";
		public static final String	PACKET_1090						= "1090";
		public static final String	PACKET_1091						= "1091";
		public static final String	PACKET_1032						= "1032";
		public static final String	PACKET_1040						= "1040";
		public static final String	PACKET_1100						= "1100";
		public static final String	PACKET_1120						= "1120";
		public static final String	PACKET_1060						= "1060";
		public static final String	PACKET_1110						= "1110";
		public static final String	PACKET_1230						= "1230";
		public static final String	PACKET_1260						= "1260";
		public static final String	PACKET_1265						= "1265";
		public static final String	PACKET_1200						= "1200";
		public static final String	PACKET_1201						= "1201";
		public static final String	PACKET_1202						= "1202";
		public static final String	PACKET_1605						= "1605";
		public static final String	PACKET_1310						= "1310";
		public static final String	PACKET_1340						= "1340";
		public static final String	PACKET_1370						= "1370";
		public static final String	PACKET_1350						= "1350";
		public static final String	PACKET_1330						= "1330";
		public static final String	PACKET_1337						= "1337";
		public static final String	PACKET_1317						= "1317";
		public static final String	PACKET_1326						= "1326";
		public static final String	PACKET_1327						= "1327";
		public static final String	PACKET_1328						= "1328";
		public static final String	PACKET_1329						= "1329";
		public static final String	PACKET_1305						= "1305";
		public static final String	PACKET_1335						= "1335";
		public static final String	PACKET_1338						= "1338";
		public static final String	PACKET_1400						= "1400";
		public static final String	PACKET_1401						= "1401";
		public static final String	PACKET_1402						= "1402";
		public static final String	PACKET_1403						= "1403";
		public static final String	PACKET_1315						= "1315";
		public static final String	PACKET_2380						= "2380";
		public static final String	PACKET_2390						= "2390";
		public static final String	PACKET_1325						= "1325";
		public static final String	PACKET_1320						= "1320";
		public static final String	PACKET_1322						= "1322";
		public static final String	PACKET_1333						= "1333";
		public static final String	PACKET_1300						= "1300";
		public static final String	PACKET_1319						= "1319";
		public static final String	PACKET_1252						= "1252";
		public static final String	PACKET_1257						= "1257";
		public static final String	PACKET_1130						= "1130";
		public static final String	PACKET_1345						= "1345";
		public static final String	PACKET_1385						= "1385";
		public static final String	PACKET_1900						= "1900";
		public static final String	PACKET_1910						= "1910";
		public static final String	PACKET_1920						= "1920";
		public static final String	PACKET_1930						= "1930";

		/**
		 * These three codes also appear as ints in PacketResultNumber, where parsing each string
		 * gives the matching int.
		 */
		public static final String	PACKET_1932						= "1932";
		public static final String	PACKET_1934						= "1934";
		public static final String	PACKET_1936						= "1936";

		public static final String	PACKET_1750						= "1750";
		/**
		 * The 33xx group; only 3300 has a counterpart in PacketResultNumber.
		 */
		public static final String	PACKET_3300						= "3300";
		public static final String	PACKET_3310						= "3310";
		public static final String	PACKET_3320						= "3320";

		public static final String	PACKET_1210						= "1210";

		public static final String	PACKET_1395						= "1395";
		public static final String	PACKET_1500						= "1500";

		/**
		 * Codes from here to the end are in ascending order; the earlier entries are not sorted,
		 * so look a code up by name rather than by position.
		 */
		public static final String	PACKET_1001						= "1001";
		public static final String	PACKET_1005						= "1005";
		public static final String	PACKET_1011						= "1011";
		public static final String	PACKET_1012						= "1012";
		public static final String	PACKET_1015						= "1015";
		public static final String	PACKET_1016						= "1016";
		public static final String	PACKET_1017						= "1017";
		public static final String	PACKET_1025						= "1025";
		public static final String	PACKET_1035						= "1035";
		public static final String	PACKET_1037						= "1037";
		public static final String	PACKET_1045						= "1045";
		public static final String	PACKET_1050						= "1050";
		public static final String	PACKET_1052						= "1052";
		public static final String	PACKET_1055						= "1055";
		public static final String	PACKET_1065						= "1065";
		public static final String	PACKET_1085						= "1085";
		public static final String	PACKET_1092						= "1092";
		public static final String	PACKET_1093						= "1093";
		public static final String	PACKET_1094						= "1094";
		public static final String	PACKET_1095						= "1095";
		public static final String	PACKET_1096						= "1096";
		public static final String	PACKET_1097						= "1097";
		public static final String	PACKET_1122						= "1122";
		public static final String	PACKET_1125						= "1125";
		public static final String	PACKET_1205						= "1205";
		public static final String	PACKET_1225						= "1225";
		public static final String	PACKET_1235						= "1235";
		public static final String	PACKET_1313						= "1313";
		public static final String	PACKET_1323						= "1323";
		public static final String	PACKET_1331						= "1331";
		public static final String	PACKET_1355						= "1355";
		public static final String	PACKET_1360						= "1360";
		public static final String	PACKET_1375						= "1375";
		public static final String	PACKET_1380						= "1380";
		public static final String	PACKET_1390						= "1390";
		public static final String	PACKET_1600						= "1600";
		public static final String	PACKET_1610						= "1610";
		public static final String	PACKET_1615						= "1615";
		public static final String	PACKET_1620						= "1620";
		public static final String	PACKET_1625						= "1625";
		public static final String	PACKET_1630						= "1630";
		public static final String	PACKET_1635						= "1635";
		public static final String	PACKET_1640						= "1640";
		public static final String	PACKET_1645						= "1645";
		public static final String	PACKET_1700						= "1700";
		public static final String	PACKET_1705						= "1705";
		public static final String	PACKET_1710						= "1710";
		public static final String	PACKET_1715						= "1715";
		public static final String	PACKET_1720						= "1720";
		public static final String	PACKET_1725						= "1725";
		public static final String	PACKET_1730						= "1730";
		public static final String	PACKET_1735						= "1735";
		public static final String	PACKET_1740						= "1740";
		public static final String	PACKET_1745						= "1745";
		public static final String	PACKET_1755						= "1755";
		public static final String	PACKET_1820						= "1820";
		public static final String	PACKET_1830						= "1830";
		public static final String	PACKET_1840						= "1840";
		public static final String	PACKET_1938						= "1938";
		public static final String	PACKET_1950						= "1950";
		public static final String	PACKET_1955						= "1955";
		public static final String	PACKET_1960						= "1960";
		public static final String	PACKET_1965						= "1965";
		public static final String	PACKET_1970						= "1970";
		public static final String	PACKET_1975						= "1975";
		public static final String	PACKET_1980						= "1980";
		public static final String	PACKET_1985						= "1985";
		/**
		 * The last outgoing code; it also exists as the int PacketResultNumber.PACKET_3400.
		 */
		public static final String	PACKET_3400						= "3400";
	}

	/**
	 * Int codes, mostly equal to the numeric value of the same-named PacketNumber string. If
	 * several are used as case labels in one switch, two equal values fail to compile, so a new
	 * code must not reuse an existing number.
	 */
	public static final class PacketResultNumber {
		public static final int		PACKET_100						= 100;
		public static final int		PACKET_1000						= 1000;
		public static final int		PACKET_1010						= 1010;
		public static final int		PACKET_1011						= 1011;
		public static final int		PACKET_1012						= 1012;
		public static final int		PACKET_1015						= 1015;
		/**
		 * Sub-codes here append a digit to the base code: 1015 becomes 10151 and 10152, and the
		 * 1085 and 1337 variants follow the same rule.
		 */
		public static final int		PACKET_1015_1					= 10151;
		public static final int		PACKET_1015_2					= 10152;
		public static final int		PACKET_1016						= 1016;
		public static final int		PACKET_1017						= 1017;
		public static final int		PACKET_1020						= 1020;
		public static final int		PACKET_1032						= 1032;
		public static final int		PACKET_1033						= 1033;
		public static final int		PACKET_1040						= 1040;
		public static final int		PACKET_1050						= 1050;
		public static final int		PACKET_1052						= 1052;
		public static final int		PACKET_1055						= 1055;
		public static final int		PACKET_1060						= 1060;
		public static final int		PACKET_1070						= 1070;
		public static final int		PACKET_1045						= 1045;
		public static final int		PACKET_1075						= 1075;
		public static final int		PACKET_1080						= 1080;
		public static final int		PACKET_1085						= 1085;
		public static final int		PACKET_1085_1					= 10851;
		public static final int		PACKET_1085_2					= 10852;
		public static final int		PACKET_1090						= 1090;
		public static final int		PACKET_1091						= 1091;
		public static final int		PACKET_1092						= 1092;
		public static final int		PACKET_1093						= 1093;
		public static final int		PACKET_1094						= 1094;
		public static final int		PACKET_1095						= 1095;
		public static final int		PACKET_1096						= 1096;
		public static final int		PACKET_1097						= 1097;
		public static final int		PACKET_1100						= 1100;
		public static final int		PACKET_1110						= 1110;

		public static final int		PACKET_1120						= 1120;
		public static final int		PACKET_1122						= 1122;
		public static final int		PACKET_1125						= 1125;
		public static final int		PACKET_1130						= 1130;
		public static final int		PACKET_1330						= 1330;
		public static final int		PACKET_1205						= 1205;
		public static final int		PACKET_1210						= 1210;
		public static final int		PACKET_1230						= 1230;
		/**
		 * Follows the appended-digit rule without an underscore: 1230 becomes 12301, and 1225
		 * becomes 12251 and 12252 below.
		 */
		public static final int		PACKET_12301					= 12301;
		public static final int		PACKET_1225						= 1225;
		public static final int		PACKET_12251					= 12251;
		public static final int		PACKET_12252					= 12252;
		public static final int		PACKET_1235						= 1235;
		public static final int		PACKET_1252						= 1252;

		/**
		 * Has no matching string in PacketNumber.
		 */
		public static final int		PACKET_1255						= 1255;
		public static final int		PACKET_1257						= 1257;
		public static final int		PACKET_1260						= 1260;
		public static final int		PACKET_1265						= 1265;
		public static final int		PACKET_1300						= 1300;
		public static final int		PACKET_1333						= 1333;
		public static final int		PACKET_1335						= 1335;
		public static final int		PACKET_1337						= 1337;
		public static final int		PACKET_1337_1					= 13371;
		public static final int		PACKET_1337_2					= 13372;
		public static final int		PACKET_1338						= 1338;
		public static final int		PACKET_1345						= 1345;
		public static final int		PACKET_1350						= 1350;
		public static final int		PACKET_1340						= 1340;
		public static final int		PACKET_1355						= 1355;
		public static final int		PACKET_1360						= 1360;
		public static final int		PACKET_1370						= 1370;
		public static final int		PACKET_1375						= 1375;
		public static final int		PACKET_1380						= 1380;
		public static final int		PACKET_1385						= 1385;
		public static final int		PACKET_1900						= 1900;
		/**
		 * Unlike the appended-digit variants above, these add to the base value: 1900 becomes 1901
		 * and 1902. That means they share the range of ordinary four-digit codes, so a new code
		 * near 1900 must be checked against them.
		 */
		public static final int		PACKET_1900_1					= 1901;
		public static final int		PACKET_1900_2					= 1902;
		public static final int		PACKET_1920						= 1920;
		public static final int		PACKET_1930						= 1930;
		public static final int		PACKET_1932						= 1932;
		public static final int		PACKET_1934						= 1934;
		public static final int		PACKET_1936						= 1936;
		public static final int		PACKET_1910						= 1910;
		public static final int		PACKET_1390						= 1390;
		public static final int		PACKET_1700						= 1700;
		public static final int		PACKET_1705						= 1705;
		public static final int		PACKET_1710						= 1710;
		public static final int		PACKET_1715						= 1715;
		public static final int		PACKET_1720						= 1720;
		public static final int		PACKET_1725						= 1725;
		public static final int		PACKET_1730						= 1730;
		public static final int		PACKET_1735						= 1735;
		public static final int		PACKET_1740						= 1740;
		public static final int		PACKET_1745						= 1745;
		public static final int		PACKET_1750						= 1750;
		public static final int		PACKET_1395						= 1395;
		public static final int		PACKET_1965						= 1965;
		public static final int		PACKET_1960						= 1960;
		public static final int		PACKET_1605						= 1605;
		public static final int		PACKET_1830						= 1830;
		public static final int		PACKET_1820						= 1820;
		public static final int		PACKET_1938						= 1938;
		public static final int		PACKET_1840						= 1840;
		public static final int		PACKET_1980						= 1980;
		public static final int		PACKET_1975						= 1975;
		public static final int		PACKET_1970						= 1970;
		public static final int		PACKET_1950						= 1950;
		public static final int		PACKET_1955						= 1955;
		public static final int		PACKET_1985						= 1985;

		public static final int		PACKET_3300						= 3300;
		public static final int		PACKET_3400						= 3400;

		/**
		 * HTTP request identifiers that share this int space with the packet codes; 300, 310, 320
		 * and 510 are clear of every other value in the class.
		 */
		public static final int		HTTP_QNA_LIST					= 300;
		public static final int		HTTP_QNA_SEND					= 310;
		public static final int		HTTP_QNA_DETAIL					= 320;

		public static final int		HTTP_BLOG_WRITE_POST			= 510;

		/**
		 * At 5000 it sits above every four-digit packet code and below the five-digit sub-codes.
		 */
		public static final int		APP_VERSION						= 5000;

	}

	/**
	 * Int codes, apparently for messages over the TCP link. Some match PacketNumber strings, for
	 * example Integer.parseInt("2380") equals PACKET_2380 here. Values must stay distinct if they
	 * share a switch.
	 */
	public static final class TcpPacketNumber  {
		public static final int	PACKET_2100						= 2100;
		public static final int	PACKET_2395						= 2395;
		public static final int	PACKET_2385						= 2385;
		public static final int	PACKET_2370						= 2370;
		public static final int	PACKET_2380						= 2380;
		public static final int	PACKET_2390						= 2390;
		public static final int	PACKET_2340						= 2340;
		public static final int	PACKET_2403						= 2403;

		public static final int	PACKET_2400						= 2400;
		/**
		 * The name and the value differ; code that matches messages uses the value 2102, and 2102
		 * is not the same number as PACKET_2100.
		 */
		public static final int	PACKET_2402						= 2102;

		/**
		 * Sits next to PACKET_2380 and PACKET_2390, whose string forms are in PacketNumber; 2381
		 * has no string form there.
		 */
		public static final int	PACKET_2381						= 2381;
		/**
		 * Shares its number with the string "1401" in PacketNumber, so Integer.parseInt of that
		 * string equals this field.
		 */
		public static final int	PACKET_1401						= 1401;

		/**
		 * This group of five codes has no string counterparts in PacketNumber; each is one more
		 * than a listed code, such as 1340 becoming 1341.
		 */
		public static final int	PACKET_1101						= 1101;
		public static final int	PACKET_1341						= 1341;
		public static final int	PACKET_1386						= 1386;
		public static final int	PACKET_1396						= 1396;
		public static final int	PACKET_1371						= 1371;

		/**
		 * One more than PACKET_2390, in the same +1 pattern as the group above.
		 */
		public static final int	PACKET_2391						= 2391;

	}
}
