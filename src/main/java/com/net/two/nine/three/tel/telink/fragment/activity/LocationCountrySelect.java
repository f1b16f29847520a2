/*
 * Presents a searchable list of countries and returns the user's pick to the calling activity as a
 * result. onCreate sets the title bar, then init fills tableLocCountry, wires the search box and
 * list listeners, and filters the shared country list down to header rows plus ids found in the
 * table; setCountryAdapter then attaches the adapter. Tapping a country whose table value is "1"
 * opens LocationCitySelect for a result and keeps the id in strSelectCountry, which
 * onActivityResult later returns together with the city code. Any other country is returned at
 * once under "COUNTRY_ID". Typing swaps the adapter's items between the filtered full list and a
 * search subset.
 */
package com.net.two.nine.three.tel.telink.fragment.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.net.two.nine.three.tel.telink.BaseFragmentActivity;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.activity.info.LayoutUtil;
import com.net.two.nine.three.tel.telink.adapter.LocationCountryAdapter;
import com.net.two.nine.three.tel.telink.info.global.CountryItem;
import com.net.two.nine.three.tel.telink.utils.StringUtil;
import com.net.two.nine.three.tel.telink.utils.view.CommonEditText;
import com.net.two.nine.three.tel.telink.utils.view.ExtendedListView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Hashtable;

public class LocationCountrySelect extends BaseFragmentActivity {
	
	/**
	 * Request code passed to startActivityForResult for the city screen and matched again in
	 * onActivityResult.
	 */
	public static final int RESULT_CITY = 1000;
	
	/**
	 * Extra key under which the city screen's result holds the city code; the value is copied
	 * unchanged into this activity's own result.
	 */
	public static final String RESULT_KEY_CODE = "RESULT_CITY_CODE";
	/**
	 * Extra key that carries the chosen country id to the city screen.
	 */
	public static final String SELECT_CODE = "SELECT_CODE";
	
	private CommonEditText etSearch;
	private ExtendedListView lvList;
	private LocationCountryAdapter countryAdapter = null;
	/**
	 * Filtered full list, including header rows; search results are built from it, and it is
	 * restored when the search text is emptied.
	 */
	private ArrayList<CountryItem> cItems;
	/**
	 * Id of the country sent to the city screen, kept because the city result carries only the
	 * city code, so onActivityResult adds this id back.
	 */
	private String strSelectCountry = "";
	
	/**
	 * Maps a country id to "1" (a city must be chosen) or "0" (the country alone is returned); ids
	 * that are not keys here are hidden from the list.
	 */
	private Hashtable<String, String> tableLocCountry;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, as Android requires, or the custom
		// title layout cannot be applied.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_location_select);
		
		// 타이틀
		LayoutUtil.setTileBar(this, R.layout.title_common,
				R.id.ll_cm_title_bar_left, false, -1,
				R.id.ll_cm_title_bar_right_1, false, -1,
				R.id.ll_cm_title_bar_right_2, false, -1,
				R.id.tv_cm_title_bar_title, getString(R.string.cm_select_country), null);
		
