/*
 * MultiChoiceInfo that also holds a list of child MultiChoiceInfo entries and a name.
 */
package com.net.two.nine.three.tel.telink.info;

import java.util.ArrayList;
import java.util.List;

public class MultiChoiceDirInfo extends MultiChoiceInfo {
	private List<MultiChoiceInfo> filePaths = new ArrayList<MultiChoiceInfo>();
	private String name;

	public List<MultiChoiceInfo> getFilePaths() {
		return filePaths;
	}

	public void setFilePaths(List<MultiChoiceInfo> filePaths) {
		// Stores the given list itself, so later getFilePaths calls return the caller's list.
		this.filePaths = filePaths;
	}

	public void setName(String name) {
		this.name = name;
	}
}
