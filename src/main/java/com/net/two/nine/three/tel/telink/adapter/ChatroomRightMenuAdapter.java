/*
 * Builds the rows of a chat room's right-hand menu, mixing plain menu entries (isBody true) with
 * member entries. Menu rows show a name with an optional switch icon and an arrow. Member rows
 * show a photo, a name and one action button whose label, style and tag depend on the item's
 * resource id, its invite flag and the member's record in RelationMap. The current user id from
 * the "TALK" preferences marks the user's own entry and keeps the add-friend button off it. Every
 * button shares the one click listener passed to the constructor and is told apart by its tag.
 */
package com.net.two.nine.three.tel.telink.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.db.renewal.FRelationInfo;
import com.net.two.nine.three.tel.telink.info.RightSlideItem;
import com.net.two.nine.three.tel.telink.utils.ImageUtil;
import com.net.two.nine.three.tel.telink.utils.RelationMap;
import com.net.two.nine.three.tel.telink.utils.cache.ILImageView;
import com.net.two.nine.three.tel.telink.utils.cache.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ChatroomRightMenuAdapter extends BaseAdapter{
	
	private Context mContext							= null;
	private LayoutInflater inflater 					= null;
	/**
	 * May be null; member photos then stay on the default icon and no load is requested.
	 */
	private ImageLoader imageLoader					= null;
	private List<RightSlideItem> items					= null;
	private RelationMap relationMap						= null;
	/**
	 * A single listener serves every action button; the tag set on the button identifies the
	 * action.
	 */
	private View.OnClickListener onClick				= null;
	
	public ChatroomRightMenuAdapter(Context context, ArrayList<RightSlideItem> items,
			ImageLoader loader, RelationMap rMap, View.OnClickListener listener) {
		mContext = context;
		inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = loader;
		this.items = items;
		relationMap = rMap;
		onClick = listener;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		RightSlideItem item = items.get(position);
		
		ViewHolder holder;
		if(convertView==null){
			holder = new ViewHolder();
			
			convertView = inflater.inflate(R.layout.dialog_chatroom_right_menu_item, parent, false);
			holder.llMenuBody = (LinearLayout)convertView.findViewById(R.id.ll_cr_right_item_menu);
			holder.tvMenuName = (TextView)convertView.findViewById(R.id.tv_cr_right_item_menu_name);
			holder.ivMenuArrow = (ImageView)convertView.findViewById(R.id.iv_cr_right_item_menu_arrow);
			holder.ivMenuToggle = (ImageView)convertView.findViewById(R.id.iv_cr_right_item_menu_toggle);
			
			holder.llUserBody = (LinearLayout)convertView.findViewById(R.id.ll_cr_right_item_user);
			holder.ivUserPic = (ILImageView)convertView.findViewById(R.id.iv_cr_right_item_user_pic);
			holder.ivUserPicBack = (ImageView)convertView.findViewById(R.id.iv_cr_right_item_user_back);
			holder.tvUserName = (TextView)convertView.findViewById(R.id.tv_cr_right_item_user_name);
			holder.btnInviteCancel = (Button)convertView.findViewById(R.id.btn_cr_right_item_invite_cancel);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		setItemLayout(holder, item);
		
		return convertView;
	}
	
	/**
	 * Each branch first sets the visibility of both halves, because a view is recycled across menu
	 * and member rows.
	 */
	private void setItemLayout(ViewHolder holder, RightSlideItem item){
		if(!item.isBody){
			holder.llMenuBody.setVisibility(View.GONE);
			holder.llUserBody.setVisibility(View.VISIBLE);
			holder.ivUserPic.setVisibility(View.VISIBLE);
			holder.ivUserPicBack.setVisibility(View.VISIBLE);
			// The button is hidden up front and shown only by the branches below that need it; for
			// example, an invited member who fails the relation check keeps it hidden.
			holder.btnInviteCancel.setVisibility(View.GONE);
			SharedPreferences spf = mContext.getSharedPreferences("TALK", Context.MODE_PRIVATE);
			
			holder.tvUserName.setText(item.itemName);
			holder.llUserBody.setBackgroundResource(R.drawable.listview_selector_fglist);
			holder.ivUserPicBack.setImageResource(R.drawable.listview_mask_select);
			// The item's resource id doubles as the row kind: the invite icon gets blue text,
			// like_p gets an editing button, like_n shows only the name, and any other id is
			// treated as a member.
			if(item.itemResId==R.drawable.chats_ico_invite){
				holder.ivUserPic.setImageResource(item.itemResId);
				holder.tvUserName.setTextColor(mContext.getResources().getColor(R.color.common_blue));
			}else if(item.itemResId==R.drawable.blog_btn_like_p){
				holder.ivUserPic.setVisibility(View.GONE);
				holder.ivUserPicBack.setVisibility(View.GONE);
				holder.btnInviteCancel.setVisibility(View.VISIBLE);
				holder.btnInviteCancel.setText(mContext.getString(R.string.cm_editing_btn));
				holder.btnInviteCancel.setBackgroundResource(R.drawable.color_023_btn);
				holder.btnInviteCancel.setTextColor(mContext.getResources().getColor(R.color.common_white));
				// A null tag marks the editing button for the shared listener, as distinct from
				// member-id String tags and FRelationInfo tags.
				holder.btnInviteCancel.setTag(null);
				holder.btnInviteCancel.setOnClickListener(onClick);
			}else if(item.itemResId==R.drawable.blog_btn_like_n){
				holder.ivUserPic.setVisibility(View.GONE);
				holder.ivUserPicBack.setVisibility(View.GONE);
			}else{
				String itemName = item.itemName;
				// itemAuthId must be non-null here, since equals is called on it; a match appends
				// " (me)" to the shown name.
				if(item.itemAuthId.equals(spf.getString("USER_ID_TELINK2", ""))){
					itemName += " (me)";
				}
				holder.tvUserName.setText(itemName);
					
				holder.tvUserName.setTextColor(mContext.getResources().getColor(R.color.color_002));
				holder.ivUserPic.setImageResource(R.drawable.cm_ico_tab_friend_n);
				// For an itemResId of -1 no photo is requested: cancelBeforeLoad is called on the
				// recycled view and the default icon stays.
				if(imageLoader!=null){
					if(item.itemResId!=-1){
						String downloadUrl = ImageUtil.getDownLoadURL(mContext, "0", item.itemAuthId, "1");
						Bitmap bitmap = imageLoader.addLoadData(downloadUrl, 0, item.itemAuthId, holder.ivUserPic, null, null, null);
						if(bitmap==null){
							holder.ivUserPic.setImageResource(R.drawable.cm_ico_tab_friend_n);
						}
					}else{
						imageLoader.cancelBeforeLoad(holder.ivUserPic);
						holder.ivUserPic.setImageResource(R.drawable.cm_ico_tab_friend_n);
					}
				}
				// Members not flagged isInvite get a grey cancel button tagged with their id;
				// invited ones may get an add-friend button tagged with their FRelationInfo.
				if(!item.isInvite){
					holder.btnInviteCancel.setVisibility(View.VISIBLE);
					holder.btnInviteCancel.setText(mContext.getString(R.string.cm_cancel_btn));
					holder.btnInviteCancel.setBackgroundResource(R.drawable.cm_btn_gray);
					holder.btnInviteCancel.setTextColor(mContext.getResources().getColor(R.color.deactive_text));
					holder.btnInviteCancel.setTag(item.itemAuthId);
					holder.btnInviteCancel.setOnClickListener(onClick);
				}else{
					FRelationInfo fInfo = relationMap.getFRelationInfo(item.itemAuthId);
					// Add-friend is offered only when a relation record exists, neither the block
					// nor the hide flag is 1, the relation state is not 3 and the member is not
					// the current user.
					if(fInfo!=null && fInfo.getIsBlock()!=1 && fInfo.getIsHide()!=1 && fInfo.getRelationState()!=3 && !item.itemAuthId.equals(spf.getString("USER_ID_TELINK2", ""))){
						holder.btnInviteCancel.setVisibility(View.VISIBLE);
						holder.btnInviteCancel.setText(mContext.getString(R.string.cm_friend_add));
						holder.btnInviteCancel.setBackgroundResource(R.drawable.color_023_btn);
						holder.btnInviteCancel.setTextColor(mContext.getResources().getColor(R.color.common_white));
						holder.btnInviteCancel.setTag(fInfo);
						holder.btnInviteCancel.setOnClickListener(onClick);
					}
				}
			}
		}else{
			holder.llMenuBody.setVisibility(View.VISIBLE);
			holder.llUserBody.setVisibility(View.GONE);
			holder.tvMenuName.setText(item.itemName);
			// An itemToggle below 0 hides the switch; 0 shows the off image and any positive value
			// the on image.
			if(item.itemToggle>-1){
				holder.ivMenuToggle.setVisibility(View.VISIBLE);
				if(item.itemToggle==0){
					holder.ivMenuToggle.setImageResource(R.drawable.cm_btn_switch_off);
				}else{
					holder.ivMenuToggle.setImageResource(R.drawable.cm_btn_switch_on);
				}
			}else{
				holder.ivMenuToggle.setVisibility(View.GONE);
			}
			if(item.isArrow){
				holder.ivMenuArrow.setVisibility(View.VISIBLE);
			}else{
				holder.ivMenuArrow.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * The fields are private, but the enclosing adapter can still read and write them because Java
	 * allows that for inner classes.
	 */
	public class ViewHolder{
		private LinearLayout llMenuBody;
		private TextView tvMenuName;
		private ImageView ivMenuArrow;
		private ImageView ivMenuToggle;
		
		private LinearLayout llUserBody;
		private ILImageView ivUserPic;
		private ImageView ivUserPicBack;
		private TextView tvUserName;
		private Button btnInviteCancel;
	}
}
