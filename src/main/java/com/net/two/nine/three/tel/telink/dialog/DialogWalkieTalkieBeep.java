/*
 * Shows a three-option list (small, normal and large volume strings) in the
 * dialog_select_font_size layout with OK and Cancel buttons. Tapping a row only moves the radio
 * mark by storing its index in selectPos and redrawing; OK sends selectPos to the listener and
 * dismisses, while Cancel dismisses with no callback. The adapter reads the outer items and
 * selectPos directly, so notifyDataSetChanged is enough to redraw the radios.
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

public class DialogWalkieTalkieBeep extends BaseFillDialog
{
	private TextView tvTitle = null;
	private ListView lvList = null;
	private SelectFontAdapter sfAdapter = null;
	private OnBeepVolSelected fssListener = null;
	private List<String> items = null;

	/**
	 * Starts as the mode passed in; a value outside 0–2 leaves every radio off, and pressing OK
	 * without tapping a row reports that value unchanged.
	 */
	private int selectPos = -1;

	public DialogWalkieTalkieBeep(Context context, OnBeepVolSelected listener, int mode)
	{
		super(context, R.layout.dialog_select_font_size);

		fssListener = listener;
		selectPos = mode;

		// Must run before the adapter is set below, because getCount and getView read items.
		setListItem();

		tvTitle = (TextView) findViewById(R.id.tv_dialog_font_size_title);
		tvTitle.setText(mContext.getString(R.string.wktk_volume_control));
		// getDimension returns pixels, so the size is applied in COMPLEX_UNIT_PX to avoid scaling
		// it a second time.
		tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.chat_msg_font_size_extra_large));

		((Button) findViewById(R.id.btn_ok)).setOnClickListener(clickListener);
		((Button) findViewById(R.id.btn_cancel)).setOnClickListener(clickListener);

		lvList = (ListView) findViewById(R.id.lv_dialog_font_size);
		sfAdapter = new SelectFontAdapter();
		lvList.setAdapter(sfAdapter);

		lvList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Only records the choice; the listener hears of it when OK is pressed.
				selectPos = position;
				if (sfAdapter != null)
				{
					sfAdapter.notifyDataSetChanged();
				}
			}
		});

	}

	private View.OnClickListener clickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.btn_cancel:
				{
					dismiss();
				}
				break;

				case R.id.btn_ok:
				{
					if (fssListener != null)
					{
						// Reports the radio index, 0 small, 1 normal, 2 large, in the order
						// setListItem adds them.
						fssListener.onSelect(selectPos);
					}
					dismiss();
				}
				break;
			}
		}
	};

	private void setListItem()
	{
		items = new ArrayList<String>();
		items.add(mContext.getString(R.string.wktk_volume_small));
		items.add(mContext.getString(R.string.wktk_volume_normal));
		items.add(mContext.getString(R.string.wktk_volume_large));
	}

	public interface OnBeepVolSelected
	{
		public void onSelect(int selectPosition);
	}

	public class SelectFontAdapter extends BaseAdapter
	{
		private LayoutInflater inflater = null;

		public SelectFontAdapter()
		{
			// mContext is the context stored by the base dialog and used by the enclosing class.
			inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount()
		{
			return items.size();
		}

		@Override
		public Object getItem(int position)
		{
			return items.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int pos, View v, ViewGroup parent)
		{
			final int position = pos;
			View viewItem = v;
			FontSelViewHolder gHolder;
			String name = items.get(position);

			if (viewItem == null)
			{
				gHolder = new FontSelViewHolder();
				viewItem = inflater.inflate(R.layout.dialog_select_font_size_item, parent, false);
				gHolder.llLayout = (LinearLayout) viewItem.findViewById(R.id.ll_dialog_font_size_item);
				gHolder.ivRadio = (ImageView) viewItem.findViewById(R.id.iv_dialog_font_size_item_radio);
				gHolder.tvName = (TextView) viewItem.findViewById(R.id.tv_dialog_font_size_item_name);
				viewItem.setTag(gHolder);
			}
			else
			{
				gHolder = (FontSelViewHolder) viewItem.getTag();
			}

			if (selectPos == position)
			{
				gHolder.ivRadio.setImageResource(R.drawable.temp_cm_radiobtn_on);
			}
			else
			{
				gHolder.ivRadio.setImageResource(R.drawable.temp_cm_radiobtn_off);
			}

			// Only the last row gets cm_btn_layout; with three items, index 2 gets it and indexes
			// 0 and 1 get cm_btn_layout_top.
			if (position == items.size() - 1)
			{
				gHolder.llLayout.setBackgroundResource(R.drawable.cm_btn_layout);
				// Padding is set again after the background, because setting a background drawable
				// can replace the view's padding with the drawable's own.
				gHolder.llLayout.setPadding(20, 20, 20, 20);
			}
			else
			{
				gHolder.llLayout.setBackgroundResource(R.drawable.cm_btn_layout_top);
				gHolder.llLayout.setPadding(20, 20, 20, 20);
			}

			gHolder.tvName.setText(name);
			gHolder.tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.chat_msg_font_size_large));

			return viewItem;
		}

		public class FontSelViewHolder
		{
			public LinearLayout llLayout;
			public ImageView ivRadio;
			public TextView tvName;
		}
	}
}
