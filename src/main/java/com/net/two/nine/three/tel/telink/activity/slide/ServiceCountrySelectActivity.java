/*
 * Builds a searchable, sectioned list from globalSql.getServiceCountry and hands the choice back
 * through setResult. init creates the views and an adapter around the shared items list.
 * setListItem then maps each service country to cUtil.countryIdTable entries, sorts them, inserts
 * a header before each new initial and posts a refresh. Search swaps the adapter's items for the
 * matches, and clicks read from those current items.
 */
package com.net.two.nine.three.tel.telink.activity.slide;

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
import com.net.two.nine.three.tel.telink.adapter.ServiceCountryAdapter;
import com.net.two.nine.three.tel.telink.info.global.CountryItem;
import com.net.two.nine.three.tel.telink.info.global.ServiceCountry;
import com.net.two.nine.three.tel.telink.utils.StringUtil;
import com.net.two.nine.three.tel.telink.utils.view.CommonEditText;
import com.net.two.nine.three.tel.telink.utils.view.ExtendedListView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lets the user pick a service country and returns its unique id as the result.
 */
public class ServiceCountrySelectActivity extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * Read before super.onCreate with a default of true, then passed as the flag that follows the
     * left title-bar id in setTileBar.
     */
    public static final String EXTRA_HOME_VISIBLE = "EXTRA_HOME_VISIBLE";
    public static final String COUNTRY_ID_INTENT_KEY = "COUNTRY_ID";

    private CommonEditText etSearch;
    private ExtendedListView lvList;

    private ServiceCountryAdapter countryAdapter = null;
    /**
     * This list object is handed to the adapter in init, and setListItem appends to it afterwards
     * before asking the adapter to refresh.
     */
    private ArrayList<CountryItem> items = new ArrayList<>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        boolean isHome = getIntent().getBooleanExtra(EXTRA_HOME_VISIBLE, true);
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

        setContentView(R.layout.activity_service_country_select);


        LayoutUtil.setTileBar(this, R.layout.title_common, R.id.ll_cm_title_bar_left,
                isHome, -1, R.id.ll_cm_title_bar_right_1, false, -1, R.id.ll_cm_title_bar_right_2, false, -1, R.id.tv_cm_title_bar_title,
                getString(R.string.cm_select_country), this);

        // init must run before setListItem, which uses the lvList and countryAdapter that init
        // creates.
        init();

        setListItem(globalSql.getServiceCountry());

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_cm_title_bar_left:
                finish();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private ExtendedListView.OnPositionChangedListener onPositionChangeListener = new ExtendedListView.OnPositionChangedListener() {
        @Override
        public void onPositionChanged(ExtendedListView listView, int position, View scrollBarPanel) {
            if (position >= 0) {
                TextView tvPanel = (TextView) scrollBarPanel.findViewById(R.id.tv_common_panel);
                tvPanel.setText(countryAdapter.getAdapterData().get(position).chosung);
            }
        }
    };

    View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                etSearch.setBackgroundResource(R.drawable.cm_stroke_blue_l_r_u);
            } else {
                etSearch.setBackgroundResource(R.drawable.cm_stroke_gray_l_r_u);
            }
        }
    };

    TextWatcher search = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            searchItem(s.toString());
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Turns service countries into sorted rows with a header row before each group that shares the
     * same leading key.
     */
    private void setListItem(List<ServiceCountry> serviceCountryList) {

        List<CountryItem> sortItems = new ArrayList<>();
        for (int i = 0; i < serviceCountryList.size(); i++) {
            ServiceCountry serviceCountry = serviceCountryList.get(i);
            CountryItem item;

            // The id "DOM" expands into three table entries and "PRI" into two, added without a
            // containsKey check; any other id is added only if the table has it, so unknown ids
            // are dropped.
            if (serviceCountry.nationUniqueId.equals("DOM")) {
                item = cUtil.countryIdTable.get("DOMA"); // 도미니카 콤의 경우
                sortItems.add(item);

                item = cUtil.countryIdTable.get("DOMB");
                sortItems.add(item);

                item = cUtil.countryIdTable.get("DOMC");
                sortItems.add(item);

            } else if (serviceCountry.nationUniqueId.equals("PRI")) {
                item = cUtil.countryIdTable.get("PRIA");	// 푸에르토리코 콤의 경우
                sortItems.add(item);

                item = cUtil.countryIdTable.get("PRIB");
                sortItems.add(item);
            } else {
                if (cUtil.countryIdTable.containsKey(serviceCountry.nationUniqueId)) {
                    item = cUtil.countryIdTable.get(serviceCountry.nationUniqueId);
                    sortItems.add(item);
                }
            }
        }

        // Sorting by CountryItem's own ordering puts names with equal initials next to each other,
        // which the single-pass grouping below needs.
        Collections.sort(sortItems);

        CountryItem chosungItem = null;
        for (int i = 0; i < sortItems.size(); i++) {
            // The grouping key is convertToChosung of the first character, upper-cased, and it is
            // also stored on the row for the scroll panel; substring(0, 1) needs a non-empty name.
            String strChosung = StringUtil.convertToChosung(sortItems.get(i).strCountryName.substring(0, 1)).toUpperCase();

            sortItems.get(i).chosung = strChosung;

            // A header is added only when the key changes. For example, keys A, A, B give header
            // A, two rows, header B, one row.
            if (chosungItem == null || !chosungItem.chosung.equals(strChosung)) {
                chosungItem = new CountryItem();
                chosungItem.iType = 0;
                chosungItem.strCountryName = strChosung;
                chosungItem.chosung = strChosung;
                items.add(chosungItem);
            }

            // iType 1 marks a selectable row; search and clicks skip iType 0 headers.
            sortItems.get(i).iType = 1;
            items.add(sortItems.get(i));
        }

        // Refreshes the adapter through the list view's queue after the shared list has been
        // filled.
        lvList.post(new Runnable() {
            @Override
            public void run() {
                countryAdapter.notifyDataSetChanged();
            }
        });

    }

    private void init() {

        etSearch = (CommonEditText) findViewById(R.id.et_country_select_search);
        lvList = (ExtendedListView) findViewById(R.id.lv_country_select_list);

        lvList.setOnPositionChangedListener(onPositionChangeListener);
        lvList.setIsScrollPanal(false);
        lvList.setOnItemClickListener(countryClick);

        countryAdapter = new ServiceCountryAdapter(this, items, lvList, cUtil);
        lvList.setAdapter(countryAdapter);

        etSearch.addTextChangedListener(search);
        etSearch.setOnFocusChangeListener(focusChangeListener);

        // Hide the fast-scroll thumb by swapping in a transparent drawable
        try {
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

    private void searchItem(String searchTxt) {
        // Matching ignores case for the name and its chosung form; the country code is checked
        // against the lower-cased search text. Empty text restores the full items list with its
        // headers.
        if (searchTxt.length() > 0) {

            ArrayList<CountryItem> searchItems = new ArrayList<CountryItem>();
            for (int i = 0; i < items.size(); i++) {
                CountryItem compareItem = items.get(i);
                if (compareItem.iType != 0) {
                    if (compareItem.strCountryName.toLowerCase().indexOf(searchTxt.toLowerCase()) > -1 || StringUtil.convertToChosung(compareItem.strCountryName.toLowerCase()).indexOf(searchTxt.toLowerCase()) > -1 || compareItem.strCountryCode.indexOf(searchTxt.toLowerCase()) > -1) {
                        searchItems.add(compareItem);
                    }
                }
            }
            countryAdapter.setItems(searchItems);
        } else {
            countryAdapter.setItems(items);
        }
    }

    AdapterView.OnItemClickListener countryClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Uses the adapter's current items so positions stay correct after filtering; null
            // rows and headers do nothing.
            CountryItem cItem = countryAdapter.items.get(position);
            if (cItem != null && cItem.iType != 0) {
                Intent result = new Intent();
                result.putExtra(COUNTRY_ID_INTENT_KEY, cItem.strUniqueId);
                setResult(RESULT_OK, result);
                finish();
            }
        }
    };
}
