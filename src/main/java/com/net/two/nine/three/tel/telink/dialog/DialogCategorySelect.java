/*
 * Shows a full-screen list of seventeen content categories, reports the two-letter code of the
 * tapped one to a caller-supplied listener, and then closes. The constructor inflates the layout
 * and runs init. init first fills a code-keyed table of ContentsInfo entries, then copies every
 * entry into a list, sorts it and hands it to the list adapter, and click positions are looked up
 * in that same list. Three static helpers translate between the two-letter codes, localized
 * category names and lower-case URL words, and none of them needs a dialog instance.
 */
package com.net.two.nine.three.tel.telink.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.adapter.CommonLeftListAdapter;
import com.net.two.nine.three.tel.telink.info.ContentsInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

public class DialogCategorySelect extends Dialog{

	private Context mContext;
	
	private ListView lvList;

	/**
	 * Backing list for the adapter. setListData fills it once and the click handler reads it, so
	 * its order after sorting is the order that click positions refer to.
	 */
	private List<ContentsInfo> categoryList = new ArrayList<ContentsInfo>();
	/**
	 * Maps each two-letter code to its ContentsInfo. setCategoryHash builds it and only
	 * setListData reads it, while assembling categoryList.
	 */
	private Hashtable<String, ContentsInfo> categoryTable;
	private String selectedCode;
	
	private CommonLeftListAdapter leftAdapter = null;
	
	private OnCategorySelectListener onCategorySelectListener;

	public DialogCategorySelect(Context context, OnCategorySelectListener listener, String code) {
		super(context, R.style.fill_dialog);
		// Stored before init runs, because setCategoryHash reads string resources through it.
		mContext = context;
		onCategorySelectListener = listener;
		selectedCode = code;
		
		// The layout must be set before init, because init finds the list view with findViewById.
		setContentView(R.layout.dialog_category_select);
		setCanceledOnTouchOutside(true);
		init();
	}
	
	/**
	 * setListData reads categoryTable, so setCategoryHash must run before it.
	 */
	private void init() {
		setCategoryHash();
		lvList = (ListView)findViewById(R.id.lv_category_select);
		lvList.setOnItemClickListener(onItemClickListener);
		
		setListData();
	}

	/**
	 * Looks up all seventeen codes that setCategoryHash puts, so none of these gets returns null.
	 * The insertion order here does not survive the sort below. Only init calls this method, and
	 * the list is never cleared first.
	 */
	private void setListData() {
		categoryList.add(categoryTable.get("FN"));
		categoryList.add(categoryTable.get("PL"));
		categoryList.add(categoryTable.get("ET"));
		categoryList.add(categoryTable.get("AN"));
		categoryList.add(categoryTable.get("TV"));
		
		categoryList.add(categoryTable.get("BT"));
		categoryList.add(categoryTable.get("FS"));
		categoryList.add(categoryTable.get("SX"));
		categoryList.add(categoryTable.get("HB"));
		categoryList.add(categoryTable.get("HT"));
		
		categoryList.add(categoryTable.get("FD"));
		categoryList.add(categoryTable.get("SP"));
		categoryList.add(categoryTable.get("GM"));
		categoryList.add(categoryTable.get("LF"));
		
		categoryList.add(categoryTable.get("PE"));
		categoryList.add(categoryTable.get("CL"));
		categoryList.add(categoryTable.get("MU"));
		// No comparator is given, so the list is ordered by ContentsInfo's own compareTo. The
		// displayed order follows that rule, not the order the entries were added.
		Collections.sort(categoryList);
		
		// The adapter is built from categoryList, and the click handler maps positions back
		// through categoryList, so both rely on the same sorted order.
		leftAdapter = new CommonLeftListAdapter(mContext, R.layout.activity_common_left_item, categoryList, null);
		lvList.setAdapter(leftAdapter);
	}

