/*
 * A CallLogInfo marked as a header item that gathers other entries in includeItemsAll. It starts
 * unfolded and not foldable, with an empty list and headerDate null.
 */
package com.net.two.nine.three.tel.telink.info.global;

import java.util.ArrayList;

public class RootCallLogInfo extends CallLogInfo {
	public boolean isFold;
	public String headerDate = null;
	public boolean isPossibleFold;
	public ArrayList<CallLogInfo> includeItemsAll;

	public RootCallLogInfo() {
		super();

		isFold = false;
		isPossibleFold = false;
		itemType = ITEM_TYPE_HEADER;
		includeItemsAll = new ArrayList<CallLogInfo>();
	}
}
