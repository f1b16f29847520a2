/*
 * Feeds a profile photo gallery from a list of file paths, where the entry "Add" renders the add
 * icon instead of a photo and every other entry is decoded from its file into the row's ImageView.
 */
package com.net.two.nine.three.tel.telink.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.utils.ImageUtil;

import java.util.ArrayList;

public class MyProfileGalleryAdapter extends BaseAdapter {

	private LayoutInflater Inflater;
	private ArrayList<String> photoPath; 
	
	public MyProfileGalleryAdapter(Context context, ArrayList<String> photoPath){
		this.Inflater = (LayoutInflater) context.getSystemService (Context.LAYOUT_INFLATER_SERVICE);
		this.photoPath = photoPath;
	}
	@Override
	public int getCount() {
		return this.photoPath.size();
	}

	@Override
	public Object getItem(int position) {
		return this.photoPath.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null) {
			convertView = this.Inflater.inflate(R.layout.activity_my_profile_edit_item_picture, parent, false);	
		}
		
		ImageView picture = (ImageView)convertView.findViewById(R.id.iv_my_profile_item_picture);
		
		if(this.photoPath.get(position).equals("Add")) {
			picture.setImageResource(R.drawable.cm_ico_circle_menu_more);
		} else {
			// The bitmap is decoded from the file on each getView call, with 150 and 150 passed as
			// the target size; nothing is cached between calls.
			picture.setImageBitmap(ImageUtil.getFileToBitmap(this.photoPath.get(position), 150, 150));
		}
		
		return convertView;
	}

}
