/*
 * Lets the user pick one of four font sizes from a single-choice list and returns the chosen
 * index. The constructor fills the label list, builds the adapter over it and hooks list taps,
 * which store the tapped row in selectPos and redraw so the radio mark moves. OK hands selectPos
 * to the listener and closes; Cancel closes without calling it. Each row previews its size by
 * drawing its label in the matching dimension.
 */
package com.net.two.nine.three.tel.telink.dialog;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.net.two.nine.three.tel.telink.R;

import java.util.ArrayList;
import java.util.List;

public class DialogSelectFontSize extends BaseFillDialog {
    
    private TextView tvTitle = null;
    private ListView lvList = null;
    private SelectFontAdapter sfAdapter = null;
    
    private OnFontSizeSelected fssListener = null;
    private List<String> items = null;
    /**
     * Index of the marked row. It starts at the mode passed in and changes only on row taps, so OK
     * without a tap returns that value unchanged; a value outside 0 to 3 marks no row.
     */
    private int selectPos = -1;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.btn_cancel:
                dismiss();
                break;
            case R.id.btn_ok:
                if (fssListener != null){
				    // Reports the index before closing; index order matches the order of items
				    // built in setListItem.
				    fssListener.onSelect(selectPos);
                }
                dismiss();
                break;
            default:
                // no-op
                break;
            }
        }
    };
    
    public DialogSelectFontSize(Context context, OnFontSizeSelected listener, int mode) {
        super(context, R.layout.dialog_select_font_size);
        fssListener = listener;
        selectPos = mode;
        // Must run before the adapter is set, because getCount and getView read items.
        setListItem();
        tvTitle = (TextView)findViewById(R.id.tv_dialog_font_size_title);
        tvTitle.setText(R.string.chat_setting_font);
        
        ((Button)findViewById(R.id.btn_ok)).setOnClickListener(clickListener);
        ((Button)findViewById(R.id.btn_cancel)).setOnClickListener(clickListener);
        
        lvList = (ListView)findViewById(R.id.lv_dialog_font_size);
        sfAdapter = new SelectFontAdapter();
        lvList.setAdapter(sfAdapter);
        lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getView reads selectPos, so notifying the adapter redraws every row and moves
                // the radio mark to the tapped position.
                selectPos = position;
                if (sfAdapter != null)
                    sfAdapter.notifyDataSetChanged();
            }
        });
    }
    
    /**
     * Order defines the index returned to the listener: 0 small, 1 medium, 2 large, 3 very large.
     * The size switch in getView relies on the same order.
     */
    private void setListItem() {
        items = new ArrayList<String>();
        items.add(mContext.getString(R.string.font_small));
        items.add(mContext.getString(R.string.font_medium));
        items.add(mContext.getString(R.string.font_large));
        items.add(mContext.getString(R.string.font_very_large));
    }
    
    /**
     * Inner class so it reads the dialog's items, selectPos and context directly; row views are
     * recycled through a FontSelViewHolder stored in each view's tag.
     */
    public class SelectFontAdapter extends BaseAdapter {

        private LayoutInflater inflater = null;
        
        public class FontSelViewHolder {
            public LinearLayout llLayout;
            public ImageView ivRadio;
            public TextView tvName;
        }
        
        public SelectFontAdapter() {
            inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final String name = items.get(position);
            FontSelViewHolder gHolder;
            // A row is inflated and its child views cached in a holder only when no recycled view
            // is offered; otherwise the holder is read back from the tag.
            if (convertView == null) {
                gHolder = new FontSelViewHolder();
                convertView = inflater.inflate(R.layout.dialog_select_font_size_item, parent, false);
                gHolder.llLayout = (LinearLayout)convertView.findViewById(R.id.ll_dialog_font_size_item);
                gHolder.ivRadio = (ImageView)convertView.findViewById(R.id.iv_dialog_font_size_item_radio);
                gHolder.tvName = (TextView)convertView.findViewById(R.id.tv_dialog_font_size_item_name);
                convertView.setTag(gHolder);
            } else {
                gHolder = (FontSelViewHolder)convertView.getTag();
            }
            // Both branches set the radio image because a recycled view may still show another
            // row's state.
            if (selectPos == position) {
                gHolder.ivRadio.setImageResource(R.drawable.temp_cm_radiobtn_on);
            } else {
                gHolder.ivRadio.setImageResource(R.drawable.temp_cm_radiobtn_off);
            }
            
            // The last row gets a different background from the rows above it; padding is set
            // again after each background change so every row keeps the same 20-pixel inset.
            if (position == items.size() - 1) {
                gHolder.llLayout.setBackgroundResource(R.drawable.cm_btn_layout);
                gHolder.llLayout.setPadding(20, 20, 20, 20);
            } else {
                gHolder.llLayout.setBackgroundResource(R.drawable.cm_btn_layout_top);
                gHolder.llLayout.setPadding(20, 20, 20, 20);
            }

            gHolder.tvName.setText(name);
            
            // Sizes come from dimension resources applied in pixels, so each label previews the
            // size it stands for; only four items exist, so positions 0 to 3 cover every row.
            switch (position) {
            case 0:
                gHolder.tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, 
                    mContext.getResources().getDimension(R.dimen.chat_msg_font_size_small));
                break;
            case 1:
                gHolder.tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, 
                    mContext.getResources().getDimension(R.dimen.chat_msg_font_size_normal));
                break;
            case 2:
                gHolder.tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, 
                    mContext.getResources().getDimension(R.dimen.chat_msg_font_size_large));
                break;
            case 3:
                gHolder.tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, 
                    mContext.getResources().getDimension(R.dimen.chat_msg_font_size_extra_large));
                break;
            default:
                // no-op
                break;
            }
            return convertView;
        }
        
    }
    
    public interface OnFontSizeSelected {
        public void onSelect(int mode);
    }
}
