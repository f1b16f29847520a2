/*
 * Lists ReservationInfo entries as rows showing a nickname, a reservation time, a voice progress
 * bar with a play button, an avatar, and edit and delete actions. Every clickable view carries its
 * row's ReservationInfo in its tag and uses the single listener passed to the constructor. The
 * caller marks the entry being played with setPlayResInfo and the name with setUserInfo, then
 * refreshes the list itself, because neither setter calls notifyDataSetChanged. A scroll listener
 * on the ListView pauses the image loader during a fling.
 */
package com.net.two.nine.three.tel.telink.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.info.ReservationInfo;
import com.net.two.nine.three.tel.telink.utils.FileIOUtil;
import com.net.two.nine.three.tel.telink.utils.ImageUtil;
import com.net.two.nine.three.tel.telink.utils.StringUtil;
import com.net.two.nine.three.tel.telink.utils.TimeManager;
import com.net.two.nine.three.tel.telink.utils.cache.ILImageView;
import com.net.two.nine.three.tel.telink.utils.cache.ImageLoader;

import java.util.ArrayList;

public class ReservationMsgBoxAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	private int layoutId = 0;
	private ArrayList<ReservationInfo> items = null;
	/**
	 * Shown in every row's name field until setUserInfo replaces it; one name serves all rows.
	 */
	private String nickName = "Loading";
	private View.OnClickListener onClick = null;
	private ImageLoader imageLoader = null;
	private Context mContext;
	/**
	 * The entry whose button may show the pause image; getView compares it by reference.
	 */
	private ReservationInfo playResInfo = null;

	/**
	 * The ImageLoader must be non-null, because getView and the scroll listener call it without a
	 * check. Any scroll listener already set on the ListView is replaced.
	 */
	public ReservationMsgBoxAdapter(Context context, int layoutId, ArrayList<ReservationInfo> items,ListView lv,View.OnClickListener onClick,ImageLoader imageLoader) {
		mContext=context;
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.layoutId = layoutId;
		this.items = items;
		this.onClick = onClick;
		this.imageLoader = imageLoader;
		lv.setOnScrollListener(scrollListener);
		
	}
	/*再生情報*/
	public ReservationInfo getPlayResInfo() {
		return playResInfo;
	}
	/*再生情報*/
	public void setPlayResInfo(ReservationInfo playResInfo) {
		this.playResInfo = playResInfo;
	}
	/*自分のユーザ情報*/
	public void setUserInfo(String nickName) {
		this.nickName = nickName;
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
		ReservationInfo info = items.get(position);
		ResvBoxItemViewHolder resvItemViewHolder = null;
		
		if (convertView == null) {
			resvItemViewHolder = new ResvBoxItemViewHolder();
			convertView = inflater.inflate(layoutId, parent, false);
			resvItemViewHolder.ivResvUserPic = (ILImageView) convertView.findViewById(R.id.iv_resv_msg_box_item_user_img);
			resvItemViewHolder.tvResvUserName = (TextView) convertView.findViewById(R.id.tv_resv_msg_box_item_user_name);
			resvItemViewHolder.tvResvTime = (TextView) convertView.findViewById(R.id.tv_resv_msg_box_item_time);
			resvItemViewHolder.pbResvPlay = (ProgressBar) convertView.findViewById(R.id.pb_common_voice);
			(convertView.findViewById(R.id.iv_common_voice_ico)).setVisibility(View.GONE);
			resvItemViewHolder.btnResvPlayControl = (ImageButton) convertView.findViewById(R.id.ibtn_common_voice_play);
			resvItemViewHolder.tvResvPlayInfo = (TextView) convertView.findViewById(R.id.tv_common_voice_time);
			resvItemViewHolder.llResvEdit = (LinearLayout) convertView.findViewById(R.id.ll_resv_msg_box_item_edit);
			resvItemViewHolder.tvResvEdit = (TextView) convertView.findViewById(R.id.tv_resv_msg_box_item_edit);
			resvItemViewHolder.llResvDel = (LinearLayout) convertView.findViewById(R.id.ll_resv_msg_box_item_del);
			resvItemViewHolder.tvResvDel = (TextView) convertView.findViewById(R.id.tv_resv_msg_box_item_del);
			convertView.setTag(resvItemViewHolder);
		}else{
			resvItemViewHolder = (ResvBoxItemViewHolder) convertView.getTag();
		}
		Bitmap photo;
		// Every row shows the same nickname rather than a per-entry name.
		resvItemViewHolder.tvResvUserName.setText(nickName);
		resvItemViewHolder.tvResvTime.setText(TimeManager.timeLongToString(mContext, info.resTime, "yyyy/MM/dd a hh:mm"));
		resvItemViewHolder.tvResvPlayInfo.setText(StringUtil.getSecondToFormatString(info.audioTime));
		// A voiceMax of 0 falls back to a maximum of 1000, so a fresh entry with progress 0 draws
		// an empty bar instead of using a zero range. With voiceMax 500 and voiceProgress 250, the
		// bar is half full.
		if(info.voiceMax==0){
			resvItemViewHolder.pbResvPlay.setMax(1000);
		}else{
			resvItemViewHolder.pbResvPlay.setMax(info.voiceMax);
		}
		resvItemViewHolder.pbResvPlay.setProgress(info.voiceProgress);
		// Reference equality means only the same ReservationInfo object held in items matches, not
		// an equal copy. For that entry, isVoicePause 0 or 2 shows the play image and any other
		// value shows the pause image. Every other row shows play, so a reused view never keeps an
		// old pause image.
		if(playResInfo==info){
			if(info.isVoicePause==0 || info.isVoicePause==2){
				resvItemViewHolder.btnResvPlayControl.setBackgroundResource(R.drawable.chats_btn_voice_play);
			}else{
				resvItemViewHolder.btnResvPlayControl.setBackgroundResource(R.drawable.chats_btn_voice_pause);
			}
		}else{
			resvItemViewHolder.btnResvPlayControl.setBackgroundResource(R.drawable.chats_btn_voice_play);
		}
		resvItemViewHolder.btnResvPlayControl.setTag(info);
		resvItemViewHolder.btnResvPlayControl.setOnClickListener(onClick);
		// 画像設定
		if (info.isGroup == 1) {
    		String saveDir=FileIOUtil.getDefaultDiskCachePath(mContext,"friend");
    		String downLoadurl=ImageUtil.getDownLoadURL(mContext, "2", info.friendId,"1");
			photo = imageLoader.addLoadData(downLoadurl,0,info.friendId, resvItemViewHolder.ivResvUserPic, saveDir, null,null);
		}else{
    		String saveDir=FileIOUtil.getDefaultDiskCachePath(mContext,"friend");
    		String downLoadurl=ImageUtil.getDownLoadURL(mContext, "0", info.friendId,"1");
			photo = imageLoader.addLoadData(downLoadurl,0,info.friendId, resvItemViewHolder.ivResvUserPic, saveDir, null,null);
		}
		// With no bitmap returned, the placeholder also follows isGroup: the group icon for groups
		// and the person icon otherwise.
		if (photo == null) {
			if (info.isGroup == 1) {
				resvItemViewHolder.ivResvUserPic.setImageResource(R.drawable.group_ico_add_photo);
			}else{
				resvItemViewHolder.ivResvUserPic.setImageResource(R.drawable.friends_ico_basic_photo_list);
			}
        }
		// Labels are set from string resources on every bind. Both actions share the row's item
		// tag and the common listener.
		resvItemViewHolder.tvResvEdit.setText(mContext.getString(R.string.cm_edit_btn));
		resvItemViewHolder.tvResvDel.setText(mContext.getString(R.string.cm_delete_btn));
		resvItemViewHolder.llResvEdit.setOnClickListener(onClick);
		resvItemViewHolder.llResvEdit.setTag(info);
		resvItemViewHolder.llResvDel.setOnClickListener(onClick);
		resvItemViewHolder.llResvDel.setTag(info);
		return convertView;
	}
	
	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Only a fling pauses loading; touch scrolling and idle both resume it.
			if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING){
				imageLoader.pause();
			}else{
				imageLoader.resume();
			}
		}
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}
	};
	
	public class ResvBoxItemViewHolder {
        public ILImageView ivResvUserPic;
        public TextView tvResvUserName;
        public TextView tvResvTime;
        public ProgressBar pbResvPlay;
        public ImageButton btnResvPlayControl;
        public TextView tvResvPlayInfo;
        public LinearLayout llResvEdit;
        public TextView tvResvEdit;
        public LinearLayout llResvDel;
        public TextView tvResvDel;
    }
}
