/*
 * Builds an in-memory country catalogue and answers lookups on it: by internal id, by two-letter
 * code, by the dialing-code prefix of a phone number, and from id to flag drawable. The
 * constructors fill flagTable and then call setCountrys, which creates CountryItem entries from
 * string resources, sorts them once and puts the same objects into one list and three hash tables,
 * so every view shares the same item instances. The prefix lookups read countryCodeTable, trying
 * the longest prefix first up to five characters. One variant also filters by serviceCountryTable,
 * which comes from GlobalSQLiteExecute either at construction or lazily on first use. Static
 * helpers fill an ImageView and a TextView from these tables, with a separate branch for the
 * virtual "Telink" entry, which the tables built here do not contain.
 */
package com.net.two.nine.three.tel.telink.utils;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.db.global.GlobalSQLiteExecute;
import com.net.two.nine.three.tel.telink.info.global.CountryItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;

public class CountryUtil
{
	/**
	 * Every entry in setCountrys reads its name and capital through this context, and the
	 * service-filtered lookup builds a GlobalSQLiteExecute from it. Both constructors assign it
	 * before anything else runs.
	 */
	public Context mContext = null;

	// ============================================================================
	// Global vars
	//
	public Hashtable<String, Integer>			flagTable 			= null;
	/**
	 * Holds every built entry in the order Collections.sort left them. setCountrys only appends to
	 * this list, so a second fill without clearInfo adds a second copy of every item.
	 */
	public ArrayList<CountryItem>				countryItems 		= null;
	/**
	 * Keyed by strUniqueId. Ids such as DOMA, DOMB and DOMC, or USA, USAA and USAH, keep separate
	 * entries here even though they share a two-letter code.
	 */
	public Hashtable<String, CountryItem> 		countryIdTable 		= null;
	/**
	 * Keyed by strISOCountryCode. When several entries share a code, the one placed last in sorted
	 * order overwrites the others. USAA and USAH are never inserted, so "US" always resolves to
	 * the USA entry.
	 */
	public Hashtable<String, CountryItem> 		countryISOTable		= null;
	/**
	 * Keyed by dialing-prefix strings of one to five digits. The base codes come from the entries,
	 * and longer routing prefixes are added after the loop in setCountrys. Some ids are left out
	 * so that a shared base code resolves to one chosen entry.
	 */
	public Hashtable<String, CountryItem> 		countryCodeTable	= null;

	/**
	 * Used as unique id, ISO code and chosung of the virtual item, and compared against in
	 * setCountryInfo. No entry built by setCountrys carries it, so getCountry("Telink") and
	 * countryIdTable.get("Telink") return null.
	 */
	public static final String VIRTUAL_COUNTRY 		= "Telink";
	/**
	 * "00" is not a key of countryCodeTable, and no built dialing code starts with 0, so the
	 * prefix lookups never produce the virtual item.
	 */
	public static final String VIRTUAL_COUNTRY_CODE 	= "00";
	/**
	 * Shown directly as the name text by setCountryInfo, and stored as strCountryName of the item
	 * from getVirtualCountryItem.
	 */
	public static final String VIRTUAL_COUNTRY_NAME	= "Telink Virtual number";
	
	/**
	 * Only the keys of this table are read, and they are matched against strUniqueId in
	 * getCountryFromCountryCodeInsideServiceCountry. With the one-argument constructor it stays
	 * null until that method loads it.
	 */
	public Hashtable<String, String> serviceCountryTable = null;

	// ============================================================================
	// Constructor
	//

	public CountryUtil(Context context)
	{
		mContext = context;
		// flagTable is created only here and in the other constructor. clearInfo leaves it alone
		// and reSetInfo does not rebuild it.
		setFlag();
		setCountrys();
	}
	
	/**
	 * Works like the other constructor, but preloads serviceCountryTable from globalSql so that
	 * the service-filtered lookup need not open its own GlobalSQLiteExecute. A null globalSql
	 * throws NullPointerException before any table is built.
	 */
	public CountryUtil(Context context, GlobalSQLiteExecute globalSql)
	{
		mContext = context;
		// The returned table is stored as is. If it is null or empty,
		// getCountryFromCountryCodeInsideServiceCountry loads it again later.
		serviceCountryTable = globalSql.getServiceCountryHash();
		setFlag();
		setCountrys();
	}
	
	/**
	 * Empties the four country collections in place and keeps the same objects, so any references
	 * callers hold now see empty collections. flagTable and serviceCountryTable are left as they
	 * are. Call this before reSetInfo.
	 */
	public void clearInfo()
	{
		// A list or table that is still null here would throw NullPointerException. The
		// constructors always create all four through setCountrys.
		countryItems.clear();
		countryIdTable.clear();
		countryISOTable.clear();
		countryCodeTable.clear();
	}
	
	/**
	 * Refills the collections through setCountrys, which reuses them and reads names and capitals
	 * again from mContext resources. The hash tables just overwrite their keys, but countryItems
	 * is appended to. Without a prior clearInfo, its 248 entries would become 496.
	 */
	public void reSetInfo()
	{
		setCountrys();
	}
	
	/**
	 * Returns a new CountryItem on every call, so a caller may change the result without affecting
	 * others. Fields not set here keep whatever the CountryItem no-argument constructor gives
	 * them.
	 */
	public static CountryItem getVirtualCountryItem()
	{
		CountryItem otoItem = new CountryItem();
		otoItem.iType = 1;
		otoItem.strCountryName = VIRTUAL_COUNTRY_NAME;
		otoItem.chosung = VIRTUAL_COUNTRY;
		otoItem.strCountryCode = VIRTUAL_COUNTRY_CODE;
		// The same VIRTUAL_COUNTRY string also serves as ISO code and unique id. getCountry would
		// route neither form to a table entry, because the string has six characters and is not a
		// countryIdTable key.
		otoItem.strISOCountryCode = VIRTUAL_COUNTRY;
		otoItem.strUniqueId = VIRTUAL_COUNTRY;
		
		return otoItem;
	}
	
	/**
	 * A null phoneNumber selects the virtual display, showing the flag_oto image and virtualNumber
	 * as text; strCountryId is not read in that case. Otherwise strCountryId must be a
	 * countryIdTable key. A missing entry leaves cItem null and the flag line throws
	 * NullPointerException.
	 */
	public static void setCountryInfoPhoneNumber(CountryUtil cUtil, String strCountryId, String phoneNumber, String virtualNumber, ImageView ivCountryFlag, TextView tvPhoneNumber) 
	{
		if(phoneNumber == null)
		{
			ivCountryFlag.setImageResource(R.drawable.flag_oto);
			tvPhoneNumber.setText(virtualNumber);
		}
		else
		{
			// The lookup is by unique id, not by two-letter code, so a value such as "US" finds
			// nothing here even though getCountry would accept it.
			CountryItem cItem = cUtil.countryIdTable.get(strCountryId);
			// The drawable goes through getFlag with the entry's unique id, so an id with no
			// flagTable key shows flag_blank.
			ivCountryFlag.setImageResource(cUtil.getFlag(cItem.strUniqueId));			
			tvPhoneNumber.setText(phoneNumber);
		}
	}
	
	/**
	 * Branches on the country id itself rather than on a phone number. strCountryId must be
	 * non-null because equals is called on it. A non-virtual id must exist in countryIdTable, or
	 * the lookup yields null and the next line throws.
	 */
	public static void setCountryInfo(CountryUtil cUtil, String strCountryId, ImageView ivCountryFlag, TextView tvCountryName) 
	{
		// The virtual id is handled first because countryIdTable holds no "Telink" entry, and
		// getFlag would return flag_blank for it instead of flag_oto.
		if(strCountryId.equals(VIRTUAL_COUNTRY))
		{
			ivCountryFlag.setImageResource(R.drawable.flag_oto);
			tvCountryName.setText(VIRTUAL_COUNTRY_NAME);
		}
		else
		{
			CountryItem cItem = cUtil.countryIdTable.get(strCountryId);
			ivCountryFlag.setImageResource(cUtil.getFlag(cItem.strUniqueId));
			// The name comes from the entry, which setCountrys read from string resources when the
			// tables were last filled.
			tvCountryName.setText(cItem.strCountryName);
		}
	}
	
