/*
 * Feeds a ListView with call log rows, where each CallLogInfo is either a date header
 * (getIsHeader() == 1) or a call entry. Every row inflates the same layout, which holds both a
 * header part and a body part, and getView shows one part and hides the other, caching the lookups
 * in a CallLogListViewHolder stored as the view tag. Body rows show the name, country flag,
 * number, time, direction and call-type icons and a photo fetched through the ImageLoader. In
 * delete mode each body row shows a checkbox whose state comes from flagMap, keyed by seqId and
 * toggled through selectPosition. The photo and the mode icon both carry their CallLogInfo as a
 * tag and report taps to the one onClick passed in.
 */
package com.net.two.nine.three.tel.telink.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.info.global.CallLogInfo;
import com.net.two.nine.three.tel.telink.info.global.CountryItem;
import com.net.two.nine.three.tel.telink.service.TalkService;
import com.net.two.nine.three.tel.telink.utils.CountryUtil;
import com.net.two.nine.three.tel.telink.utils.FileIOUtil;
import com.net.two.nine.three.tel.telink.utils.ImageUtil;
import com.net.two.nine.three.tel.telink.utils.TimeManager;
import com.net.two.nine.three.tel.telink.utils.cache.ILImageView;
import com.net.two.nine.three.tel.telink.utils.cache.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CallLogAdapter extends BaseAdapter {
	/**
	 * One holder per recycled row view, holding both the header and body parts, because the same
	 * inflated layout serves both row kinds.
	 */
	public class CallLogListViewHolder {
		public class HeaderView {
			public LinearLayout rootView;
			public TextView tvItemTitle;
			public ImageView ivListFolder;
		}

		public class BodyView {
			public LinearLayout rootView;

			public LinearLayout llItemBody;
			public View vListDivider;

			public ImageView ivItemOTO;
			public ILImageView ivItemPic;
			public TextView tvItemName;
			public ImageView ivFlag;
			public TextView tvItemPhoneNum;

			public ImageView ivItemCallComming;
			public TextView tvItemCallTime;
			public ImageView ivItemCallType;// free, voice, telink call, 050

			/**
			 * Shows a checkbox in delete mode; outside it, shows the free call or walkie-talkie
			 * icon for call types 3 and 4.
			 */
			public ImageView ivItemMode;// delete checkbox, free call or walkie-talkie
		}

		protected HeaderView headerView = new HeaderView();
		protected BodyView bodyView = new BodyView();
	}

	private TalkService talkService;

	public static final int MODE_DEL = 1;

	private LayoutInflater inflater = null;

	private int layoutId = 0;

	private List<CallLogInfo> clListItems = null;

	/**
	 * Selected entries in delete mode, keyed by CallLogInfo.seqId with the value MODE_DEL. Keying
	 * by seqId rather than position lets a selection follow its entry if the list changes.
	 */
	public HashMap<Integer, Integer> flagMap = new HashMap<Integer, Integer>();

	private boolean isDeleteMode = false;

	private ImageLoader thumbImageLoader = null;

	private View.OnClickListener onClick = null;

	private CountryUtil cUtil = null;

	private Context mContext;

	/**
	 * The list is kept by reference, not copied. cUtil must be non-null whenever an item has a
	 * nationUniqueId, because setBodyView reads its countryIdTable.
	 */
	public CallLogAdapter(Context context, int layoutId, List<CallLogInfo> item, ImageLoader loader, View.OnClickListener onClick, CountryUtil cUtil) {
		this.mContext = context;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.layoutId = layoutId;

		this.clListItems = item;
		this.flagMap.clear();

		this.thumbImageLoader = loader;

		this.onClick = onClick;

		this.cUtil = cUtil;
	}


	public void setThumbImageLoader(ImageLoader loader) {
		this.thumbImageLoader = loader;
	}


	public void setTalkService(TalkService talkServ) {
		this.talkService = talkServ;
	}


	/**
	 * Clears selections only when entering delete mode, so every delete session starts empty.
	 * Leaving the mode keeps flagMap as it is, but the checkboxes are hidden. It always redraws.
	 */
	public void setDelMode(boolean isdel) {
		if (isdel) {
			this.flagMap.clear();
		}

		this.isDeleteMode = isdel;

		this.notifyDataSetChanged();
	}


	public boolean isDelMode() {
		return this.isDeleteMode;
	}


	/**
	 * Toggles the entry at pos by its seqId and returns the number of selected entries. For
	 * example, if the row at pos 3 has seqId 42 and flagMap is empty, 42 is added and the method
	 * returns 1. Calling it again for pos 3 removes 42 and returns 0.
	 */
	public int selectPosition(int pos) {
		int seqId = clListItems.get(pos).seqId;

		if (flagMap.containsKey(seqId)) {
			if (flagMap.get(seqId) == MODE_DEL) {
				flagMap.remove(seqId);
			}
		} else {
			this.flagMap.put(seqId, MODE_DEL);
		}

		this.notifyDataSetChanged();

		return flagMap.size();
	}

	/**
	 * Replaces the list without notifying, so the caller has to call notifyDataSetChanged for the
	 * ListView to redraw.
	 */
	public void setItems(ArrayList<CallLogInfo> items) {
		this.clListItems = items;
	}

	@Override
	public int getCount() {
		return this.clListItems.size();
	}

	@Override
	public Object getItem(int position) {
		return this.clListItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Returns the row position, not seqId, so ids change when rows shift.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final CallLogInfo clInfo = clListItems.get(position);
		// Writes the current position back into the item on every bind, so index reflects the
		// row's position as of its last draw.
		clInfo.index = position;
		CallLogListViewHolder clHolder = null;

		// A null convertView means no recycled row is available, so the layout is inflated and
		// every sub-view is looked up once and kept in the holder tag. Otherwise the cached holder
		// is reused.
		if (convertView == null) {
			clHolder = new CallLogListViewHolder();
			convertView = this.inflater.inflate(this.layoutId, parent, false);
			// header
			clHolder.headerView.rootView = (LinearLayout) convertView
					.findViewById(R.id.call_log_item_header);
			clHolder.headerView.tvItemTitle = (TextView) convertView
					.findViewById(R.id.tv_common_list_header_title);
			clHolder.headerView.ivListFolder = (ImageView) convertView
					.findViewById(R.id.iv_common_list_header_fold);
			// body
			clHolder.bodyView.rootView = (LinearLayout) convertView
					.findViewById(R.id.call_log_item_body);
			clHolder.bodyView.llItemBody = (LinearLayout) convertView.findViewById(R.id.ll_call_log_item_body);
			clHolder.bodyView.ivItemPic = (ILImageView) convertView
					.findViewById(R.id.iv_call_log_item_pic);
			clHolder.bodyView.tvItemName = (TextView) convertView
					.findViewById(R.id.tv_call_log_item_name);
			clHolder.bodyView.tvItemPhoneNum = (TextView) convertView
					.findViewById(R.id.tv_call_log_item_phone_num);
			clHolder.bodyView.ivItemCallComming = (ImageView) convertView
					.findViewById(R.id.iv_call_log_item_comming);
			clHolder.bodyView.tvItemCallTime = (TextView) convertView
					.findViewById(R.id.tv_call_log_item_time);

			clHolder.bodyView.ivItemCallType = (ImageView) convertView
					.findViewById(R.id.iv_call_log_item_type_icon);

			clHolder.bodyView.ivItemOTO = (ImageView) convertView
					.findViewById(R.id.iv_call_log_item_oto);
			clHolder.bodyView.ivItemMode = (ImageView) convertView
					.findViewById(R.id.iv_call_log_item_mode);

			clHolder.bodyView.vListDivider = convertView.findViewById(R.id.v_list_divider);

			clHolder.bodyView.ivFlag = (ImageView) convertView.findViewById(R.id.iv_call_log_item_flag);
			convertView.setTag(clHolder);
		} else {
			clHolder = (CallLogListViewHolder) convertView.getTag();
		}

		// A value of 1 marks a date header. Any other value is drawn as a call entry.
		if (clInfo.getIsHeader() == 1) {
			setHeaderView(clInfo, clHolder);
		} else {
			setBodyView(clInfo, clHolder);

			// Hides the divider under an entry when the next row has getIsHeader() == 2. For
			// example, at position 4 of 6 with row 5 flagged 2, it becomes INVISIBLE. INVISIBLE
			// keeps the space the divider takes. The last row always shows its divider, because no
			// next row exists.
			if (position < (clListItems.size() - 1)
					&& clListItems.get(position + 1).getIsHeader() == 2) {
				clHolder.bodyView.vListDivider.setVisibility(View.INVISIBLE);
			} else {
				clHolder.bodyView.vListDivider.setVisibility(View.VISIBLE);
			}
		}

		return convertView;
	}


	/**
	 * Swaps the row to its header part and shows the date string as the title. The fold icon is
	 * hidden whether or not delete mode is on.
	 */
	private void setHeaderView(CallLogInfo info, CallLogListViewHolder holder) {
		holder.bodyView.rootView.setVisibility(View.GONE);
		holder.headerView.rootView.setVisibility(View.VISIBLE);

		holder.headerView.tvItemTitle.setText(info.date);

		if (isDeleteMode) {
			holder.headerView.ivListFolder.setVisibility(View.GONE);
		} else {
			holder.headerView.ivListFolder.setVisibility(View.GONE);
		}

	}


	/**
	 * Every field is set again on each bind, because the row may be recycled from another entry or
	 * from a header.
	 */
	private void setBodyView(CallLogInfo info, CallLogListViewHolder holder) {
		holder.bodyView.rootView.setVisibility(View.VISIBLE);
		holder.headerView.rootView.setVisibility(View.GONE);

		holder.bodyView.ivItemOTO.setVisibility(View.GONE);

		holder.bodyView.tvItemName.setText(info.userName);

		// Looks up the country by nationUniqueId and then resolves the flag drawable from that
		// entry's strUniqueId. An empty or null id hides the flag.
		if(!TextUtils.isEmpty(info.nationUniqueId)){
			CountryItem cItem = cUtil.countryIdTable.get(info.nationUniqueId);

			holder.bodyView.ivFlag.setImageResource(cUtil.getFlag(cItem.strUniqueId));
			holder.bodyView.ivFlag.setVisibility(View.VISIBLE);
		}else{
			holder.bodyView.ivFlag.setVisibility(View.GONE);
		}

		holder.bodyView.tvItemPhoneNum.setText(info.phoneNumber);

		holder.bodyView.tvItemCallTime.setText(TimeManager
				.nanoTimeLongToString(mContext, info.nanoTime, "HH:mm"));

		// Resets the photo to the default before any load, so a recycled row never briefly shows
		// the previous entry's picture.
		holder.bodyView.ivItemPic.setImageResource(R.drawable.cm_etc_profile_photo_friend_60);

		// With no usable friend id (null, empty or "-1") nothing is fetched. Any load still
		// pending for this reused image view is cancelled, so it cannot overwrite the default
		// later.
		if (info.fId == null || info.fId.equals("") || info.fId.equals("-1")) {
			holder.bodyView.ivItemPic
			.setImageResource(R.drawable.cm_etc_profile_photo_friend_60);

			if (thumbImageLoader != null) {
				thumbImageLoader.cancelBeforeLoad(holder.bodyView.ivItemPic);
			}
		} else {
			if (info.isGroup == 1) {
				if (thumbImageLoader != null) {
					// Group photos use type "2" and a disk cache path under "friend". Friend
					// photos below use type "0" and pass no cache path.
					String chachPath = FileIOUtil.getDefaultDiskCachePath(mContext, "friend");
					String group_imageURL = ImageUtil.getDownLoadURL(mContext, "2", info.fId,
							"1");

					Bitmap bitmap = thumbImageLoader.addLoadData(group_imageURL, 0,
							info.fId, holder.bodyView.ivItemPic, chachPath, null, null);

					// A null bitmap means the image is not available yet, so the group placeholder
					// is shown meanwhile.
					if (bitmap == null) {
						holder.bodyView.ivItemPic.setImageResource(R.drawable.group_ico_add_photo);
					}
				} else {
					holder.bodyView.ivItemPic.setImageResource(R.drawable.group_ico_add_photo);
				}
			} else {
				if (thumbImageLoader != null) {
					String friend_imageURL = ImageUtil.getDownLoadURL(mContext, "0",
							info.fId, "1");

					Bitmap bitmap = thumbImageLoader.addLoadData(friend_imageURL, 0,
							info.fId, holder.bodyView.ivItemPic, null, null, null);

					if (bitmap == null) {
						holder.bodyView.ivItemPic
								.setImageResource(R.drawable.cm_etc_profile_photo_friend_60);
					}
				} else {
					holder.bodyView.ivItemPic
							.setImageResource(R.drawable.cm_etc_profile_photo_friend_60);
				}
			}
		}

		// The direction icon comes from callingType, and the type icon from callType.
		setCommingIcon(info.callingType, holder.bodyView.ivItemCallComming);

		// 3: free call mode, 4: walkie-talkie mode
		if (info.callType == 3 || info.callType == 4) {
			holder.bodyView.ivItemCallType.setVisibility(View.GONE);
		} else {
			setTypeIcon(info.callType, holder.bodyView.ivItemCallType);
		}

		// Tags both clickable views with the entry, so the shared onClick can tell which row was
		// tapped.
		holder.bodyView.ivItemPic.setTag(info);
		holder.bodyView.ivItemPic.setOnClickListener(onClick);

		holder.bodyView.ivItemMode.setTag(info);
		holder.bodyView.ivItemMode.setOnClickListener(onClick);

		// In delete mode the mode icon is always shown, with its checkbox state read from flagMap
		// by seqId. Outside delete mode it shows only for call types 3 and 4.
		if (this.isDeleteMode) {
			holder.bodyView.ivItemMode.setVisibility(View.VISIBLE);

			if (flagMap.containsKey(info.seqId)) {
				if (flagMap.get(info.seqId) == MODE_DEL) {
					holder.bodyView.ivItemMode.setImageResource(R.drawable.check_box_on);
				}
			} else {
				holder.bodyView.ivItemMode.setImageResource(R.drawable.check_box_off);
			}
		} else {
			if (info.callType == 3) {
				holder.bodyView.ivItemMode.setVisibility(View.VISIBLE);
				holder.bodyView.ivItemMode.setImageResource(R.drawable.cm_ico_free_call);
			} else if (info.callType == 4) {
				holder.bodyView.ivItemMode.setVisibility(View.VISIBLE);
				holder.bodyView.ivItemMode.setImageResource(R.drawable.cm_ico_walkie_talkie);
			}
			else {
				holder.bodyView.ivItemMode.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Handles 0 (outgoing), 1 (incoming) and 2 (missed). For any other value the image is left
	 * unchanged.
	 */
	private void setCommingIcon(int flag, ImageView ivIcon) {
		switch (flag) {
		case 0:// outgoing
			ivIcon.setImageResource(R.drawable.calllog_ico_outgoing);
			break;
		case 1:// incoming
			ivIcon.setImageResource(R.drawable.calllog_ico_incoming);
			break;
		case 2:// missed
			ivIcon.setImageResource(R.drawable.calllog_ico_miss);
			break;
		}
	}

	/**
	 * Always makes the icon visible first, because callType 3 or 4 may have hidden it on an
	 * earlier use of this recycled row. Values without a case keep whatever image was set before.
	 */
	private void setTypeIcon(int flag, ImageView ivIcon) {
		ivIcon.setVisibility(View.VISIBLE);

		switch (flag) {
		case 1:// VOICE
			ivIcon.setImageResource(R.drawable.calllog_ico_voice);
			break;
		case 0:// free call
			ivIcon.setImageResource(R.drawable.calllog_ico_free);
			break;
		case 2:// TTC ( Telink to Telink Call )
			ivIcon.setImageResource(R.drawable.calllog_ico_telinkcall);
			break;
		case 5:// 050
			ivIcon.setImageResource(R.drawable.calllog_ico_050);
			break;
		}
	}

}
