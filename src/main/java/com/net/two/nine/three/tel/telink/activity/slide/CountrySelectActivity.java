/*
 * Shows a searchable list of countries and returns the chosen country's unique id to the caller as
 * an activity result. The home, rate and voice flags come from the intent on first creation and
 * from the saved state after that. In non-rate mode the list is built at once in onCreate. In rate
 * mode onResume binds the talk service, and the list is built only once rate data and service call
 * modes are loaded, or once a global data update finishes. Each build fills countryIdtems with
 * header rows (iType 0) and country rows, and the search box filters that list into the adapter.
 */
package com.net.two.nine.three.tel.telink.activity.slide;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.net.two.nine.three.tel.telink.BaseFragmentActivity;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.activity.info.LayoutUtil;
import com.net.two.nine.three.tel.telink.adapter.CountryAdapter;
import com.net.two.nine.three.tel.telink.dialog.DialogProgress;
import com.net.two.nine.three.tel.telink.info.global.CountryItem;
import com.net.two.nine.three.tel.telink.info.global.RateInfo;
import com.net.two.nine.three.tel.telink.info.global.ServiceCountryCallMode;
import com.net.two.nine.three.tel.telink.utils.DeviceInfoUtil;
import com.net.two.nine.three.tel.telink.utils.StringUtil;
import com.net.two.nine.three.tel.telink.utils.global.GlobalUpdate;
import com.net.two.nine.three.tel.telink.utils.view.CommonEditText;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * OTO 및 국가선택시 사용되는 페이지.
 */
public class CountrySelectActivity extends BaseFragmentActivity implements View.OnClickListener {

    /** 인텐트 국가 Id 키값 */
    public static final String COUNTRY_ID_INTENT_KEY = "COUNTRY_ID";

    /**
     * Intent and saved-state key. When true, which is the intent default, the list waits for rate
     * data and gains the SIM-country and recent-country groups.
     */
    public static final String IS_RATE = "IS_RATE";
    /**
     * Intent and saved-state key for voice mode, also copied into the result intent.
     */
    public static final String IS_VOICE = "IS_VOICE";
    /**
     * 타이틀바 Home 버튼 표시 여부
     */
    public static final String EXTRA_HOME_VISIBLE = "EXTRA_HOME_VISIBLE";
    /**
     * 선택할 국가 유니크 아이디값을 넘기는 key 값으로 입력시만 해당 국가 아이디값을 보내줌
     */
    public static final String INTENT_COUNTRY_IDS = "INTENT_COUNTRY_IDS";
    /**
     * OTO 구분
     */
    public static final String IS_OTO = "IS_OTO";

    /**
     * Created anew by each setCountryAdapter call and null until the first build, which searchItem
     * checks for.
     */
    private CountryAdapter countryAdapter = null;
    private CommonEditText etSearch;
    private ListView lvList;
    private View vwSearchLine;
    private boolean isVoice = false; // 음성통화 여부
    private boolean isHome = true;

    /** 국가 정보 */
    private ArrayList<CountryItem> countryIdtems = new ArrayList<CountryItem>();
    /**
     * Progress dialog shown while global data updates. onUpdateFinish rebuilds the list only while
     * this dialog is showing.
     */
    private DialogProgress dp = null;