	/**
	 * Maps a two-letter code to a dialing-code string using its own table, rebuilt from 244 puts
	 * on every call and independent of the instance tables. The lookup is exact and
	 * case-sensitive. A null argument makes Hashtable.get throw NullPointerException.
	 */
	public static String getNationalId(String serviceNationId)
	{
		Hashtable<String, String> nationIdTable = new Hashtable<String, String>();
		// Each key gets exactly one code here, unlike setCountrys, which can hold several entries
		// per two-letter code.
		nationIdTable.put("AW", "297");
		nationIdTable.put("AF", "93");
		nationIdTable.put("AO", "244");
		nationIdTable.put("AI", "1264");
		nationIdTable.put("AX", "35818");
		nationIdTable.put("AL", "355");
		nationIdTable.put("AD", "376");
		nationIdTable.put("AE", "971");
		nationIdTable.put("AR", "54");
		nationIdTable.put("AM", "374");
		nationIdTable.put("AC", "247");
		nationIdTable.put("AS", "1684");
		nationIdTable.put("AQ", "672");
		nationIdTable.put("TF", "262");
		nationIdTable.put("AG", "1268");
		nationIdTable.put("AU", "61");
		nationIdTable.put("AT", "43");
		nationIdTable.put("AZ", "994");
		nationIdTable.put("BI", "257");
		nationIdTable.put("BE", "32");
		nationIdTable.put("BJ", "229");
		nationIdTable.put("BQ", "599");
		nationIdTable.put("BF", "226");
		nationIdTable.put("BD", "880");
		nationIdTable.put("BG", "359");	
		nationIdTable.put("BH", "973");
		nationIdTable.put("BS", "1242");
		nationIdTable.put("BA", "387");
		nationIdTable.put("BL", "590");
		nationIdTable.put("BY", "375");
		nationIdTable.put("BZ", "501");
		nationIdTable.put("BM", "1441");
		nationIdTable.put("BO", "591");
		nationIdTable.put("BR", "55");
		nationIdTable.put("BB", "1246");
		nationIdTable.put("BN", "673");
		nationIdTable.put("BT", "975");
		nationIdTable.put("BW", "267");
		nationIdTable.put("CF", "236");
		// Several keys share one value: CA and US both give "1", and GB, GG, IM and JE all give
		// "44". The mapping therefore cannot be reversed to a single key.
		nationIdTable.put("CA", "1");
		nationIdTable.put("CC", "61891");
		nationIdTable.put("CH", "41");
		nationIdTable.put("CL", "56");
		nationIdTable.put("CN", "86");
		nationIdTable.put("CI", "225");
		nationIdTable.put("CM", "237");
		nationIdTable.put("CD", "243");
		nationIdTable.put("CG", "242");
		nationIdTable.put("CK", "682");
		nationIdTable.put("CO", "57");
		nationIdTable.put("KM", "269");
		nationIdTable.put("CV", "238");
		nationIdTable.put("CR", "506");
		nationIdTable.put("CU", "53");
		nationIdTable.put("CW", "5999");
		nationIdTable.put("CX", "61891");
		nationIdTable.put("KY", "1345");
		nationIdTable.put("CY", "357");
		nationIdTable.put("CZ", "420");
		nationIdTable.put("DE", "49");
		nationIdTable.put("DG", "246");
		nationIdTable.put("DJ", "253");
		nationIdTable.put("DM", "1767");
		nationIdTable.put("DK", "45");
		// "DO" yields only "1809" here, while setCountrys keeps three DO entries with 1809, 1829
		// and 1849. "PR" likewise gives only "1787", and "US" gives "1" rather than the USAA or
		// USAH codes.
		nationIdTable.put("DO", "1809");
		nationIdTable.put("DZ", "213");
		nationIdTable.put("EC", "593");
		nationIdTable.put("EG", "20");
		nationIdTable.put("ER", "291");
		nationIdTable.put("EH", "212");
		nationIdTable.put("ES", "34");
		nationIdTable.put("EE", "372");
		nationIdTable.put("ET", "251");
		nationIdTable.put("FI", "358");
		nationIdTable.put("FJ", "679");
		nationIdTable.put("FK", "500");
		nationIdTable.put("FR", "33");
		nationIdTable.put("FO", "298");
		nationIdTable.put("FM", "691");
		nationIdTable.put("GA", "241");
		nationIdTable.put("GB", "44");
		nationIdTable.put("GE", "995");
		nationIdTable.put("GG", "44");
		nationIdTable.put("GH", "233");
		nationIdTable.put("GI", "350");
		nationIdTable.put("GN", "224");
		nationIdTable.put("GP", "590");
		nationIdTable.put("GM", "220");
		nationIdTable.put("GW", "245");
		nationIdTable.put("GQ", "240");
		nationIdTable.put("GR", "30");
		nationIdTable.put("GD", "1473");
		nationIdTable.put("GL", "299");
		nationIdTable.put("GT", "502");
		nationIdTable.put("GF", "594");	
		nationIdTable.put("GU", "1671");
		nationIdTable.put("GY", "592");
		nationIdTable.put("HK", "852");
		nationIdTable.put("HN", "504");
		nationIdTable.put("HR", "385");
		nationIdTable.put("HT", "509");
		nationIdTable.put("HU", "36");
		nationIdTable.put("ID", "62");
		nationIdTable.put("IM", "44");
		nationIdTable.put("IN", "91");
		nationIdTable.put("IO", "246");
		nationIdTable.put("IE", "353");
		nationIdTable.put("IR", "98");
		nationIdTable.put("IQ", "964");
		nationIdTable.put("IS", "354");
		nationIdTable.put("IL", "972");//israel
		nationIdTable.put("IT", "39");
		nationIdTable.put("JM", "1876");
		nationIdTable.put("JE", "44");
		nationIdTable.put("JO", "962");
		nationIdTable.put("JP", "81");
		nationIdTable.put("KZ", "7");
		nationIdTable.put("KE", "254");
		nationIdTable.put("KG", "996");
		nationIdTable.put("KH", "855");
		nationIdTable.put("KI", "686");
		nationIdTable.put("KN", "1869");
		nationIdTable.put("KR", "82");
		nationIdTable.put("KW", "965");
		nationIdTable.put("LA", "856");
		nationIdTable.put("LB", "961");
		nationIdTable.put("LR", "231");
		nationIdTable.put("LY", "218");
		nationIdTable.put("LC", "1758");
		nationIdTable.put("LI", "423");
		nationIdTable.put("LK", "94");
		nationIdTable.put("LS", "266");
		nationIdTable.put("LT", "370");
		nationIdTable.put("LU", "352");
		nationIdTable.put("LV", "371");
		nationIdTable.put("MO", "853");
		nationIdTable.put("MF", "590");
		nationIdTable.put("MA", "212");
		nationIdTable.put("MC", "377");
		nationIdTable.put("MD", "373");
		nationIdTable.put("MG", "261");		
		nationIdTable.put("MV", "960");
		nationIdTable.put("MX", "52");
		nationIdTable.put("MH", "692");
		nationIdTable.put("MK", "389");
		nationIdTable.put("ML", "223");
		nationIdTable.put("MT", "356");
		nationIdTable.put("MM", "95");
		nationIdTable.put("ME", "382");
		nationIdTable.put("MN", "976");
		nationIdTable.put("MP", "1670");
		nationIdTable.put("MZ", "258");
		nationIdTable.put("MR", "222");
		nationIdTable.put("MS", "1664");
		nationIdTable.put("MQ", "596");
		nationIdTable.put("MU", "230");
		nationIdTable.put("MW", "265");
		nationIdTable.put("MY", "60");
		nationIdTable.put("YT", "262");
		nationIdTable.put("NA", "264");
		nationIdTable.put("NC", "687");
		nationIdTable.put("NE", "227");
		nationIdTable.put("NF", "672");
		nationIdTable.put("NG", "234");
		nationIdTable.put("NI", "505");
		nationIdTable.put("NU", "683");
		nationIdTable.put("NL", "31");
		nationIdTable.put("NO", "47");
		nationIdTable.put("NP", "977");
		nationIdTable.put("NR", "674");
		nationIdTable.put("NZ", "64");
		nationIdTable.put("OM", "968");
		nationIdTable.put("PK", "92");
		nationIdTable.put("PA", "507");
		nationIdTable.put("PE", "51");
		nationIdTable.put("PH", "63");
		nationIdTable.put("PW", "680");
		nationIdTable.put("PG", "675");
		nationIdTable.put("PL", "48");
		nationIdTable.put("PR", "1787");
		nationIdTable.put("KP", "850");
		nationIdTable.put("PT", "351");
		nationIdTable.put("PY", "595");
		nationIdTable.put("PS", "970");
		nationIdTable.put("PF", "689");
		nationIdTable.put("QA", "974");
		nationIdTable.put("RE", "262");
		nationIdTable.put("RO", "40");
		nationIdTable.put("RU", "7");
		nationIdTable.put("RW", "250");
		nationIdTable.put("SA", "966");
		nationIdTable.put("SD", "249");
		nationIdTable.put("SN", "221");
		nationIdTable.put("SG", "65");
		nationIdTable.put("SH", "290");
		nationIdTable.put("SB", "677");
		nationIdTable.put("SL", "232");
		nationIdTable.put("SV", "503");
		nationIdTable.put("SM", "378");
		nationIdTable.put("SO", "252");
		nationIdTable.put("PM", "508");
		nationIdTable.put("RS", "381");
		nationIdTable.put("ST", "239");
		nationIdTable.put("SR", "597");
		nationIdTable.put("SK", "421");
		nationIdTable.put("SI", "386");
		nationIdTable.put("SE", "46");
		nationIdTable.put("SZ", "268");
		nationIdTable.put("SC", "248");
		nationIdTable.put("SY", "963");
		nationIdTable.put("TA", "290");
		nationIdTable.put("TC", "1649");
		nationIdTable.put("TD", "235");
		nationIdTable.put("TG", "228");
		nationIdTable.put("TH", "66");
		nationIdTable.put("TJ", "992");
		nationIdTable.put("TK", "690");
		nationIdTable.put("TM", "993");
		nationIdTable.put("TL", "670");
		nationIdTable.put("TO", "676");
		nationIdTable.put("TT", "1868");
		nationIdTable.put("TN", "216");
		nationIdTable.put("TR", "90");
		nationIdTable.put("TV", "688");
		nationIdTable.put("TW", "886");
		nationIdTable.put("TZ", "255");
		nationIdTable.put("UG", "256");
		nationIdTable.put("UA", "380");
		nationIdTable.put("UY", "598");
		nationIdTable.put("US", "1");
		nationIdTable.put("UZ", "998");
		nationIdTable.put("VA", "379");
		nationIdTable.put("VC", "1784");
		nationIdTable.put("VE", "58");
		nationIdTable.put("VG", "1284");
		nationIdTable.put("VI", "1340");
		nationIdTable.put("VN", "84");
		nationIdTable.put("VU", "678");
		nationIdTable.put("WF", "681");
		nationIdTable.put("WS", "685");
		nationIdTable.put("YE", "967");
		nationIdTable.put("ZA", "27");
		nationIdTable.put("ZM", "260");
		nationIdTable.put("ZW", "263");
		
		String nId = null;
		// Hashtable.get returns null for an absent key, and the fallback below turns that into
		// "1", so callers never receive null. For example, "KR" gives "82", while "kr" or "XX"
		// gives "1".
		nId = nationIdTable.get(serviceNationId);
		if(nId == null)
		{
			nId = "1";
		}
		
		return nId;
	}
	
	// ============================================================================
	// Helper
	//

