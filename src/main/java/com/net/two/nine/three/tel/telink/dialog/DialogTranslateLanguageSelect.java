/*
 * Shows a full-window dialog anchored to the bottom that lists 64 fixed languages, each a display
 * name with a code, and checks the row whose code equals the code passed in. The constructor
 * applies the layout and window settings, then calls init to find the ListView and setListData to
 * build the items and attach the adapter and click listener. The adapter and the click listener
 * read the same list, so a row index names the same item in both. Tapping a row sends the caller's
 * position value with that row's code to the listener and closes the dialog.
 */
package com.net.two.nine.three.tel.telink.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.net.two.nine.three.tel.telink.R;

import java.util.ArrayList;

public class DialogTranslateLanguageSelect extends Dialog
{
	private Context mContext;
	private ListView lvTransList = null;
	private TransSelectAdapter transAdapter;
	private ArrayList<TransLateItem> arrTransItems;
	private OnTranslateSelect onTranslateSelect;
	/**
	 * Not read here except to be passed back unchanged as the first argument of onSelect.
	 */
	private int iPosition;
	/**
	 * Compared with each item's code with equals, so it must not be null; a code matching no item
	 * leaves every row unchecked.
	 */
	private String curCode;

	public DialogTranslateLanguageSelect(Context context, OnTranslateSelect listener, int iPos, String strCode)
	{
		// The fill_dialog theme is applied before the content view, since a dialog's theme is
		// fixed at construction.
		super(context, R.style.fill_dialog);
		mContext = context;
		onTranslateSelect = listener;
		iPosition = iPos;
		curCode = strCode;

		// Must come before init, because findViewById looks up views in this content view.
		setContentView(R.layout.dialog_translate_language_select);

		Window window = getWindow();
		setCanceledOnTouchOutside(true);
		// Changes to lp take effect only when passed back through setAttributes below.
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		lp.height = ViewGroup.LayoutParams.MATCH_PARENT;

		lp.windowAnimations = R.style.dialog_anim_up_down;
		// A dim amount of 0 leaves the content behind the dialog undarkened.
		lp.dimAmount = 0.0f; // dim

		window.setAttributes(lp);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		window.setGravity(Gravity.BOTTOM);

		// init must run first: setListData calls setAdapter on lvTransList, which is null until
		// init assigns it.
		init();
		setListData();
	}

	private void init()
	{
		lvTransList = (ListView) findViewById(R.id.lv_translate_language_select);
	}

