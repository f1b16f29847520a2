/*
 * Fills a ListView with FRelationInfo rows, each drawn in one of four ways: a section header, a
 * bottom button bar, a friend row, or a group row. Every row uses one wrapper layout that holds
 * all three sections, so getView caches the views in an FGListViewHolder and the set*View helpers
 * turn sections on and off. Because views are recycled across row types, each helper must reset
 * every view it might have changed before. Pictures come through the shared ImageLoader, and a
 * group with no picture of its own gets a grid of up to four member pictures, checked against the
 * app's RelationMap. The setHideMode and setIsGroupSet flags change how group rows look, and a
 * scroll listener shows an optional shadow once the list leaves the top.
 */
package com.net.two.nine.three.tel.telink.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.net.two.nine.three.tel.telink.CalviviaTalkApplication;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.db.renewal.FRelationInfo;
import com.net.two.nine.three.tel.telink.db.renewal.GRelationInfo;
import com.net.two.nine.three.tel.telink.db.renewal.GUserRelationInfo;
import com.net.two.nine.three.tel.telink.utils.ImageUtil;
import com.net.two.nine.three.tel.telink.utils.RelationMap;
import com.net.two.nine.three.tel.telink.utils.cache.ILImageView;
import com.net.two.nine.three.tel.telink.utils.cache.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class FGListAdapter extends BaseAdapter {
	/**
	 * Held as an Activity, not a plain Context, because the constructor needs getApplication() and
	 * the helpers read strings, colors and resources from it.
	 */
	private Activity mContext = null;
	private LayoutInflater inflater = null;
	/**
	 * Stored by reference from the constructor or setAdapterData, so later changes to the caller's
	 * list show up after the next notifyDataSetChanged.
	 */
	private List<FRelationInfo> listItems = null;

	/**
	 * Friend rows check this for null before loading pictures.
	 */
	private ImageLoader imageLoader = null;
	private ListView listView = null;
	/**
	 * Stays null until setListShadow is called; the scroll listener does nothing while it is null.
	 */
	private ImageView shadowView = null;

	/**
	 * One listener is shared by both bottom-bar buttons and every hide button, so it can tell them
	 * apart only by the clicked view and, for hide buttons, the row stored in their tag.
	 */
	private OnClickListener onClick = null;
	private RelationMap relationMap = null;
	/**
	 * One-way flag: setIsGroupSet turns it on and nothing turns it off. While on, new group rows
	 * lose their highlight background.
	 */
	private boolean isGroupSetting = false;
	/**
	 * When true, group rows show the hide button in the comment area instead of the state message.
	 */
	private boolean isHide = false;

	public FGListAdapter(Activity context, ListView listView,
			ArrayList<FRelationInfo> list, ImageLoader imageLoader,
			OnClickListener onClick) {
		super();

		this.mContext = context;
		this.listView = listView;
		this.listItems = list;
		this.imageLoader = imageLoader;
		this.onClick = onClick;
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The adapter becomes the list's only scroll listener, which replaces any listener set on
		// this ListView earlier.
		this.listView.setOnScrollListener(scrollListener);

		// The Activity's Application must be an CalviviaTalkApplication, or this cast throws.
		CalviviaTalkApplication app = (CalviviaTalkApplication) mContext
				.getApplication();
		relationMap = app.getRelationMap();
	}

	public void setListShadow(ImageView shadowView) {
		this.shadowView = shadowView;
	}

	/**
	 * Swaps in the new list and redraws at once. Compare setIsGroupSet and setHideMode, which do
	 * not redraw.
	 */
	public void setAdapterData(ArrayList<FRelationInfo> list) {
		this.listItems = list;
		this.notifyDataSetChanged();
	}

	public List<FRelationInfo> getAdapterData() {
		return listItems;
	}

	/**
	 * Does not call notifyDataSetChanged, so rows already on screen keep their look until the next
	 * redraw.
	 */
	public void setIsGroupSet() {
		isGroupSetting = true;
	}

	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int position) {
		return listItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id names a slot and not a relation once the data
		// changes.
		return position;
	}

	/**
	 * Any convertView can come back for any row type, since all types share one layout. The helper
	 * chosen below therefore sets the visibility of all three sections itself.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FRelationInfo rItem = listItems.get(position);

		FGListViewHolder holder;
		// Subviews are looked up only when a view is first inflated; after that the holder is read
		// back from the view's tag.
		if (convertView == null) {
			holder = new FGListViewHolder();

			convertView = inflater
					.inflate(R.layout.activity_grouplist_center_item_wapper,
							parent, false);
			holder.headerView.rootView = (LinearLayout) convertView
					.findViewById(R.id.grouplist_item_header);
			holder.headerView.tvItemTitle = (TextView) convertView
					.findViewById(R.id.tv_grouplist_header_title);

			holder.bodyView.rootView = (LinearLayout) convertView
					.findViewById(R.id.grouplist_item_body);
			holder.bodyView.llItemBody = (LinearLayout) convertView
					.findViewById(R.id.ll_grouplist_body);

			holder.bodyView.ivItemPic = (ILImageView) convertView
					.findViewById(R.id.iv_grouplist_body_pic);
			holder.bodyView.ivItemPicBack = (ImageView) convertView
					.findViewById(R.id.iv_grouplist_body_pic_back);
			holder.bodyView.ivItemPicGroupBtm = (ImageView) convertView
					.findViewById(R.id.iv_grouplist_body_pic_group_btm);
			holder.bodyView.llChatListPicGroup = (LinearLayout) convertView
					.findViewById(R.id.ll_friendlist_item_group_pic);
			holder.bodyView.llChatListPicGroupBottom = (LinearLayout) convertView
					.findViewById(R.id.ll_friendlist_item_group_pic_bottom);
			// The four grid slots are filled in this index order by setGroupBodyView, one member
			// per slot.
			holder.bodyView.ivChatListPicGroup[0] = (ILImageView) convertView
					.findViewById(R.id.iv_friendlist_item_group_pic_1);
			holder.bodyView.ivChatListPicGroup[1] = (ILImageView) convertView
					.findViewById(R.id.iv_friendlist_item_group_pic_2);
			holder.bodyView.ivChatListPicGroup[2] = (ILImageView) convertView
					.findViewById(R.id.iv_friendlist_item_group_pic_3);
			holder.bodyView.ivChatListPicGroup[3] = (ILImageView) convertView
					.findViewById(R.id.iv_friendlist_item_group_pic_4);
			holder.bodyView.tvItemName = (TextView) convertView
					.findViewById(R.id.tv_grouplist_body_name);
			holder.bodyView.tvItemMemberCount = (TextView) convertView
					.findViewById(R.id.tv_grouplist_body_size);
			holder.bodyView.llItemComment = (LinearLayout) convertView
					.findViewById(R.id.ll_grouplist_body_comment);
			holder.bodyView.tvItemComment = (TextView) convertView
					.findViewById(R.id.tv_grouplist_body_comment);
			holder.bodyView.btnHide = (Button) convertView
					.findViewById(R.id.btn_grouplist_body_hide);
			holder.bodyView.vListDivider = convertView
					.findViewById(R.id.v_list_divider);

			holder.bottomView.rootView = (LinearLayout) convertView
					.findViewById(R.id.ll_fg_bottom_item);
			holder.bottomView.btnLeft = (Button) convertView
					.findViewById(R.id.btn_fg_bottom_left);
			holder.bottomView.btnRight = (Button) convertView
					.findViewById(R.id.btn_fg_bottom_right);
			convertView.setTag(holder);
		} else {
			holder = (FGListViewHolder) convertView.getTag();
		}

		// Header flag 1 means a header or bottom-bar row. Otherwise a null groupInfo marks a
		// friend row and a non-null one a group row.
		if (rItem.getIsHeader() == 1) {
			setHeaderView(rItem, holder);
		} else {
			if (rItem.groupInfo == null) {
				setFriendBodyView(rItem, holder);
			} else {
				setGroupBodyView(rItem, holder);
			}
		}

		return convertView;
	}

	/**
	 * An empty or null save name on a header item marks the bottom button bar. Any other name is
	 * shown as a section title.
	 */
	private void setHeaderView(FRelationInfo rItem, FGListViewHolder holder) {

		if (TextUtils.isEmpty(rItem.getSaveName())) {
			holder.bodyView.rootView.setVisibility(View.GONE);
			holder.headerView.rootView.setVisibility(View.GONE);
			holder.bottomView.rootView.setVisibility(View.VISIBLE);

			// The left button shows the btn_recommended string with the state message in
			// parentheses, so a state message of "3" gives text ending in "(3)".
			holder.bottomView.btnLeft.setText(mContext
					.getString(R.string.btn_recommended)
					+ "("
					+ rItem.getStateMessage() + ")");
			holder.bottomView.btnLeft.setOnClickListener(onClick);

			holder.bottomView.btnRight.setOnClickListener(onClick);

		} else {
			holder.bodyView.rootView.setVisibility(View.GONE);
			holder.headerView.rootView.setVisibility(View.VISIBLE);
			holder.bottomView.rootView.setVisibility(View.GONE);

			holder.headerView.tvItemTitle.setText(rItem.getSaveName());

			// The title turns blue only when it equals the cm_new_friend and cm_group strings
			// joined by "/". Every other title gets color_005.
			String compareNewFriend = mContext
					.getString(R.string.cm_new_friend);
			String compareGroup = mContext.getString(R.string.cm_group);
			compareNewFriend = compareNewFriend + "/" + compareGroup;
			if (rItem.getSaveName().equals(compareNewFriend)) {
				holder.headerView.tvItemTitle.setTextColor(mContext
						.getResources().getColor(R.color.common_blue));
			} else {
				holder.headerView.tvItemTitle.setTextColor(mContext
						.getResources().getColor(R.color.color_005));
			}
		}
	}

	/**
	 * Resets the group-only parts (hide button, member count, group badge, picture grid), since a
	 * recycled view may last have shown a group.
	 */
	private void setFriendBodyView(FRelationInfo rItem, FGListViewHolder holder) {
		holder.bodyView.rootView.setVisibility(View.VISIBLE);
		holder.headerView.rootView.setVisibility(View.GONE);
		holder.bottomView.rootView.setVisibility(View.GONE);

		holder.bodyView.btnHide.setVisibility(View.GONE);
		holder.bodyView.ivItemPic.setVisibility(View.VISIBLE);
		holder.bodyView.ivItemPicGroupBtm.setVisibility(View.GONE);
		holder.bodyView.llChatListPicGroup.setVisibility(View.GONE);

		holder.bodyView.tvItemName.setText(rItem.getSaveName());
		holder.bodyView.tvItemMemberCount.setVisibility(View.GONE);

 		// The groupInfo check always holds here, because getView sends only rows without groupInfo
 		// to this method. The isNew flag alone decides the highlight.
 		if (rItem.getIsNew() == 1 && rItem.groupInfo==null) {
			holder.bodyView.llItemBody.setBackgroundColor(mContext
					.getResources().getColor(R.color.view_0002));

			holder.bodyView.ivItemPicBack
					.setImageResource(R.drawable.cm_etc_mask_photo_100_007_select);
		} else {
			holder.bodyView.llItemBody
					.setBackgroundResource(R.drawable.listview_selector_fglist);
			holder.bodyView.ivItemPicBack
					.setImageResource(R.drawable.listview_mask_select);
		}
		// A null or empty state message hides both the comment container and its text.
		if (TextUtils.isEmpty(rItem.getStateMessage())) {
			holder.bodyView.llItemComment.setVisibility(View.GONE);
			holder.bodyView.tvItemComment.setVisibility(View.GONE);
		} else {
			holder.bodyView.llItemComment.setVisibility(View.VISIBLE);
			holder.bodyView.tvItemComment.setVisibility(View.VISIBLE);
			holder.bodyView.tvItemComment.setText(rItem.getStateMessage());
		}
		// The placeholder goes in first, so a recycled view never shows the previous row's picture
		// while this one loads.
		holder.bodyView.ivItemPic
				.setImageResource(R.drawable.cm_etc_profile_photo_friend_60);

		if (imageLoader != null) {
			// A null, empty or "0" checksum means the friend has no picture: the view is handed to
			// cancelBeforeLoad and left on the placeholder.
			if (TextUtils.isEmpty(rItem.getImgCheckSum())
					|| "0".equals(rItem.getImgCheckSum())) {
				imageLoader.cancelBeforeLoad(holder.bodyView.ivItemPic);
				holder.bodyView.ivItemPic
						.setImageResource(R.drawable.cm_etc_profile_photo_friend_60);
			} else {
				String url = ImageUtil.getDownLoadURL(mContext, "0",
						rItem.getAuthId(), "1");
				// A null result from addLoadData sets the placeholder again.
				Bitmap bm = imageLoader.addLoadData(url,
						0, rItem.getAuthId(),
						holder.bodyView.ivItemPic, null, null, null);
				if (bm == null) {
					holder.bodyView.ivItemPic
							.setImageResource(R.drawable.cm_etc_profile_photo_friend_60);
				}
			}
		}
	}

	/**
	 * Group rows show a member count, an optional badge when getIsSuper() is 2, and either the
	 * group's own picture or a grid built from member pictures.
	 */
	private void setGroupBodyView(FRelationInfo rItem, FGListViewHolder holder) {
		holder.bodyView.rootView.setVisibility(View.VISIBLE);

		if (rItem.groupInfo.getIsSuper() == 2) {
			holder.bodyView.ivItemPicGroupBtm.setVisibility(View.VISIBLE);
		} else {
			holder.bodyView.ivItemPicGroupBtm.setVisibility(View.GONE);
		}

		holder.headerView.rootView.setVisibility(View.GONE);
		holder.bottomView.rootView.setVisibility(View.GONE);

		holder.bodyView.btnHide.setVisibility(View.GONE);
		List<GUserRelationInfo> tempList = rItem.groupInfo
				.getSortGroupUsers(mContext);
		List<GUserRelationInfo> tempDispList = new ArrayList<GUserRelationInfo>();
		int totalMember = 0;
		if (tempList != null) {
			for (GUserRelationInfo tempInfo : tempList) {
				// Members whose getIsInvite() is 1 or 3 are left out of both the member count and
				// the picture grid.
				if (tempInfo.getIsInvite() != 3 && tempInfo.getIsInvite() != 1) {
					tempDispList.add(tempInfo);
				}
			}
			totalMember = tempDispList.size();
		}

		// With zero or one shown member no grid is built; the row falls back to the single group
		// icon, yet the count still shows, as "  (1)".
		if (totalMember == 1 || totalMember == 0) {
			tempDispList = null;
		}

		// A generated name is written back into groupInfo, so later redraws of the same object
		// reuse it instead of building it again.
		if (TextUtils.isEmpty(rItem.groupInfo.getGroupName())) {
			String groupName = GRelationInfo.makeGroupName(mContext,
					rItem.groupInfo);

			rItem.groupInfo.setGroupName(groupName);
			holder.bodyView.tvItemName.setText(groupName);

		} else {
			holder.bodyView.tvItemName.setText(rItem.groupInfo.getGroupName());
		}

		holder.bodyView.tvItemMemberCount.setVisibility(View.VISIBLE);
		holder.bodyView.tvItemMemberCount.setText("  (" + totalMember + ")");

		// The highlight needs all three: the group is new, getIsSuper() is 2, and group-setting
		// mode is off. Every other case gets the normal selector.
		if (rItem.groupInfo.getIsNew() == 1
				&& rItem.groupInfo.getIsSuper() == 2) {
		if (!isGroupSetting) {
			holder.bodyView.llItemBody.setBackgroundResource(R.color.view_0002);

			holder.bodyView.ivItemPicBack
					.setImageResource(R.drawable.cm_etc_mask_photo_100_007_select);
		} else {
			holder.bodyView.llItemBody
					.setBackgroundResource(R.drawable.listview_selector_fglist);
			holder.bodyView.ivItemPicBack
					.setImageResource(R.drawable.listview_mask_select);
		}
		} else {
			holder.bodyView.llItemBody
					.setBackgroundResource(R.drawable.listview_selector_fglist);
			holder.bodyView.ivItemPicBack
					.setImageResource(R.drawable.listview_mask_select);
		}

		// In hide mode the comment container stays visible only to host the hide button. The row
		// is put in its tag so the shared listener knows which group was clicked.
		if (isHide) {
			holder.bodyView.llItemComment.setVisibility(View.VISIBLE);
			holder.bodyView.tvItemComment.setVisibility(View.GONE);
			holder.bodyView.btnHide.setVisibility(View.VISIBLE);
			holder.bodyView.btnHide.setOnClickListener(onClick);
			holder.bodyView.btnHide.setTag(rItem);
		} else {
			if (TextUtils.isEmpty(rItem.getStateMessage())) {
				holder.bodyView.llItemComment.setVisibility(View.GONE);
				holder.bodyView.tvItemComment.setVisibility(View.GONE);
			} else {
				holder.bodyView.llItemComment.setVisibility(View.VISIBLE);
				holder.bodyView.tvItemComment.setVisibility(View.VISIBLE);
				holder.bodyView.tvItemComment.setText(rItem.getStateMessage());
			}
		}

		holder.bodyView.ivItemPic
				.setImageResource(R.drawable.group_ico_add_photo);

		// A null, empty or "0" group checksum means the group has no picture of its own.
		if (TextUtils.isEmpty(rItem.groupInfo.getImgCheckSum())
				|| rItem.groupInfo.getImgCheckSum().equals("0")) {

			if (tempDispList == null) {
				
				holder.bodyView.ivItemPic.setVisibility(View.VISIBLE);
				holder.bodyView.llChatListPicGroup.setVisibility(View.GONE);
				imageLoader.cancelBeforeLoad(holder.bodyView.ivItemPic);
				holder.bodyView.ivItemPic.setImageResource(R.drawable.cm_etc_profile_photo_group_60);
			} else {
				// No group picture: build a grid from up to four member pictures
				holder.bodyView.ivItemPic.setVisibility(View.GONE);
				holder.bodyView.llChatListPicGroup.setVisibility(View.VISIBLE);

				// Slot 1 is always shown. The bottom row, holding slots 2 and 3, appears only with
				// more than two members.
				holder.bodyView.ivChatListPicGroup[1]
						.setVisibility(View.VISIBLE);

				if (tempDispList.size() > 2) {
					holder.bodyView.ivChatListPicGroup[3]
							.setVisibility(View.VISIBLE);
					holder.bodyView.llChatListPicGroupBottom
							.setVisibility(View.VISIBLE);
				} else {
					holder.bodyView.llChatListPicGroupBottom
							.setVisibility(View.GONE);
				}

				// This always holds here, since lists of size 0 or 1 were set to null above. i
				// counts the slots filled so far.
				if (tempDispList.size() > 0) {
					int i = 0;
					for (GUserRelationInfo gUserInfo : tempDispList) {

						String url = ImageUtil.getDownLoadURL(mContext, "0",
								gUserInfo.getAuthId(), "1");

						// If the member is a known friend, its own checksum decides whether a load
						// is tried. A member missing from RelationMap is always loaded.
						FRelationInfo selectFRInfo = relationMap
								.getFRelationInfo(gUserInfo.getAuthId());
						if (selectFRInfo != null) {
							if (!TextUtils.isEmpty(selectFRInfo
									.getImgCheckSum())
									&& !selectFRInfo.getImgCheckSum().equals("0")) {
								// The default-image flag is cleared before loading and set again
								// whenever the placeholder is used. setGroupDefaultImage reads it
								// later to swap in a shaped placeholder.
								holder.bodyView.ivChatListPicGroup[i]
										.setIsDefaultImg(false);
								Bitmap bm = imageLoader.addLoadData(
										url,
										0,
										gUserInfo.getAuthId(),
										holder.bodyView.ivChatListPicGroup[i],
										null, null, null);
								if (bm == null) {
									holder.bodyView.ivChatListPicGroup[i]
											.setImageResource(R.drawable.cm_etc_profile_photo_60);
									holder.bodyView.ivChatListPicGroup[i]
											.setIsDefaultImg(true);
								}
							} else {
								imageLoader.cancelBeforeLoad(holder.bodyView.ivChatListPicGroup[i]);
								holder.bodyView.ivChatListPicGroup[i]
										.setImageResource(R.drawable.cm_etc_profile_photo_60);
								holder.bodyView.ivChatListPicGroup[i]
										.setIsDefaultImg(true);
							}
						} else {

							holder.bodyView.ivChatListPicGroup[i]
									.setIsDefaultImg(false);
							Bitmap bm = imageLoader.addLoadData(
									url,
									0,
									gUserInfo.getAuthId(),
									holder.bodyView.ivChatListPicGroup[i],
									null, null, null);

							if (bm == null) {
								holder.bodyView.ivChatListPicGroup[i]
										.setImageResource(R.drawable.cm_etc_profile_photo_60);
								holder.bodyView.ivChatListPicGroup[i]
										.setIsDefaultImg(true);
							}
						}
						// At most four members are drawn, so i ends as the smaller of the list
						// size and 4.
						if (++i == 4)
							break;
					}

					// For 2 members, i=2: both slots keep the tall placeholder if they are on
					// default, and the bottom row is hidden. For 3 members, i=3: slot 2 may get
					// the wide placeholder and slot 3 is hidden.
					if (i < 4) {

						for (int k = 0; k < i; k++) {
							setGroupDefaultImage(
									holder.bodyView.ivChatListPicGroup[k], k, i);
						}

						// Hide the first unused slot of the grid
						if (i == 1 || i==3) {
							holder.bodyView.ivChatListPicGroup[i]
								.setVisibility(View.GONE); 	
						}
					}
					
				}
			}

		} else {
			
			holder.bodyView.ivItemPic.setVisibility(View.VISIBLE);
			holder.bodyView.llChatListPicGroup.setVisibility(View.GONE);

			// The group's own picture is loaded by group id into the single picture view, with the
			// group icon as the fallback when no bitmap comes back.
			String url = ImageUtil.getDownLoadURL(mContext, "2",
					rItem.groupInfo.getGroupId(), "1");
			Bitmap bm = imageLoader.addLoadData(url, 0,
					rItem.groupInfo.getGroupId(), holder.bodyView.ivItemPic,
					null, null, null);
			if (bm == null) {
				holder.bodyView.ivItemPic.setImageResource(R.drawable.cm_etc_profile_photo_group_60);
			}
		}

	}

	/**
	 * Replaces the generic placeholder with a shaped one based on how many slots are filled (max).
	 * With 2, every default slot gets the _46_h image. With 3, only slot 2 gets the _46 image.
	 * With 1, nothing changes.
	 */
	private void setGroupDefaultImage(ILImageView customView, int number,
			int max) {
		switch (max) {
		case 1:
			break;
		case 2:
			if (customView.getIsDefaultImg()) {
				customView
						.setImageResource(R.drawable.cm_etc_profile_photo_friend_46_h);
			}
			break;
		case 3:
			if (number == 2) {
				if (customView.getIsDefaultImg()) {
					customView
							.setImageResource(R.drawable.cm_etc_profile_photo_friend_46);
				}
			}
			break;
		}
		return;
	}

	/**
	 * Runs on every scroll callback: the shadow is hidden only while position 0 is the first
	 * visible row, so it appears as soon as the list scrolls away from the top.
	 */
	private OnScrollListener scrollListener = new OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

			if (shadowView != null) {
				if (firstVisibleItem == 0) {
					shadowView.setVisibility(View.GONE);
				} else {
					shadowView.setVisibility(View.VISIBLE);
				}

			}
		}
	};

	/**
	 * Does not redraw, so the caller must call notifyDataSetChanged for group rows already on
	 * screen to switch between the hide button and the state message.
	 */
	public void setHideMode(boolean bl) {
		isHide = bl;

	}

	/**
	 * Its three parts match the header, body and bottom-bar sections of the wrapper layout.
	 * getView fills it once per inflated view and keeps it in the view's tag.
	 */
	public class FGListViewHolder {
		protected HeaderView headerView;
		protected BodyView bodyView;
		protected BottomView bottomView;

		public FGListViewHolder() {
			headerView = new HeaderView();
			bodyView = new BodyView();
			bottomView = new BottomView();
		}

		public class HeaderView {
			public LinearLayout rootView;
			public TextView tvItemTitle;
		}

		public class BodyView {
			public LinearLayout rootView;
			public LinearLayout llItemBody;
			public ILImageView ivItemPic;
			public ImageView ivItemPicBack;
			public ImageView ivItemPicGroupBtm;
			public LinearLayout llChatListPicGroup;
			public LinearLayout llChatListPicGroupBottom;
			/**
			 * Fixed at four slots, matching the four grid views looked up in getView and the limit
			 * of four in the member loop.
			 */
			public ILImageView[] ivChatListPicGroup = new ILImageView[4];
			public TextView tvItemName;
			public TextView tvItemMemberCount;
			public LinearLayout llItemComment;
			public TextView tvItemComment;
			public Button btnHide;
			public View vListDivider;
		}

		public class BottomView {
			public LinearLayout rootView;
			public Button btnLeft;
			public Button btnRight;
		}
	}
}