	private void setCountrys()
	{
		// The collections are created only when null, so a later call reuses and appends into the
		// same objects. Together with clearInfo, this lets reSetInfo refill the tables without
		// replacing objects other code holds.
		if(countryItems == null)
			countryItems 		= new ArrayList<CountryItem>();
		if(countryIdTable == null)
			countryIdTable 		= new Hashtable<String, CountryItem>();
		if(countryISOTable == null)
			countryISOTable		= new Hashtable<String, CountryItem>();
		if(countryCodeTable == null)
			countryCodeTable	= new Hashtable<String, CountryItem>();

		// Entries are gathered in a local list so they can be sorted once before indexing. The
		// sorted order decides the order of countryItems and which entry wins when two share an
		// ISO or dialing code.
		ArrayList<CountryItem> tempItem = new ArrayList<CountryItem>();

		// All rows follow one argument pattern: an id, a two-letter code, a dialing code, a name
		// resource, a capital resource and a GMT offset text. The ids that later code compares
		// with strUniqueId, such as CAN, USAA and ISRP, appear as first arguments. Every R.string
		// referenced must exist, since getString is called for each row.
		tempItem.add(new CountryItem("ABW", "AW", "297", mContext.getString(R.string.country_aruba), mContext.getString(R.string.capital_aruba), "GMT-04:00"));
		tempItem.add(new CountryItem("AFG", "AF", "93", mContext.getString(R.string.country_afghanistan), mContext.getString(R.string.capital_afghanistan), "GMT+04:30"));
		tempItem.add(new CountryItem("AGO", "AO", "244", mContext.getString(R.string.country_angola), mContext.getString(R.string.capital_angola), "GMT+01:00"));
		// Four-digit codes that start with 1 get their own countryCodeTable key, so the
		// longest-first lookup finds them before the bare "1". For example, "12645551234" misses
		// "12645" and stops at "1264" with this entry.
		tempItem.add(new CountryItem("AIA", "AI", "1264", mContext.getString(R.string.country_anguilla), mContext.getString(R.string.capital_anguilla), "GMT-04:00"));
		// A dialing code may be five digits long, as here. The prefix lookups cap at five
		// characters precisely so that such keys can match.
		tempItem.add(new CountryItem("ALA", "AX", "35818", mContext.getString(R.string.country_aland_islands), mContext.getString(R.string.capital_aland_islands), "GMT+02:00"));	
		tempItem.add(new CountryItem("ALB", "AL", "355", mContext.getString(R.string.country_albania), mContext.getString(R.string.capital_albania), "GMT+02:00"));
		tempItem.add(new CountryItem("AND", "AD", "376", mContext.getString(R.string.country_andorra), mContext.getString(R.string.capital_andorra), "GMT+02:00"));
		tempItem.add(new CountryItem("ARE", "AE", "971", mContext.getString(R.string.country_united_arab_emirates), mContext.getString(R.string.capital_united_arab_emirates), "GMT+04:00"));
		tempItem.add(new CountryItem("ARG", "AR", "54", mContext.getString(R.string.country_argentina), mContext.getString(R.string.capital_argentina), "GMT-03:00"));
		tempItem.add(new CountryItem("ARM", "AM", "374", mContext.getString(R.string.country_armenia), mContext.getString(R.string.capital_armenia), "GMT+05:00"));
		tempItem.add(new CountryItem("ASC", "AC", "247", mContext.getString(R.string.country_ascension_island), mContext.getString(R.string.capital_ascension_island), "GMT"));
		tempItem.add(new CountryItem("ASM", "AS", "1684", mContext.getString(R.string.country_american_samoa), mContext.getString(R.string.capital_american_samoa), "GMT-11:00"));
		// ATA shares 672 with NFK. ATA is kept out of countryCodeTable, so "672" resolves to NFK,
		// and ATA is reachable by prefix only through the uniqueId override in the two-argument
		// getCountryFromCountryCode.
		tempItem.add(new CountryItem("ATA", "AQ", "672", mContext.getString(R.string.country_antarctica), mContext.getString(R.string.capital_antarctica), "GMT-04:00"));
		tempItem.add(new CountryItem("ATF", "TF", "262", mContext.getString(R.string.country_french_southern_and_antarctic_lands), mContext.getString(R.string.capital_french_southern_and_antarctic_lands), "GMT+03:00"));
		tempItem.add(new CountryItem("ATG", "AG", "1268", mContext.getString(R.string.country_antigua_and_barbuda), mContext.getString(R.string.capital_antigua_and_barbuda), "GMT-04:00"));
		tempItem.add(new CountryItem("AUS", "AU", "61", mContext.getString(R.string.country_australia), mContext.getString(R.string.capital_australia), "GMT+10:00"));
		tempItem.add(new CountryItem("AUT", "AT", "43", mContext.getString(R.string.country_austria), mContext.getString(R.string.capital_austria), "GMT+02:00"));
		tempItem.add(new CountryItem("AZE", "AZ", "994", mContext.getString(R.string.country_azerbaijan), mContext.getString(R.string.capital_azerbaijan), "GMT+05:00"));
		tempItem.add(new CountryItem("BDI", "BI", "257", mContext.getString(R.string.country_burundi), mContext.getString(R.string.capital_burundi), "GMT+02:00"));
		tempItem.add(new CountryItem("BEL", "BE", "32", mContext.getString(R.string.country_belgium), mContext.getString(R.string.capital_belgium), "GMT+01:00"));
		tempItem.add(new CountryItem("BEN", "BJ", "229", mContext.getString(R.string.country_benin), mContext.getString(R.string.capital_benin), "GMT+01:00"));
		tempItem.add(new CountryItem("BES", "BQ", "599", mContext.getString(R.string.country_caribbean_netherlands), mContext.getString(R.string.capital_caribbean_netherlands), "GMT+02:00"));
		tempItem.add(new CountryItem("BFA", "BF", "226", mContext.getString(R.string.country_burkina_faso), mContext.getString(R.string.capital_burkina_faso), "GMT"));
		tempItem.add(new CountryItem("BGD", "BD", "880", mContext.getString(R.string.country_bangladesh), mContext.getString(R.string.capital_bangladesh), "GMT+06:00"));
		tempItem.add(new CountryItem("BGR", "BG", "359", mContext.getString(R.string.country_bulgaria), mContext.getString(R.string.capital_bulgaria), "GMT+03:00"));
		tempItem.add(new CountryItem("BHR", "BH", "973", mContext.getString(R.string.country_bahrain), mContext.getString(R.string.capital_bahrain), "GMT+03:00"));
		tempItem.add(new CountryItem("BHS", "BS", "1242", mContext.getString(R.string.country_bahamas), mContext.getString(R.string.capital_bahamas), "GMT-04:00"));
		tempItem.add(new CountryItem("BIH", "BA", "387", mContext.getString(R.string.country_bosnia_and_herzegovina), mContext.getString(R.string.capital_bosnia_and_herzegovina), "GMT+02:00"));
		tempItem.add(new CountryItem("BLM", "BL", "590", mContext.getString(R.string.country_saint_barthelemy), mContext.getString(R.string.capital_saint_barthelemy), "GMT-04:00"));
		tempItem.add(new CountryItem("BLR", "BY", "375", mContext.getString(R.string.country_belarus), mContext.getString(R.string.capital_belarus), "GMT+03:00"));
		tempItem.add(new CountryItem("BLZ", "BZ", "501", mContext.getString(R.string.country_belize), mContext.getString(R.string.capital_belize), "GMT-06:00"));
		tempItem.add(new CountryItem("BMU", "BM", "1441", mContext.getString(R.string.country_bermuda), mContext.getString(R.string.capital_bermuda), "GMT-03:00"));
		tempItem.add(new CountryItem("BOL", "BO", "591", mContext.getString(R.string.country_bolivia), mContext.getString(R.string.capital_bolivia), "GMT-04:00"));
		tempItem.add(new CountryItem("BRA", "BR", "55", mContext.getString(R.string.country_brazil), mContext.getString(R.string.capital_brazil), "GMT-03:00"));
		tempItem.add(new CountryItem("BRB", "BB", "1246", mContext.getString(R.string.country_barbados), mContext.getString(R.string.capital_barbados), "GMT-04:00"));
		tempItem.add(new CountryItem("BRN", "BN", "673", mContext.getString(R.string.country_brunei), mContext.getString(R.string.capital_brunei), "GMT+08:00"));
		tempItem.add(new CountryItem("BTN", "BT", "975", mContext.getString(R.string.country_bhutan), mContext.getString(R.string.capital_bhutan), "GMT+06:00"));
		tempItem.add(new CountryItem("BWA", "BW", "267", mContext.getString(R.string.country_botswana), mContext.getString(R.string.capital_botswana), "GMT+02:00"));
		tempItem.add(new CountryItem("CAF", "CF", "236", mContext.getString(R.string.country_central_african_republic), mContext.getString(R.string.capital_central_african_republic), "GMT+01:00"));
		// CAN shares dialing code 1 with USA. CAN is kept out of countryCodeTable, so "1" resolves
		// to USA, while numbers with the four-digit prefixes added after the loop resolve to CAN.
		tempItem.add(new CountryItem("CAN", "CA", "1", mContext.getString(R.string.country_canada), mContext.getString(R.string.capital_canada), "GMT-05:00"));
		tempItem.add(new CountryItem("CCK", "CC", "61891", mContext.getString(R.string.country_cocos_islands), mContext.getString(R.string.capital_cocos_islands), "GMT+06:30"));
		tempItem.add(new CountryItem("CHE", "CH", "41", mContext.getString(R.string.country_switzertland), mContext.getString(R.string.capital_switzertland), "GMT+01:00"));
		tempItem.add(new CountryItem("CHL", "CL", "56", mContext.getString(R.string.country_chile), mContext.getString(R.string.capital_chile), "GMT-03:00"));
		tempItem.add(new CountryItem("CHN", "CN", "86", mContext.getString(R.string.country_china), mContext.getString(R.string.capital_china), "GMT+08:00"));
		tempItem.add(new CountryItem("CIV", "CI", "225", mContext.getString(R.string.country_cote_d_lvoire), mContext.getString(R.string.capital_cote_d_lvoire), "GMT"));
		tempItem.add(new CountryItem("CMR", "CM", "237", mContext.getString(R.string.country_cameroon), mContext.getString(R.string.capital_cameroon), "GMT+01:00"));
		tempItem.add(new CountryItem("COD", "CD", "243", mContext.getString(R.string.country_democratic_republic_of_the_congo), mContext.getString(R.string.capital_democratic_republic_of_the_congo), "GMT+02:00"));
		tempItem.add(new CountryItem("COG", "CG", "242", mContext.getString(R.string.country_republic_of_the_congo), mContext.getString(R.string.capital_republic_of_the_congo), "GMT+01:00"));
		tempItem.add(new CountryItem("COK", "CK", "682", mContext.getString(R.string.country_cook_islands), mContext.getString(R.string.capital_cook_islands), "GMT-10:00"));
		tempItem.add(new CountryItem("COL", "CO", "57", mContext.getString(R.string.country_colombia), mContext.getString(R.string.capital_colombia), "GMT+19:00"));
		tempItem.add(new CountryItem("COM", "KM", "269", mContext.getString(R.string.country_comoros), mContext.getString(R.string.capital_comoros), "GMT+03:00"));
		tempItem.add(new CountryItem("CPV", "CV", "238", mContext.getString(R.string.country_cape_verde), mContext.getString(R.string.capital_cape_verde), "GMT-01:00"));
		tempItem.add(new CountryItem("CRI", "CR", "506", mContext.getString(R.string.country_costa_rica), mContext.getString(R.string.capital_costa_rica), "GMT-06:00"));
		tempItem.add(new CountryItem("CUB", "CU", "53", mContext.getString(R.string.country_cuba), mContext.getString(R.string.capital_cuba), "GMT-04:00"));
		// "5999" is longer than BES's "599", so "59991234" misses "59991" and stops at "5999" for
		// this entry. "5997123" misses "59971" and "5997" and falls to "599".
		tempItem.add(new CountryItem("CUW", "CW", "5999", mContext.getString(R.string.country_curacao), mContext.getString(R.string.capital_curacao), "GMT-04:00"));
		// CCK and CXR share 61891. CXR is kept out of countryCodeTable, so that five-digit prefix
		// resolves to CCK.
		tempItem.add(new CountryItem("CXR", "CX", "61891", mContext.getString(R.string.country_christmas_island), mContext.getString(R.string.capital_christmas_island), "GMT+07:00"));
		tempItem.add(new CountryItem("CYM", "KY", "1345", mContext.getString(R.string.country_cayman_islands), mContext.getString(R.string.capital_cayman_islands), "GMT-05:00"));
		tempItem.add(new CountryItem("CYP", "CY", "357", mContext.getString(R.string.country_cyprus), mContext.getString(R.string.capital_cyprus), "GMT+02:00"));
		tempItem.add(new CountryItem("CZE", "CZ", "420", mContext.getString(R.string.country_czech_republic), mContext.getString(R.string.capital_czech_republic), "GMT+02:00"));
		tempItem.add(new CountryItem("DEU", "DE", "49", mContext.getString(R.string.country_germany), mContext.getString(R.string.capital_germany), "GMT+01:00"));
		tempItem.add(new CountryItem("DGA", "DG", "246", mContext.getString(R.string.country_diego_garcia), mContext.getString(R.string.capital_diego_garcia), "GMT-06:00"));
		tempItem.add(new CountryItem("DJI", "DJ", "253", mContext.getString(R.string.country_djibouti), mContext.getString(R.string.capital_djibouti), "GMT+03:00"));
		tempItem.add(new CountryItem("DMA", "DM", "1767", mContext.getString(R.string.country_dominica), mContext.getString(R.string.capital_dominica), "GMT-04:00"));
		tempItem.add(new CountryItem("DNK", "DK", "45", mContext.getString(R.string.country_denmark), mContext.getString(R.string.capital_denmark), "GMT+01:00"));
		// The three DO rows differ only in id and dialing code, so each code becomes its own
		// countryCodeTable key. In countryISOTable all three share "DO", and the one sorted last
		// is kept.
		tempItem.add(new CountryItem("DOMA", "DO", "1809", mContext.getString(R.string.country_dominican_republic), mContext.getString(R.string.capital_dominican_republic), "GMT-04:00"));
		tempItem.add(new CountryItem("DOMB", "DO", "1829", mContext.getString(R.string.country_dominican_republic), mContext.getString(R.string.capital_dominican_republic), "GMT-04:00"));
		tempItem.add(new CountryItem("DOMC", "DO", "1849", mContext.getString(R.string.country_dominican_republic), mContext.getString(R.string.capital_dominican_republic), "GMT-04:00"));
		tempItem.add(new CountryItem("DZA", "DZ", "213", mContext.getString(R.string.country_algeria), mContext.getString(R.string.capital_algeria), "GMT+01:00"));
		tempItem.add(new CountryItem("ECU", "EC", "593", mContext.getString(R.string.country_ecuador), mContext.getString(R.string.capital_ecuador), "GMT-05:00"));
		tempItem.add(new CountryItem("EGY", "EG", "20", mContext.getString(R.string.country_egypt), mContext.getString(R.string.capital_egypt), "GMT+02:00"));
		tempItem.add(new CountryItem("ERI", "ER", "291", mContext.getString(R.string.country_eritrea), mContext.getString(R.string.capital_eritrea), "GMT+03:00"));
		tempItem.add(new CountryItem("ESP", "ES", "34", mContext.getString(R.string.country_spain), mContext.getString(R.string.capital_spain), "GMT+02:00"));
		tempItem.add(new CountryItem("EST", "EE", "372", mContext.getString(R.string.country_estonia), mContext.getString(R.string.capital_estonia), "GMT+03:00"));
		tempItem.add(new CountryItem("ETH", "ET", "251", mContext.getString(R.string.country_ethiopia), mContext.getString(R.string.capital_ethiopia), "GMT+03:00"));
		tempItem.add(new CountryItem("FIN", "FI", "358", mContext.getString(R.string.country_finland), mContext.getString(R.string.capital_finland), "GMT+03:00"));
		tempItem.add(new CountryItem("FJI", "FJ", "679", mContext.getString(R.string.country_fiji), mContext.getString(R.string.capital_fiji), "GMT+12:00"));
		tempItem.add(new CountryItem("FLK", "FK", "500", mContext.getString(R.string.country_falkland_islands), mContext.getString(R.string.capital_falkland_islands), "GMT-03:00"));
		tempItem.add(new CountryItem("FRA", "FR", "33", mContext.getString(R.string.country_france), mContext.getString(R.string.capital_france), "GMT+02:00"));
		tempItem.add(new CountryItem("FRO", "FO", "298", mContext.getString(R.string.country_faroe_islands), mContext.getString(R.string.capital_faroe_islands), "GMT+01:00"));
		tempItem.add(new CountryItem("FSM", "FM", "691", mContext.getString(R.string.country_micronesia), mContext.getString(R.string.capital_micronesia), "GMT"));
		tempItem.add(new CountryItem("GAB", "GA", "241", mContext.getString(R.string.country_gabon), mContext.getString(R.string.capital_gabon), "GMT+01:00"));
		tempItem.add(new CountryItem("GBR", "GB", "44", mContext.getString(R.string.country_united_kingdom), mContext.getString(R.string.capital_united_kingdom), "GMT+01:00"));
		tempItem.add(new CountryItem("GEO", "GE", "995", mContext.getString(R.string.country_georgia), mContext.getString(R.string.capital_georgia), "GMT+04:00"));
		// GBR, GGY, IMN and JEY all carry 44. GGY, IMN and JEY are kept out of countryCodeTable,
		// so "44" resolves to GBR, and the two-argument getCountryFromCountryCode can hand back
		// the caller's own entry instead.
		tempItem.add(new CountryItem("GGY", "GG", "44", mContext.getString(R.string.country_guernsey), mContext.getString(R.string.capital_guernsey), "GMT+01:00"));
		tempItem.add(new CountryItem("GHA", "GH", "233", mContext.getString(R.string.country_ghana), mContext.getString(R.string.capital_ghana), "GMT"));
		tempItem.add(new CountryItem("GIB", "GI", "350", mContext.getString(R.string.country_gibraltar), mContext.getString(R.string.capital_gibraltar), "GMT+02:00"));
		tempItem.add(new CountryItem("GIN", "GN", "224", mContext.getString(R.string.country_guinea), mContext.getString(R.string.capital_guinea), "GMT"));
		tempItem.add(new CountryItem("GLP", "GP", "590", mContext.getString(R.string.country_guadeloupe), mContext.getString(R.string.capital_guadeloupe), "GMT-04:00"));
		tempItem.add(new CountryItem("GMB", "GM", "220", mContext.getString(R.string.country_gambia), mContext.getString(R.string.capital_gambia), "GMT"));
		tempItem.add(new CountryItem("GNB", "GW", "245", mContext.getString(R.string.country_guinea_bissau), mContext.getString(R.string.capital_guinea_bissau), "GMT"));
		tempItem.add(new CountryItem("GNQ", "GQ", "240", mContext.getString(R.string.country_equatorial_guinea), mContext.getString(R.string.capital_equatorial_guinea), "GMT+01:00"));
		tempItem.add(new CountryItem("GRC", "GR", "30", mContext.getString(R.string.country_greece), mContext.getString(R.string.capital_greece), "GMT+02:00"));
		tempItem.add(new CountryItem("GRD", "GD", "1473", mContext.getString(R.string.country_grenada), mContext.getString(R.string.capital_grenada), "GMT-04:00"));
		tempItem.add(new CountryItem("GRL", "GL", "299", mContext.getString(R.string.country_greenland), mContext.getString(R.string.capital_greenland), "GMT-02:00"));
		tempItem.add(new CountryItem("GTM", "GT", "502", mContext.getString(R.string.country_guatemala), mContext.getString(R.string.capital_guatemala), "GMT+06:00"));
		tempItem.add(new CountryItem("GUF", "GF", "594", mContext.getString(R.string.country_french_guiana), mContext.getString(R.string.capital_french_guiana), "GMT-03:00"));
		tempItem.add(new CountryItem("GUM", "GU", "1671", mContext.getString(R.string.country_usa_guam), mContext.getString(R.string.capital_usa_guam), "GMT+10:00"));
		tempItem.add(new CountryItem("GUY", "GY", "592", mContext.getString(R.string.country_guyana), mContext.getString(R.string.capital_guyana), "GMT-04:00"));
		tempItem.add(new CountryItem("HKG", "HK", "852", mContext.getString(R.string.country_hongkong), mContext.getString(R.string.capital_hongkong), "GMT+07:00"));
		tempItem.add(new CountryItem("HND", "HN", "504", mContext.getString(R.string.country_honduras), mContext.getString(R.string.capital_honduras), "GMT-06:00"));
		tempItem.add(new CountryItem("HRV", "HR", "385", mContext.getString(R.string.country_croatia), mContext.getString(R.string.capital_croatia), "GMT+02:00"));
		tempItem.add(new CountryItem("HTI", "HT", "509", mContext.getString(R.string.country_haiti), mContext.getString(R.string.capital_haiti), "GMT-05:00"));
		tempItem.add(new CountryItem("HUN", "HU", "36", mContext.getString(R.string.country_hungary), mContext.getString(R.string.capital_hungary), "GMT+02:00"));
		tempItem.add(new CountryItem("IDN", "ID", "62", mContext.getString(R.string.country_indonesia), mContext.getString(R.string.capital_indonesia), "GMT+07:00"));
		tempItem.add(new CountryItem("IMN", "IM", "44", mContext.getString(R.string.country_isle_of_man), mContext.getString(R.string.capital_isle_of_man), "GMT"));
		tempItem.add(new CountryItem("IND", "IN", "91", mContext.getString(R.string.country_india), mContext.getString(R.string.capital_india), "GMT+05:30"));
		// DGA and IOT share 246, and neither is excluded from countryCodeTable, so "246" resolves
		// to whichever of the two sorts last.
		tempItem.add(new CountryItem("IOT", "IO", "246", mContext.getString(R.string.country_british_indian_ocean_territory), mContext.getString(R.string.capital_british_indian_ocean_territory), "GMT+06:00"));
		tempItem.add(new CountryItem("IRL", "IE", "353", mContext.getString(R.string.country_ireland), mContext.getString(R.string.capital_ireland), "GMT+01:00"));
		tempItem.add(new CountryItem("IRN", "IR", "98", mContext.getString(R.string.country_iran), mContext.getString(R.string.capital_iran), "GMT+03:30"));
		tempItem.add(new CountryItem("IRQ", "IQ", "964", mContext.getString(R.string.country_iraq), mContext.getString(R.string.capital_iraq), "GMT+03:00"));
		tempItem.add(new CountryItem("ISL", "IS", "354", mContext.getString(R.string.country_iceland), mContext.getString(R.string.capital_iceland), "GMT"));
		tempItem.add(new CountryItem("ISR", "IL", "972", mContext.getString(R.string.country_israel), mContext.getString(R.string.capital_israel), "GMT+03:00"));
		// ISRP shares IL and 972 with ISR and reuses ISR's capital resource. It is kept out of the
		// base code, so "972" resolves to ISR, and specific five-digit prefixes are pointed at
		// ISRP after the loop. In countryISOTable, "IL" goes to whichever sorts last.
		tempItem.add(new CountryItem("ISRP", "IL", "972", mContext.getString(R.string.country_israel_palestinian), mContext.getString(R.string.capital_israel), "GMT+03:00"));
		tempItem.add(new CountryItem("ITA", "IT", "39", mContext.getString(R.string.country_italy), mContext.getString(R.string.capital_italy), "GMT+02:00"));
		tempItem.add(new CountryItem("JAM", "JM", "1876", mContext.getString(R.string.country_jamaica), mContext.getString(R.string.capital_jamaica), "GMT+19:00"));
		tempItem.add(new CountryItem("JEY", "JE", "44", mContext.getString(R.string.country_bailiwick_of_jersey), mContext.getString(R.string.capital_bailiwick_of_jersey), "GMT"));
		tempItem.add(new CountryItem("JOR", "JO", "962", mContext.getString(R.string.country_jordan), mContext.getString(R.string.capital_jordan), "GMT+03:00"));
		tempItem.add(new CountryItem("JPN", "JP", "81", mContext.getString(R.string.country_japan), mContext.getString(R.string.capital_japan), "GMT+09:00"));
		// KAZ shares 7 with RUS. KAZ is excluded, so "7" resolves to RUS, and the extra "77" key
		// added after the loop sends those numbers to KAZ.
		tempItem.add(new CountryItem("KAZ", "KZ", "7", mContext.getString(R.string.country_kazakhstan), mContext.getString(R.string.capital_kazakhstan), "GMT+06:00"));
		tempItem.add(new CountryItem("KEN", "KE", "254", mContext.getString(R.string.country_kenya), mContext.getString(R.string.capital_kenya), "GMT+03:00"));
		tempItem.add(new CountryItem("KGZ", "KG", "996", mContext.getString(R.string.country_kyrgyzstan), mContext.getString(R.string.capital_kyrgyzstan), "GMT+06:00"));
		tempItem.add(new CountryItem("KHM", "KH", "855", mContext.getString(R.string.country_cambodia), mContext.getString(R.string.capital_cambodia), "GMT+07:00"));
		tempItem.add(new CountryItem("KIR", "KI", "686", mContext.getString(R.string.country_kiribati), mContext.getString(R.string.capital_kiribati), "GMT+14:00"));
		tempItem.add(new CountryItem("KNA", "KN", "1869", mContext.getString(R.string.country_st_kitts_nevis), mContext.getString(R.string.capital_st_kitts_nevis), "GMT-04:00"));
		tempItem.add(new CountryItem("KOR", "KR", "82", mContext.getString(R.string.country_korea), mContext.getString(R.string.capital_korea), "GMT+09:00"));
		tempItem.add(new CountryItem("KWT", "KW", "965", mContext.getString(R.string.country_kuwait), mContext.getString(R.string.capital_kuwait), "GMT+03:00"));
		tempItem.add(new CountryItem("LAO", "LA", "856", mContext.getString(R.string.country_laos), mContext.getString(R.string.capital_laos), "GMT+07:00"));
		tempItem.add(new CountryItem("LBN", "LB", "961", mContext.getString(R.string.country_lebanon), mContext.getString(R.string.capital_lebanon), "GMT+03:00"));
		tempItem.add(new CountryItem("LBR", "LR", "231", mContext.getString(R.string.country_liberia), mContext.getString(R.string.capital_liberia), "GMT"));
		tempItem.add(new CountryItem("LBY", "LY", "218", mContext.getString(R.string.country_libya), mContext.getString(R.string.capital_libya), "GMT+02:00"));
		tempItem.add(new CountryItem("LCA", "LC", "1758", mContext.getString(R.string.country_saint_lucia), mContext.getString(R.string.capital_saint_lucia), "GMT-04:00"));
		tempItem.add(new CountryItem("LIE", "LI", "423", mContext.getString(R.string.country_liechtenein), mContext.getString(R.string.capital_liechtenein), "GMT+02:00"));
		tempItem.add(new CountryItem("LKA", "LK", "94", mContext.getString(R.string.country_sri_lanka), mContext.getString(R.string.capital_sri_lanka), "GMT+05:30"));
		tempItem.add(new CountryItem("LSO", "LS", "266", mContext.getString(R.string.country_lesotho), mContext.getString(R.string.capital_lesotho), "GMT+02:00"));
		tempItem.add(new CountryItem("LTU", "LT", "370", mContext.getString(R.string.country_lithuania), mContext.getString(R.string.capital_lithuania), "GMT+02:00"));
		tempItem.add(new CountryItem("LUX", "LU", "352", mContext.getString(R.string.country_luxembourg), mContext.getString(R.string.capital_luxembourg), "GMT+01:00"));
		tempItem.add(new CountryItem("LVA", "LV", "371", mContext.getString(R.string.country_latvia), mContext.getString(R.string.capital_latvia), "GMT+03:00"));
		tempItem.add(new CountryItem("MAC", "MO", "853", mContext.getString(R.string.country_macau), mContext.getString(R.string.capital_macau), "GMT+08:00"));
		// MAF and BLM share 590 with GLP. Both are kept out of countryCodeTable, so "590" resolves
		// to GLP unless the caller's id triggers the three-character override.
		tempItem.add(new CountryItem("MAF", "MF", "590", mContext.getString(R.string.country_collectivity_of_saint_martin), mContext.getString(R.string.capital_collectivity_of_saint_martin), "GMT-04:00"));
		tempItem.add(new CountryItem("MAR", "MA", "212", mContext.getString(R.string.country_morocco), mContext.getString(R.string.capital_morocco), "GMT"));
		tempItem.add(new CountryItem("MCO", "MC", "377", mContext.getString(R.string.country_monaco), mContext.getString(R.string.capital_monaco), "GMT+02:00"));
		tempItem.add(new CountryItem("MDA", "MD", "373", mContext.getString(R.string.country_moldova), mContext.getString(R.string.capital_moldova), "GMT+03:00"));
		tempItem.add(new CountryItem("MDG", "MG", "261", mContext.getString(R.string.country_madagascar), mContext.getString(R.string.capital_madagascar), "GMT+03:00"));
		tempItem.add(new CountryItem("MDV", "MV", "960", mContext.getString(R.string.country_maldives), mContext.getString(R.string.capital_maldives), "GMT+05:00"));
		tempItem.add(new CountryItem("MEX", "MX", "52", mContext.getString(R.string.country_mexico), mContext.getString(R.string.capital_mexico), "GMT-07:00"));
		tempItem.add(new CountryItem("MHL", "MH", "692", mContext.getString(R.string.country_marshall_islands), mContext.getString(R.string.capital_marshall_islands), "GMT+12:00"));
		tempItem.add(new CountryItem("MKD", "MK", "389", mContext.getString(R.string.country_macedonia), mContext.getString(R.string.capital_macedonia), "GMT+02:00"));
		tempItem.add(new CountryItem("MLI", "ML", "223", mContext.getString(R.string.country_mali), mContext.getString(R.string.capital_mali), "GMT"));
		tempItem.add(new CountryItem("MLT", "MT", "356", mContext.getString(R.string.country_malta), mContext.getString(R.string.capital_malta), "GMT+01:00"));
		tempItem.add(new CountryItem("MMR", "MM", "95", mContext.getString(R.string.country_myanmar), mContext.getString(R.string.capital_myanmar), "GMT+06:30"));
		tempItem.add(new CountryItem("MNE", "ME", "382", mContext.getString(R.string.country_montenegro), mContext.getString(R.string.capital_montenegro), "GMT+02:00"));
		tempItem.add(new CountryItem("MNG", "MN", "976", mContext.getString(R.string.country_mongolia), mContext.getString(R.string.capital_mongolia), "GMT+08:00"));
		tempItem.add(new CountryItem("MNP", "MP", "1670", mContext.getString(R.string.country_saipan), mContext.getString(R.string.capital_saipan), "GMT+10:00"));
		tempItem.add(new CountryItem("MOZ", "MZ", "258", mContext.getString(R.string.country_mozambique), mContext.getString(R.string.capital_mozambique), "GMT+02:00"));
		tempItem.add(new CountryItem("MRT", "MR", "222", mContext.getString(R.string.country_mauritania), mContext.getString(R.string.capital_mauritania), "GMT"));
		tempItem.add(new CountryItem("MSR", "MS", "1664", mContext.getString(R.string.country_montserrat), mContext.getString(R.string.capital_montserrat), "GMT-04:00"));
		tempItem.add(new CountryItem("MTQ", "MQ", "596", mContext.getString(R.string.country_fench_martinique), mContext.getString(R.string.capital_fench_martinique), "GMT-04:00"));
		tempItem.add(new CountryItem("MUS", "MU", "230", mContext.getString(R.string.country_mauritius), mContext.getString(R.string.capital_mauritius), "GMT+04:00"));
		tempItem.add(new CountryItem("MWI", "MW", "265", mContext.getString(R.string.country_malawi), mContext.getString(R.string.capital_malawi), "GMT+02:00"));
		tempItem.add(new CountryItem("MYS", "MY", "60", mContext.getString(R.string.country_malaysia), mContext.getString(R.string.capital_malaysia), "GMT+08:00"));
		tempItem.add(new CountryItem("MYT", "YT", "262", mContext.getString(R.string.country_mayotte), mContext.getString(R.string.capital_mayotte), "GMT+03:00"));
		tempItem.add(new CountryItem("NAM", "NA", "264", mContext.getString(R.string.country_namibia), mContext.getString(R.string.capital_namibia), "GMT+02:00"));
		tempItem.add(new CountryItem("NCL", "NC", "687", mContext.getString(R.string.country_new_caledonia), mContext.getString(R.string.capital_new_caledonia), "GMT+11:00"));
		tempItem.add(new CountryItem("NER", "NE", "227", mContext.getString(R.string.country_niger), mContext.getString(R.string.capital_niger), "GMT+01:00"));
		tempItem.add(new CountryItem("NFK", "NF", "672", mContext.getString(R.string.country_norfolk_island), mContext.getString(R.string.capital_norfolk_island), "GMT+11:30"));
		tempItem.add(new CountryItem("NGA", "NG", "234", mContext.getString(R.string.country_nigeria), mContext.getString(R.string.capital_nigeria), "GMT+01:00"));
		tempItem.add(new CountryItem("NIC", "NI", "505", mContext.getString(R.string.country_nicaragua), mContext.getString(R.string.capital_nicaragua), "GMT-06:00"));
		tempItem.add(new CountryItem("NIU", "NU", "683", mContext.getString(R.string.country_niue), mContext.getString(R.string.capital_niue), "GMT-11:00"));
		tempItem.add(new CountryItem("NLD", "NL", "31", mContext.getString(R.string.country_netherlands), mContext.getString(R.string.capital_netherlands), "GMT+01:00"));
		tempItem.add(new CountryItem("NOR", "NO", "47", mContext.getString(R.string.country_norway), mContext.getString(R.string.capital_norway), "GMT+02:00"));
		tempItem.add(new CountryItem("NPL", "NP", "977", mContext.getString(R.string.country_nepal), mContext.getString(R.string.capital_nepal), "GMT+05:45"));
		tempItem.add(new CountryItem("NRU", "NR", "674", mContext.getString(R.string.country_nauru), mContext.getString(R.string.capital_nauru), "GMT+12:00"));
		tempItem.add(new CountryItem("NZL", "NZ", "64", mContext.getString(R.string.country_new_zealand), mContext.getString(R.string.capital_new_zealand), "GMT+12:00"));
		tempItem.add(new CountryItem("OMN", "OM", "968", mContext.getString(R.string.country_oman), mContext.getString(R.string.capital_oman), "GMT+04:00"));
		tempItem.add(new CountryItem("PAK", "PK", "92", mContext.getString(R.string.country_pakistan), mContext.getString(R.string.capital_pakistan), "GMT+05:00"));
		tempItem.add(new CountryItem("PAN", "PA", "507", mContext.getString(R.string.country_panama), mContext.getString(R.string.capital_panama), "GMT-05:00"));
		tempItem.add(new CountryItem("PER", "PE", "51", mContext.getString(R.string.country_peru), mContext.getString(R.string.capital_peru), "GMT-05:00"));
		tempItem.add(new CountryItem("PHL", "PH", "63", mContext.getString(R.string.country_philippines), mContext.getString(R.string.capital_philippines), "GMT+08:00"));
		tempItem.add(new CountryItem("PLW", "PW", "680", mContext.getString(R.string.country_palau), mContext.getString(R.string.capital_palau), "GMT+09:00"));
		tempItem.add(new CountryItem("PNG", "PG", "675", mContext.getString(R.string.country_papua_new_guinea), mContext.getString(R.string.capital_papua_new_guinea), "GMT+10:00"));
		tempItem.add(new CountryItem("POL", "PL", "48", mContext.getString(R.string.country_poland), mContext.getString(R.string.capital_poland), "GMT+02:00"));
		tempItem.add(new CountryItem("PRIA", "PR", "1787", mContext.getString(R.string.country_puerto_rico), mContext.getString(R.string.capital_puerto_rico), "GMT-04:00"));
		// PRIA and PRIB give the two dialing codes separate countryCodeTable keys. For "PR" in
		// countryISOTable, the entry sorted last wins.
		tempItem.add(new CountryItem("PRIB", "PR", "1939", mContext.getString(R.string.country_puerto_rico), mContext.getString(R.string.capital_puerto_rico), "GMT-04:00"));
		tempItem.add(new CountryItem("PRT", "PT", "351", mContext.getString(R.string.country_portugal), mContext.getString(R.string.capital_portugal), "GMT+01:00"));
		tempItem.add(new CountryItem("PRY", "PY", "595", mContext.getString(R.string.country_paraguay), mContext.getString(R.string.capital_paraguay), "GMT-04:00"));
		tempItem.add(new CountryItem("PSE", "PS", "970", mContext.getString(R.string.country_palestinian_territory), mContext.getString(R.string.capital_palestinian_territory), "GMT+02:00"));
		tempItem.add(new CountryItem("PYF", "PF", "689", mContext.getString(R.string.country_french_polynesia), mContext.getString(R.string.capital_french_polynesia), "GMT-10:00"));
		tempItem.add(new CountryItem("QAT", "QA", "974", mContext.getString(R.string.country_qatar), mContext.getString(R.string.capital_qatar), "GMT+03:00"));
		// MYT, REU and ATF all carry 262, and none is excluded, so "262" resolves to whichever of
		// them sorts last.
		tempItem.add(new CountryItem("REU", "RE", "262", mContext.getString(R.string.country_reunion), mContext.getString(R.string.capital_reunion), "GMT+04:00"));
		tempItem.add(new CountryItem("ROU", "RO", "40", mContext.getString(R.string.country_romania), mContext.getString(R.string.capital_romania), "GMT+02:00"));
		tempItem.add(new CountryItem("RUS", "RU", "7", mContext.getString(R.string.country_russia), mContext.getString(R.string.capital_russia), "GMT+07:00"));
		tempItem.add(new CountryItem("RWA", "RW", "250", mContext.getString(R.string.country_rwanda), mContext.getString(R.string.capital_rwanda), "GMT+02:00"));
		tempItem.add(new CountryItem("SAU", "SA", "966", mContext.getString(R.string.country_saudi_arabia), mContext.getString(R.string.capital_saudi_arabia), "GMT+03:00"));
		tempItem.add(new CountryItem("SDN", "SD", "249", mContext.getString(R.string.country_sudan), mContext.getString(R.string.capital_sudan), "GMT+03:00"));
		tempItem.add(new CountryItem("SEN", "SN", "221", mContext.getString(R.string.country_senegal), mContext.getString(R.string.capital_senegal), "GMT"));
		tempItem.add(new CountryItem("SGP", "SG", "65", mContext.getString(R.string.country_singapore), mContext.getString(R.string.capital_singapore), "GMT+08:00"));
		tempItem.add(new CountryItem("SHN", "SH", "290", mContext.getString(R.string.country_saint_helena), mContext.getString(R.string.capital_saint_helena), "GMT"));
		tempItem.add(new CountryItem("SLB", "SB", "677", mContext.getString(R.string.country_solomon_islands), mContext.getString(R.string.capital_solomon_islands), "GMT+11:00"));
		tempItem.add(new CountryItem("SLE", "SL", "232", mContext.getString(R.string.country_sierra_leone), mContext.getString(R.string.capital_sierra_leone), "GMT"));
		tempItem.add(new CountryItem("SLV", "SV", "503", mContext.getString(R.string.country_el_salvador), mContext.getString(R.string.capital_el_salvador), "GMT-06:00"));
		tempItem.add(new CountryItem("SMR", "SM", "378", mContext.getString(R.string.country_san_marino), mContext.getString(R.string.capital_san_marino), "GMT+02:00"));
		tempItem.add(new CountryItem("SOM", "SO", "252", mContext.getString(R.string.country_somalia), mContext.getString(R.string.capital_somalia), "GMT+03:00"));
		tempItem.add(new CountryItem("SPM", "PM", "508", mContext.getString(R.string.country_st_pierre_et_miquelon), mContext.getString(R.string.capital_st_pierre_et_miquelon), "GMT-03:00"));
		tempItem.add(new CountryItem("SRB", "RS", "381", mContext.getString(R.string.country_serbia), mContext.getString(R.string.capital_serbia), "GMT+02:00"));
		tempItem.add(new CountryItem("STP", "ST", "239", mContext.getString(R.string.country_sao_tome_and_principe), mContext.getString(R.string.capital_sao_tome_and_principe), "GMT"));
		tempItem.add(new CountryItem("SUR", "SR", "597", mContext.getString(R.string.country_suriname), mContext.getString(R.string.capital_suriname), "GMT-03:00"));
		tempItem.add(new CountryItem("SVK", "SK", "421", mContext.getString(R.string.country_slovakia), mContext.getString(R.string.capital_slovakia), "GMT+02:00"));
		tempItem.add(new CountryItem("SVN", "SI", "386", mContext.getString(R.string.country_slovenia), mContext.getString(R.string.capital_slovenia), "GMT+02:00"));
		tempItem.add(new CountryItem("SWE", "SE", "46", mContext.getString(R.string.country_sweden), mContext.getString(R.string.capital_sweden), "GMT+01:00"));
		tempItem.add(new CountryItem("SWZ", "SZ", "268", mContext.getString(R.string.country_swaziland), mContext.getString(R.string.capital_swaziland), "GMT+02:00"));
		tempItem.add(new CountryItem("SYC", "SC", "248", mContext.getString(R.string.country_seychelles), mContext.getString(R.string.capital_seychelles), "GMT+04:00"));
		tempItem.add(new CountryItem("SYR", "SY", "963", mContext.getString(R.string.country_syria), mContext.getString(R.string.capital_syria), "GMT+03:00"));
		// TAA shares 290 with SHN. TAA is excluded, so "290" resolves to SHN unless the caller's
		// id selects TAA in the two-argument lookup.
		tempItem.add(new CountryItem("TAA", "TA", "290", mContext.getString(R.string.country_tristan_da_cunha), mContext.getString(R.string.capital_tristan_da_cunha), "GMT"));
		tempItem.add(new CountryItem("TCA", "TC", "1649", mContext.getString(R.string.country_turks_and_caicos_islands), mContext.getString(R.string.capital_turks_and_caicos_islands), "GMT-04:00"));
		tempItem.add(new CountryItem("TCD", "TD", "235", mContext.getString(R.string.country_chad), mContext.getString(R.string.capital_chad), "GMT+01:00"));
		tempItem.add(new CountryItem("TGO", "TG", "228", mContext.getString(R.string.country_togo), mContext.getString(R.string.capital_togo), "GMT"));
		tempItem.add(new CountryItem("THA", "TH", "66", mContext.getString(R.string.country_thailand), mContext.getString(R.string.capital_thailand), "GMT+07:00"));
		tempItem.add(new CountryItem("TJK", "TJ", "992", mContext.getString(R.string.country_tajikistan), mContext.getString(R.string.capital_tajikistan), "GMT+05:00"));
		tempItem.add(new CountryItem("TKL", "TK", "690", mContext.getString(R.string.country_tokelau), mContext.getString(R.string.capital_tokelau), "GMT-10:00"));
		tempItem.add(new CountryItem("TKM", "TM", "993", mContext.getString(R.string.country_turkmenistan), mContext.getString(R.string.capital_turkmenistan), "GMT+05:00"));
		tempItem.add(new CountryItem("TLS", "TL", "670", mContext.getString(R.string.country_east_timor), mContext.getString(R.string.capital_east_timor), "GMT+09:00"));
		tempItem.add(new CountryItem("TON", "TO", "676", mContext.getString(R.string.country_tonga), mContext.getString(R.string.capital_tonga), "GMT+13:00"));
		tempItem.add(new CountryItem("TTO", "TT", "1868", mContext.getString(R.string.country_trinidad_and_tobago), mContext.getString(R.string.capital_trinidad_and_tobago), "GMT-04:00"));
		tempItem.add(new CountryItem("TUN", "TN", "216", mContext.getString(R.string.country_tunisia), mContext.getString(R.string.capital_tunisia), "GMT+01:00"));
		tempItem.add(new CountryItem("TUR", "TR", "90", mContext.getString(R.string.country_turkey), mContext.getString(R.string.capital_turkey), "GMT+03:00"));
		tempItem.add(new CountryItem("TUV", "TV", "688", mContext.getString(R.string.country_tuvalu), mContext.getString(R.string.capital_tuvalu), "GMT"));
		tempItem.add(new CountryItem("TWN", "TW", "886", mContext.getString(R.string.country_taiwan), mContext.getString(R.string.capital_taiwan), "GMT+08:00"));
		tempItem.add(new CountryItem("TZA", "TZ", "255", mContext.getString(R.string.country_tanzania), mContext.getString(R.string.capital_tanzania), "GMT+03:00"));
		tempItem.add(new CountryItem("UGA", "UG", "256", mContext.getString(R.string.country_uganda), mContext.getString(R.string.capital_uganda), "GMT+03:00"));
		tempItem.add(new CountryItem("UKR", "UA", "380", mContext.getString(R.string.country_ukraine), mContext.getString(R.string.capital_ukraine), "GMT+03:00"));
		tempItem.add(new CountryItem("URY", "UY", "598", mContext.getString(R.string.country_uruguay), mContext.getString(R.string.capital_uruguay), "GMT-03:00"));
		// USA, USAA and USAH share "US", but only USA enters countryISOTable. The 1907 and 1808
		// codes are separate countryCodeTable keys, so "19071234567" misses "19071" and returns
		// USAA at "1907" before "1" is tried.
		tempItem.add(new CountryItem("USA", "US", "1", mContext.getString(R.string.country_usa), mContext.getString(R.string.capital_usa), "GMT-05:00"));
		tempItem.add(new CountryItem("USAA", "US", "1907", mContext.getString(R.string.country_usa_alaska), mContext.getString(R.string.capital_usa_alaska), "GMT-08:00"));
		tempItem.add(new CountryItem("USAH", "US", "1808", mContext.getString(R.string.country_usa_hawaii), mContext.getString(R.string.capital_usa_hawaii), "GMT-08:00"));
		tempItem.add(new CountryItem("UZB", "UZ", "998", mContext.getString(R.string.country_uzbekistan), mContext.getString(R.string.capital_uzbekistan), "GMT+05:00"));
		tempItem.add(new CountryItem("VAT", "VA", "379", mContext.getString(R.string.country_vatican_city), mContext.getString(R.string.capital_vatican_city), "GMT+01:00"));
		tempItem.add(new CountryItem("VCT", "VC", "1784", mContext.getString(R.string.country_st_vincent_and_the_grenadines), mContext.getString(R.string.capital_st_vincent_and_the_grenadines), "GMT-04:00"));
		tempItem.add(new CountryItem("VEN", "VE", "58", mContext.getString(R.string.country_venezuela), mContext.getString(R.string.capital_venezuela), "GMT-04:30"));
		tempItem.add(new CountryItem("VGB", "VG", "1284", mContext.getString(R.string.country_british_virgin_islands), mContext.getString(R.string.capital_british_virgin_islands), "GMT-04:00"));
		tempItem.add(new CountryItem("VIR", "VI", "1340", mContext.getString(R.string.country_us_virgin_islands), mContext.getString(R.string.capital_us_virgin_islands), "GMT-04:00"));
		tempItem.add(new CountryItem("VNM", "VN", "84", mContext.getString(R.string.country_vietnam), mContext.getString(R.string.capital_vietnam), "GMT+07:00"));
		tempItem.add(new CountryItem("VUT", "VU", "678", mContext.getString(R.string.country_vanuatu), mContext.getString(R.string.capital_vanuatu), "GMT+11:00"));
		tempItem.add(new CountryItem("WLF", "WF", "681", mContext.getString(R.string.country_wallis_and_futuna_islands), mContext.getString(R.string.capital_wallis_and_futuna_islands), "GMT+12:00"));
		tempItem.add(new CountryItem("WSM", "WS", "685", mContext.getString(R.string.country_western_samoa), mContext.getString(R.string.capital_western_samoa), "GMT-11:00"));
		tempItem.add(new CountryItem("YEM", "YE", "967", mContext.getString(R.string.country_yemen), mContext.getString(R.string.capital_yemen), "GMT+03:00"));
		tempItem.add(new CountryItem("ZAF", "ZA", "27", mContext.getString(R.string.country_south_africa), mContext.getString(R.string.capital_south_africa), "GMT+02:00"));
		tempItem.add(new CountryItem("ZMB", "ZM", "260", mContext.getString(R.string.country_zambia), mContext.getString(R.string.capital_zambia), "GMT+02:00"));
		tempItem.add(new CountryItem("ZWE", "ZW", "263", mContext.getString(R.string.country_zimbabwe), mContext.getString(R.string.capital_zimbabwe), "GMT+02:00"));

		// CountryItem must be Comparable for this call, and its comparison decides the order.
		// Changing that comparison changes which duplicate-code entry wins in the loop below.
		Collections.sort(tempItem);

		int size = tempItem.size();

		for (int i = 0; i < size; i++)
		{
			// The same object goes into the list and every table, since put stores the reference.
			// A change to one item is therefore seen through all lookups.
			countryItems.add(tempItem.get(i));
			// A repeated id in the rows above would replace the earlier entry in this table while
			// countryItems kept both.
			countryIdTable.put(tempItem.get(i).strUniqueId, tempItem.get(i));
			
			// Skipping USAA and USAH keeps "US" on the USA entry no matter where those two sort.
			if (!(tempItem.get(i).strUniqueId.equals("USAA") || tempItem.get(i).strUniqueId.equals("USAH")))
			{
				countryISOTable.put(tempItem.get(i).strISOCountryCode, tempItem.get(i));
			}
			
			// The listed ids stay out of countryCodeTable so that a shared base code resolves to
			// one chosen entry, for example "1" to USA rather than CAN. CAN, KAZ and ISRP come
			// back through longer prefixes added below. MAF, BLM, TAA, ATA, JEY, IMN and GGY come
			// back through the uniqueId parameter of the two-argument getCountryFromCountryCode.
			if(!tempItem.get(i).strUniqueId.equals("CAN") && 
				!tempItem.get(i).strUniqueId.equals("KAZ") && 
				!tempItem.get(i).strUniqueId.equals("JEY") && 
				!tempItem.get(i).strUniqueId.equals("IMN") && 
				!tempItem.get(i).strUniqueId.equals("GGY") && 
				!tempItem.get(i).strUniqueId.equals("MAF") && 
				!tempItem.get(i).strUniqueId.equals("BLM") && 
				!tempItem.get(i).strUniqueId.equals("BESS") && 
				!tempItem.get(i).strUniqueId.equals("BESE") && 
				!tempItem.get(i).strUniqueId.equals("TAA") && 
				!tempItem.get(i).strUniqueId.equals("ATA") && 
				!tempItem.get(i).strUniqueId.equals("CXR") && 
				!tempItem.get(i).strUniqueId.equals("ESH") && 
				!tempItem.get(i).strUniqueId.equals("ISRP") )
			{
				// The remaining entries overwrite by code in sorted order, so a code still shared,
				// such as 262, ends up on the last entry sorted.
				countryCodeTable.put(tempItem.get(i).strCountryCode, tempItem.get(i));
			}
		}

		// 전화번호 예외처리
		countryCodeTable.put("1204", countryIdTable.get("CAN"));
	    // Each key in this run, including "1204" on the line above, is a four-digit prefix
	    // starting with 1 that points at the CAN entry. Because lookups try longer prefixes first,
	    // "12045551234" misses "12045" and stops at "1204" with CAN instead of falling to "1" and
	    // USA. countryIdTable.get("CAN") must be non-null here, since Hashtable.put throws
	    // NullPointerException on a null value.
	    countryCodeTable.put("1226", countryIdTable.get("CAN"));
	    countryCodeTable.put("1236", countryIdTable.get("CAN"));
	    countryCodeTable.put("1249", countryIdTable.get("CAN"));
	    countryCodeTable.put("1250", countryIdTable.get("CAN"));
	    countryCodeTable.put("1289", countryIdTable.get("CAN"));
	    countryCodeTable.put("1306", countryIdTable.get("CAN"));
	    countryCodeTable.put("1343", countryIdTable.get("CAN"));
	    countryCodeTable.put("1365", countryIdTable.get("CAN"));
	    countryCodeTable.put("1403", countryIdTable.get("CAN"));
	    countryCodeTable.put("1416", countryIdTable.get("CAN"));
	    countryCodeTable.put("1418", countryIdTable.get("CAN"));
	    countryCodeTable.put("1431", countryIdTable.get("CAN"));
	    countryCodeTable.put("1437", countryIdTable.get("CAN"));
	    countryCodeTable.put("1438", countryIdTable.get("CAN"));
	    countryCodeTable.put("1450", countryIdTable.get("CAN"));
	    countryCodeTable.put("1506", countryIdTable.get("CAN"));
	    countryCodeTable.put("1514", countryIdTable.get("CAN"));
	    countryCodeTable.put("1519", countryIdTable.get("CAN"));
	    countryCodeTable.put("1579", countryIdTable.get("CAN"));
	    countryCodeTable.put("1581", countryIdTable.get("CAN"));
	    countryCodeTable.put("1587", countryIdTable.get("CAN"));
	    countryCodeTable.put("1604", countryIdTable.get("CAN"));
	    countryCodeTable.put("1613", countryIdTable.get("CAN"));
	    countryCodeTable.put("1639", countryIdTable.get("CAN"));
	    countryCodeTable.put("1647", countryIdTable.get("CAN"));
	    countryCodeTable.put("1705", countryIdTable.get("CAN"));
	    countryCodeTable.put("1709", countryIdTable.get("CAN"));
	    countryCodeTable.put("1778", countryIdTable.get("CAN"));
	    countryCodeTable.put("1780", countryIdTable.get("CAN"));
	    countryCodeTable.put("1782", countryIdTable.get("CAN"));
	    countryCodeTable.put("1807", countryIdTable.get("CAN"));
	    countryCodeTable.put("1819", countryIdTable.get("CAN"));
	    countryCodeTable.put("1867", countryIdTable.get("CAN"));
	    countryCodeTable.put("1873", countryIdTable.get("CAN"));
	    countryCodeTable.put("1902", countryIdTable.get("CAN"));
	    countryCodeTable.put("1905", countryIdTable.get("CAN"));
	    
	    // "77" takes precedence over "7" for a number like "7701234": "77012", "7701" and "770"
	    // miss, so the two-character step returns KAZ. "7495123" misses down to "7" and returns
	    // RUS.
	    countryCodeTable.put("77", countryIdTable.get("KAZ"));
	    
	    // These five-digit prefixes override the three-digit "972" key held by ISR. "972221234"
	    // matches "97222" at the first step and returns ISRP.
	    countryCodeTable.put("97222", countryIdTable.get("ISRP"));
		countryCodeTable.put("97242", countryIdTable.get("ISRP"));
		countryCodeTable.put("97282", countryIdTable.get("ISRP"));
	    countryCodeTable.put("97292", countryIdTable.get("ISRP"));
	    
	    // Like the four keys above, these two need ISRP to be present in countryIdTable when they
	    // run, or put throws on the null value.
	    countryCodeTable.put("97259", countryIdTable.get("ISRP"));
		countryCodeTable.put("97256", countryIdTable.get("ISRP"));
	}

