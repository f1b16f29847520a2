/*
 * Lists groups one per row from GRelationInfo records, with no header rows, showing each group's
 * name, member count and picture. The data comes in through the constructor and can be swapped
 * with setAdapterData. getCount and getView use it without null checks, so it must stay non-null.
 * When a group has an image checksum, its picture is requested from the ImageLoader by group id;
 * the loader is not null-checked on that path, so it must be non-null. A scroll listener installed
 * in the constructor shows an optional shadow image once the first row has scrolled away.
 */
package com.net.two.nine.three.tel.telink.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.db.renewal.GRelationInfo;
import com.net.two.nine.three.tel.telink.utils.ImageUtil;
import com.net.two.nine.three.tel.telink.utils.cache.ILImageView;
import com.net.two.nine.three.tel.telink.utils.cache.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class GroupSelectAdapter extends BaseAdapter {
    private LayoutInflater inflater = null;
    private int layoutId = 0;
    private List<GRelationInfo> gListItems = null;
    private ImageLoader imageLoader = null;
    private ImageView shadowView = null;
    private Context mContext;
    private ListView gListView = null;

    /**
     * The list must be non-null, because the scroll listener is attached to it at once; that
     * replaces any listener it already had.
     */
    public GroupSelectAdapter(Context context, ListView listView, int res, List<GRelationInfo> data, ImageLoader imageloader) {
        this.mContext = context;
        this.gListView = listView;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.layoutId = res;
        this.gListItems = data;
        this.imageLoader = imageloader;
        this.gListView.setOnScrollListener(scrollListener);
    }

    public List<GRelationInfo> getAdapterData() {
        return gListItems;
    }

    public void setAdapterData(ArrayList<GRelationInfo> data) {
        this.gListItems = data;
        notifyDataSetChanged();
    }

    public void setListShadow(ImageView imageView) {
        this.shadowView = imageView;
    }

    @Override
    public int getCount() {
        return gListItems.size();
    }

    @Override
    public Object getItem(int position) {
        return gListItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they do not stay fixed when the data is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GRelationInfo section = gListItems.get(position);

        GroupListViewHolder gHolder = null;
        if (convertView == null) {
            gHolder = new GroupListViewHolder();

            convertView = inflater.inflate(layoutId, parent, false);

            gHolder.bodyView.llItemBody = (LinearLayout) convertView.findViewById(R.id.ll_group_select_item_body);
            gHolder.bodyView.ivItemPic = (ILImageView) convertView.findViewById(R.id.iv_group_select_item_body_pic);
            gHolder.bodyView.tvItemName = (TextView) convertView.findViewById(R.id.tv_group_select_item_body_name);
            gHolder.bodyView.tvItemMember = (TextView) convertView.findViewById(R.id.tv_group_select_item_body_member);
            gHolder.bodyView.tvItemMemberCount = (TextView) convertView.findViewById(R.id.tv_group_select_item_body_member_count);

            convertView.setTag(gHolder);
        } else {
            gHolder = (GroupListViewHolder) convertView.getTag();
        }

        // The label is set on every bind and reads as the member string followed by " : ", placed
        // before the count in its own text view.
        gHolder.bodyView.tvItemMember.setText(mContext.getString(R.string.profile_layer_cmt_group_member) + " : ");
        setBodyView(section, gHolder);

        return convertView;
    }

    private void setBodyView(GRelationInfo section, GroupListViewHolder holder) {
        holder.bodyView.tvItemName.setText(section.getSaveName());
        // The count is converted to text before being shown, because passing an int to setText
        // would select the resource-id overload.
        holder.bodyView.tvItemMemberCount.setText(String.valueOf(section.getGroupUserCount()));

        // A null, empty or "0" checksum shows the add-photo drawable and makes no loader call.
        // Otherwise the URL uses the type argument "2" with the group id, unlike member avatars,
        // which use "0" with an auth id.
        if (TextUtils.isEmpty(section.getImgCheckSum()) || "0".equals(section.getImgCheckSum())) {
            holder.bodyView.ivItemPic.setImageResource(R.drawable.group_ico_add_photo);
        } else {
            String vImgUrl = ImageUtil.getDownLoadURL(mContext, "2", section.getGroupId(), "1");
            Bitmap image = imageLoader.addLoadData(vImgUrl, 0, section.getGroupId(), holder.bodyView.ivItemPic, null, null, null);

            // A null bitmap from the loader puts the add-photo drawable back.
            if (null == image) {
                holder.bodyView.ivItemPic.setImageResource(R.drawable.group_ico_add_photo);
            }
        }
    }

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // The shadow is hidden while the first row is the first visible item and shown once it
            // scrolls away; a null shadow is skipped.
            if (null != shadowView) {
                if (firstVisibleItem == 0) {
                    shadowView.setVisibility(View.GONE);
                } else {
                    shadowView.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    /**
     * Only a body block exists, because every record here is drawn the same way.
     */
    public class GroupListViewHolder {
        protected BodyView bodyView = new BodyView();

        public class BodyView {
            public LinearLayout llItemBody;
            public ILImageView ivItemPic;
            public TextView tvItemName;
            public TextView tvItemMember;
            public TextView tvItemMemberCount;
        }
    }
}