	/**
	 * Builds a fresh table with one ContentsInfo per category. Each entry's code matches its table
	 * key, contentsType is 2, uniqueId and resId both hold the category's icon drawable, and
	 * contentsName is the localized label. Each call replaces the previous table and creates new
	 * entries.
	 */
	public void setCategoryHash() {
		categoryTable = new Hashtable<String, ContentsInfo>();
		ContentsInfo contentsInfo = new ContentsInfo();
		contentsInfo.code = "FN";
		contentsInfo.contentsType = 2;
		// The icon resource id also serves as the unique id, so ids stay distinct because every
		// category here uses a different drawable.
		contentsInfo.uniqueId = R.drawable.contents_ico_funny;
		contentsInfo.contentsName = mContext.getResources().getString(R.string.category_funny);
		contentsInfo.resId = R.drawable.contents_ico_funny;
		categoryTable.put("FN", contentsInfo);

		contentsInfo = new ContentsInfo();
		contentsInfo.code = "PL";
		contentsInfo.contentsType = 2;
		contentsInfo.uniqueId = R.drawable.contents_ico_people;
		contentsInfo.contentsName = mContext.getResources().getString(R.string.category_people);
		contentsInfo.resId = R.drawable.contents_ico_people;
		categoryTable.put("PL", contentsInfo);

		contentsInfo = new ContentsInfo();
		contentsInfo.code = "ET";
		contentsInfo.contentsType = 2;
		contentsInfo.uniqueId = R.drawable.contents_ico_entertaiment;
		contentsInfo.contentsName = mContext.getResources().getString(R.string.category_entertainment);
		contentsInfo.resId = R.drawable.contents_ico_entertaiment;
		categoryTable.put("ET", contentsInfo);

		contentsInfo = new ContentsInfo();
		contentsInfo.code = "AN";
		contentsInfo.contentsType = 2;
		contentsInfo.uniqueId = R.drawable.contents_ico_animal;
		contentsInfo.contentsName = mContext.getResources().getString(R.string.category_animal);
		contentsInfo.resId = R.drawable.contents_ico_animal;
		categoryTable.put("AN", contentsInfo);

		contentsInfo = new ContentsInfo();
		contentsInfo.code = "TV";
		contentsInfo.contentsType = 2;
		contentsInfo.uniqueId = R.drawable.contents_ico_travel;
		contentsInfo.contentsName = mContext.getResources().getString(R.string.category_travel);
		contentsInfo.resId = R.drawable.contents_ico_travel;
		categoryTable.put("TV", contentsInfo);

		contentsInfo = new ContentsInfo();
		contentsInfo.code = "BT";
		contentsInfo.contentsType = 2;
		contentsInfo.uniqueId = R.drawable.contents_ico_beauty;
		contentsInfo.contentsName = mContext.getResources().getString(R.string.category_beauty);
		contentsInfo.resId = R.drawable.contents_ico_beauty;
		categoryTable.put("BT", contentsInfo);

		contentsInfo = new ContentsInfo();
		contentsInfo.code = "FS";
		contentsInfo.contentsType = 2;
		contentsInfo.uniqueId = R.drawable.contents_ico_fashion;
		contentsInfo.contentsName = mContext.getResources().getString(R.string.category_fashion);
		contentsInfo.resId = R.drawable.contents_ico_fashion;
		categoryTable.put("FS", contentsInfo);

		contentsInfo = new ContentsInfo();
		contentsInfo.code = "SX";
		contentsInfo.contentsType = 2;
		contentsInfo.uniqueId = R.drawable.contents_ico_sexy;
		contentsInfo.contentsName = mContext.getResources().getString(R.string.category_sexy);
		contentsInfo.resId = R.drawable.contents_ico_sexy;
		categoryTable.put("SX", contentsInfo);

		contentsInfo = new ContentsInfo();
		contentsInfo.code = "HB";
		contentsInfo.contentsType = 2;
		contentsInfo.uniqueId = R.drawable.contents_ico_hobby;
		contentsInfo.contentsName = mContext.getResources().getString(R.string.category_hobby);
		contentsInfo.resId = R.drawable.contents_ico_hobby;
		categoryTable.put("HB", contentsInfo);

		contentsInfo = new ContentsInfo();
		contentsInfo.code = "HT";
		contentsInfo.contentsType = 2;
		contentsInfo.uniqueId = R.drawable.contents_ico_health;
		contentsInfo.contentsName = mContext.getResources().getString(R.string.category_health);
		contentsInfo.resId = R.drawable.contents_ico_health;
		categoryTable.put("HT", contentsInfo);

		contentsInfo = new ContentsInfo();
		contentsInfo.code = "FD";
		contentsInfo.contentsType = 2;
		contentsInfo.uniqueId = R.drawable.contents_ico_food;
		contentsInfo.contentsName = mContext.getResources().getString(R.string.category_food);
		contentsInfo.resId = R.drawable.contents_ico_food;
		categoryTable.put("FD", contentsInfo);

		contentsInfo = new ContentsInfo();
		contentsInfo.code = "SP";
		contentsInfo.contentsType = 2;
		contentsInfo.uniqueId = R.drawable.contents_ico_sports;
		contentsInfo.contentsName = mContext.getResources().getString(R.string.category_sports);
		contentsInfo.resId = R.drawable.contents_ico_sports;
		categoryTable.put("SP", contentsInfo);

		contentsInfo = new ContentsInfo();
		contentsInfo.code = "GM";
		contentsInfo.contentsType = 2;
		contentsInfo.uniqueId = R.drawable.contents_ico_game;
		contentsInfo.contentsName = mContext.getResources().getString(R.string.category_game);
		contentsInfo.resId = R.drawable.contents_ico_game;
		categoryTable.put("GM", contentsInfo);

		contentsInfo = new ContentsInfo();
		contentsInfo.code = "LF";
		contentsInfo.contentsType = 2;
		contentsInfo.uniqueId = R.drawable.contents_ico_life;
		contentsInfo.contentsName = mContext.getResources().getString(R.string.category_life);
		contentsInfo.resId = R.drawable.contents_ico_life;
		categoryTable.put("LF", contentsInfo);

		contentsInfo = new ContentsInfo();
		contentsInfo.code = "PE";
		contentsInfo.contentsType = 2;
		contentsInfo.uniqueId = R.drawable.contents_ico_politics_economic;
		contentsInfo.contentsName = mContext.getResources().getString(R.string.category_politics);
		contentsInfo.resId = R.drawable.contents_ico_politics_economic;
		categoryTable.put("PE", contentsInfo);

		contentsInfo = new ContentsInfo();
		contentsInfo.code = "CL";
		contentsInfo.contentsType = 2;
		contentsInfo.uniqueId = R.drawable.contents_ico_cultural_performance;
		contentsInfo.contentsName = mContext.getResources().getString(R.string.category_culture);
		contentsInfo.resId = R.drawable.contents_ico_cultural_performance;
		categoryTable.put("CL", contentsInfo);

		contentsInfo = new ContentsInfo();
		contentsInfo.code = "MU";
		contentsInfo.contentsType = 2;
		contentsInfo.uniqueId = R.drawable.contents_ico_music;
		contentsInfo.contentsName = mContext.getResources().getString(R.string.category_music);
		contentsInfo.resId = R.drawable.contents_ico_music;
		categoryTable.put("MU", contentsInfo);
	}
	
