/*
 * City entry that keeps names keyed by code, with a sort key.
 */
package com.net.two.nine.three.tel.telink.info;

import java.util.Hashtable;

public class LocationCityItem implements Comparable<Object>{
	public String strUniqueId;
	public int iLowCnt;
	public String strSortName = "";
	
	public Hashtable<String, String> nameTable = new Hashtable<String, String>();
	
	public String getName(String strUniqueCode){
		// Falls back to the LT0002 entry and then to an empty string, so the result is never null.
		// A null argument makes Hashtable.get throw.
		String strName = nameTable.get(strUniqueCode);
		
		if(strName == null){
			strName = nameTable.get("LT0002");
		}
		
		if(strName == null){
			strName = "";
		}
		return strName;
	}

	@Override
	public int compareTo(Object another) {
		// Orders items by strSortName, which defaults to an empty string.
		return strSortName.compareTo(((LocationCityItem)another).strSortName);
	}
}
