/*
 * Menu entry with a resource id, label text, launch intent and a count starting at 0.
 */
package com.net.two.nine.three.tel.telink.info;

import android.content.Intent;

public class MainMenuInfo {
	public int resourceId;
	public String itemTxt;
	public Intent startIntent;
	public int count = 0;
}