		// init must run first because it creates lvList and cItems, both of which
		// setCountryAdapter passes to the adapter.
		init();
		setCountryAdapter();
	}
	
	/**
	 * 초기화
	 */
	private void init() {
		// 국가별 도시 선택 여부 테이블 설정
		initLocCountry();
		
		etSearch = (CommonEditText)findViewById(R.id.et_location_select_search);
		lvList = (ExtendedListView)findViewById(R.id.lv_location_select_list);
		
		// Every text change reruns searchItem through the search watcher, so the list follows each
		// keystroke.
		etSearch.addTextChangedListener(search);
		etSearch.setFocusChangedListener(fucusChangeListener);
		
		// Keeps the scroll panel label in step with the first visible row; the panel stays hidden
		// because setIsScrollPanal is false.
		lvList.setOnPositionChangedListener(onPositionChangeListener);
		lvList.setIsScrollPanal(false);
		lvList.setOnItemClickListener(countryClick);
		
		/* 테이블에 없는 국가는 목록에서 제외하고 보여줌 (헤더 항목은 유지) */
		cItems = new ArrayList<CountryItem>();
		// Rows with iType 0 always pass, whatever their id; other rows pass only if their
		// strUniqueId is a table key, whatever its value. For example, an id mapped to "0" still
		// appears and is returned directly on tap.
		int size = cUtil.countryItems.size();
		for(int i = 0; i < size; i++){
			if(cUtil.countryItems.get(i).iType == 0 || tableLocCountry.containsKey(cUtil.countryItems.get(i).strUniqueId))
				cItems.add(cUtil.countryItems.get(i));
		}
		
		// 빠른 스크롤 썸 이미지를 투명하게 변경
		try {
            // If the field is missing on the running Android version, or the scroller is null so
            // that Field.get throws, the exception is caught and printed, the default thumb stays,
            // and the list keeps working.
            Field field = AbsListView.class.getDeclaredField("mFastScroller");
            field.setAccessible(true);
            Object scroller = field.get(lvList);
            field = field.getType().getDeclaredField("mThumbDrawable");
            field.setAccessible(true);
            Drawable drawable = (Drawable) field.get(scroller);
            // The transparent system colour resource gives a drawable that draws nothing, and it
            // replaces the thumb on the scroller object itself.
            Drawable nothing = getResources().getDrawable(android.R.color.transparent);
            field.set(scroller, nothing);
        } catch (Exception e) {
            e.printStackTrace();
        }
	}
	
	private void setCountryAdapter() {
		// The adapter is given cItems as its starting rows, along with cUtil and the list view it
		// will serve.
		countryAdapter = new LocationCountryAdapter(this, cItems, cUtil, lvList);
		// setAdapter is posted to the list's message queue rather than called inline, so rows
		// appear only after that runnable runs; countryAdapter is assigned before then, so the
		// listeners can already reach it.
		lvList.post(new Runnable() {
			
			@Override
			public void run() {
				lvList.setAdapter(countryAdapter);
			}
		});
	}
	
	/**
	 * position indexes countryAdapter.items, the rows currently shown, so it stays correct while a
	 * search subset is displayed; header rows (iType 0) are ignored.
	 */
	AdapterView.OnItemClickListener countryClick = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			CountryItem cItem = countryAdapter.items.get(position);
			
			if(cItem != null) {
				if(cItem.iType != 0) {
					// 국가 선택하였을 때, 도시를 선택 해야 할 국가일 경우
					if(tableLocCountry.containsKey(cItem.strUniqueId) && tableLocCountry.get(cItem.strUniqueId).equals("1")) {
						strSelectCountry = cItem.strUniqueId;
						Intent city = new Intent(LocationCountrySelect.this, LocationCitySelect.class);
						city.putExtra(SELECT_CODE, strSelectCountry);
						// The city screen's answer comes back through onActivityResult under
						// RESULT_CITY; this activity stays open until then.
						startActivityForResult(city, RESULT_CITY);
					} else {
						// A country that needs no city finishes at once with only "COUNTRY_ID",
						// and no RESULT_KEY_CODE extra is set.
						Intent iResult = new Intent();
						iResult.putExtra("COUNTRY_ID", cItem.strUniqueId);
						setResult(RESULT_OK, iResult);
						finish();
					}
				}
			}
		}
	};
	
	/**
	 * Writes the chosung value of the first visible row into the panel's text view; a negative
	 * position, which can mean no valid row, is skipped.
	 */
	private ExtendedListView.OnPositionChangedListener
	onPositionChangeListener = new ExtendedListView.OnPositionChangedListener() {
		
		@Override
		public void onPositionChanged(ExtendedListView listView,
				int firstVisiblePosition, View scrollBarPanel) {
			if(firstVisiblePosition < 0)
				return;
			
			TextView tv = (TextView)scrollBarPanel.findViewById(R.id.tv_common_panel);
			tv.setText(countryAdapter.getAdapterData().get(firstVisiblePosition).chosung);
		}
	};
	
	/**
	 * Only onTextChanged acts; the other two callbacks are required by the interface and do
	 * nothing.
	 */
	TextWatcher search = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			searchItem(s.toString());
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
		
		@Override
		public void afterTextChanged(Editable s) { }
	};
	
	/**
	 * Swaps the search box border to blue while it has focus and back to gray when it loses focus.
	 */
	View.OnFocusChangeListener fucusChangeListener = new View.OnFocusChangeListener() {
		
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if(hasFocus)
				etSearch.setBackgroundResource(R.drawable.cm_stroke_blue_l_r_u);
			else
				etSearch.setBackgroundResource(R.drawable.cm_stroke_gray_l_r_u);
		}
	};
	
	/**
	 * 검색 funtion
	 * @param searchTxt 검색문자
	 */
	private void searchItem(String searchTxt) {
		// Non-empty text builds a subset without header rows, and an empty string restores cItems
		// with its headers. For example, "kor" matches a name "Korea", because both sides are
		// upper-cased to "KOREA" and "KOR" before indexOf.
		if(searchTxt.length() > 0) {
			ArrayList<CountryItem> searchItems = new ArrayList<CountryItem>();
			
			for(int i=0; i<cItems.size(); i++) {
				CountryItem compareItem = cItems.get(i);
				// Header rows are never matched, so search results appear as a flat list.
				if(compareItem.iType == 0)
					continue;
				// A row matches on its name, on StringUtil.convertToChosung of its name (both
				// case-insensitive), or on strCountryCode compared as typed without case change;
				// the first test that hits adds the row once.
				if(compareItem.strCountryName.toUpperCase().indexOf(searchTxt.toUpperCase()) > -1
						|| StringUtil.convertToChosung(compareItem.strCountryName).toUpperCase().indexOf(searchTxt.toUpperCase()) > -1
						|| compareItem.strCountryCode.indexOf(searchTxt) > -1) {
					searchItems.add(compareItem);
				}
			}
			// The adapter's shown rows are replaced, which is also what countryClick and
			// onPositionChanged read through countryAdapter.
			countryAdapter.setItems(searchItems);
		}
		else {
			countryAdapter.setItems(cItems);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only RESULT_OK is handled, so backing out of the city screen leaves this list open for
		// another choice.
		if(resultCode==RESULT_OK){
			switch(requestCode){
			case RESULT_CITY:
				// The result joins the country id saved before the city screen opened with the
				// city code read from the returned intent.
				Intent iResult = new Intent();
				iResult.putExtra("COUNTRY_ID", strSelectCountry);
				iResult.putExtra(RESULT_KEY_CODE, data.getStringExtra(RESULT_KEY_CODE));
				setResult(RESULT_OK, iResult);
				finish();
				break;
			}
		}
	}
	
	/**
	 * 국가별 도시 선택 여부를 설정 ("1": 도시 선택 필요, "0": 국가만 선택)
	 */
	private void initLocCountry(){
		// Built fresh on each init, before the list filter reads it, because the filter in init
		// depends on its keys.
		tableLocCountry = new Hashtable<String, String>();
		
		// Ids here require a city choice: a tap opens LocationCitySelect instead of returning.
		tableLocCountry.put("AND", "1");
		tableLocCountry.put("ARE", "1");
		tableLocCountry.put("AFG", "1");
		tableLocCountry.put("ATG", "1");
		tableLocCountry.put("AIA", "1");
		tableLocCountry.put("ALB", "1");
		tableLocCountry.put("ARM", "1");
		tableLocCountry.put("ANT", "1");
		tableLocCountry.put("AGO", "1");
		tableLocCountry.put("ARG", "1");
		tableLocCountry.put("ASM", "1");
		tableLocCountry.put("AUT", "1");
		tableLocCountry.put("AUS", "1");
		tableLocCountry.put("ABW", "1");
		tableLocCountry.put("AZE", "1");
		tableLocCountry.put("BIH", "1");
		tableLocCountry.put("BRB", "1");
		tableLocCountry.put("BGD", "1");
		tableLocCountry.put("BEL", "1");
		tableLocCountry.put("BFA", "1");
		tableLocCountry.put("BGR", "1");
		tableLocCountry.put("BHR", "1");
		tableLocCountry.put("BDI", "1");
		tableLocCountry.put("BEN", "1");
		tableLocCountry.put("BMU", "1");
		tableLocCountry.put("BRN", "1");
		tableLocCountry.put("BOL", "1");
		tableLocCountry.put("BRA", "1");
		tableLocCountry.put("BHS", "1");
		tableLocCountry.put("BTN", "1");
		tableLocCountry.put("BWA", "1");
		tableLocCountry.put("BLR", "1");
		tableLocCountry.put("BLZ", "1");
		tableLocCountry.put("CAN", "1");
		tableLocCountry.put("COD", "1");
		tableLocCountry.put("CAF", "1");
		tableLocCountry.put("COG", "1");
		tableLocCountry.put("CHE", "1");
		tableLocCountry.put("CIV", "1");
		tableLocCountry.put("COK", "1");
		tableLocCountry.put("CHL", "1");
		tableLocCountry.put("CMR", "1");
		tableLocCountry.put("CHN", "1");
		tableLocCountry.put("COL", "1");
		tableLocCountry.put("CRI", "1");
		tableLocCountry.put("CUB", "1");
		tableLocCountry.put("CPV", "1");
		tableLocCountry.put("CXR", "1");
		tableLocCountry.put("CYP", "1");
		tableLocCountry.put("CZE", "1");
		tableLocCountry.put("DEU", "1");
		tableLocCountry.put("DJI", "1");
		tableLocCountry.put("DNK", "1");
		tableLocCountry.put("DMA", "1");
		tableLocCountry.put("DOM", "1");
		tableLocCountry.put("DZA", "1");
		tableLocCountry.put("ECU", "1");
		tableLocCountry.put("EST", "1");
		tableLocCountry.put("EGY", "1");
		tableLocCountry.put("ESH", "1");
		tableLocCountry.put("ERI", "1");
		tableLocCountry.put("ESP", "1");
		tableLocCountry.put("ETH", "1");
		tableLocCountry.put("FIN", "1");
		tableLocCountry.put("FJI", "1");
		tableLocCountry.put("FLK", "1");
		tableLocCountry.put("FSM", "1");
		tableLocCountry.put("FRO", "1");
		tableLocCountry.put("FRA", "1");
		tableLocCountry.put("GAB", "1");
		tableLocCountry.put("GBR", "1");
		tableLocCountry.put("GRD", "1");
		tableLocCountry.put("GEO", "1");
		tableLocCountry.put("GUF", "1");
		tableLocCountry.put("GGY", "1");
		tableLocCountry.put("GHA", "1");
		tableLocCountry.put("GIB", "1");
		tableLocCountry.put("GRL", "1");
		tableLocCountry.put("GMB", "1");
		tableLocCountry.put("GIN", "1");
		tableLocCountry.put("GLP", "1");
		tableLocCountry.put("GNQ", "1");
		tableLocCountry.put("GRC", "1");
		tableLocCountry.put("SGS", "1");
		tableLocCountry.put("GTM", "1");
		tableLocCountry.put("GUM", "1");
		tableLocCountry.put("GNB", "1");
		tableLocCountry.put("GUY", "1");
		tableLocCountry.put("HKG", "1");
		tableLocCountry.put("HND", "1");
		tableLocCountry.put("HRV", "1");
		tableLocCountry.put("HTI", "1");
		tableLocCountry.put("HUN", "1");
		tableLocCountry.put("IDN", "1");
		tableLocCountry.put("IRL", "1");
		tableLocCountry.put("ISR", "1");
		tableLocCountry.put("IMN", "1");
		tableLocCountry.put("IND", "1");
		tableLocCountry.put("IRQ", "1");
		tableLocCountry.put("IRN", "1");
		tableLocCountry.put("ISL", "1");
		tableLocCountry.put("ITA", "1");
		tableLocCountry.put("JEY", "1");
		tableLocCountry.put("JAM", "1");
		tableLocCountry.put("JOR", "1");
		tableLocCountry.put("JPN", "1");
		tableLocCountry.put("KEN", "1");
		tableLocCountry.put("KGZ", "1");
		tableLocCountry.put("KHM", "1");
		tableLocCountry.put("KIR", "1");
		tableLocCountry.put("COM", "1");
		tableLocCountry.put("KNA", "1");
		tableLocCountry.put("PRK", "1");
		tableLocCountry.put("KOR", "1");
		tableLocCountry.put("KWT", "1");
		tableLocCountry.put("CYM", "1");
		tableLocCountry.put("KAZ", "1");
		tableLocCountry.put("LAO", "1");
		tableLocCountry.put("LBN", "1");
		tableLocCountry.put("LCA", "1");
		tableLocCountry.put("LIE", "1");
		tableLocCountry.put("LKA", "1");
		tableLocCountry.put("LBR", "1");
		tableLocCountry.put("LSO", "1");
		tableLocCountry.put("LTU", "1");
		tableLocCountry.put("LUX", "1");
		tableLocCountry.put("LVA", "1");
		tableLocCountry.put("LBY", "1");
		tableLocCountry.put("MAR", "1");
		tableLocCountry.put("MCO", "1");
		tableLocCountry.put("MDA", "1");
		tableLocCountry.put("MNE", "1");
		tableLocCountry.put("MDG", "1");
		tableLocCountry.put("MHL", "1");
		tableLocCountry.put("MKD", "1");
		tableLocCountry.put("MLI", "1");
		tableLocCountry.put("MMR", "1");
		tableLocCountry.put("MNG", "1");
		tableLocCountry.put("MAC", "1");
		tableLocCountry.put("MTQ", "1");
		tableLocCountry.put("MRT", "1");
		tableLocCountry.put("MSR", "1");
		tableLocCountry.put("MLT", "1");
		tableLocCountry.put("MUS", "1");
		tableLocCountry.put("MDV", "1");
		tableLocCountry.put("MWI", "1");
		tableLocCountry.put("MEX", "1");
		tableLocCountry.put("MYS", "1");
		tableLocCountry.put("MOZ", "1");
		tableLocCountry.put("NAM", "1");
		tableLocCountry.put("NCL", "1");
		tableLocCountry.put("NER", "1");
		tableLocCountry.put("NFK", "1");
		tableLocCountry.put("NGA", "1");
		tableLocCountry.put("NIC", "1");
		tableLocCountry.put("NLD", "1");
		tableLocCountry.put("NOR", "1");
		tableLocCountry.put("NPL", "1");
		tableLocCountry.put("NIU", "1");
		tableLocCountry.put("NZL", "1");
		tableLocCountry.put("OMN", "1");
		tableLocCountry.put("PAN", "1");
		tableLocCountry.put("PER", "1");
		tableLocCountry.put("PYF", "1");
		tableLocCountry.put("PNG", "1");
		tableLocCountry.put("PHL", "1");
		tableLocCountry.put("PAK", "1");
		tableLocCountry.put("POL", "1");
		tableLocCountry.put("SPM", "1");
		tableLocCountry.put("PCN", "1");
		tableLocCountry.put("PRI", "1");
		tableLocCountry.put("PSE", "1");
		tableLocCountry.put("PRT", "1");
		tableLocCountry.put("PLW", "1");
		tableLocCountry.put("PRY", "1");
		tableLocCountry.put("QAT", "1");
		tableLocCountry.put("REU", "1");
		tableLocCountry.put("ROU", "1");
		tableLocCountry.put("SRB", "1");
		tableLocCountry.put("RUS", "1");
		tableLocCountry.put("RWA", "1");
		tableLocCountry.put("SAU", "1");
		tableLocCountry.put("SLB", "1");
		tableLocCountry.put("SYC", "1");
		tableLocCountry.put("SDN", "1");
		tableLocCountry.put("SWE", "1");
		tableLocCountry.put("SGP", "1");
		tableLocCountry.put("SHN", "1");
		tableLocCountry.put("SVN", "1");
		tableLocCountry.put("SJM", "1");
		tableLocCountry.put("SVK", "1");
		tableLocCountry.put("SLE", "1");
		tableLocCountry.put("SMR", "1");
		tableLocCountry.put("SEN", "1");
		tableLocCountry.put("SOM", "1");
		tableLocCountry.put("SUR", "1");
		tableLocCountry.put("STP", "1");
		tableLocCountry.put("SLV", "1");
		tableLocCountry.put("SYR", "1");
		tableLocCountry.put("SWZ", "1");
		tableLocCountry.put("TCA", "1");
		tableLocCountry.put("TCD", "1");
		tableLocCountry.put("TGO", "1");
		tableLocCountry.put("THA", "1");
		tableLocCountry.put("TJK", "1");
		tableLocCountry.put("TLS", "1");
		tableLocCountry.put("TKM", "1");
		tableLocCountry.put("TUN", "1");
		tableLocCountry.put("TON", "1");
		tableLocCountry.put("TUR", "1");
		tableLocCountry.put("TTO", "1");
		tableLocCountry.put("TUV", "1");
		tableLocCountry.put("TWN", "1");
		tableLocCountry.put("TZA", "1");
		tableLocCountry.put("UKR", "1");
		tableLocCountry.put("UGA", "1");
		tableLocCountry.put("USA", "1");
		tableLocCountry.put("URY", "1");
		tableLocCountry.put("UZB", "1");
		tableLocCountry.put("VAT", "1");
		tableLocCountry.put("VCT", "1");
		tableLocCountry.put("VEN", "1");
		tableLocCountry.put("VGB", "1");
		tableLocCountry.put("VIR", "1");
		tableLocCountry.put("VNM", "1");
		tableLocCountry.put("VUT", "1");
		tableLocCountry.put("WSM", "1");
		tableLocCountry.put("YEM", "1");
		tableLocCountry.put("MYT", "1");
		tableLocCountry.put("ZAF", "1");
		tableLocCountry.put("ZMB", "1");
		tableLocCountry.put("ZWE", "1");
		
		// Ids here stay in the list but are returned directly. Hashtable.put replaces any value
		// already stored for a key, so the last put for an id decides its flag.
		tableLocCountry.put("ALA", "0");
		tableLocCountry.put("ATA", "0");
		tableLocCountry.put("ASC", "0");
		tableLocCountry.put("IOT", "0");
		tableLocCountry.put("CCK", "0");
		tableLocCountry.put("CUW", "0");
		tableLocCountry.put("DGA", "0");
		tableLocCountry.put("NRU", "0");
		tableLocCountry.put("BLM", "0");
		tableLocCountry.put("MAF", "0");
		tableLocCountry.put("BLM", "0");
		tableLocCountry.put("SSD", "0");
		tableLocCountry.put("TKL", "0");
		tableLocCountry.put("TAA", "0");
		tableLocCountry.put("WLF", "0");
	}
}
