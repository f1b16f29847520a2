/*
 * Binds relation entries to a grid of profile pictures. Each picture is overlaid with a disable
 * mask unless the state table marks that person as available. getView recycles cells through
 * FriendsViewHolder and hands each row to setView, which first resets the picture to the no-photo
 * icon. Then, when an ImageLoader is present, setView either cancels loading for the view or asks
 * the loader for the person's picture. The item list and state table are kept by reference and
 * read on every bind, so changes the caller makes to them show on the next bind.
 */
package com.net.two.nine.three.tel.telink.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.db.renewal.FRelationInfo;
import com.net.two.nine.three.tel.telink.utils.ImageUtil;
import com.net.two.nine.three.tel.telink.utils.cache.ILImageView;
import com.net.two.nine.three.tel.telink.utils.cache.ImageLoader;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class WalkieTalkiePeopleAdapter extends BaseAdapter {
    private LayoutInflater inflater = null;
    private List<FRelationInfo> fItems = null;
    private ImageLoader imageLoader = null;
    private Hashtable<String, Integer> stateTable = null;
    private Context mContext;

    public WalkieTalkiePeopleAdapter(Context context, ArrayList<FRelationInfo> fItems, Hashtable<String, Integer> stateTable,ImageLoader imageLoader) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.stateTable = stateTable;
        this.fItems = fItems;
        this.imageLoader = imageLoader;
        this.stateTable = stateTable;
        mContext = context;
    }

    @Override
    public int getCount() {
        return fItems.size();
    }

    @Override
    public Object getItem(int position) {
        return fItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FRelationInfo fInfo = fItems.get(position);
        FriendsViewHolder fHolder = null;

        if (convertView == null) {
            fHolder = new FriendsViewHolder();
            convertView = inflater.inflate(R.layout.activity_walkie_talkie_people_item, parent, false);
            fHolder.ivItemPic = (ILImageView) convertView.findViewById(R.id.iv_walkie_talkie_people_item);
            fHolder.ivDisableMask = (ImageView) convertView.findViewById(R.id.iv_walkie_talkie_people_item_disable_mask);
            convertView.setTag(fHolder);
        } else {
            fHolder = (FriendsViewHolder) convertView.getTag();
        }

        setView(fInfo, fHolder);
        return convertView;
    }

    private void setView(FRelationInfo info, FriendsViewHolder holder) {
        // Only a state value of exactly 2 hides the mask; a missing authId or any other value
        // leaves the entry shown as disabled.
        if (stateTable.containsKey(info.getAuthId())) {
            if (stateTable.get(info.getAuthId()).intValue() == 2) {
                holder.ivDisableMask.setVisibility(View.GONE);
            } else {
                holder.ivDisableMask.setVisibility(View.VISIBLE);
            }
        } else {
            holder.ivDisableMask.setVisibility(View.VISIBLE);
        }

        // Reset first so a recycled cell never keeps the previous person's picture while the new
        // one is absent or not yet returned.
        holder.ivItemPic.setImageResource(R.drawable.walkie_talkie_ico_no_photo);

        if (imageLoader != null) {
        	// An entry whose authId matches the id stored under USER_ID_TELINK2 in the TALK
        	// preferences is always requested; any other entry with an empty or "0" image checksum
        	// skips loading and keeps the placeholder.
        	SharedPreferences spf = mContext.getSharedPreferences("TALK", Context.MODE_PRIVATE);
    		if (!info.getAuthId().equals(spf.getString("USER_ID_TELINK2", ""))
        		&& (("").equals(info.getImgCheckSum()) || ("0").equals(info.getImgCheckSum()))) {
        		// Tells the loader to cancel work for this recycled view before showing the
        		// placeholder.
        		imageLoader.cancelBeforeLoad(holder.ivItemPic);
    			holder.ivItemPic.setImageResource(R.drawable.walkie_talkie_ico_no_photo);
    		} else {
    			String imgUrl = ImageUtil.getDownLoadURL(mContext, "0", info.getAuthId(), "1");
    			Bitmap imgBitmap = imageLoader.addLoadData(imgUrl, 0, info.getAuthId(), holder.ivItemPic, null, null, null, true, true);
    			// A null bitmap from the loader leaves the no-photo icon showing.
    			if (imgBitmap == null) {
    				holder.ivItemPic.setImageResource(R.drawable.walkie_talkie_ico_no_photo);
    			}
    		}
        }
    }

    public class FriendsViewHolder {
        public ILImageView ivItemPic;
        public ImageView ivDisableMask;
    }
}