    /** 요율정보 */
    private Hashtable<String, RateInfo> rateInfo = null;
    /** 국가 서비스 및 콜모드 별 정보 */
    private ArrayList<ServiceCountryCallMode> serviceCallMode = null;
    /** 요율정보 사용 여부 */
    private boolean isRate;
    /**
     * Set by getExchangeAndServiceCallMode when a matching call type entry exists. It stays empty
     * otherwise and is then passed to the adapter and saved as the last call mode in voice mode.
     */
    private String strVoiceCallType = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A custom title must be requested before setContentView, or requestWindowFeature throws.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_country_select);

        // Saved state takes precedence over the intent after recreation, so the three flags keep
        // their last values.
        if (savedInstanceState == null) {
            getIntentValue(); // 인텐트 값받기
        } else {
            loadSaveInstanceState(savedInstanceState);
        }

        // Must run after the flags are read, because isHome decides whether the left title button
        // is shown.
        LayoutUtil.setTileBar(this, R.layout.title_common, R.id.ll_cm_title_bar_left, isHome, -1, R.id.ll_cm_title_bar_right_1, false, -1, R.id.ll_cm_title_bar_right_2, false, -1, R.id.tv_cm_title_bar_title, getString(R.string.cm_select_country), onTitleClick);

        init();
        if (countryAdapter != null) {
            countryAdapter.setCallMode(isVoice);
        }

        // In rate mode the list is deferred to the service connection callback. Otherwise it is
        // built now with a null rateInfo.
        if (!isRate) {
            setCountryAdapter();
        }
    }

    private void getIntentValue() {
        // Defaults: home button shown, rate mode on, voice mode off.
        isHome = getIntent().getBooleanExtra(EXTRA_HOME_VISIBLE, true);
        isRate = getIntent().getBooleanExtra(IS_RATE, true);
        isVoice = getIntent().getBooleanExtra(IS_VOICE, false);
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        savedInstanceState.putBoolean(EXTRA_HOME_VISIBLE, isHome);
        savedInstanceState.putBoolean(IS_RATE, isRate);
        savedInstanceState.putBoolean(IS_VOICE, isVoice);
    }

    private void loadSaveInstanceState(Bundle savedInstanceState) {
        // A missing key reads as false here, unlike the intent defaults.
        isHome = savedInstanceState.getBoolean(EXTRA_HOME_VISIBLE);
        isRate = savedInstanceState.getBoolean(IS_RATE);
        isVoice = savedInstanceState.getBoolean(IS_VOICE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Binding is redone on every resume because onPause unbinds. The listener must be set
        // before binding so that onServiceConnected reaches this activity.
        if (isRate) {
            super.setBindListener(bindListener);
            bindTalkService();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (talkService != null) {
            unBindTalkService();
        }
    }

    /**
     * Title bar handler given to LayoutUtil.setTileBar. The left button finishes without
     * setResult, so the caller gets RESULT_CANCELED.
     */
    View.OnClickListener onTitleClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.ll_cm_title_bar_left:
                finish();
                break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ll_cm_title_bar_left: // BACK 버튼.
            finish();
            break;
        default:
            break;
        }
    }

    private BaseFragmentActivity.BindListener bindListener = new BaseFragmentActivity.BindListener() {

        @Override
        public void onServiceDisconnected() {

        }

        @Override
        public void onServiceConnected() {
            // Registers for update callbacks before checking the update state, so an update that
            // finishes later still reaches onUpdateFinish.
            if (talkService != null) {
                talkService.setGlobalUpdateListener(globalUpdateListener); // 업데이트 리스너 등록.
                // While an update is running, only the dialog is shown and onUpdateFinish builds
                // the list.
                if (talkService.isGlobalUpdating()) { // 업데이트중이라면..
                    dp = new DialogProgress(CountrySelectActivity.this);
                    dp.show();
                } else {

                    // 요율정보 및 국가서비스정보
                    if (rateInfo == null) {
                        // 요율정보
                        rateInfo = globalSql.getRateInfo(DeviceInfoUtil.getSubCtr(CountrySelectActivity.this), DeviceInfoUtil.getLocCtr(CountrySelectActivity.this), "ADVANCE");
                    }

                    // The list is built only when rate data is non-empty and service call modes
                    // loaded. Otherwise a global update is started, and the list waits for
                    // onUpdateFinish.
                    if (rateInfo != null && rateInfo.size() != 0 && getExchangeAndServiceCallMode()) { // 국가서비스정보
                        setCountryAdapter();

                        // Reapplies any typed text, because the new adapter starts unfiltered, for
                        // example after resuming with text still in the box.
                        if (etSearch.getText().length() != 0) {
                            searchItem(etSearch.getText().toString());
                        }
                    } else {
                        dp = new DialogProgress(CountrySelectActivity.this);
                        dp.show();
                        talkService.startGlobalDataUpdate();
                    }
                }
            }
        }
    };
    private GlobalUpdate.GlobalUpdateListener globalUpdateListener = new GlobalUpdate.GlobalUpdateListener() {

        @Override
        public void onUpdateFinish() {
            // Ignores the callback unless the progress dialog is showing.
            if (dp != null && dp.isShowing()) {
                // Only rate info is reloaded here. serviceCallMode and strVoiceCallType keep
                // whatever the connect path loaded.
                if (rateInfo == null || rateInfo.size() == 0) { // 요율정보
                    rateInfo = globalSql.getRateInfo(DeviceInfoUtil.getSubCtr(CountrySelectActivity.this), DeviceInfoUtil.getLocCtr(CountrySelectActivity.this), "ADVANCE");
                }
                dp.cancel();

                setCountryAdapter();
            }
        }
    };

    /**
     * Swaps the search box stroke between blue when focused and gray when not.
     */
    View.OnFocusChangeListener fucusChangeListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                etSearch.setBackgroundResource(R.drawable.cm_stroke_blue_l_r_u);
            } else {
                etSearch.setBackgroundResource(R.drawable.cm_stroke_gray_l_r_u);
            }
        }
    };

    // 서비스 국가콜모드
    private boolean getExchangeAndServiceCallMode() {

        // Cached after a non-null load. A null result is queried again on the next call.
        if (serviceCallMode == null) {
            serviceCallMode = globalSql.getServiceCountryCallMode(DeviceInfoUtil.getLocCtr(this));
        }

        if (serviceCallMode != null) { // 국가서비스정보
            for (int i = 0; i < serviceCallMode.size(); i++) {
                // Scans every entry. Only an entry equal to the constant sets strVoiceCallType, so
                // the field stays empty when none matches.
                if (serviceCallMode.get(i).callTypeCode.equals("CMT1002")) {
                    strVoiceCallType = serviceCallMode.get(i).callTypeCode;
                }
            }
            // Returns true for any loaded list, even an empty one or one with no match.
            return true;
        }

        return false;
    }

    /**
     * Posts the visibility change through the view's queue so it runs on the UI thread.
     */
    private void postRunableVisility(final View v, final int state) {
        v.post(new Runnable() {

            @Override
            public void run() {
                v.setVisibility(state);
            }

        });
    }

    /**
     * 데이타 설정
     */
    private void setCountryAdapter() {
        // Cleared first, since the list is rebuilt on each service connection and update finish.
        countryIdtems.clear();

        // 그룹설정 (sim국가설정,최근사용국가)
        if (isRate) {
            // Group order is SIM country, then recent countries, then the full country list.
            setRecentlyItems();
        }

        // 국가 설정
        CountryItem tag = new CountryItem();
        // iType 0 marks a header row, which search skips and clicks ignore.
        tag.iType = 0;
        tag.strCountryName = getString(R.string.country_select_tag_list);
        tag.chosung = getString(R.string.country_select_tag_list);
        countryIdtems.add(tag);

        // When the caller passes ids, only those countries are listed. A null or empty extra lists
        // every country in cUtil.countryItems.
        ArrayList<String> arrIds = getIntent().getStringArrayListExtra(INTENT_COUNTRY_IDS);

        if (arrIds != null && arrIds.size() != 0) { // 국가 아이디를 받음
            countryIdtems.addAll(cUtil.getSelectedCountryInfo(arrIds, true));
        } else {
            countryIdtems.addAll(cUtil.countryItems);
        }

        // rateInfo is null in non-rate mode.
        countryAdapter = new CountryAdapter(this, countryIdtems, cUtil, false, isVoice, lvList, rateInfo, strVoiceCallType);
        // Posting sets the adapter through the list's queue, so it runs on the UI thread.
        lvList.post(new Runnable() {

            @Override
            public void run() {
                lvList.setAdapter(countryAdapter);
            }
        });
    }

    /**
     * 최근 사용 그룹 설정 sim국가설정, 최근사용국가
     */
    private void setRecentlyItems() {
        CountryItem tag = new CountryItem();
        tag.iType = 0;
        tag.strCountryName = getString(R.string.cm_sim_country);
        tag.chosung = getString(R.string.cm_sim_country);
        countryIdtems.add(tag);

        // Adds the country cUtil returns for the getSubCtr value directly under the SIM header.
        countryIdtems.add(cUtil.getCountry(DeviceInfoUtil.getSubCtr(this)));

        SharedPreferences spf = getSharedPreferences("GLOBAL", MODE_PRIVATE);
        // Stored as comma-separated unique ids, so "a,b" yields two ids. A missing or empty value
        // skips the whole recent group, header included.
        String recently = spf.getString("RECENTLY_SELECT_COUNTRY", "");
        if (!TextUtils.isEmpty(recently)) {
            CountryItem tag1 = new CountryItem();
            tag1.iType = 0;
            tag1.strCountryName = getString(R.string.otog_last_used_country);
            tag1.chosung = getString(R.string.otog_last_used_country);
            countryIdtems.add(tag1);

            String[] recentlyArray = recently.split(",");
            ArrayList<String> recentlyList = new ArrayList<String>();
            for (String recentlyUniqueId : recentlyArray) {
                recentlyList.add(recentlyUniqueId);
            }

            countryIdtems.addAll(cUtil.getSelectedCountryInfo(recentlyList, false));
        }
    }

    private void init() {
        etSearch = (CommonEditText) findViewById(R.id.et_country_select_search);
        lvList = (ListView) findViewById(R.id.lv_country_select_list);
        vwSearchLine = findViewById(R.id.vw_country_select_search_line);

        lvList.setOnItemClickListener(countryClick);

        // The divider under the search box shows only in non-rate mode.
        if (!isRate) {
            vwSearchLine.setVisibility(View.VISIBLE);
        } else {
            vwSearchLine.setVisibility(View.GONE);
        }

        etSearch.addTextChangedListener(search);
        etSearch.setFocusChangedListener(fucusChangeListener);

        // 빠른 스크롤 썸네일을 투명으로 교체
        try {
            // Reads the private mFastScroller and mThumbDrawable fields by reflection and replaces
            // the thumb with a transparent drawable. Any failure is caught and printed, leaving
            // the default thumb.
            Field f = AbsListView.class.getDeclaredField("mFastScroller");
            f.setAccessible(true);
            Object scroller = f.get(lvList);

            f = f.getType().getDeclaredField("mThumbDrawable");
            f.setAccessible(true);
            Drawable drawable = (Drawable) f.get(scroller);
            Drawable transparent = getResources().getDrawable(android.R.color.transparent);
            f.set(scroller, transparent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 검색
     * 
     * @param keyWard 검색어
     */
    private void searchItem(String keyWard) {
        // Before the first build, for example while waiting for the service in rate mode, typed
        // text is ignored. onServiceConnected reapplies it later.
        if (countryAdapter == null) {
            return;
        }
        // A non-empty keyword keeps a row if the lowercased keyword is a substring of the
        // lowercased name, of its chosung form, or of the country code. For example, "ko" matches
        // "Korea". Headers are dropped, and rows are deduplicated by unique id, because a country
        // can appear in the SIM or recent group and again in the full list.
        if (keyWard.length() > 0) {
            ArrayList<CountryItem> searchItems = new ArrayList<CountryItem>();
            Hashtable<String, CountryItem> dupleCheckTabe = new Hashtable<String, CountryItem>();
            for (int i = 0; i < countryIdtems.size(); i++) {
                CountryItem compareItem = countryIdtems.get(i);

                if (compareItem.iType == 0) {
                    continue;
                }

                // 국가명 일치
                if (compareItem.strCountryName.toLowerCase().indexOf(keyWard.toLowerCase()) > -1 || StringUtil.convertToChosung(compareItem.strCountryName.toLowerCase()).indexOf(keyWard.toLowerCase()) > -1 || compareItem.strCountryCode.indexOf(keyWard.toLowerCase()) > -1) {
                    if (!dupleCheckTabe.containsKey(compareItem.strUniqueId)) {
                        searchItems.add(compareItem);
                        dupleCheckTabe.put(compareItem.strUniqueId, compareItem);
                    }
                }

            }
            countryAdapter.setItems(searchItems);

        } else {
            // An empty keyword restores the full list with headers.
            countryAdapter.setItems(countryIdtems);
        }
    }

    TextWatcher search = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Filters on every text change.
            searchItem(s.toString());
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    AdapterView.OnItemClickListener countryClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position indexes the adapter's current items, so it follows the filtered list
            // when a search is active. Header rows and null entries are ignored without finishing.
            CountryItem cItem = countryAdapter.items.get(position);
            if (cItem == null || cItem.iType == 0) {
                return;
            }

            Intent result = new Intent();
            result.putExtra(COUNTRY_ID_INTENT_KEY, cItem.strUniqueId); // 선택한 국가 ID 값보냄

            // 최근 사용 호출 모드
            SharedPreferences spf = getSharedPreferences("GLOBAL", MODE_PRIVATE);
            // Defaults to the constant call type. In voice mode it uses strVoiceCallType after
            // reloading call modes, which may leave it empty.
            String strCallMode = "CMT1002";
            if(isVoice){
                getExchangeAndServiceCallMode();
                strCallMode = strVoiceCallType;
            }
            // commit writes synchronously before the page finishes.
            spf.edit().putString("LAST_CALL_MODE", strCallMode).commit();

            result.putExtra(IS_VOICE, isVoice);
            setResult(RESULT_OK, result);
            finish();
        }
    };

}