	private void setFlag()
	{
		// Unlike the country collections, flagTable is replaced by a new table on each call. Only
		// the constructors call this method.
		flagTable = new Hashtable<String, Integer>();

		// Keys are unique ids as used in countryIdTable, and values are drawable resource ids.
		// Several ids share one drawable, for example GLP, NCL, REU and FRA all map to
		// flag_france. An entry whose id has no key here gets flag_blank from getFlag.
		flagTable.put("GHA", R.drawable.flag_ghana);
		flagTable.put("GAB", R.drawable.flag_gabon);
		flagTable.put("GUY", R.drawable.flag_guyana);
		flagTable.put("GMB", R.drawable.flag_gambia);
		flagTable.put("GLP", R.drawable.flag_france);
		flagTable.put("GTM", R.drawable.flag_guatemala);
		flagTable.put("GUM", R.drawable.flag_guam);
		flagTable.put("GRD", R.drawable.flag_grenada);
		flagTable.put("GEO", R.drawable.flag_georgia);
		flagTable.put("GRC", R.drawable.flag_greece);
		flagTable.put("GRL", R.drawable.flag_greenland);
		flagTable.put("GNB", R.drawable.flag_guinea_bissau);
		flagTable.put("GIN", R.drawable.flag_guinea);

		flagTable.put("NAM", R.drawable.flag_namibia);
		flagTable.put("NGA", R.drawable.flag_nigeria);
		flagTable.put("ZAF", R.drawable.flag_south_africa);
		flagTable.put("NLD", R.drawable.flag_netherlands);
		flagTable.put("NPL", R.drawable.flag_nepal);
		flagTable.put("NOR", R.drawable.flag_norway);
		flagTable.put("NZL", R.drawable.flag_new_zealand);
		flagTable.put("NCL", R.drawable.flag_france);
		flagTable.put("NER", R.drawable.flag_niger);
		flagTable.put("NIC", R.drawable.flag_nicaragua);

		flagTable.put("TWN", R.drawable.flag_taiwan);

		flagTable.put("DNK", R.drawable.flag_denmark);
		flagTable.put("DMA", R.drawable.flag_dominica);
		flagTable.put("DEU", R.drawable.flag_germany);

		flagTable.put("LAO", R.drawable.flag_laos);
		flagTable.put("LBR", R.drawable.flag_liberia);
		flagTable.put("LVA", R.drawable.flag_latvia);
		flagTable.put("RUS", R.drawable.flag_russian_federation);
		flagTable.put("LBN", R.drawable.flag_lebanon);
		flagTable.put("LSO", R.drawable.flag_lesotho);
		flagTable.put("REU", R.drawable.flag_france);
		flagTable.put("ROU", R.drawable.flag_romania);
		flagTable.put("LUX", R.drawable.flag_luxembourg);
		flagTable.put("RWA", R.drawable.flag_rwanda);
		flagTable.put("LBY", R.drawable.flag_libya);
		flagTable.put("LTU", R.drawable.flag_lithuania);
		flagTable.put("LIE", R.drawable.flag_liechtenstein);

		flagTable.put("MDG", R.drawable.flag_madagascar);
		flagTable.put("MTQ", R.drawable.flag_martinique);
		flagTable.put("MHL", R.drawable.flag_marshall_islands);
		// Keys are not checked against the ids built in setCountrys. A key that no entry uses
		// answers only when a caller passes that exact string to getFlag.
		flagTable.put("MYTA", R.drawable.flag_france);
		flagTable.put("MYTB", R.drawable.flag_france);
		flagTable.put("MAC", R.drawable.flag_macao);
		flagTable.put("MKD", R.drawable.flag_macedonia);
		flagTable.put("MWI", R.drawable.flag_malawi);
		flagTable.put("MYS", R.drawable.flag_malaysia);
		flagTable.put("MLI", R.drawable.flag_mali);
		flagTable.put("MEX", R.drawable.flag_mexico);
		flagTable.put("MCO", R.drawable.flag_monaco);
		flagTable.put("MAR", R.drawable.flag_morocco);
		flagTable.put("MUS", R.drawable.flag_mauritius);
		flagTable.put("MRT", R.drawable.flag_mauritania);
		flagTable.put("MOZ", R.drawable.flag_mozambique);
		flagTable.put("MSR", R.drawable.flag_montserrat);
		flagTable.put("MDA", R.drawable.flag_moldova);
		flagTable.put("MDV", R.drawable.flag_maldives);
		flagTable.put("MLT", R.drawable.flag_malta);
		flagTable.put("MNG", R.drawable.flag_mongolia);

		flagTable.put("USA", R.drawable.flag_america);
		flagTable.put("VGB", R.drawable.flag_british_virgin_islands);
		flagTable.put("MMR", R.drawable.flag_myanmar);
		flagTable.put("FSM", R.drawable.flag_micronesia);

		flagTable.put("VUT", R.drawable.flag_vanuatu);

		flagTable.put("BHR", R.drawable.flag_bahrain);
		flagTable.put("BRB", R.drawable.flag_barbados);
		flagTable.put("VAT", R.drawable.flag_vatican_city);
		flagTable.put("BHS", R.drawable.flag_bahamas);
		flagTable.put("BGD", R.drawable.flag_bangladesh);
		flagTable.put("BMU", R.drawable.flag_bermuda);
		flagTable.put("BEN", R.drawable.flag_benin);
		flagTable.put("VEN", R.drawable.flag_venezuela);
		flagTable.put("VNM", R.drawable.flag_vietnam);
		flagTable.put("BLR", R.drawable.flag_belarus);
		flagTable.put("BLZ", R.drawable.flag_belize);
		flagTable.put("BEL", R.drawable.flag_belgium);
		flagTable.put("BIH", R.drawable.flag_bosnia);
		flagTable.put("BWA", R.drawable.flag_botswana);
		flagTable.put("BOL", R.drawable.flag_bolivia);
		flagTable.put("BDI", R.drawable.flag_burundi);
		flagTable.put("BFA", R.drawable.flag_burkina_faso);
		flagTable.put("BTN", R.drawable.flag_bhutan);
		flagTable.put("BGR", R.drawable.flag_bulgaria);
		flagTable.put("BRA", R.drawable.flag_brazil);
		flagTable.put("BRN", R.drawable.flag_brunei);

		flagTable.put("SAU", R.drawable.flag_saudi_arabia);
		flagTable.put("MNP", R.drawable.flag_saipan);
		flagTable.put("CYP", R.drawable.flag_cyprus);
		flagTable.put("SMR", R.drawable.flag_san_marino);
		flagTable.put("WSM", R.drawable.flag_samoa);
		flagTable.put("SEN", R.drawable.flag_senegal);
		flagTable.put("SRB", R.drawable.flag_serbia_and_montenegro);
		flagTable.put("SYC", R.drawable.flag_seychelles);
		flagTable.put("LCA", R.drawable.flag_saint_lucia);
		flagTable.put("VCT", R.drawable.flag_saint_vicent_and_the_grenadines);
		flagTable.put("KNA", R.drawable.flag_saint_kitts_and_nevis);
		flagTable.put("SDN", R.drawable.flag_sudan);
		flagTable.put("SUR", R.drawable.flag_suriname);
		flagTable.put("LKA", R.drawable.flag_sri_lanka);
		flagTable.put("SWZ", R.drawable.flag_swaziland);
		flagTable.put("SWE", R.drawable.flag_sweden);
		flagTable.put("CHE", R.drawable.flag_switzerland);
		flagTable.put("ESP", R.drawable.flag_spain);
		flagTable.put("SVK", R.drawable.flag_slovakia);
		flagTable.put("SVN", R.drawable.flag_slovenia);
		flagTable.put("SYR", R.drawable.flag_syria);
		flagTable.put("SLE", R.drawable.flag_sierra_leone);
		flagTable.put("SGP", R.drawable.flag_singapore);

		flagTable.put("ARE", R.drawable.flag_uae);
		flagTable.put("ABW", R.drawable.flag_aruba);
		flagTable.put("ARM", R.drawable.flag_armenia);
		flagTable.put("ARG", R.drawable.flag_argentina);
		flagTable.put("ASM", R.drawable.flag_american_samoa);
		flagTable.put("ASC", R.drawable.flag_united_kingdom);

		flagTable.put("ISL", R.drawable.flag_iceland);
		flagTable.put("HTI", R.drawable.flag_haiti);
		flagTable.put("IRL", R.drawable.flag_ireland);

		flagTable.put("AZE", R.drawable.flag_azerbaijan);

		flagTable.put("AFG", R.drawable.flag_afghanistan);
		flagTable.put("AND", R.drawable.flag_andorra);
		flagTable.put("AIA", R.drawable.flag_anguilla);
		flagTable.put("ATG", R.drawable.flag_antigua_and_barbuda);
		// USAA and USAH have their own drawables. They are reachable only by id, because
		// countryISOTable never maps "US" to them.
		flagTable.put("USAA", R.drawable.flag_alaska);
		flagTable.put("ALB", R.drawable.flag_albania);
		flagTable.put("DZA", R.drawable.flag_algeria);
		flagTable.put("AGO", R.drawable.flag_angola);
		flagTable.put("ERI", R.drawable.flag_eritrea);
		flagTable.put("EST", R.drawable.flag_estonia);
		flagTable.put("ECU", R.drawable.flag_ecuador);
		flagTable.put("ETH", R.drawable.flag_ethiopia);
		flagTable.put("SLV", R.drawable.flag_el_salvador);
		flagTable.put("GBR", R.drawable.flag_united_kingdom);
		flagTable.put("VIR", R.drawable.flag_us_virgin_islands);
		flagTable.put("YEM", R.drawable.flag_yemen);
		flagTable.put("OMN", R.drawable.flag_oman);
		flagTable.put("AUT", R.drawable.flag_austria);
		flagTable.put("HND", R.drawable.flag_honduras);
		flagTable.put("JOR", R.drawable.flag_jordan);
		flagTable.put("UGA", R.drawable.flag_uganda);
		flagTable.put("URY", R.drawable.flag_uruguay);
		flagTable.put("UZB", R.drawable.flag_uzbekistan);
		flagTable.put("UKR", R.drawable.flag_ukraine);
		flagTable.put("IRQ", R.drawable.flag_iraq);
		flagTable.put("IRN", R.drawable.flag_iran);
		flagTable.put("ISR", R.drawable.flag_israel);
		// ISRP maps to the same drawable as ISR, so both Israel entries show one flag.
		flagTable.put("ISRP", R.drawable.flag_israel);
		flagTable.put("EGY", R.drawable.flag_egypt);
		flagTable.put("ITA", R.drawable.flag_italy);
		flagTable.put("IND", R.drawable.flag_india);
		flagTable.put("IDN", R.drawable.flag_indonesia);
		flagTable.put("JPN", R.drawable.flag_japan);
		flagTable.put("JAM", R.drawable.flag_jamaica);
		flagTable.put("ZMB", R.drawable.flag_zambia);
		flagTable.put("GNQ", R.drawable.flag_equatorial_guinea);
		flagTable.put("CHN", R.drawable.flag_china);
		flagTable.put("CAF", R.drawable.flag_central_african_republic);
		flagTable.put("DJI", R.drawable.flag_djibouti);
		flagTable.put("GIB", R.drawable.flag_gibraltar);
		flagTable.put("ZWE", R.drawable.flag_zimbabwe);
		flagTable.put("TCD", R.drawable.flag_chad);
		flagTable.put("CZE", R.drawable.flag_czech_republic);
		flagTable.put("CHL", R.drawable.flag_chile);
		flagTable.put("CMR", R.drawable.flag_cameroon);
		flagTable.put("KAZ", R.drawable.flag_kazakhstan);
		flagTable.put("QAT", R.drawable.flag_qatar);
		flagTable.put("CPV", R.drawable.flag_cape_verde);
		flagTable.put("KHM", R.drawable.flag_cambodia);
		flagTable.put("CAN", R.drawable.flag_canada);
		flagTable.put("KEN", R.drawable.flag_kenya);
		flagTable.put("CYM", R.drawable.flag_cayman_islands);
		flagTable.put("COM", R.drawable.flag_comoros);
		flagTable.put("CRI", R.drawable.flag_costa_rica);
		flagTable.put("COL", R.drawable.flag_colombia);
		flagTable.put("COD", R.drawable.flag_congo);
		flagTable.put("CUB", R.drawable.flag_cuba);
		flagTable.put("KWT", R.drawable.flag_kuwait);
		flagTable.put("HRV", R.drawable.flag_croatia);
		flagTable.put("KGZ", R.drawable.flag_kyrgyzstan);
		flagTable.put("KIR", R.drawable.flag_kiribati);
		flagTable.put("TJK", R.drawable.flag_tajikistan);
		flagTable.put("TZA", R.drawable.flag_tanzania);
		flagTable.put("THA", R.drawable.flag_thailand);
		flagTable.put("TUR", R.drawable.flag_turkey);
		flagTable.put("TCA", R.drawable.flag_turks_and_caicos_islands);
		flagTable.put("TGO", R.drawable.flag_togo);
		flagTable.put("TON", R.drawable.flag_tonga);
		flagTable.put("TKM", R.drawable.flag_turkmenistan);
		flagTable.put("TUN", R.drawable.flag_tunisia);
		flagTable.put("TTO", R.drawable.flag_trinidad_and_tobago);

		flagTable.put("PAN", R.drawable.flag_panama);
		flagTable.put("PRY", R.drawable.flag_paraguay);
		flagTable.put("FRO", R.drawable.flag_faroe_islands);
		flagTable.put("PAK", R.drawable.flag_pakistan);
		flagTable.put("PNG", R.drawable.flag_papua_new_guinea);
		flagTable.put("PER", R.drawable.flag_peru);
		flagTable.put("PRT", R.drawable.flag_portugal);
		flagTable.put("FLK", R.drawable.flag_falkland_islands);
		flagTable.put("POL", R.drawable.flag_poland);
		flagTable.put("FRA", R.drawable.flag_france);
		flagTable.put("PRIA", R.drawable.flag_puerto_rico);
		flagTable.put("PRIB", R.drawable.flag_puerto_rico);
		flagTable.put("GUF", R.drawable.flag_guinea);
		flagTable.put("FJI", R.drawable.flag_fiji);
		flagTable.put("FIN", R.drawable.flag_finland);
		flagTable.put("PHL", R.drawable.flag_philippines);
		flagTable.put("USAH", R.drawable.flag_hawaii);

		flagTable.put("HUN", R.drawable.flag_hungary);
		flagTable.put("AUS", R.drawable.flag_australia);
		flagTable.put("HKG", R.drawable.flag_hong_kong);

		flagTable.put("ATA", R.drawable.flag_antartica);
		flagTable.put("COG", R.drawable.flag_democratic_republic_congo);
		flagTable.put("COK", R.drawable.flag_cook_islands);
		flagTable.put("DGA", R.drawable.flag_diego_garcia_i);
		flagTable.put("DOMA", R.drawable.flag_dominican_republic);
		flagTable.put("DOMB", R.drawable.flag_dominican_republic);
		flagTable.put("DOMC", R.drawable.flag_dominican_republic);
		flagTable.put("PYF", R.drawable.flag_french_polynesia);
		flagTable.put("MNE", R.drawable.flag_montenegro);
		flagTable.put("NRU", R.drawable.flag_nauru);
		flagTable.put("NIU", R.drawable.flag_niue);
		flagTable.put("PLW", R.drawable.flag_palau);
		flagTable.put("SOM", R.drawable.flag_somalia);
		flagTable.put("SPM", R.drawable.flag_saint_pierre);
		flagTable.put("STP", R.drawable.flag_sao_tome_and_principe);
		flagTable.put("SHN", R.drawable.flag_saint_helena);
		flagTable.put("TKL", R.drawable.flag_tokelau);
		flagTable.put("TUV", R.drawable.flag_tuvalu);
		flagTable.put("WLF", R.drawable.flag_wallis_and_futuna);
		flagTable.put("TLS", R.drawable.flag_timor_leste);
		flagTable.put("KOR", R.drawable.flag_korea);
		flagTable.put("ALA", R.drawable.flag_aland_islands);
		flagTable.put("BESB", R.drawable.flag_bonaire);
		flagTable.put("IOT", R.drawable.flag_british_indian_ocean_territory);
		flagTable.put("CXR", R.drawable.flag_christmas_island);
		flagTable.put("CCK", R.drawable.flag_cocos_islands);
		flagTable.put("CIV", R.drawable.flag_cote_d_ivoire);
		flagTable.put("CUW", R.drawable.flag_curacao);
		flagTable.put("GGY", R.drawable.flag_guernsey);
		flagTable.put("IMN", R.drawable.flag_isle_of_man);
		flagTable.put("JEY", R.drawable.flag_jersey);
		flagTable.put("PRK", R.drawable.flag_dominican_republic);
		flagTable.put("NFK", R.drawable.flag_norfolk_island);
		flagTable.put("PSE", R.drawable.flag_palestinian_territory);

		flagTable.put("BESS", R.drawable.flag_saba);
		flagTable.put("BLM", R.drawable.flag_saint_barthelemy);
		flagTable.put("MAF", R.drawable.flag_saint_martin);
		flagTable.put("BESE", R.drawable.flag_sint_eustatius);
		flagTable.put("ESH", R.drawable.flag_western_sahara);
		flagTable.put("TAA", R.drawable.flag_tristan_da_cunha);
		flagTable.put("SLB", R.drawable.flag_united_kingdom);

		// BES, MYT and ATF are also ids of built entries. They are listed again in this block with
		// the drawables they get, which are not copied from any other key.
		flagTable.put("BES", R.drawable.flag_netherlands);
		flagTable.put("MYT", R.drawable.flag_france);
		flagTable.put("DOM", R.drawable.flag_dominican_republic);
		flagTable.put("PRI", R.drawable.flag_puerto_rico);
		flagTable.put("ATF", R.drawable.flag_france);

		flagTable.put("EUR", R.drawable.flag_euro);

	}