	private void setListData()
	{
		// The order of adds is the on-screen order and the index the click listener uses; every
		// code here is distinct, so at most one row is checked.
		arrTransItems = new ArrayList<TransLateItem>();
		TransLateItem transAf = new TransLateItem("Afrikaans", "af");
		arrTransItems.add(transAf);
		TransLateItem transSq = new TransLateItem("shqiptar", "sq");
		arrTransItems.add(transSq);
		TransLateItem transAr = new TransLateItem("العربية", "ar");
		arrTransItems.add(transAr);
		TransLateItem transAz = new TransLateItem("Azərbaycan", "az");
		arrTransItems.add(transAz);
		TransLateItem transBasque = new TransLateItem("Euskal", "eu");
		arrTransItems.add(transBasque);
		TransLateItem transBengali = new TransLateItem("বাঙ্গালী", "bn");
		arrTransItems.add(transBengali);
		TransLateItem transBielorussian = new TransLateItem("беларускі", "be");
		arrTransItems.add(transBielorussian);
		TransLateItem transBulgarian = new TransLateItem("български", "bg");
		arrTransItems.add(transBulgarian);
		TransLateItem transCatalan = new TransLateItem("Català", "ca");
		arrTransItems.add(transCatalan);
		// The two Chinese entries differ only by region suffix and matching is exact, so "zh-CN"
		// checks only the first row and plain "zh" checks neither.
		TransLateItem transChinaChinese = new TransLateItem("中国(简体)", "zh-CN");
		arrTransItems.add(transChinaChinese);
		TransLateItem transTaiwanChinese = new TransLateItem("中国(传统)", "zh-TW");
		arrTransItems.add(transTaiwanChinese);
		TransLateItem transCroatian = new TransLateItem("hrvatski", "hr");
		arrTransItems.add(transCroatian);
		TransLateItem transCzech = new TransLateItem("Čeština", "cs");
		arrTransItems.add(transCzech);
		TransLateItem transDanish = new TransLateItem("dansk", "da");
		arrTransItems.add(transDanish);
		TransLateItem transDutch = new TransLateItem("Nederlands", "nl");
		arrTransItems.add(transDutch);
		TransLateItem transEnglish = new TransLateItem("English", "en");
		arrTransItems.add(transEnglish);
		TransLateItem transEsperannto = new TransLateItem("Esperanto", "eo");
		arrTransItems.add(transEsperannto);
		TransLateItem transEstonian = new TransLateItem("eesti", "et");
		arrTransItems.add(transEstonian);
		TransLateItem transFilipino = new TransLateItem("Pilipino", "tl");
		arrTransItems.add(transFilipino);
		TransLateItem transFinnish = new TransLateItem("suomalainen", "fi");
		arrTransItems.add(transFinnish);
		TransLateItem transFrench = new TransLateItem("français", "fr");
		arrTransItems.add(transFrench);
		TransLateItem transGalician = new TransLateItem("Galego", "gl");
		arrTransItems.add(transGalician);
		TransLateItem transGeorgian = new TransLateItem("Georgian", "ka");
		arrTransItems.add(transGeorgian);
		TransLateItem transGerman = new TransLateItem("Deutsch", "de");
		arrTransItems.add(transGerman);
		TransLateItem transGreek = new TransLateItem("ελληνικά", "el");
		arrTransItems.add(transGreek);
		TransLateItem transGujarati = new TransLateItem("Gujarati", "gu");
		arrTransItems.add(transGujarati);
		TransLateItem transHaitian = new TransLateItem("ayisyen", "ht");
		arrTransItems.add(transHaitian);
		// Hebrew is listed under "iw", so a current code of "he" matches no row.
		TransLateItem transHebrew = new TransLateItem("עברית", "iw");
		arrTransItems.add(transHebrew);
		TransLateItem transHindi = new TransLateItem("हिंदी", "hi");
		arrTransItems.add(transHindi);
		TransLateItem transHungarian = new TransLateItem("magyar", "hu");
		arrTransItems.add(transHungarian);
		TransLateItem transIcelandic = new TransLateItem("Icelandic", "is");
		arrTransItems.add(transIcelandic);
		TransLateItem transIndonesian = new TransLateItem("Indonesia", "id");
		arrTransItems.add(transIndonesian);
		TransLateItem transIrish = new TransLateItem("Gaeilge", "ga");
		arrTransItems.add(transIrish);
		TransLateItem transItalian = new TransLateItem("italiano", "it");
		arrTransItems.add(transItalian);
		TransLateItem transJapanese = new TransLateItem("日本語", "ja");
		arrTransItems.add(transJapanese);
		TransLateItem transKannada = new TransLateItem("ಕನ್ನಡ", "kn");
		arrTransItems.add(transKannada);
		TransLateItem transKorean = new TransLateItem("한국어", "ko");
		arrTransItems.add(transKorean);
		TransLateItem transLatin = new TransLateItem("Latine", "la");
		arrTransItems.add(transLatin);
		TransLateItem transLatvian = new TransLateItem("Latvijas", "lv");
		arrTransItems.add(transLatvian);
		TransLateItem transLithuanian = new TransLateItem("Lietuvos", "lt");
		arrTransItems.add(transLithuanian);
		TransLateItem transMacedonian = new TransLateItem("македонски", "mk");
		arrTransItems.add(transMacedonian);
		TransLateItem transMalay = new TransLateItem("Melayu", "ms");
		arrTransItems.add(transMalay);
		TransLateItem transMaltese = new TransLateItem("Malti", "mt");
		arrTransItems.add(transMaltese);
		TransLateItem transNorwegian = new TransLateItem("norsk", "no");
		arrTransItems.add(transNorwegian);
		TransLateItem transPersian = new TransLateItem("فارسی", "fa");
		arrTransItems.add(transPersian);
		TransLateItem transPolish = new TransLateItem("polski", "pl");
		arrTransItems.add(transPolish);
		TransLateItem transPortuguese = new TransLateItem("português", "pt");
		arrTransItems.add(transPortuguese);
		TransLateItem transRomanian = new TransLateItem("român", "ro");
		arrTransItems.add(transRomanian);
		TransLateItem transRussian = new TransLateItem("русский", "ru");
		arrTransItems.add(transRussian);
		TransLateItem transSerbian = new TransLateItem("српски", "sr");
		arrTransItems.add(transSerbian);
		TransLateItem transSlovak = new TransLateItem("slovenský", "sk");
		arrTransItems.add(transSlovak);
		TransLateItem transSlovenian = new TransLateItem("slovenščina", "sl");
		arrTransItems.add(transSlovenian);
		TransLateItem transSpanish = new TransLateItem("español", "es");
		arrTransItems.add(transSpanish);
		TransLateItem transSwahili = new TransLateItem("Kiswahili", "sw");
		arrTransItems.add(transSwahili);
		TransLateItem transSwedish = new TransLateItem("Svenska", "sv");
		arrTransItems.add(transSwedish);
		TransLateItem transTamil = new TransLateItem("தமிழ்", "ta");
		arrTransItems.add(transTamil);
		TransLateItem transTelugu = new TransLateItem("telugu", "te");
		arrTransItems.add(transTelugu);
		TransLateItem transThai = new TransLateItem("ภาษาไทย", "th");
		arrTransItems.add(transThai);
		TransLateItem transTurkish = new TransLateItem("Türk", "tr");
		arrTransItems.add(transTurkish);
		TransLateItem transUkrainian = new TransLateItem("Українській", "uk");
		arrTransItems.add(transUkrainian);
		TransLateItem transUrdu = new TransLateItem("اردو", "ur");
		arrTransItems.add(transUrdu);
		TransLateItem transVietnamese = new TransLateItem("Việt", "vi");
		arrTransItems.add(transVietnamese);
		TransLateItem transWelsh = new TransLateItem("Cymraeg", "cy");
		arrTransItems.add(transWelsh);
		TransLateItem transYiddish = new TransLateItem("ייִדיש", "yi");
		arrTransItems.add(transYiddish);

		// The adapter gets this same list object, not a copy, so adapter positions and
		// arrTransItems indexes line up.
		transAdapter = new TransSelectAdapter(mContext, arrTransItems, curCode);
		lvTransList.setAdapter(transAdapter);
		// gListItemClickListener is already set here: field initializers run after super() returns
		// and before the rest of the constructor body.
		lvTransList.setOnItemClickListener(gListItemClickListener);
	}

