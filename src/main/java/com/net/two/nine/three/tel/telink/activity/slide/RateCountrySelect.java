/*
 * Shows a searchable, sectioned country list for rate lookups, used in two steps. Opened without a
 * source id, picking a country reopens this same screen with that country's ISO code as the
 * source. Opened with a source id, picking a country opens a web view that posts the source,
 * destination, currency and language to a rate page. onCreate reads the extras, init builds the
 * list (recent section first, full list after), and setCountryAdapter hands it to the adapter.
 * Search, the scroll panel and clicks all read the adapter's current items.
 */
package com.net.two.nine.three.tel.telink.activity.slide;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.activity.info.LayoutUtil;
import com.net.two.nine.three.tel.telink.adapter.LocationCountryAdapter;
import com.net.two.nine.three.tel.telink.info.global.CountryItem;
import com.net.two.nine.three.tel.telink.utils.CountryUtil;
import com.net.two.nine.three.tel.telink.utils.DeviceInfoUtil;
import com.net.two.nine.three.tel.telink.utils.StringUtil;
import com.net.two.nine.three.tel.telink.utils.view.CommonEditText;
import com.net.two.nine.three.tel.telink.utils.view.ExtendedListView;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class RateCountrySelect extends FragmentActivity {
    private ExtendedListView lvList;
    private CommonEditText etSearch;

    private LocationCountryAdapter countryAdapter = null;
    /**
     * Full list with header rows (iType 0) mixed in among country rows; search never edits it, so
     * clearing the search box can restore it unchanged.
     */
    private ArrayList<CountryItem> cItems;
    private CountryUtil cUtil;

    public static final String INTENT_SRC_ID = "INTENT_SRC_ID";
    public static final String INTENT_CURRENCY = "INTENT_CURRENCY";

    private String strSrcId = "";
    private String strCurrency = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

        setContentView(R.layout.activity_location_select);

        // getStringExtra returns null when the extra is absent, so the "" initialisers are always
        // replaced here and a null strSrcId marks the first step.
        strSrcId = getIntent().getStringExtra(INTENT_SRC_ID);
        strCurrency = getIntent().getStringExtra(INTENT_CURRENCY);

        // The first step (no source yet) uses the out-country title; the second step keeps the
        // in-country title.
        String strTitle = getString(R.string.rate_v_in_country);
        if (strSrcId == null) {
            strTitle = getString(R.string.rate_v_out_country);
        }

        LayoutUtil.setTileBar(this, R.layout.title_common, R.id.ll_cm_title_bar_left, true, -1, R.id.ll_cm_title_bar_right_1, false, -1, R.id.ll_cm_title_bar_right_2, false, -1, R.id.tv_cm_title_bar_title, strTitle, titleListener);

        // init must run first: it creates cUtil and fills cItems, which setCountryAdapter passes
        // to the adapter.
        init();
        setCountryAdapter();

    }

    private View.OnClickListener titleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Only the left title-bar button is handled; clicks on any other id are ignored.
                case R.id.ll_cm_title_bar_left:
                    finish();
                    break;
            }
        }
    };

    private void init() {
        etSearch = (CommonEditText) findViewById(R.id.et_location_select_search);
        lvList = (ExtendedListView) findViewById(R.id.lv_location_select_list);

        etSearch.addTextChangedListener(search);
        etSearch.setFocusChangedListener(fucusChangeListener);

        lvList.setOnPositionChangedListener(onPositionChangeListener);
        lvList.setIsScrollPanal(false);
        lvList.setOnItemClickListener(countryClick);

        cItems = new ArrayList<>();
        cUtil = new CountryUtil(RateCountrySelect.this);

        // The recent section is added before the full country list so it sits at the top;
        // cUtil.countryItems is appended after it.
        setRecentlyItems();

        cItems.addAll(cUtil.countryItems);

        // Hide the fast-scroll thumb by swapping in a transparent drawable
        try {
            // Reaches private platform fields by name; if a field is missing or the scroller is
            // null, the exception is caught and logged and the thumb is left unchanged.
            Field field = AbsListView.class.getDeclaredField("mFastScroller");
            field.setAccessible(true);
            Object scroller = field.get(lvList);
            field = field.getType().getDeclaredField("mThumbDrawable");
            field.setAccessible(true);
            Drawable drawable = (Drawable) field.get(scroller);
            Drawable transparentDrawable = getResources().getDrawable(android.R.color.transparent);
            field.set(scroller, transparentDrawable);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds the top of the list: a SIM-country header and the device's country, then, only if a
     * recent-selection string is stored, a header, those countries, and a header that introduces
     * the full list.
     */
    private void setRecentlyItems() {
        CountryItem tag = new CountryItem();
        tag.iType = 0;
        tag.strCountryName = getString(R.string.cm_sim_country);
        tag.chosung = getString(R.string.cm_sim_country);
        cItems.add(tag);

        // Looks up the country for the value DeviceInfoUtil.getSubCtr returns and adds it directly
        // under the SIM header.
        cItems.add(cUtil.getCountry(DeviceInfoUtil.getSubCtr(this)));

        SharedPreferences sp = getSharedPreferences("GLOBAL", MODE_PRIVATE);
        // With the "" default nothing is stored, so the whole recent block, including the closing
        // list header, is skipped and the full list follows the SIM country directly.
        String recently = sp.getString("RECENTLY_SELECT_COUNTRY", "");
        if (!TextUtils.isEmpty(recently)) {
            tag = new CountryItem();
            tag.iType = 0;
            tag.strCountryName = getString(R.string.otog_last_used_country);
            tag.chosung = getString(R.string.otog_last_used_country);
            cItems.add(tag);

            // A stored value of "X,Y" splits into ["X","Y"], and both ids are passed to
            // getSelectedCountryInfo in that order.
            String[] recentlyArray = recently.split(",");
            String recentlyUniqueId;
            ArrayList<String> recentlyList = new ArrayList<>();

            for (String aRecentlyArray : recentlyArray) {
                recentlyUniqueId = aRecentlyArray;
                recentlyList.add(recentlyUniqueId);
            }
            cItems.addAll(cUtil.getSelectedCountryInfo(recentlyList, false));

            tag = new CountryItem();
            tag.iType = 0;
            tag.strCountryName = getString(R.string.country_select_tag_list);
            tag.chosung = getString(R.string.country_select_tag_list);
            cItems.add(tag);
        }
    }

    private void setCountryAdapter() {
        countryAdapter = new LocationCountryAdapter(this, cItems, cUtil, lvList);

        // The adapter is attached in a later pass of the list view's message queue, not inside
        // onCreate.
        lvList.post(new Runnable() {
            @Override
            public void run() {
                lvList.setAdapter(countryAdapter);
            }
        });
    }

    AdapterView.OnItemClickListener countryClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Reads from the adapter's items rather than cItems, so the position matches the list
            // shown after a search; null rows and header rows (iType 0) do nothing.
            CountryItem cItem = countryAdapter.items.get(position);
            if (cItem != null && cItem.iType != 0) {
                if (strSrcId == null) {
                    // First step: the same screen opens again with the picked ISO code as the
                    // source and the currency forwarded unchanged.
                    Intent ri = new Intent(RateCountrySelect.this, RateCountrySelect.class);
                    ri.putExtra(INTENT_SRC_ID, cItem.strISOCountryCode);
                    ri.putExtra(INTENT_CURRENCY, strCurrency);
                    startActivity(ri);
                } else {
                    // Second step: the destination is sent as the picked row's strUniqueId, while
                    // the source is the ISO code stored by the first step.
                    String postData = "src_id=" + strSrcId + "&dest_id=" + cItem.strUniqueId + "&pavment_id=" + "ADVANCE" + "&currency=" + strCurrency + "&ltcd=" + DeviceInfoUtil.getLanguage(RateCountrySelect.this);

                    Intent notice = new Intent(RateCountrySelect.this, CommonWebView.class);
                    notice.putExtra("TITLE", getResources().getString(R.string.callmode_compare));
                    notice.putExtra("URL", "http://rates.example:8886/common/rateinfo");
                    notice.putExtra("POST", postData);
                    startActivity(notice);
                }
            }
        }
    };

    private ExtendedListView.OnPositionChangedListener onPositionChangeListener = new ExtendedListView.OnPositionChangedListener() {
        @Override
        public void onPositionChanged(ExtendedListView listView, int position, View scrollBarPanel) {
            // Negative positions are skipped; the panel shows the chosung of the row at that
            // position in the adapter's data.
            if (position >= 0) {
                TextView tvPanel = (TextView) scrollBarPanel.findViewById(R.id.tv_common_panel);
                tvPanel.setText(countryAdapter.getAdapterData().get(position).chosung);
            }
        }
    };

    TextWatcher search = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Every text change refilters immediately through searchItem.
            searchItem(s.toString());
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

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

    /**
     * A country matches when its name contains the text ignoring case, when its chosung form
     * contains it ignoring case, or when its country code contains the text exactly as typed. For
     * example, typing "an" matches any name containing "AN" in any case. Results never include
     * header rows, and an empty box restores cItems with its headers.
     */
    private void searchItem(String searchTxt) {
        if (searchTxt.length() > 0) {

            ArrayList<CountryItem> searchItems = new ArrayList<>();
            for (int i = 0; i < cItems.size(); i++) {
                CountryItem compareItem = cItems.get(i);
                if (compareItem.iType != 0) {
                    if (compareItem.strCountryName.toUpperCase().indexOf(searchTxt.toUpperCase()) > -1 || StringUtil.convertToChosung(compareItem.strCountryName).toUpperCase().indexOf(searchTxt.toUpperCase()) > -1 || compareItem.strCountryCode.indexOf(searchTxt) > -1) {
                        searchItems.add(compareItem);
                    }
                }
            }
            countryAdapter.setItems(searchItems);
        } else {
            countryAdapter.setItems(cItems);
        }
    }
}