	/**
	 * Reports the code of the tapped row and closes the dialog. For example, if sorting places the
	 * music entry at position 3, tapping row 3 sends "MU".
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// With no listener, a tap does nothing and the dialog stays open until it is
			// cancelled, for example by touching outside, which the constructor enables.
			if(onCategorySelectListener != null) {
				onCategorySelectListener.onSelected(categoryList.get(position).code);
				dismiss();
			}
		}
		
	};
	
	/**
	 * Maps a two-letter code to its localized label, and "AL" gives the view-all string. Any other
	 * code falls through to the category-select prompt. code must be non-null, because equals is
	 * called on it.
	 */
	public static final String getCategoryName(Context context, String code) {
		if (code.equals("AL"))
			return context.getString(R.string.calllog_view_all);

		if (code.equals("FN"))
			return context.getString(R.string.category_funny);

		if (code.equals("PL"))
			return context.getString(R.string.category_people);

		if (code.equals("ET"))
			return context.getString(R.string.category_entertainment);

		if (code.equals("AN"))
			return context.getString(R.string.category_animal);

		if (code.equals("TV"))
			return context.getString(R.string.category_travel);

		if (code.equals("BT"))
			return context.getResources().getString(R.string.category_beauty);

		if (code.equals("FS"))
			return context.getString(R.string.category_fashion);

		if (code.equals("SX"))
			return context.getString(R.string.category_sexy);

		if (code.equals("HB"))
			return context.getString(R.string.category_hobby);

		if (code.equals("HT"))
			return context.getResources().getString(R.string.category_health);

		if (code.equals("FD"))
			return context.getString(R.string.category_food);

		if (code.equals("SP"))
			return context.getString(R.string.category_sports);

		if (code.equals("GM"))
			return context.getResources().getString(R.string.category_game);

		if (code.equals("LF"))
			return context.getString(R.string.category_life);

		if (code.equals("PE"))
			return context.getResources().getString(R.string.category_politics);

		if (code.equals("CL"))
			return context.getResources().getString(R.string.category_culture);

		if (code.equals("MU"))
			return context.getResources().getString(R.string.category_music);
		
		return context.getString(R.string.write_page_category_select);
	}

