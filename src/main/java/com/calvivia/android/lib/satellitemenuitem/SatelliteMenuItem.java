package com.calvivia.android.lib.satellitemenuitem;

/**
 * One item of the satellite menu: the id reported on click, its image and its background.
 */
public class SatelliteMenuItem {

	private int id;
	private int imgResourceId;
	private int bgResourceId;

	/**
	 * The id is what the click listener receives; the other two are resources set on the item's
	 * view.
	 */
	public SatelliteMenuItem(int id, int imgResourceId, int bgResourceId) {
		this.id = id;
		this.imgResourceId = imgResourceId;
		this.bgResourceId = bgResourceId;
	}

	public int getId() {
		return id;
	}

	public int getImgResourceId() {
		return imgResourceId;
	}

	public int getBgResourceId() {
		return bgResourceId;
	}
}