	// ============================================================================
	// Public Method
	//
	public CountryItem getCountry(String key)
	{
		// Dispatches on key length: two characters are looked up as an ISO code, anything else as
		// a unique id. It returns null for a null key or a miss. For example, "US" returns the USA
		// entry, "USAH" the Hawaii one, and "Telink" null.
		CountryItem item = null;

		// This guard is needed because Hashtable.get throws NullPointerException on a null key.
		if (key == null)
			return item;

		if (key.length() == 2)
			item = countryISOTable.get(key);
		else
			item = countryIdTable.get(key);

		return item;
	}

	public int getFlag(String uID)
	{
		// flag_blank is the result for a null id, an id with no flagTable key, or a missing
		// flagTable.
		int countryFlag = R.drawable.flag_blank;
		
		if( uID == null )
			return countryFlag;
		
		String key;
		
		// A two-letter code is first turned into a unique id through countryISOTable, so "US"
		// becomes "USA" and then flag_america, and "DO" uses the DO entry sorted last. A
		// two-letter string missing from countryISOTable stays as it is and finds nothing, because
		// every flagTable key has three or four characters.
		if( (uID.length() == 2) && countryISOTable.containsKey(uID) )
			key = countryISOTable.get(uID).strUniqueId;
		else 
			key = uID;

		// The constructors always set flagTable, so the null branch matters only if a caller
		// clears the public field.
		if (flagTable == null)
			countryFlag = R.drawable.flag_blank;
		else if (!flagTable.containsKey(key))
			countryFlag = R.drawable.flag_blank;
		else
			countryFlag = flagTable.get(key);

		return countryFlag;
	}

