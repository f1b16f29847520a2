/*
 * Lists emoticon tabs for an edit screen; each row shows a thumbnail and a name plus either a move
 * handle or a delete button. The isEdit flag picks which control shows. In edit mode every tab
 * except the built-in one gets a visible delete view that carries its EmoticonTabInfo as tag and
 * is wired to the listener passed in. That listener can read the tag to know which tab was tapped.
 */
package com.net.two.nine.three.tel.telink.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.db.renewal.EmoticonTabInfo;
import com.net.two.nine.three.tel.telink.utils.FileIOUtil;
import com.net.two.nine.three.tel.telink.utils.ImageUtil;
import com.net.two.nine.three.tel.telink.utils.cache.ILImageView;
import com.net.two.nine.three.tel.telink.utils.cache.ImageLoader;

import java.util.ArrayList;

public class EmoticonSettingAdapter extends BaseAdapter {

	private Context mContext = null;
	private LayoutInflater inflater = null;
	private ArrayList<EmoticonTabInfo> eItems = null;
	private ImageLoader imageLoader = null;
	/**
	 * One listener is shared by all delete views; rows are told apart only by the tag set in
	 * getView.
	 */
	private View.OnClickListener onClickListener = null;
	private boolean isEdit = false;
	
	public EmoticonSettingAdapter(Context context, ArrayList<EmoticonTabInfo> items, ImageLoader imageLoader, View.OnClickListener onClickListener) {
		super();
		mContext = context;
		inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		eItems = items;
		this.imageLoader = imageLoader;
		this.onClickListener = onClickListener;
	}

	/**
	 * Does not notify the adapter, so the caller must refresh the list for the mode to switch on
	 * screen.
	 */
	public void setIsEdit(boolean isEdit) {
		this.isEdit = isEdit;
	}
	
	@Override
	public int getCount() {
		return eItems.size();
	}

	@Override
	public Object getItem(int position) {
		return eItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		EmoticonTabInfo item = eItems.get(position);
		ViewHolder holder;

		if(convertView == null) {
			holder = new ViewHolder();
			
			convertView = inflater.inflate(R.layout.activity_emoticon_edit_item, parent, false);
			holder.ivThumb = (ILImageView)convertView.findViewById(R.id.iv_thumb);
			holder.tvName = (TextView)convertView.findViewById(R.id.tv_name);
			holder.ivMove = (ImageView)convertView.findViewById(R.id.iv_move);
			holder.tvDel = (TextView)convertView.findViewById(R.id.tv_del);
			
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder)convertView.getTag();
		}

		// The built-in tab uses a local string and drawable. Other tabs load their thumbnail by
		// tab id and fall back to a placeholder on a null bitmap.
		if ("EMOCITON_BASE".equals(item.getTabId())) {
			holder.tvName.setText(mContext.getString(R.string.default_emoticon));
			holder.ivThumb.setImageResource(R.drawable.emoticon_basic_tab_p);
		} else {
			holder.tvName.setText(item.getEmoName());
			
			String savePath = FileIOUtil.getDefaultDiskCachePath(mContext, "emoticon");
			String downloadUrl = ImageUtil.getDownLoadURL(mContext, "6", item.getTabId(), "1" );
			Bitmap bm = imageLoader.addLoadData(downloadUrl, 0, item.getTabId(), holder.ivThumb, savePath, null, null);
			
			if(null == bm) {
				holder.ivThumb.setImageResource(R.drawable.cm_ico_image_thum);
			}
		}
		
		if ( isEdit ) {
			holder.ivMove.setVisibility(View.GONE);
			// The built-in tab never gets a delete control, even in edit mode.
			if ( "EMOCITON_BASE".equals(item.getTabId()) ) {
				holder.tvDel.setVisibility(View.GONE);
			}else {
				holder.tvDel.setVisibility(View.VISIBLE);
				// The tag is reset on every bind so a reused row points at its current item, not
				// the one it showed before.
				holder.tvDel.setTag(item);
				holder.tvDel.setOnClickListener(onClickListener);
			}
		}else {
			holder.ivMove.setVisibility(View.VISIBLE);
			holder.tvDel.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	class ViewHolder {
		ILImageView ivThumb;
		TextView tvName;
		ImageView ivMove;
		TextView tvDel;
	}
}