	/**
	 * Maps a two-letter code to the lower-case word used in URLs, for example "HT" to "health",
	 * and "AL" to "all". Unmatched codes return an empty string, and a null code throws
	 * NullPointerException.
	 */
	public static final String getCategoryURLCode(String code) {
		if (code.equals("AL"))
			return "all";

		if (code.equals("FN"))
			return "funny";

		if (code.equals("ET"))
			return "entertainment";

		if (code.equals("PL"))
			return "people";

		if (code.equals("HB"))
			return "hobby";

		if (code.equals("FD"))
			return "food";

		if (code.equals("FS"))
			return "fashion";

		if (code.equals("SP"))
			return "sports";

		if (code.equals("TV"))
			return "travel";

		if (code.equals("AN"))
			return "animal";

		if (code.equals("LF"))
			return "life";

		if (code.equals("SX"))
			return "sexy";

		if (code.equals("HT"))
			return "health";

		if (code.equals("BT"))
			return "beauty";

		if (code.equals("GM"))
			return "game";

		if (code.equals("PE"))
			return "politics";

		if (code.equals("CL"))
			return "culture";

		if (code.equals("MU"))
			return "music";

		return "";
	}

	/**
	 * Goes the opposite way to getCategoryURLCode for the seventeen categories, returning the
	 * localized label. There is no branch for "all", so the result of getCategoryURLCode("AL")
	 * yields null here, as does any unknown word. Callers must handle a null result.
	 */
	public static final String getCategoryNameFromURLCode(Context context, String code) {
		if (code.equals("funny"))
			return context.getString(R.string.category_funny);

		if (code.equals("people"))
			return context.getString(R.string.category_people);

		if (code.equals("entertainment"))
			return context.getString(R.string.category_entertainment);

		if (code.equals("animal"))
			return context.getString(R.string.category_animal);

		if (code.equals("travel"))
			return context.getString(R.string.category_travel);

		if (code.equals("beauty"))
			return context.getResources().getString(R.string.category_beauty);

		if (code.equals("fashion"))
			return context.getString(R.string.category_fashion);

		if (code.equals("sexy"))
			return context.getString(R.string.category_sexy);

		if (code.equals("hobby"))
			return context.getString(R.string.category_hobby);

		if (code.equals("health"))
			return context.getResources().getString(R.string.category_health);

		if (code.equals("food"))
			return context.getString(R.string.category_food);

		if (code.equals("sports"))
			return context.getString(R.string.category_sports);

		if (code.equals("game"))
			return context.getResources().getString(R.string.category_game);

		if (code.equals("life"))
			return context.getString(R.string.category_life);

		if (code.equals("politics"))
			return context.getResources().getString(R.string.category_politics);

		if (code.equals("culture"))
			return context.getResources().getString(R.string.category_culture);

		if (code.equals("music"))
			return context.getResources().getString(R.string.category_music);

		return null;
	}
	
	/**
	 * The opener implements this to receive the chosen code, which is one of the seventeen keys
	 * put by setCategoryHash.
	 */
	public interface OnCategorySelectListener {
		public void onSelected(String code);
	}
}
