/*
 * Builds and holds an emoticon catalogue: a built-in set of face, heart and object emoticons plus
 * the downloaded tabs it is given, each split into pages. It also keeps lookup tables from
 * emoticon ids to drawables and to item records, and a cache of decoded bitmaps. The constructor
 * reads the last chosen tab from preferences and calls initEmoticons. initEmoticons resets the
 * tables, runs setBasicEmoticon to fill them and the history pages, then builds the ordered tab
 * list with fixed history, more and setting entries around the supplied tabs. Callers then read
 * pages through getEmoticonWraper, query tab state, and fetch bitmaps by id and size; one write
 * lock serializes every bitmap cache access.
 */
package com.net.two.nine.three.tel.telink.utils.view.emoticon;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.db.renewal.EmoticonItemInfo;
import com.net.two.nine.three.tel.telink.db.renewal.EmoticonTabInfo;
import com.net.two.nine.three.tel.telink.db.renewal.PlayOTOSQLiteExecute;
import com.net.two.nine.three.tel.telink.utils.cache.ImageLoader;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class EmoticonResource {
	/**
	 * Maps a tab id to its paged item lists: "EMOCITON_BASE" for the built-in pages,
	 * "EMOTICON_HISTORY" for recent use, and the id of each available downloaded tab.
	 */
	private Hashtable<String, EmoticonInfoWraper> emoticonTable;
	/**
	 * Available downloaded tabs by tab id; unavailable tabs never enter it, so the state and
	 * install checks treat them like unknown ids.
	 */
	private Hashtable<String, EmoticonTabInfo> emoticonInfoTable;
	/**
	 * Id of the last shown tab, loaded from preferences in the constructor; no method in this
	 * class reads or changes it afterwards.
	 */
	public String strMode = "EMOCITON_BASE";

	/**
	 * Values returned by getEmoticonState, which writes the same numbers as literals, so the
	 * constants and that method must be kept in step.
	 */
	public static final int STATE_NOT_INSTALL = 0;
	public static final int STATE_BUY = 1;
	public static final int STATE_INSTALLED = 2;

	/**
	 * Tab strip order built by initEmoticons: history first, then the supplied tabs as given, then
	 * the more and setting entries. Each init assigns a new list, so a caller holding the old
	 * reference keeps the old order.
	 */
	public List<EmoticonTabInfo> arrEmoticons;

	/**
	 * Only the write lock is ever taken, so every bitmap lookup, insert and release runs
	 * exclusively; a cache miss both checks and inserts, and the exclusive lock keeps two threads
	 * from decoding the same key twice.
	 */
	private final ReentrantReadWriteLock readWriteLock = new ReentrantReadWriteLock();
	private final Lock writeLock = readWriteLock.writeLock();

	/**
	 * Emoticon id to the item's iResIdLarge for the built-in set only, both the numeric ids like
	 * "<e101e>" and the named ids like "<omg>". isEmoticon and both bitmap methods consult only
	 * this map, so ids from downloaded tabs are not found through it.
	 */
	private Hashtable<String, Integer> emoticonMap = null;

	/**
	 * Emoticon id to item record for the named built-in ids and every item of each available
	 * downloaded tab; setHistoryItem resolves history ids through it, so numeric built-in ids
	 * never appear in history pages.
	 */
	public Hashtable<String, EmoticonItemInfo> actionEmoticonMap = null;

	/**
	 * Decoded bitmap cache keyed "id_width_height", e.g. "<omg>_48_48". initEmoticons does not
	 * recreate it, so entries survive a re-init until release clears them.
	 */
	private Hashtable<String, Bitmap> emoticonBimtmapMap = new Hashtable<String, Bitmap>();

	private Context context = null;

	public ImageLoader emoticonImageLoader = null;

	/**
	 * Used here only to delete tabs that are not available while tabs are loaded.
	 */
	private PlayOTOSQLiteExecute talkSql = null;

	/**
	 * Set true at the start of initEmoticons; only the constructor sets it back to false, so a
	 * later initEmoticons call leaves it true until other code clears it.
	 */
	public boolean isReset = false;

	public EmoticonResource(Context context, List<String> arrEmoHistory, List<EmoticonTabInfo> arrData, ImageLoader emoticonImageLoader,
			PlayOTOSQLiteExecute sql) {
		this.context = context;
		this.emoticonImageLoader = emoticonImageLoader;
		talkSql = sql;
		// The default is the same key the built-in pages are stored under in emoticonTable.
		strMode = this.context.getSharedPreferences("TALK", Context.MODE_PRIVATE).getString("LAST_EMOTICON_TAB", "EMOCITON_BASE");

		// Needs context and talkSql already set: loading decodes bitmaps from resources and may
		// delete tabs from storage.
		initEmoticons(arrEmoHistory, arrData);
		isReset = false;
	}

	/**
	 * emoticonMap and actionEmoticonMap start null, so this must run after initEmoticons has
	 * created the tables. It fills emoticonMap, actionEmoticonMap, the bitmap cache, emoticonTable
	 * and emoticonInfoTable, then builds the history pages.
	 */
	private void setBasicEmoticon(List<String> arrEmoHistory, List<EmoticonTabInfo> arrEmoTab) {
		EmoticonInfoWraper resourcewrapper = new EmoticonInfoWraper();
		ArrayList<EmoticonItemInfo> arrBaseEmo = new ArrayList<EmoticonItemInfo>();
		// Numeric ids for faces 1 to 18; these first three groups go into emoticonMap only, with
		// no page and no item record, so they can be recognized and drawn but never show in a
		// picker page or in history.
		arrBaseEmo.add(new EmoticonItemInfo("<e101e>", R.drawable.cm_emo_face_m_1, R.drawable.cm_emo_face_1));
		arrBaseEmo.add(new EmoticonItemInfo("<e102e>", R.drawable.cm_emo_face_m_2, R.drawable.cm_emo_face_2));
		arrBaseEmo.add(new EmoticonItemInfo("<e103e>", R.drawable.cm_emo_face_m_3, R.drawable.cm_emo_face_3));
		arrBaseEmo.add(new EmoticonItemInfo("<e104e>", R.drawable.cm_emo_face_m_4, R.drawable.cm_emo_face_4));
		arrBaseEmo.add(new EmoticonItemInfo("<e105e>", R.drawable.cm_emo_face_m_5, R.drawable.cm_emo_face_5));
		arrBaseEmo.add(new EmoticonItemInfo("<e106e>", R.drawable.cm_emo_face_m_6, R.drawable.cm_emo_face_6));
		arrBaseEmo.add(new EmoticonItemInfo("<e107e>", R.drawable.cm_emo_face_m_7, R.drawable.cm_emo_face_7));
		arrBaseEmo.add(new EmoticonItemInfo("<e108e>", R.drawable.cm_emo_face_m_8, R.drawable.cm_emo_face_8));
		arrBaseEmo.add(new EmoticonItemInfo("<e109e>", R.drawable.cm_emo_face_m_9, R.drawable.cm_emo_face_9));
		arrBaseEmo.add(new EmoticonItemInfo("<e110e>", R.drawable.cm_emo_face_m_10, R.drawable.cm_emo_face_10));
		arrBaseEmo.add(new EmoticonItemInfo("<e111e>", R.drawable.cm_emo_face_m_11, R.drawable.cm_emo_face_11));
		arrBaseEmo.add(new EmoticonItemInfo("<e112e>", R.drawable.cm_emo_face_m_12, R.drawable.cm_emo_face_12));
		arrBaseEmo.add(new EmoticonItemInfo("<e113e>", R.drawable.cm_emo_face_m_13, R.drawable.cm_emo_face_13));
		arrBaseEmo.add(new EmoticonItemInfo("<e114e>", R.drawable.cm_emo_face_m_14, R.drawable.cm_emo_face_14));
		arrBaseEmo.add(new EmoticonItemInfo("<e115e>", R.drawable.cm_emo_face_m_15, R.drawable.cm_emo_face_15));
		arrBaseEmo.add(new EmoticonItemInfo("<e116e>", R.drawable.cm_emo_face_m_16, R.drawable.cm_emo_face_16));
		arrBaseEmo.add(new EmoticonItemInfo("<e117e>", R.drawable.cm_emo_face_m_17, R.drawable.cm_emo_face_17));
		arrBaseEmo.add(new EmoticonItemInfo("<e118e>", R.drawable.cm_emo_face_m_18, R.drawable.cm_emo_face_18));

		for (int i = 0; i < arrBaseEmo.size(); i++) {
			emoticonMap.put(arrBaseEmo.get(i).getEmoId(), arrBaseEmo.get(i).iResIdLarge);
		}

		// Hearts 1 to 18 under numeric ids, handled like the faces above.
		arrBaseEmo = new ArrayList<EmoticonItemInfo>();
		arrBaseEmo.add(new EmoticonItemInfo("<e201e>", R.drawable.cm_emo_heart_m_1, R.drawable.cm_emo_heart_1));
		arrBaseEmo.add(new EmoticonItemInfo("<e202e>", R.drawable.cm_emo_heart_m_2, R.drawable.cm_emo_heart_2));
		arrBaseEmo.add(new EmoticonItemInfo("<e203e>", R.drawable.cm_emo_heart_m_3, R.drawable.cm_emo_heart_3));
		arrBaseEmo.add(new EmoticonItemInfo("<e204e>", R.drawable.cm_emo_heart_m_4, R.drawable.cm_emo_heart_4));
		arrBaseEmo.add(new EmoticonItemInfo("<e205e>", R.drawable.cm_emo_heart_m_5, R.drawable.cm_emo_heart_5));
		arrBaseEmo.add(new EmoticonItemInfo("<e206e>", R.drawable.cm_emo_heart_m_6, R.drawable.cm_emo_heart_6));
		arrBaseEmo.add(new EmoticonItemInfo("<e207e>", R.drawable.cm_emo_heart_m_7, R.drawable.cm_emo_heart_7));
		arrBaseEmo.add(new EmoticonItemInfo("<e208e>", R.drawable.cm_emo_heart_m_8, R.drawable.cm_emo_heart_8));
		arrBaseEmo.add(new EmoticonItemInfo("<e209e>", R.drawable.cm_emo_heart_m_9, R.drawable.cm_emo_heart_9));
		arrBaseEmo.add(new EmoticonItemInfo("<e210e>", R.drawable.cm_emo_heart_m_10, R.drawable.cm_emo_heart_10));
		arrBaseEmo.add(new EmoticonItemInfo("<e211e>", R.drawable.cm_emo_heart_m_11, R.drawable.cm_emo_heart_11));
		arrBaseEmo.add(new EmoticonItemInfo("<e212e>", R.drawable.cm_emo_heart_m_12, R.drawable.cm_emo_heart_12));
		arrBaseEmo.add(new EmoticonItemInfo("<e213e>", R.drawable.cm_emo_heart_m_13, R.drawable.cm_emo_heart_13));
		arrBaseEmo.add(new EmoticonItemInfo("<e214e>", R.drawable.cm_emo_heart_m_14, R.drawable.cm_emo_heart_14));
		arrBaseEmo.add(new EmoticonItemInfo("<e215e>", R.drawable.cm_emo_heart_m_15, R.drawable.cm_emo_heart_15));
		arrBaseEmo.add(new EmoticonItemInfo("<e216e>", R.drawable.cm_emo_heart_m_16, R.drawable.cm_emo_heart_16));
		arrBaseEmo.add(new EmoticonItemInfo("<e217e>", R.drawable.cm_emo_heart_m_17, R.drawable.cm_emo_heart_17));
		arrBaseEmo.add(new EmoticonItemInfo("<e218e>", R.drawable.cm_emo_heart_m_18, R.drawable.cm_emo_heart_18));

		for (int i = 0; i < arrBaseEmo.size(); i++) {
			emoticonMap.put(arrBaseEmo.get(i).getEmoId(), arrBaseEmo.get(i).iResIdLarge);
		}

		// Objects 1 to 18 under numeric ids, handled like the faces above.
		arrBaseEmo = new ArrayList<EmoticonItemInfo>();
		arrBaseEmo.add(new EmoticonItemInfo("<e301e>", R.drawable.cm_emo_object_m_1, R.drawable.cm_emo_object_1));
		arrBaseEmo.add(new EmoticonItemInfo("<e302e>", R.drawable.cm_emo_object_m_2, R.drawable.cm_emo_object_2));
		arrBaseEmo.add(new EmoticonItemInfo("<e303e>", R.drawable.cm_emo_object_m_3, R.drawable.cm_emo_object_3));
		arrBaseEmo.add(new EmoticonItemInfo("<e304e>", R.drawable.cm_emo_object_m_4, R.drawable.cm_emo_object_4));
		arrBaseEmo.add(new EmoticonItemInfo("<e305e>", R.drawable.cm_emo_object_m_5, R.drawable.cm_emo_object_5));
		arrBaseEmo.add(new EmoticonItemInfo("<e306e>", R.drawable.cm_emo_object_m_6, R.drawable.cm_emo_object_6));
		arrBaseEmo.add(new EmoticonItemInfo("<e307e>", R.drawable.cm_emo_object_m_7, R.drawable.cm_emo_object_7));
		arrBaseEmo.add(new EmoticonItemInfo("<e308e>", R.drawable.cm_emo_object_m_8, R.drawable.cm_emo_object_8));
		arrBaseEmo.add(new EmoticonItemInfo("<e309e>", R.drawable.cm_emo_object_m_9, R.drawable.cm_emo_object_9));
		arrBaseEmo.add(new EmoticonItemInfo("<e310e>", R.drawable.cm_emo_object_m_10, R.drawable.cm_emo_object_10));
		arrBaseEmo.add(new EmoticonItemInfo("<e311e>", R.drawable.cm_emo_object_m_11, R.drawable.cm_emo_object_11));
		arrBaseEmo.add(new EmoticonItemInfo("<e312e>", R.drawable.cm_emo_object_m_12, R.drawable.cm_emo_object_12));
		arrBaseEmo.add(new EmoticonItemInfo("<e313e>", R.drawable.cm_emo_object_m_13, R.drawable.cm_emo_object_13));
		arrBaseEmo.add(new EmoticonItemInfo("<e314e>", R.drawable.cm_emo_object_m_14, R.drawable.cm_emo_object_14));
		arrBaseEmo.add(new EmoticonItemInfo("<e315e>", R.drawable.cm_emo_object_m_15, R.drawable.cm_emo_object_15));
		arrBaseEmo.add(new EmoticonItemInfo("<e316e>", R.drawable.cm_emo_object_m_16, R.drawable.cm_emo_object_16));
		arrBaseEmo.add(new EmoticonItemInfo("<e317e>", R.drawable.cm_emo_object_m_17, R.drawable.cm_emo_object_17));
		arrBaseEmo.add(new EmoticonItemInfo("<e318e>", R.drawable.cm_emo_object_m_18, R.drawable.cm_emo_object_18));
		for (int i = 0; i < arrBaseEmo.size(); i++) {
			emoticonMap.put(arrBaseEmo.get(i).getEmoId(), arrBaseEmo.get(i).iResIdLarge);
		}

		// 기분 이모션 1
		arrBaseEmo = new ArrayList<EmoticonItemInfo>();
		// Named ids are built from the same drawable pairs as the numeric ids, so "<omg>" and
		// "<e101e>" resolve to the same image.
		arrBaseEmo.add(new EmoticonItemInfo("<omg>", R.drawable.cm_emo_face_m_1, R.drawable.cm_emo_face_1));
		arrBaseEmo.add(new EmoticonItemInfo("<happy>", R.drawable.cm_emo_face_m_2, R.drawable.cm_emo_face_2));
		arrBaseEmo.add(new EmoticonItemInfo("<puke>", R.drawable.cm_emo_face_m_3, R.drawable.cm_emo_face_3));
		arrBaseEmo.add(new EmoticonItemInfo("<tipsy>", R.drawable.cm_emo_face_m_4, R.drawable.cm_emo_face_4));
		arrBaseEmo.add(new EmoticonItemInfo("<sick>", R.drawable.cm_emo_face_m_5, R.drawable.cm_emo_face_5));
		arrBaseEmo.add(new EmoticonItemInfo("<hi>", R.drawable.cm_emo_face_m_6, R.drawable.cm_emo_face_6));
		arrBaseEmo.add(new EmoticonItemInfo("<worried>", R.drawable.cm_emo_face_m_7, R.drawable.cm_emo_face_7));
		arrBaseEmo.add(new EmoticonItemInfo("<cry>", R.drawable.cm_emo_face_m_8, R.drawable.cm_emo_face_8));
		arrBaseEmo.add(new EmoticonItemInfo("<blush>", R.drawable.cm_emo_face_m_9, R.drawable.cm_emo_face_9));
		arrBaseEmo.add(new EmoticonItemInfo("<bye>", R.drawable.cm_emo_face_m_10, R.drawable.cm_emo_face_10));
		arrBaseEmo.add(new EmoticonItemInfo("<cute>", R.drawable.cm_emo_face_m_11, R.drawable.cm_emo_face_11));
		arrBaseEmo.add(new EmoticonItemInfo("<smart>", R.drawable.cm_emo_face_m_12, R.drawable.cm_emo_face_12));
		arrBaseEmo.add(new EmoticonItemInfo("<humming>", R.drawable.cm_emo_face_m_13, R.drawable.cm_emo_face_13));
		arrBaseEmo.add(new EmoticonItemInfo("<awesome>", R.drawable.cm_emo_face_m_14, R.drawable.cm_emo_face_14));
		arrBaseEmo.add(new EmoticonItemInfo("<embarrassed>", R.drawable.cm_emo_face_m_15, R.drawable.cm_emo_face_15));
		arrBaseEmo.add(new EmoticonItemInfo("<surprised>", R.drawable.cm_emo_face_m_16, R.drawable.cm_emo_face_16));
		arrBaseEmo.add(new EmoticonItemInfo("<wink>", R.drawable.cm_emo_face_m_17, R.drawable.cm_emo_face_17));
		arrBaseEmo.add(new EmoticonItemInfo("<tired>", R.drawable.cm_emo_face_m_18, R.drawable.cm_emo_face_18));

		// Each named item goes into all three lookups; putEmoticonBitmap runs after the
		// emoticonMap put because it does nothing for ids that map does not yet hold.
		for (int i = 0; i < arrBaseEmo.size(); i++) {
			emoticonMap.put(arrBaseEmo.get(i).getEmoId(), arrBaseEmo.get(i).iResIdLarge);
			actionEmoticonMap.put(arrBaseEmo.get(i).getEmoId(), arrBaseEmo.get(i));
			putEmoticonBitmap(arrBaseEmo.get(i).getEmoId(), arrBaseEmo.get(i).iResIdSmall);
		}

		// Each group is stored under the wrapper's current getSize() as its key, so the four
		// groups of 18 become the built-in tab's pages in the order they are built here.
		resourcewrapper.putInfo(resourcewrapper.getSize(), arrBaseEmo);

		// 기분 이모션 2
		arrBaseEmo = new ArrayList<EmoticonItemInfo>();
		arrBaseEmo.add(new EmoticonItemInfo("<curious>", R.drawable.cm_emo_face_m_19, R.drawable.cm_emo_face_19));
		arrBaseEmo.add(new EmoticonItemInfo("<grin>", R.drawable.cm_emo_face_m_20, R.drawable.cm_emo_face_20));
		arrBaseEmo.add(new EmoticonItemInfo("<crushed>", R.drawable.cm_emo_face_m_21, R.drawable.cm_emo_face_21));
		arrBaseEmo.add(new EmoticonItemInfo("<worry>", R.drawable.cm_emo_face_m_22, R.drawable.cm_emo_face_22));
		arrBaseEmo.add(new EmoticonItemInfo("<haha>", R.drawable.cm_emo_face_m_23, R.drawable.cm_emo_face_23));
		arrBaseEmo.add(new EmoticonItemInfo("<suspicious>", R.drawable.cm_emo_face_m_24, R.drawable.cm_emo_face_24));
		arrBaseEmo.add(new EmoticonItemInfo("<inlove>", R.drawable.cm_emo_face_m_25, R.drawable.cm_emo_face_25));
		arrBaseEmo.add(new EmoticonItemInfo("<kiss>", R.drawable.cm_emo_face_m_26, R.drawable.cm_emo_face_26));
		arrBaseEmo.add(new EmoticonItemInfo("<please>", R.drawable.cm_emo_face_m_27, R.drawable.cm_emo_face_27));
		arrBaseEmo.add(new EmoticonItemInfo("<cuty>", R.drawable.cm_emo_face_m_28, R.drawable.cm_emo_face_28));
		arrBaseEmo.add(new EmoticonItemInfo("<sleep>", R.drawable.cm_emo_face_m_29, R.drawable.cm_emo_face_29));
		arrBaseEmo.add(new EmoticonItemInfo("<angry>", R.drawable.cm_emo_face_m_30, R.drawable.cm_emo_face_30));
		arrBaseEmo.add(new EmoticonItemInfo("<crazy>", R.drawable.cm_emo_face_m_31, R.drawable.cm_emo_face_31));
		arrBaseEmo.add(new EmoticonItemInfo("<nosebleed>", R.drawable.cm_emo_face_m_32, R.drawable.cm_emo_face_32));
		arrBaseEmo.add(new EmoticonItemInfo("<exhausted>", R.drawable.cm_emo_face_m_33, R.drawable.cm_emo_face_33));
		arrBaseEmo.add(new EmoticonItemInfo("<depressed>", R.drawable.cm_emo_face_m_34, R.drawable.cm_emo_face_34));
		arrBaseEmo.add(new EmoticonItemInfo("<dazed>", R.drawable.cm_emo_face_m_35, R.drawable.cm_emo_face_35));
		arrBaseEmo.add(new EmoticonItemInfo("<skullheart>", R.drawable.cm_emo_face_m_36, R.drawable.cm_emo_face_36));
		for (int i = 0; i < arrBaseEmo.size(); i++) {
			emoticonMap.put(arrBaseEmo.get(i).getEmoId(), arrBaseEmo.get(i).iResIdLarge);
			actionEmoticonMap.put(arrBaseEmo.get(i).getEmoId(), arrBaseEmo.get(i));
			putEmoticonBitmap(arrBaseEmo.get(i).getEmoId(), arrBaseEmo.get(i).iResIdSmall);
		}

		resourcewrapper.putInfo(resourcewrapper.getSize(), arrBaseEmo);

		// 마음 이모션 1
		arrBaseEmo = new ArrayList<EmoticonItemInfo>();
		arrBaseEmo.add(new EmoticonItemInfo("<heartbroken>", R.drawable.cm_emo_heart_m_1, R.drawable.cm_emo_heart_1));
		arrBaseEmo.add(new EmoticonItemInfo("<heart>", R.drawable.cm_emo_heart_m_2, R.drawable.cm_emo_heart_2));
		arrBaseEmo.add(new EmoticonItemInfo("<luck>", R.drawable.cm_emo_heart_m_3, R.drawable.cm_emo_heart_3));
		arrBaseEmo.add(new EmoticonItemInfo("<zzz>", R.drawable.cm_emo_heart_m_4, R.drawable.cm_emo_heart_4));
		arrBaseEmo.add(new EmoticonItemInfo("<snow>", R.drawable.cm_emo_heart_m_5, R.drawable.cm_emo_heart_5));
		arrBaseEmo.add(new EmoticonItemInfo("<what>", R.drawable.cm_emo_heart_m_6, R.drawable.cm_emo_heart_6));
		arrBaseEmo.add(new EmoticonItemInfo("<boxing>", R.drawable.cm_emo_heart_m_7, R.drawable.cm_emo_heart_7));
		arrBaseEmo.add(new EmoticonItemInfo("<worst>", R.drawable.cm_emo_heart_m_8, R.drawable.cm_emo_heart_8));
		arrBaseEmo.add(new EmoticonItemInfo("<stop>", R.drawable.cm_emo_heart_m_9, R.drawable.cm_emo_heart_9));
		arrBaseEmo.add(new EmoticonItemInfo("<idea>", R.drawable.cm_emo_heart_m_10, R.drawable.cm_emo_heart_10));
		arrBaseEmo.add(new EmoticonItemInfo("<clap>", R.drawable.cm_emo_heart_m_11, R.drawable.cm_emo_heart_11));
		arrBaseEmo.add(new EmoticonItemInfo("<fever>", R.drawable.cm_emo_heart_m_12, R.drawable.cm_emo_heart_12));
		arrBaseEmo.add(new EmoticonItemInfo("<dead>", R.drawable.cm_emo_heart_m_13, R.drawable.cm_emo_heart_13));
		arrBaseEmo.add(new EmoticonItemInfo("<lightning>", R.drawable.cm_emo_heart_m_14, R.drawable.cm_emo_heart_14));
		arrBaseEmo.add(new EmoticonItemInfo("<bomb>", R.drawable.cm_emo_heart_m_15, R.drawable.cm_emo_heart_15));
		arrBaseEmo.add(new EmoticonItemInfo("<best>", R.drawable.cm_emo_heart_m_16, R.drawable.cm_emo_heart_16));
		arrBaseEmo.add(new EmoticonItemInfo("<lips>", R.drawable.cm_emo_heart_m_17, R.drawable.cm_emo_heart_17));
		arrBaseEmo.add(new EmoticonItemInfo("<victory>", R.drawable.cm_emo_heart_m_18, R.drawable.cm_emo_heart_18));
		for (int i = 0; i < arrBaseEmo.size(); i++) {
			emoticonMap.put(arrBaseEmo.get(i).getEmoId(), arrBaseEmo.get(i).iResIdLarge);
			actionEmoticonMap.put(arrBaseEmo.get(i).getEmoId(), arrBaseEmo.get(i));
			putEmoticonBitmap(arrBaseEmo.get(i).getEmoId(), arrBaseEmo.get(i).iResIdSmall);
		}

		resourcewrapper.putInfo(resourcewrapper.getSize(), arrBaseEmo);

		// 물건 이모션 1
		arrBaseEmo = new ArrayList<EmoticonItemInfo>();
		arrBaseEmo.add(new EmoticonItemInfo("<computer>", R.drawable.cm_emo_object_m_1, R.drawable.cm_emo_object_1));
		arrBaseEmo.add(new EmoticonItemInfo("<coffee>", R.drawable.cm_emo_object_m_2, R.drawable.cm_emo_object_2));
		arrBaseEmo.add(new EmoticonItemInfo("<flower>", R.drawable.cm_emo_object_m_3, R.drawable.cm_emo_object_3));
		arrBaseEmo.add(new EmoticonItemInfo("<call>", R.drawable.cm_emo_object_m_4, R.drawable.cm_emo_object_4));
		arrBaseEmo.add(new EmoticonItemInfo("<email>", R.drawable.cm_emo_object_m_5, R.drawable.cm_emo_object_5));
		arrBaseEmo.add(new EmoticonItemInfo("<cake>", R.drawable.cm_emo_object_m_6, R.drawable.cm_emo_object_6));
		arrBaseEmo.add(new EmoticonItemInfo("<gun>", R.drawable.cm_emo_object_m_7, R.drawable.cm_emo_object_7));
		arrBaseEmo.add(new EmoticonItemInfo("<camera>", R.drawable.cm_emo_object_m_8, R.drawable.cm_emo_object_8));
		arrBaseEmo.add(new EmoticonItemInfo("<TV>", R.drawable.cm_emo_object_m_9, R.drawable.cm_emo_object_9));
		arrBaseEmo.add(new EmoticonItemInfo("<ring>", R.drawable.cm_emo_object_m_10, R.drawable.cm_emo_object_10));
		arrBaseEmo.add(new EmoticonItemInfo("<beer>", R.drawable.cm_emo_object_m_11, R.drawable.cm_emo_object_11));
		arrBaseEmo.add(new EmoticonItemInfo("<flight>", R.drawable.cm_emo_object_m_12, R.drawable.cm_emo_object_12));
		arrBaseEmo.add(new EmoticonItemInfo("<cigar>", R.drawable.cm_emo_object_m_13, R.drawable.cm_emo_object_13));
		arrBaseEmo.add(new EmoticonItemInfo("<soccer>", R.drawable.cm_emo_object_m_14, R.drawable.cm_emo_object_14));
		arrBaseEmo.add(new EmoticonItemInfo("<gift>", R.drawable.cm_emo_object_m_15, R.drawable.cm_emo_object_15));
		arrBaseEmo.add(new EmoticonItemInfo("<taxi>", R.drawable.cm_emo_object_m_16, R.drawable.cm_emo_object_16));
		arrBaseEmo.add(new EmoticonItemInfo("<bus>", R.drawable.cm_emo_object_m_17, R.drawable.cm_emo_object_17));
		arrBaseEmo.add(new EmoticonItemInfo("<alarm>", R.drawable.cm_emo_object_m_18, R.drawable.cm_emo_object_18));

		for (int i = 0; i < arrBaseEmo.size(); i++) {
			emoticonMap.put(arrBaseEmo.get(i).getEmoId(), arrBaseEmo.get(i).iResIdLarge);
			actionEmoticonMap.put(arrBaseEmo.get(i).getEmoId(), arrBaseEmo.get(i));
			putEmoticonBitmap(arrBaseEmo.get(i).getEmoId(), arrBaseEmo.get(i).iResIdSmall);
		}

		resourcewrapper.putInfo(resourcewrapper.getSize(), arrBaseEmo);

		// The built-in pages are stored before downloaded tabs are read; a downloaded tab whose id
		// equals "EMOCITON_BASE" is kept from replacing them below.
		emoticonTable.put("EMOCITON_BASE", resourcewrapper);

		// Only tabs found available in this call remain in the table.
		emoticonInfoTable.clear();
		for (int i = 0; i < arrEmoTab.size(); i++) {
			EmoticonTabInfo tabinfo = arrEmoTab.get(i);
			// Unavailable tabs are deleted from storage instead of loaded; their items get no
			// pages and no item records.
			if (tabinfo.isAvailable()) {
				emoticonInfoTable.put(tabinfo.getTabId(), tabinfo);

				resourcewrapper = new EmoticonInfoWraper();
				arrBaseEmo = new ArrayList<EmoticonItemInfo>();

				// Splits the tab's items into pages of eight, closing a page after every eighth
				// item; e.g. 20 items give pages of 8 and 8 here and a last page of 4 after the
				// loop. Downloaded items go into actionEmoticonMap only, not emoticonMap, so
				// isEmoticon and getEmoticonBitmap do not know them.
				for (int j = 0; j < tabinfo.getEmoItems().size(); j++) {
					EmoticonItemInfo iteminfo = tabinfo.getEmoItems().get(j);
					arrBaseEmo.add(iteminfo);
					actionEmoticonMap.put(iteminfo.getEmoId(), iteminfo);
					if ((j + 1) % 8 == 0) {
						resourcewrapper.putInfo(resourcewrapper.getSize(), arrBaseEmo);
						arrBaseEmo = new ArrayList<EmoticonItemInfo>();
					}
				}

				// Adds the short last page; with a multiple of eight items, or none, nothing is
				// left, so no empty page is added and an empty tab gets a wrapper with no pages.
				if (arrBaseEmo.size() != 0) {
					resourcewrapper.putInfo(resourcewrapper.getSize(), arrBaseEmo);
				}

				// Such a tab is still registered in emoticonInfoTable and its items in
				// actionEmoticonMap; only its pages are left out.
				if (!"EMOCITON_BASE".equals(arrEmoTab.get(i).getTabId())) {
					emoticonTable.put(arrEmoTab.get(i).getTabId(), resourcewrapper);
				}
			} else {
				talkSql.getExecuteEmoticon().deleteEmoticonTab(tabinfo.getTabId());
			}
		}

		// History is built last because it resolves ids through actionEmoticonMap, which is
		// complete only at this point.
		setHistoryItem(arrEmoHistory);
	}

	/**
	 * Returns STATE_INSTALLED when the tab is available and its favorite flag is 1, STATE_BUY when
	 * it is not a favorite and its price string is anything but exactly "0" (so "0.00" counts as
	 * paid), and STATE_NOT_INSTALL for free non-favorites and ids not in emoticonInfoTable, such
	 * as the built-in, history, more and setting ids.
	 */
	public int getEmoticonState(String strId) {
		int iState = 0;
		EmoticonTabInfo tabinfo = emoticonInfoTable.get(strId);
		if (tabinfo != null) {
			if (tabinfo.getIsFavorite() == 1) {
				iState = 2;
			} else {
				if (!tabinfo.getEmoPrice().equals("0"))
					iState = 1;
			}
		}
		return iState;
	}

	/**
	 * Returns null for unknown or unavailable tab ids.
	 */
	public EmoticonTabInfo getEmoticonTab(String strId) {
		return emoticonInfoTable.get(strId);
	}

	/**
	 * Rebuilds the history pages from the ids in the given order and replaces any earlier
	 * "EMOTICON_HISTORY" entry; ids with no item record are skipped and each page holds eight
	 * resolved items. Example: ten ids with one unknown give nine items, so pages of 8 and 1. An
	 * empty list still stores an empty wrapper, so history is never missing from emoticonTable
	 * after init.
	 */
	public void setHistoryItem(List<String> arrEmoHistory) {
		EmoticonInfoWraper resourceHistorywrapper = new EmoticonInfoWraper();
		ArrayList<EmoticonItemInfo> arrBaseHistoryEmo = new ArrayList<EmoticonItemInfo>();
		for (int i = 0; i < arrEmoHistory.size(); i++) {
			EmoticonItemInfo itemInfo = null;
			if (actionEmoticonMap.containsKey(arrEmoHistory.get(i))) {
				itemInfo = actionEmoticonMap.get(arrEmoHistory.get(i));
			}
			if (itemInfo != null) {
				arrBaseHistoryEmo.add(itemInfo);
			}

			// Counts only resolved items, so skipped ids leave no gaps. If the first ids are
			// unknown the list is empty and 0 % 8 is 0, so without the non-zero check an empty
			// page would be added.
			if (arrBaseHistoryEmo.size() != 0 && arrBaseHistoryEmo.size() % 8 == 0) {
				resourceHistorywrapper.putInfo(resourceHistorywrapper.getSize(), arrBaseHistoryEmo);
				arrBaseHistoryEmo = new ArrayList<EmoticonItemInfo>();
			}
		}

		if (arrBaseHistoryEmo.size() != 0) {
			resourceHistorywrapper.putInfo(resourceHistorywrapper.getSize(), arrBaseHistoryEmo);
		}

		emoticonTable.put("EMOTICON_HISTORY", resourceHistorywrapper);
	}

	/**
	 * Replaces every table except the bitmap cache with a new object before refilling, so a second
	 * call starts from nothing and drops tabs and items no longer supplied. Callers holding
	 * earlier arrEmoticons or actionEmoticonMap references keep the old contents.
	 */
	public void initEmoticons(List<String> arrEmoHistory, List<EmoticonTabInfo> arrEmoTab) {
		isReset = true;
		emoticonTable = new Hashtable<String, EmoticonInfoWraper>();
		emoticonMap = new Hashtable<String, Integer>();

		actionEmoticonMap = new Hashtable<String, EmoticonItemInfo>();

		arrEmoticons = new ArrayList<EmoticonTabInfo>();

		emoticonInfoTable = new Hashtable<String, EmoticonTabInfo>();

		setBasicEmoticon(arrEmoHistory, arrEmoTab);

		// Fixed tabs placed around the supplied ones: history with type 3 and order 0, more and
		// setting with type 4 and order 999999, all flagged favorite. They are not put in
		// emoticonInfoTable, so getEmoticonState and isInstallEmoticon do not see them.
		EmoticonTabInfo historyInfo = new EmoticonTabInfo();
		historyInfo.setTabId("EMOTICON_HISTORY");
		historyInfo.setEmoType(3);
		historyInfo.setEmoName("EMOTICON_HISTORY");
		historyInfo.setIsFavorite(1);
		historyInfo.setEmoOrder(0);

		EmoticonTabInfo moreInfo = new EmoticonTabInfo();
		moreInfo.setTabId("EMOTICON_MORE");
		moreInfo.setEmoType(4);
		moreInfo.setEmoName("EMOTICON_MORE");
		moreInfo.setIsFavorite(1);
		moreInfo.setEmoOrder(999999);

		EmoticonTabInfo settingInfo = new EmoticonTabInfo();
		settingInfo.setTabId("EMOTICON_SETTING");
		settingInfo.setEmoType(4);
		settingInfo.setEmoName("EMOTICON_SETTING");
		settingInfo.setIsFavorite(1);
		settingInfo.setEmoOrder(999999);

		// The supplied list is added exactly as given, including tabs that setBasicEmoticon
		// skipped as unavailable.
		arrEmoticons.clear();
		arrEmoticons.add(historyInfo);
		arrEmoticons.addAll(arrEmoTab);
		arrEmoticons.add(moreInfo);
		arrEmoticons.add(settingInfo);
	}

	/**
	 * True only for an available tab whose favorite flag is 1, the same condition under which
	 * getEmoticonState returns STATE_INSTALLED.
	 */
	public boolean isInstallEmoticon(String emocionId) {
		EmoticonTabInfo resourceTabInfo = emoticonInfoTable.get(emocionId);
		if (resourceTabInfo != null && resourceTabInfo.getIsFavorite() == 1) {
			return true;
		}
		return false;
	}

	/**
	 * Returns a tab's paged lists, or null when the id has none, e.g. an unavailable tab or the
	 * more and setting ids.
	 */
	public EmoticonInfoWraper getEmoticonWraper(String strWraper) {
		if (emoticonTable != null && emoticonTable.containsKey(strWraper)) {
			return emoticonTable.get(strWraper);
		} else {
			return null;
		}
	}

	/**
	 * Pre-decodes a named built-in emoticon's small drawable at native size under the key
	 * "id_-2_-2"; an existing entry is reused, so a re-init does not decode it again. Because
	 * getEmoticonBitmap scales only for positive sizes, a call with width and height -2 returns
	 * this small-resource bitmap, while other sizes decode the id's iResIdLarge.
	 */
	private void putEmoticonBitmap(String strEmoticon, int iRes) {
		writeLock.lock();
		try {
			if (emoticonMap.containsKey(strEmoticon)) {
				String strEmoticonKey = String.format("%s_-2_-2", strEmoticon);
				Bitmap bitmap = null;
				if (emoticonBimtmapMap.containsKey(strEmoticonKey)) {
					bitmap = emoticonBimtmapMap.get(strEmoticonKey);
				} else {
					bitmap = BitmapFactory.decodeResource(context.getResources(), iRes);
					emoticonBimtmapMap.put(strEmoticonKey, bitmap);
				}
			}
		} finally {
			writeLock.unlock();
		}
	}

	/**
	 * True only for built-in numeric and named ids; downloaded items are not in emoticonMap.
	 */
	public boolean isEmoticon(String strEmoticon) {
		return (emoticonMap.containsKey(strEmoticon));
	}

	/**
	 * Returns null for ids not in emoticonMap. On a cache miss it decodes the id's drawable from
	 * emoticonMap and scales it only when both sizes are positive, then caches the result.
	 * Example: ("<omg>", 48, 48) caches a 48x48 copy under "<omg>_48_48", while ("<omg>", 0, 0)
	 * caches the unscaled decode under "<omg>_0_0". Each distinct size adds its own entry until
	 * release.
	 */
	public Bitmap getEmoticonBitmap(String strEmoticon, int iWidth, int iHeight) {

		Bitmap bitmap = null;
		writeLock.lock();
		try {
			if (emoticonMap.containsKey(strEmoticon)) {
				int iRes = emoticonMap.get(strEmoticon);

				String strEmoticonKey = String.format("%s_%d_%d", strEmoticon, iWidth, iHeight);
				if (emoticonBimtmapMap.containsKey(strEmoticonKey)) {
					bitmap = emoticonBimtmapMap.get(strEmoticonKey);
				} else {
					bitmap = BitmapFactory.decodeResource(context.getResources(), iRes);
					if (iWidth > 0 && iHeight > 0) {
						// Only the scaled copy is cached; the full-size decode is not kept.
						bitmap = Bitmap.createScaledBitmap(bitmap, iWidth, iHeight, true);
					}
					emoticonBimtmapMap.put(strEmoticonKey, bitmap);
				}
			}
		} finally {
			writeLock.unlock();
		}

		return bitmap;

	}

	/**
	 * Recycles each cached bitmap not already recycled and empties the cache, so bitmaps handed
	 * out earlier become unusable and the next getEmoticonBitmap call decodes again. Holding the
	 * write lock keeps lookups from adding entries while the cache is walked.
	 */
	public void release() {

		writeLock.lock();
		try {
			Set<String> setKey = emoticonBimtmapMap.keySet();
			Iterator<String> iterator = setKey.iterator();
			while (iterator.hasNext()) {
				String strkey = iterator.next();
				Bitmap bitmap = emoticonBimtmapMap.get(strkey);
				if (!bitmap.isRecycled())
					bitmap.recycle();
			}
			emoticonBimtmapMap.clear();
		} finally {
			writeLock.unlock();
		}
	}
}