	public String analysisPhoneNumber(String subCtr, String phoneNumber)
	{
		// Strips the leading plus only when the number has at least six characters, counting the
		// plus. "+82101" becomes "82101", while "+8210" is returned unchanged. A null phoneNumber
		// throws NullPointerException at length().
		String retPhone = phoneNumber;
		
		if( retPhone.length() >= 6 )
		{
			if( phoneNumber.startsWith("+"))
			{
				retPhone = phoneNumber.substring(1,phoneNumber.length()); 
			}
		}
		
		return retPhone;
	}
	
	// Tries the longest prefix (up to 5 digits) first, then shorter ones
	public CountryItem getCountryFromCountryCode(String cCountry)
	{
		// Returns null when no prefix matches or cCountry is empty, and a null cCountry throws at
		// length(). The string must start with the dialing digits, because a leading "+" matches
		// no key at any length.
		CountryItem item = null;

		// The cap matches the longest countryCodeTable keys. A shorter input starts lower, so "82"
		// tries only "82" and then "8", and substring never runs past the end.
		int tCount = cCountry.length();
		if (tCount > 5)
			tCount = 5;

		// A case breaks only on a hit; otherwise it falls into the next shorter prefix. For
		// example, "15551234567" misses "15551", "1555", "155" and "15", then returns USA at "1".
		switch (tCount)
		{
		case 5:
			item = countryCodeTable.get(cCountry.substring(0, 5));
			if (item != null)
				break;

		case 4:
			item = countryCodeTable.get(cCountry.substring(0, 4));
			if (item != null)
				break;

		case 3:
			item = countryCodeTable.get(cCountry.substring(0, 3));
			if (item != null)
				break;

		case 2:
			item = countryCodeTable.get(cCountry.substring(0, 2));
			if (item != null)
				break;

		// The one-digit step is last and returns its lookup whether or not it found anything.
		case 1:
			item = countryCodeTable.get(cCountry.substring(0, 1));
			break;

		// Reached only for an empty input, where tCount is 0, so the result stays null.
		default:
			break;
		}

		return item;
	}
	
