/*
 * Feeds a grid of menu cells from a list of HomeMenuInfo entries and forces each cell to a square
 * of itemSize pixels. The owner supplies the layout id, list and cell size at construction. It can
 * later swap the list with setAdapterData, which triggers a redraw, and mark one entry as current
 * with setCurPageItem. getView reuses recycled cells through a holder kept in the view tag. It
 * fills in the name and a count badge, and picks one of two icons depending on whether the entry's
 * itemId equals curPageItem.
 */
package com.net.two.nine.three.tel.telink.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.info.HomeMenuInfo;

import java.util.ArrayList;
import java.util.List;

public class HomeMenuAdapter extends BaseAdapter {
    private LayoutInflater inflater = null;
    private int layoutId = 0;
    /**
     * The caller's list is held by reference, so outside changes to it show up at the next redraw.
     */
    private List<HomeMenuInfo> gGridItems = null;
    /**
     * Used as both width and height in pixels for every cell.
     */
    private int itemSize = 0;
    /**
     * Compared with each entry's itemId to pick the highlighted icon; starts at 0.
     */
    private int curPageItem = 0;

    public HomeMenuAdapter(Activity context, int id, ArrayList<HomeMenuInfo> items, int itemSize) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutId = id;
        gGridItems = items;
        this.itemSize = itemSize;
    }

    /**
     * Does not notify the adapter, so the new value only shows when cells are next bound.
     */
    public void setCurPageItem(int curPageItem) {
        this.curPageItem = curPageItem;
    }

    /**
     * Unlike setCurPageItem, this notifies the view so it redraws from the new list at once.
     */
    public void setAdapterData(ArrayList<HomeMenuInfo> items) {
        gGridItems = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return gGridItems.size();
    }

    @Override
    public Object getItem(int position) {
        return gGridItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HomeMenuInfo info = gGridItems.get(position);
        GroupGridViewHolder gHolder;
        // Only a freshly inflated cell gets its layout params and view lookups; recycled cells
        // reuse the holder stored in the tag.
        if (convertView == null) {
            gHolder = new GroupGridViewHolder();
            convertView = inflater.inflate(layoutId, parent, false);
            // AbsListView params are needed because the parent is a grid; with itemSize 120 every
            // cell is 120 by 120 pixels.
            AbsListView.LayoutParams gvContentParam = new AbsListView.LayoutParams(itemSize, itemSize);
            convertView.setLayoutParams(gvContentParam);
            gHolder.tvName = (TextView) convertView.findViewById(R.id.tv_main_menu_name);
            gHolder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_main_menu_icon);
            gHolder.rlCount = (RelativeLayout) convertView.findViewById(R.id.rl_main_menu_count);
            gHolder.tvCount = (TextView) convertView.findViewById(R.id.tv_main_menu_count);
            convertView.setTag(gHolder);
        } else {
            gHolder = (GroupGridViewHolder) convertView.getTag();
        }

        // Only a count of exactly zero hides the badge; for example, count 3 shows the badge with
        // text "3".
        if (info.count == 0) {
            gHolder.rlCount.setVisibility(View.GONE);
        } else {
            gHolder.rlCount.setVisibility(View.VISIBLE);
            gHolder.tvCount.setText(String.valueOf(info.count));
        }
        // For example, with curPageItem 2 the entry whose itemId is 2 gets curItemResource and
        // every other entry gets resourceId.
        if (curPageItem == info.itemId) {
            gHolder.ivIcon.setImageResource(info.curItemResource);
        } else {
            gHolder.ivIcon.setImageResource(info.resourceId);
        }
        gHolder.tvName.setText(info.itemTxt);
        return convertView;
    }

    /**
     * Caches the four child views of a cell so rebinding skips findViewById.
     */
    public class GroupGridViewHolder {
        public TextView tvName;
        public ImageView ivIcon;
        public TextView tvCount;
        public RelativeLayout rlCount;
    }
}
