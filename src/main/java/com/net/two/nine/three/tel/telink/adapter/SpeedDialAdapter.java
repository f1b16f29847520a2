/*
 * Binds speed-dial slots to square grid cells whose side is the width passed in. Each cell shows
 * the slot's one-based number, its name and photo, or an add icon when the slot is empty. The edit
 * mode, given at construction or through setEditMode, decides whether cells wiggle with one of two
 * rotation animations that the constructor loads once. Cells are recycled through a ViewHolder
 * kept in the view's tag, so every bind resets visibility, image and animation instead of keeping
 * what the recycled view last held.
 */
package com.net.two.nine.three.tel.telink.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.activity.info.SpeedDialItem;
import com.net.two.nine.three.tel.telink.utils.ImageUtil;

import java.util.ArrayList;
import java.util.Random;

public class SpeedDialAdapter extends BaseAdapter{

	/**
	 * Edit-mode codes stored in editMode and compared in getView; EDIT_NO leaves cells still.
	 */
	static public final short EDIT_NO = 0;
	static public final short EDIT_MOVE = 1;
	static public final short EDIT_DELETE = 2;
	static public final short EDIT_EDIT = 3;

	private ArrayList<SpeedDialItem> items;
	private Context context;
	private int width;
	private Animation rotateAnim1 = null;
	private Animation rotateAnim2 = null;
	private short editMode = EDIT_NO;
	Random random = new Random();

	public SpeedDialAdapter(Context context, ArrayList<SpeedDialItem> items, int width, short editMode) {
		this.items = items;
		this.context = context;
		rotateAnim1 = AnimationUtils.loadAnimation(context, R.anim.rotates1);
		rotateAnim2 = AnimationUtils.loadAnimation(context, R.anim.rotate2);
		this.width = width;
		this.editMode = editMode;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the index itself rather than the SpeedDialItem, so callers get an Integer back.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public short getEditMode() {
		return editMode;
	}

	public void setEditMode(short editMode) {
		this.editMode = editMode;
	}

	@Override
	public android.view.View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_contacts_speed_dial_item, null);
			// Width-by-width params make each cell square; they are set only when the cell is
			// inflated, and recycled cells keep them.
			AbsListView.LayoutParams gvContentParam = new AbsListView.LayoutParams(width, width);

			convertView.setLayoutParams(gvContentParam);

			holder.rlBase = (RelativeLayout) convertView.findViewById(R.id.rl_contacts_speed_dial_item_base);
			holder.ivPic = (ImageView) convertView.findViewById(R.id.iv_contacts_speed_dial_item_pic);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_contacts_speed_dial_item_name);
			holder.tvPosition = (TextView) convertView.findViewById(R.id.tv_contacts_speed_dial_item_position);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		SpeedDialItem info = items.get(position);
		// Numeric addition runs before string concatenation, so sPosition 0 is shown as "1".
		holder.tvPosition.setText(info.sPosition + 1 + "");

		// A null or empty name marks an empty slot: the name is hidden and the add icon stands in
		// for a photo.
		if (info.strName == null || info.strName.equals("")) {
			holder.tvName.setVisibility(View.GONE);
			holder.ivPic.setImageResource(R.drawable.contacts_ico_speed_add);
		} else {
			holder.tvName.setVisibility(View.VISIBLE);
			holder.tvName.setText(info.strName);

			if (info.strPhotoPath != null && !info.strPhotoPath.equals("")) {
				// Decodes the photo file at 150 by 150 on each bind; a null bitmap falls back to
				// the default contact picture.
				Bitmap bm = ImageUtil.getFileToBitmap(info.strPhotoPath,  150, 150);
				if (bm != null) {
					holder.ivPic.setImageBitmap(bm);
				} else {
					holder.ivPic.setImageResource(R.drawable.friends_ico_basic_photo_list);
				}
			} else {
				holder.ivPic.setImageResource(R.drawable.friends_ico_basic_photo_list);
			}
		}

		// In edit modes, items wiggle with one of two randomly chosen rotations
		if ((editMode == EDIT_MOVE) || ((editMode == EDIT_DELETE) || (editMode == EDIT_EDIT)) && info.strCountryUniqueId != null) {
			// Because && binds tighter than ||, EDIT_MOVE animates every cell, while EDIT_DELETE
			// and EDIT_EDIT animate only items with a strCountryUniqueId. The parity of a random
			// index in 0..size-1 picks the animation, e.g. 4 gives rotateAnim1 and 3 gives
			// rotateAnim2.
			int aniId = random.nextInt(items.size());
			if (aniId % 2 == 0) {
				holder.rlBase.startAnimation(rotateAnim1);
			} else {
				holder.rlBase.startAnimation(rotateAnim2);
			}
		} else {
			// Clears any wiggle a recycled cell still carries from an earlier edit-mode bind.
			holder.rlBase.setAnimation(null);
		}

		return convertView;
	}

	class ViewHolder {
		RelativeLayout rlBase;
		ImageView ivPic;
		TextView tvName;
		TextView tvPosition;
	}
}