	public CountryItem getCountryFromCountryCodeInsideServiceCountry(String cCountry)
	{
		CountryItem item = null;
		// The table is loaded lazily when null or empty. An empty result is loaded again on every
		// call, since size 0 triggers this branch each time.
		if( serviceCountryTable == null || serviceCountryTable.size() == 0 )
		{
			GlobalSQLiteExecute globlSql = new GlobalSQLiteExecute(mContext);
			serviceCountryTable = globlSql.getServiceCountryHash();
		}
		
		// If loading also returns null, the method returns null without looking at the number at
		// all.
		if( serviceCountryTable == null )
			return item;

		// Uses the same capped descent as getCountryFromCountryCode. A match ends the search only
		// when its unique id is a key of serviceCountryTable; otherwise the next shorter prefix
		// overwrites item.
		int tCount = cCountry.length();
		if (tCount > 5)
			tCount = 5;

		switch (tCount)
		{
		// For example, if serviceCountryTable holds RUS but not KAZ, "7701234" misses "77012",
		// "7701" and "770", finds KAZ at "77", rejects it, and falls to "7", which returns RUS.
		case 5:
			item = countryCodeTable.get(cCountry.substring(0, 5));
			if (item != null && serviceCountryTable.containsKey(item.strUniqueId) ) 
				break;

		case 4:
			item = countryCodeTable.get(cCountry.substring(0, 4));
			if (item != null && serviceCountryTable.containsKey(item.strUniqueId) )
				break;

		case 3:
			item = countryCodeTable.get(cCountry.substring(0, 3));
			if (item != null && serviceCountryTable.containsKey(item.strUniqueId) )
				break;

		case 2:
			item = countryCodeTable.get(cCountry.substring(0, 2));
			if (item != null && serviceCountryTable.containsKey(item.strUniqueId) )
				break;

		case 1:
			// At one digit, item is returned even when its id is not a service country, and it is
			// null when nothing matched at that length. The inner break and the outer break lead
			// to the same place.
			item = countryCodeTable.get(cCountry.substring(0, 1));
			if (item != null && serviceCountryTable.containsKey(item.strUniqueId) )
				break;
			break;

		default:
			break;
		}

		return item;
	}
	
