/*
 * Main-menu entry that adds an item id and a current-item resource.
 */
package com.net.two.nine.three.tel.telink.info;

public class HomeMenuInfo extends MainMenuInfo {
	
	public int itemId;
	public int curItemResource;
}
