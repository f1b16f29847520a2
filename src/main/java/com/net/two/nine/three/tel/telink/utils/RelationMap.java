package com.net.two.nine.three.tel.telink.utils;

import com.net.two.nine.three.tel.telink.db.renewal.FRelationInfo;
import com.net.two.nine.three.tel.telink.db.renewal.GRelationInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 친구, 그룹채팅 맵
 */
public class RelationMap {

	private Map<String, FRelationInfo>	fRelationMap	= null;
	private Map<String, GRelationInfo>	gRelationMap	= null;

	/**
	 * 생성자
	 */
	public RelationMap() {
		fRelationMap = new HashMap<String, FRelationInfo>();
		gRelationMap = new HashMap<String, GRelationInfo>();
	}

	/**
	 * getFRelationAllList
	 * 
	 * @return List<FRelationInfo>
	 */
	public List<FRelationInfo> getFRelationAllList() {

		// Builds a new list on each call, so callers cannot change the map through it. The order
		// follows HashMap iteration and is not fixed.
		List<FRelationInfo> list = new ArrayList<FRelationInfo>();
		for (Map.Entry<String, FRelationInfo> elem : fRelationMap.entrySet()) {
			list.add(elem.getValue());
		}
		return list;
	}

	/**
	 * getGRelationAllList
	 * 
	 * @return List<GRelationInfo>
	 */
	public List<GRelationInfo> getGRelationAllList() {

		List<GRelationInfo> list = new ArrayList<GRelationInfo>();
		for (Map.Entry<String, GRelationInfo> elem : gRelationMap.entrySet()) {
			list.add(elem.getValue());
		}
		return list;
	}

	/**
	 * getGRelationInfo 그룹정보를 리턴한다.
	 * 
	 * @param groupId 그룹아이디
	 * @return GRelationInfo 그룹정보
	 */
	public GRelationInfo getGRelationInfo(String groupId) {

		// Returns null for an unknown id.
		if (gRelationMap.containsKey(groupId)) {
			return gRelationMap.get(groupId);
		}
		return null;
	}

	/**
	 * getFRelationInfo 친구정보를 리턴한다.
	 * 
	 * @param authId 개인아이디
	 * @return FRelationInfo 친구정보
	 */
	public FRelationInfo getFRelationInfo(String authId) {

		if (fRelationMap.containsKey(authId)) {
			return fRelationMap.get(authId);
		}
		return null;
	}

	/**
	 * updateRelaionInfo 친구, 단체방 정보를 업데이트한다.
	 * 
	 * @param relationId 친구 또는 그룹 아이디
	 * @param isGroup 1이면 그룹
	 * @param info 새 정보 (FRelationInfo 또는 GRelationInfo)
	 */
	public void updateRelaionInfo(String relationId, int isGroup, Object info) {

		// A group entry is replaced outright, and passing null info removes the group.
		if (isGroup == 1) {
			if (gRelationMap.containsKey(relationId)) {
				gRelationMap.remove(relationId);
			}
			if (info != null) {
				gRelationMap.put(relationId, (GRelationInfo) info);
			}
		}
		else {
			// A friend entry keeps its existing object and copies the new data into it, so
			// references held elsewhere see the update. A null info for an unknown friend adds
			// nothing.
			if (fRelationMap.containsKey(relationId)) {
				FRelationInfo oldInfo = fRelationMap.get(relationId);
				oldInfo.copyData((FRelationInfo) info);
			}
			else {
				if (info != null) {
					fRelationMap.put(relationId, (FRelationInfo) info);
				}
			}
		}
	}
}