	private AdapterView.OnItemClickListener gListItemClickListener = new AdapterView.OnItemClickListener()
	{
		// 클릭 이벤트 처리
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			if (onTranslateSelect != null)
			{
				// position indexes arrTransItems directly, which holds because the list shows it
				// unfiltered with no header rows; for example, tapping the sixteenth row (index
				// 15) sends "en".
				onTranslateSelect.onSelect(iPosition, arrTransItems.get(position).strCode);
			}
			// Dismisses even when no listener is set, so a tap always closes the dialog.
			dismiss();
		}
	};

	public interface OnTranslateSelect
	{
		/**
		 * state receives the iPosition given to the dialog's constructor, not the tapped row.
		 */
		public void onSelect(int state, String strCode);
	}

	/**
	 * An inner class, so each item holds a reference to the enclosing dialog; it only pairs a
	 * display name with the code sent to the listener.
	 */
	public class TransLateItem
	{
		public String strName;
		public String strCode;

		public TransLateItem(String strName, String strCode)
		{
			this.strName = strName;
			this.strCode = strCode;
		}
	}

	/**
	 * Renders each item's name and marks the item whose code equals currentCode in blue with a
	 * check icon.
	 */
	public class TransSelectAdapter extends BaseAdapter
	{
		private LayoutInflater inflater = null;
		private ArrayList<TransLateItem> transItems = null;
		private Context mContext;
		private String curCode;

		public TransSelectAdapter(Context context, ArrayList<TransLateItem> data, String currentCode)
		{
			mContext = context;
			// The inflater is fetched once here and reused for every new row in getView.
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			transItems = data;
			curCode = currentCode;
		}

		@Override
		public int getCount()
		{
			return transItems.size();
		}

		@Override
		public Object getItem(int position)
		{
			return transItems.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			// Row ids are the positions themselves, which is how the click listener's id relates
			// to the list.
			return position;
		}

		@Override
		public View getView(int position, View v, ViewGroup parent)
		{
			TransLateItem tran = transItems.get(position);
			View viewItem = v;
			FriendListViewHolder gHolder;
			// A null v means no row is available to reuse, so a new one is inflated and its holder
			// stored as the tag; a reused row returns its holder from the tag.
			if (viewItem == null)
			{
				gHolder = new FriendListViewHolder();
				viewItem = inflater.inflate(R.layout.dialog_translate_language_select_item, parent, false);
				gHolder.tvItemName = (TextView) viewItem.findViewById(R.id.tv_trans_language_select_item_name);
				gHolder.ivItemSelect = (ImageView) viewItem.findViewById(R.id.iv_trans_language_select_item_check);
				viewItem.setTag(gHolder);
			}
			else
			{
				gHolder = (FriendListViewHolder) viewItem.getTag();
			}

			// Both branches set the color and the icon visibility, because a reused row keeps
			// whatever state its previous item left.
			if (curCode.equals(tran.strCode))
			{
				// getColor(int) on Resources resolves the color without a theme.
				gHolder.tvItemName.setTextColor(mContext.getResources().getColor(R.color.common_blue));
				gHolder.ivItemSelect.setVisibility(View.VISIBLE);
			}
			else
			{
				gHolder.tvItemName.setTextColor(mContext.getResources().getColor(R.color.common_black));
				gHolder.ivItemSelect.setVisibility(View.GONE);
			}

			gHolder.tvItemName.setText(tran.strName);

			return viewItem;
		}

		/**
		 * Holds the row's name and check views so reused rows skip repeated findViewById calls.
		 */
		public class FriendListViewHolder
		{
			public TextView tvItemName;
			public ImageView ivItemSelect;
		}
	}
}
