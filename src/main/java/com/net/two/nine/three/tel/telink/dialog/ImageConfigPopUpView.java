/*
 * Shows a list of string options in which the entry at index imgMode is drawn in blue and every
 * other entry in white. setListData replaces both the list and the mode and builds a fresh
 * ISListPopUpAdapter over that list. setMode changes only the highlighted index and redraws an
 * existing adapter. Row taps go to the StringListPopUpView.ItemClickReturnLintener set through
 * setListener, as the tapped string and its position.
 */
package com.net.two.nine.three.tel.telink.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.net.two.nine.three.tel.telink.R;

import java.util.ArrayList;

public class ImageConfigPopUpView extends RelativeLayout {
    private Context mContext = null;
    private ListView lvFriendsListMode = null;
    private ISListPopUpAdapter modeAdapter = null;
    private StringListPopUpView.ItemClickReturnLintener mListener = null;
    private ArrayList<String> stringList = new ArrayList<>();
    /**
     * Compared with each row position; a value outside 0 to size-1 leaves every row white.
     */
    private int imgMode = 0;
    public ImageConfigPopUpView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public ImageConfigPopUpView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public ImageConfigPopUpView(Context context, AttributeSet attrs,
                                int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();
    }

    public void setListener(StringListPopUpView.ItemClickReturnLintener listener) {
        mListener = listener;
    }

    public void setListData(ArrayList<String> arr, int mode) {
        // The same list object backs both the adapter and the tap handler, so a tapped position
        // always indexes the row that was shown.
        stringList = arr;
        imgMode = mode;
        modeAdapter = new ISListPopUpAdapter(mContext, stringList);
        lvFriendsListMode.setAdapter(modeAdapter);
    }

    /**
     * If called before setListData there is no adapter yet, so the mode is only stored and applied
     * when the adapter is later created and draws.
     */
    public void setMode(int mode) {
        imgMode = mode;
        if(modeAdapter!=null){
            modeAdapter.notifyDataSetChanged();
        }
    }
    private void init() {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating without attaching and then calling addView resolves the XML root's layout
        // params against this view.
        addView(inflater.inflate(R.layout.activity_image_select_config_pop,
                this, false));
        lvFriendsListMode = (ListView) findViewById(R.id.lv_is_pop);
        lvFriendsListMode
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> aparent, View view,
                                            int position, long id) {
                        mListener.onItemClick(stringList.get(position), position);
                    }
                });
    }

    /**
     * Non-static inner class, so getView reads the outer imgMode and mContext each time a row is
     * drawn.
     */
    public class ISListPopUpAdapter extends BaseAdapter {
        private ArrayList<String> pItems = null;
        private LayoutInflater inflater = null;

        public ISListPopUpAdapter(Context context, ArrayList<String> items) {
            pItems = items;
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return pItems.size();
        }

        @Override
        public Object getItem(int position) {
            return pItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            String item = pItems.get(position);
            TextView tv = null;
            // On first inflation the TextView is kept as the row's tag, and recycled rows fetch it
            // from there instead of searching again.
            if (convertView == null) {
                convertView = inflater.inflate(
                        R.layout.activity_image_select_config_pop_item, parent,
                        false);
                tv = (TextView) convertView.findViewById(R.id.tv_item_name);
                convertView.setTag(tv);
            } else {
                tv = (TextView) convertView.getTag();
            }
            tv.setText(item);
            // Highlight the currently selected mode
            if(position==imgMode){
                tv.setTextColor(mContext.getResources().getColor(R.color.common_blue));
            }else{
                tv.setTextColor(mContext.getResources().getColor(R.color.common_white));
            }

            return convertView;
        }
    }

}
