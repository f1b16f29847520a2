/*
 * Mutable contents record whose natural order is by contentsName alone, so sorted lists come out
 * by name.
 */
package com.net.two.nine.three.tel.telink.info;

public class ContentsInfo implements Comparable<Object>{

	public int uniqueId		 = -1;
	public String contentsName		 = null;
	public int resId				 = -1;
	public String downloadId = null;
	public boolean isDownLoad		 = false;
	public int contentsType = -1;
	public String code;

	@Override
	public int compareTo(Object another) {
		// Requires that both names are non-null and that the argument is a ContentsInfo; otherwise
		// the call throws.
		return contentsName.compareTo(((ContentsInfo)another).contentsName);
	}
}
