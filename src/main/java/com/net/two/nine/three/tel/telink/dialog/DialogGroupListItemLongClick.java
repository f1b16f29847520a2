/*
 * Builds a long-press dialog for one group entry, reusing the friends-list long-press layout. The
 * constructor stores the group record and image loader, then initLayout fills the name, state
 * message and member count and hides the hide row, its divider and the flag icon; initUtil then
 * sets the group picture. Only the block row takes clicks: it carries the group record as its view
 * tag and forwards clicks to the caller's listener, which reads the tag to know which group to act
 * on.
 */
package com.net.two.nine.three.tel.telink.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.db.renewal.GRelationInfo;
import com.net.two.nine.three.tel.telink.utils.ImageUtil;
import com.net.two.nine.three.tel.telink.utils.cache.ILImageView;
import com.net.two.nine.three.tel.telink.utils.cache.ImageLoader;

public class DialogGroupListItemLongClick extends BaseFillDialog {

	private ImageLoader imageLoader = null;
	private GRelationInfo rInfo = null;

	private ILImageView ivGPic = null;
	private TextView tvGName = null;
	private TextView tvGState = null;
	private ImageView ivGFlag = null;
	private TextView tvGCount = null;
	private LinearLayout llHide = null;
	private LinearLayout llBlock = null;
	private View vBlock = null;
	private TextView tvBlock = null;

	public DialogGroupListItemLongClick(Context c, GRelationInfo rInfo, ImageLoader imageLoader, View.OnClickListener onclick) {
		super(c, R.layout.dialog_friendslist_item_longclick);
		this.rInfo = rInfo;
		this.imageLoader = imageLoader;

		initLayout(onclick);
		initUtil();
	}

	private void initLayout(View.OnClickListener onclick) {
		ivGPic = (ILImageView) findViewById(R.id.iv_friendslist_item_longclick_pic);
		tvGName = (TextView) findViewById(R.id.tv_friendslist_item_longclick_name);
		tvGState = (TextView) findViewById(R.id.tv_friendslist_item_longclick_state);
		ivGFlag = (ImageView) findViewById(R.id.iv_friendslist_item_longclick_flag);
		tvGCount = (TextView) findViewById(R.id.tv_friendslist_item_longclick_cur);
		llHide = (LinearLayout) findViewById(R.id.ll_friendslist_item_longclick_hide);
		llBlock = (LinearLayout) findViewById(R.id.ll_friendslist_item_longclick_block);
		// The tag is how the caller-supplied listener finds out which group was long-pressed,
		// since that listener holds no other reference to rInfo.
		llBlock.setTag(rInfo);
		vBlock = findViewById(R.id.v_friendslist_item_longclick_block);
		tvBlock = (TextView) findViewById(R.id.tv_friendslist_item_longclick_block);

		llHide.setVisibility(View.GONE);
		vBlock.setVisibility(View.GONE);

		ivGFlag.setVisibility(View.GONE);

		tvGName.setText(rInfo.getGroupName());
		tvGState.setText(rInfo.getStateMessage());

		// Label and count are joined with " : ", so a group of twelve shows the members label
		// followed by " : 12".
		tvGCount.setText(mContext.getString(R.string.cm_group_members) + " : " + rInfo.getGroupUserCount());

		tvBlock.setText(mContext.getString(R.string.cm_group_block));

		llBlock.setOnClickListener(onclick);
	}

	/**
	 * The group picture is loaded only when a checksum is present. An empty or "0" checksum, a
	 * null loader, or a loader that returns no bitmap all leave the default group icon.
	 */
	private void initUtil() {

		String downUrl = ImageUtil.getDownLoadURL(mContext, "2", rInfo.getGroupId(), "1");
		if (TextUtils.isEmpty(rInfo.getImgCheckSum()) || "0".equals(rInfo.getImgCheckSum())) {
			ivGPic.setImageResource(R.drawable.group_ico_add_photo);
		} else {
			if (imageLoader != null) {
				Bitmap bit = imageLoader.addLoadData(downUrl, 0, rInfo.getGroupId(), ivGPic, null, null, null);
				// A null result falls back to the default icon here; a non-null bitmap is left as
				// the loader set it.
				if (bit == null) {
					ivGPic.setImageResource(R.drawable.group_ico_add_photo);
				}
			} else {
				ivGPic.setImageResource(R.drawable.group_ico_add_photo);
			}
		}
	}
}