	/**
	 * Returns a new list of the entries whose ids are countryIdTable keys, in the order of
	 * arrCountrys unless isSort is set. Unknown ids are skipped silently and repeated ids give
	 * repeated entries. An empty input yields an empty list. A null list, or a null element
	 * (because Hashtable.containsKey rejects null), throws NullPointerException.
	 */
	public ArrayList<CountryItem> getSelectedCountryInfo(ArrayList<String> arrCountrys, boolean isSort)
	{
		ArrayList<CountryItem> selectedCountrys = new ArrayList<CountryItem>() ;
		
		for( String uniqueId : arrCountrys )
		{
			if( countryIdTable.containsKey(uniqueId))
			{
				selectedCountrys.add(countryIdTable.get(uniqueId));
			}
		}
		
		// Sorting uses the same CountryItem ordering as setCountrys, so sorted results line up
		// with countryItems order.
		if( isSort )
			Collections.sort(selectedCountrys);
	
		return selectedCountrys;
	}

	public CountryItem getCountryFromCountryCode(String uniqueId, String cCountry)
	{
		// Takes the same path as the one-argument getCountryFromCountryCode at five and four
		// characters. At three and two characters, it may return the caller's own entry for ids
		// kept out of countryCodeTable. A null cCountry throws at length().
		CountryItem item = null;

		int tCount = cCountry.length();
		if (tCount > 5)
			tCount = 5;

		switch (tCount)
		{
		case 5:
			item = countryCodeTable.get(cCountry.substring(0, 5));
			if (item != null)
				break;

		case 4:
			item = countryCodeTable.get(cCountry.substring(0, 4));
			if (item != null)
				break;

		case 3:
			// At three characters, any match enables the override, even one held by another entry.
			// The listed ids then return countryIdTable's entry for uniqueId. uniqueId must be
			// non-null here. For example, with uniqueId "MAF", "5901234" misses "59012" and
			// "5901", matches "590", and returns the MAF entry rather than GLP.
			if (countryCodeTable.get(cCountry.substring(0, 3)) != null)
			{
				if( uniqueId.equals("MAF") || 
					uniqueId.equals("BLM") ||
					uniqueId.equals("BESS") ||
					uniqueId.equals("BESE") ||
					uniqueId.equals("TAA") || 
					uniqueId.equals("ATA") ||
					uniqueId.equals("ESH")  )
				{
					item = countryIdTable.get(uniqueId);
					break;
				}
				
				item = countryCodeTable.get(cCountry.substring(0, 3));
				break;	
			}

		case 2:
			// Reached when no three-character key matched. Here the override covers JEY, IMN and
			// GGY, which share "44" with GBR. For example, with uniqueId "GGY", "447911123456"
			// misses down to "44" and returns the GGY entry, while uniqueId "GBR" gets the GBR
			// entry. Any other id falls through to the plain two-character lookup.
			if (countryCodeTable.get(cCountry.substring(0, 2)) != null)
			{
				if( uniqueId.equals("JEY") || 
					uniqueId.equals("IMN") ||
					uniqueId.equals("GGY")   )
				{
					item = countryIdTable.get(uniqueId);
					break;
				}
				
				item = countryCodeTable.get(cCountry.substring(0, 2));
				break;	
			}

		case 1:
			// The last step has no override: it returns the one-digit entry, or null when that key
			// is absent.
			if (countryCodeTable.get(cCountry.substring(0, 1)) != null)
				item = countryCodeTable.get(cCountry.substring(0, 1));
			break;

		// Reached only for an empty cCountry, which returns null.
		default:
			break;
		}

		return item;
	}
}
