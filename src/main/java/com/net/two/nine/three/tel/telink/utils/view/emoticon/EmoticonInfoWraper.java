/*
 * Collects emoticon items page by page, keeping both a page-to-list table and one flat list of
 * every item added. The flat list is used to check that each item's full file is present in the
 * "emoticon" disk-cache folder.
 */
package com.net.two.nine.three.tel.telink.utils.view.emoticon;

import android.content.Context;

import com.net.two.nine.three.tel.telink.db.renewal.EmoticonItemInfo;
import com.net.two.nine.three.tel.telink.utils.FileIOUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class EmoticonInfoWraper {

	/**
	 * Only stored and returned here; nothing in this class reads it.
	 */
	private int pagePosition = 0;
	private Hashtable<Integer, ArrayList<EmoticonItemInfo>> emoticonTable;
	private ArrayList<EmoticonItemInfo> emoticonAll;

	public EmoticonInfoWraper() {
		emoticonTable = new Hashtable<Integer, ArrayList<EmoticonItemInfo>>();
		emoticonAll = new ArrayList<EmoticonItemInfo>();
	}

	public int getPagePosition() {
		return pagePosition;
	}

	public void setPagePosition(int pagePosition) {
		this.pagePosition = pagePosition;
	}

	/**
	 * Adding the same page twice replaces its table entry but appends its items to the flat list
	 * again, so that list can hold duplicates.
	 */
	public void putInfo(int page, ArrayList<EmoticonItemInfo> emo) {

		emoticonTable.put(page, emo);
		emoticonAll.addAll(emo);
	}

	public Hashtable<Integer, ArrayList<EmoticonItemInfo>> getEmoTable() {
		return emoticonTable;
	}

	public ArrayList<EmoticonItemInfo> getEmoList(int index) {

		return emoticonTable.get(index);
	}

	/**
	 * Counts pages, not items.
	 */
	public int getSize() {
		return emoticonTable.size();
	}

	public List<EmoticonItemInfo> getAllEmoticonItems() {
		return emoticonAll;
	}

	/**
	 * Stops at the first missing file; an empty list returns true.
	 */
	public boolean isAllFileAvailable(Context context) {

		String defaultPath = FileIOUtil.getDefaultDiskCachePath(context,
				"emoticon");

		boolean bAllFileExist = true;
		int size = emoticonAll.size();
		for (int i = 0; i < size; i++) {
			String fileName = emoticonAll.get(i).getEmoId();
			// Checks the full file named by the id, not the "<id>_thumb" thumbnail.
			if (!isExists(defaultPath, fileName)) {
				bAllFileExist = false;
				break;
			}
		}

		return bAllFileExist;
	}

	private boolean isExists(String filePath, String fileName) {

		File f = new File(filePath, fileName);
		return f.exists();
	}

}
