package com.net.two.nine.three.tel.telink.info;

/**
 * Picture entry: its MediaStore id and its file path.
 */
public class MultiChoiceFileInfo extends MultiChoiceInfo {
	/**
	 * Plain holder with no checks; id stays 0 and name stays null until set.
	 */
	private int id;
	private String name;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
