/*
 * Shows a list of FRelationInfo entries as rows with an avatar, a saved name, an update time and
 * accept and cancel controls, reusing row views through FollowerHolder. The caller supplies the
 * list, the row layout, an ImageLoader and one click listener. That listener goes on the avatar
 * and on both controls, and each of these views is tagged with its row's item. The scroll listener
 * installed in the constructor pauses the loader while the list is dragged or flung and resumes it
 * otherwise.
 */
package com.net.two.nine.three.tel.telink.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.db.renewal.FRelationInfo;
import com.net.two.nine.three.tel.telink.db.renewal.PlayOTOSQLiteExecute;
import com.net.two.nine.three.tel.telink.utils.CountryUtil;
import com.net.two.nine.three.tel.telink.utils.ImageUtil;
import com.net.two.nine.three.tel.telink.utils.TimeManager;
import com.net.two.nine.three.tel.telink.utils.cache.ILImageView;
import com.net.two.nine.three.tel.telink.utils.cache.ImageLoader;

import java.util.HashMap;
import java.util.List;

public class RequestFriendsListAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	private int layoutId = 0;
	private Context context = null;
	private List<FRelationInfo> fListItems = null;
	private ImageLoader imageLoader = null;
	private CountryUtil cUtil = null;
	private PlayOTOSQLiteExecute playotoSql = null;
	private View.OnClickListener onClick = null;
	
	private Context mContext;
	private ListView fListView;
	
	private HashMap<String, String> cNameMap = new HashMap<>();
	
    /**
     * Registers this adapter's scroll listener on the given ListView, replacing any listener set
     * there before, since a ListView keeps a single OnScrollListener.
     */
    public RequestFriendsListAdapter(Context context, ListView lv, int layoutId,List<FRelationInfo> items,ImageLoader loader, PlayOTOSQLiteExecute executor,View.OnClickListener l) {
    	fListView = lv;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	this.layoutId = layoutId;
		this.fListItems = items;
		this.context=context;
		imageLoader = loader;
    	fListView.setOnScrollListener(scrollListener);
    	mContext = context;
    	cUtil = new CountryUtil(mContext);
    	onClick=l;
    	playotoSql=executor;
    	
    }
    
	//セットデータ
    public void setAdapterData(final List<FRelationInfo> items) {
    	// The list is kept by reference, not copied; later changes the caller makes to that list
    	// need another notifyDataSetChanged to be drawn.
    	fListItems=items;
        notifyDataSetChanged();
    }
	
	@Override
    public int getCount() {
        return fListItems.size();
    }

    @Override
    public Object getItem(int position) {
        return fListItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when rows are inserted or removed.
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	FRelationInfo item = fListItems.get(position);
    	FollowerHolder holder = null;
    	
    	// A null convertView means no recycled row is available; otherwise the holder built here
    	// earlier is read back from the view's tag, avoiding repeated findViewById calls.
    	if (convertView==null) {
    		holder = new FollowerHolder();
    		convertView = inflater.inflate(layoutId, parent, false);
    		holder.llBody = (LinearLayout)convertView.findViewById(R.id.ll_body);
    		holder.ivItemPic = (ILImageView)convertView.findViewById(R.id.iv_body_pic);
    		holder.tvNickName = (TextView)convertView.findViewById(R.id.tv_nick_name);
    		holder.tvTime = (TextView)convertView.findViewById(R.id.tv_time);
    		holder.rlAccept = (RelativeLayout)convertView.findViewById(R.id.rl_accept);
    		holder.rlCancel = (RelativeLayout)convertView.findViewById(R.id.rl_cancel);
    		convertView.setTag(holder);
    	}else{
    		holder = (FollowerHolder)convertView.getTag();
    	}
    	//画像
    	if(imageLoader != null){
    		SharedPreferences spf=mContext.getSharedPreferences("TALK", Context.MODE_PRIVATE); 
    		// A picture is requested when the item's author id equals the value saved under
    		// USER_ID_TELINK2 in the TALK preferences, or when its image checksum is neither empty
    		// nor "0". For example, another user's item with checksum "0" skips the request and
    		// shows the default icon.
    		if(item.getAuthId().equals(spf.getString("USER_ID_TELINK2", "")) || !("".equals(item.getImgCheckSum())|| "0".equals(item.getImgCheckSum()))){
				String downLoadurl=ImageUtil.getDownLoadURL(mContext, "0", item.getAuthId(),"1");
    			Bitmap photo = imageLoader.addLoadData(downLoadurl,0,item.getAuthId(), holder.ivItemPic, null, null, null,true,true);
            	// When the loader hands back no bitmap at once, the default icon fills the view in
            	// its place.
            	if (photo == null) {
            		holder.ivItemPic.setImageResource(R.drawable.friends_ico_basic_photo_list);
                }
    		}else{
    			// The recycled image view is passed to cancelBeforeLoad before the default icon is
    			// drawn into it.
    			imageLoader.cancelBeforeLoad(holder.ivItemPic);
    			holder.ivItemPic.setImageResource(R.drawable.friends_ico_basic_photo_list);
    		}
    	}else{
    		holder.ivItemPic.setImageResource(R.drawable.friends_ico_basic_photo_list);
    	}
    	
    	// The item travels in the view's tag so the shared click listener can tell which row was
    	// tapped.
    	holder.ivItemPic.setTag(item);
    	holder.ivItemPic.setOnClickListener(onClick);
    	holder.tvNickName.setText(item.getSaveName());
    	// Rows whose relation state is 3 keep their layout space but hide both controls and drop
    	// their listeners; any other state shows them. Tags are refreshed only in the visible
    	// case.
    	if(item.getRelationState()!=3){
    		holder.rlAccept.setVisibility(View.VISIBLE);
    		holder.rlAccept.setTag(item);
    		holder.rlAccept.setOnClickListener(onClick);
    		
    		holder.rlCancel.setVisibility(View.VISIBLE);
    		holder.rlCancel.setTag(item);
    		holder.rlCancel.setOnClickListener(onClick);
    	}else{
    		holder.rlAccept.setVisibility(View.INVISIBLE);
    		holder.rlAccept.setOnClickListener(null);
    		
    		holder.rlCancel.setVisibility(View.INVISIBLE);
    		holder.rlCancel.setOnClickListener(null);
    	}
    	
    	holder.tvTime.setText(TimeManager.timeLongToString(context, item.getUpdatDate(), "yyyy/MM/dd a hh:mm"));
        return convertView;
    }
    
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Dragging or flinging pauses the loader, and any other state resumes it. The null
			// checks let the adapter work without a loader, as getView also allows.
			if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL
				|| scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING){
				if(imageLoader!=null)imageLoader.pause();
			}else{
				if(imageLoader!=null)imageLoader.resume();
			}
		}
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}
	};
	
	public class FollowerHolder {
		public LinearLayout llBody;
		public TextView tvNickName;
        public ILImageView ivItemPic;
        public TextView tvTime;
        public RelativeLayout rlAccept;
        public RelativeLayout rlCancel;
    }
	
}
