/*
 * Shows FRelationInfo records in a ListView using one wrapper layout that contains both a header
 * block and a body block, and each bind shows only the block that matches getIsHeader (2 means
 * body). The data arrives later through setListData; until then the count is zero. In invite mode,
 * header rows with getIsBeFriend 1 show an edit button, and body rows with getSex 1 show a button
 * that carries the record as its tag. Both buttons are wired to the single click listener given to
 * the constructor. Body avatars are requested from ImageLoader only when the record has a
 * non-empty, non-"0" image checksum, and the scroll listener toggles the shadow image by whether
 * the first row is visible.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.db.renewal.FRelationInfo;
import com.net.two.nine.three.tel.telink.utils.ImageUtil;
import com.net.two.nine.three.tel.telink.utils.cache.ILImageView;
import com.net.two.nine.three.tel.telink.utils.cache.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class GroupMemberViewAdapter extends BaseAdapter {
    private Context mContext = null;
    private LayoutInflater inflater = null;
    private List<FRelationInfo> gMemItems = null;
    private ImageLoader imageLoader = null;
    private ListView listView = null;
    private ImageView shadowView = null;
    private View.OnClickListener onClick = null;
    /**
     * Turns on the header and body buttons; when false, neither button is ever shown.
     */
    private boolean isInviteIn = false;

    public GroupMemberViewAdapter(Context context, ListView listview,
                                  ImageLoader imageloader, ImageView imageview,
                                  View.OnClickListener onclick, boolean inviteIn) {
        this.mContext = context;
        this.inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.imageLoader = imageloader;
        this.listView = listview;
        this.shadowView = imageview;
        this.onClick = onclick;
        this.isInviteIn = inviteIn;
        // Replaces any scroll listener already on the list; the shadow image is optional and is
        // checked for null on every scroll.
        this.listView.setOnScrollListener(scrollListener);
    }

    public void setListData(ArrayList<FRelationInfo> gInfoItems) {
        this.gMemItems = gInfoItems;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Counts zero before the first setListData call, so the list can be attached before its
        // data is loaded.
        return (gMemItems == null) ? 0 : gMemItems.size();
    }

    @Override
    public Object getItem(int position) {
        return (gMemItems == null) ? null : gMemItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FRelationInfo fInfo = gMemItems.get(position);

        GroupMemberViewHolder fHolder = null;
        if (convertView == null) {
            fHolder = new GroupMemberViewHolder();
            convertView = inflater.inflate(
                    R.layout.activity_group_member_view_item_wrapper, parent,
                    false);

            fHolder.headerView.rootView = (LinearLayout) convertView
                    .findViewById(R.id.ll_item_header);
            fHolder.headerView.tvHeaderTitle = (TextView) convertView
                    .findViewById(R.id.tv_group_mem_view_header);
            fHolder.headerView.btnHeader = (Button) convertView
                    .findViewById(R.id.btn_group_mem_view_header);

            fHolder.bodyView.rootView = (LinearLayout) convertView
                    .findViewById(R.id.ll_item_body);
            fHolder.bodyView.ivBodyPic = (ILImageView) convertView
                    .findViewById(R.id.iv_group_mem_view_body_pic);
            fHolder.bodyView.tvBodyName = (TextView) convertView
                    .findViewById(R.id.tv_group_mem_view_body_name);
            fHolder.bodyView.btnBody = (Button) convertView
                    .findViewById(R.id.btn_group_mem_view_invite_cancel);

            fHolder.bodyView.vListDivider = convertView
                    .findViewById(R.id.v_list_divider);

            convertView.setTag(fHolder);
        } else {
            fHolder = (GroupMemberViewHolder) convertView.getTag();
        }

        // The value 2 draws a member row; any other value draws a header row.
        if (fInfo.getIsHeader() == 2) {
            setBodyView(fInfo, fHolder);

            if (position < gMemItems.size() - 1
                    && !(gMemItems.get(position + 1) instanceof FRelationInfo)) {
                fHolder.bodyView.vListDivider.setVisibility(View.INVISIBLE);
            } else {
                fHolder.bodyView.vListDivider.setVisibility(View.VISIBLE);
            }
        } else {
            setHeaderView(fInfo, fHolder);
        }

        return convertView;
    }

    private void setHeaderView(FRelationInfo fInfo,
                               GroupMemberViewHolder fHolder) {
        // Both root blocks are set on every bind because a recycled view may last have shown the
        // other kind of row.
        fHolder.bodyView.rootView.setVisibility(View.GONE);
        fHolder.headerView.rootView.setVisibility(View.VISIBLE);

        fHolder.headerView.tvHeaderTitle.setText(fInfo.getSaveName());
        // Both conditions must hold for the edit button to appear; otherwise it is hidden.
        if (fInfo.getIsBeFriend() == 1 && isInviteIn) {
            fHolder.headerView.btnHeader.setVisibility(View.VISIBLE);
            fHolder.headerView.btnHeader.setText(mContext.getString(R.string.cm_editing_btn));
            fHolder.headerView.btnHeader.setOnClickListener(onClick);
        } else {
            fHolder.headerView.btnHeader.setVisibility(View.GONE);
        }
    }

    private void setBodyView(FRelationInfo fInfo,
                             GroupMemberViewHolder fHolder) {
        fHolder.bodyView.rootView.setVisibility(View.VISIBLE);
        fHolder.headerView.rootView.setVisibility(View.GONE);

        fHolder.bodyView.tvBodyName.setText(fInfo.getSaveName());
        // In the hidden case the listener and tag are cleared, so a recycled button cannot report
        // an earlier record.
        if (fInfo.getSex() == 1 && isInviteIn) {
            fHolder.bodyView.btnBody.setVisibility(View.VISIBLE);
            fHolder.bodyView.btnBody.setOnClickListener(onClick);
            fHolder.bodyView.btnBody.setTag(fInfo);
        } else {
            fHolder.bodyView.btnBody.setVisibility(View.GONE);
            fHolder.bodyView.btnBody.setOnClickListener(null);
            fHolder.bodyView.btnBody.setTag(null);
        }

        if (imageLoader != null) {
            // A null, empty or "0" checksum means no picture. Any load requested for this view is
            // cancelled before the placeholder is set, so an earlier request cannot replace it.
            if (TextUtils.isEmpty(fInfo.getImgCheckSum())
                    || "0".equals(fInfo.getImgCheckSum())) {
                imageLoader.cancelBeforeLoad(fHolder.bodyView.ivBodyPic);
                fHolder.bodyView.ivBodyPic.setImageResource(R.drawable.friends_ico_basic_photo_list);
            } else {
                // The URL is built from the member's auth id with the fixed arguments "0" and "1".
                // A null bitmap from the loader leaves the placeholder showing.
                String vImgUrl = ImageUtil.getDownLoadURL(mContext, "0",
                        fInfo.getAuthId(), "1");
                Bitmap image = imageLoader.addLoadData(vImgUrl, 0,
                        fInfo.getAuthId(), fHolder.bodyView.ivBodyPic, null,
                        null, null);

                if (null == image) {
                    fHolder.bodyView.ivBodyPic
                            .setImageResource(R.drawable.friends_ico_basic_photo_list);
                }
            }
        }
    }

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        // The scroll state is ignored; only the first visible position drives the shadow.
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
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
     * Kept as the row view's tag, so recycled rows skip the findViewById lookups.
     */
    public class GroupMemberViewHolder {
        protected HeaderView headerView = new HeaderView();
        protected BodyView bodyView = new BodyView();

        public class HeaderView {
            public LinearLayout rootView;
            public TextView tvHeaderTitle;
            public Button btnHeader;
        }

        public class BodyView {
            public LinearLayout rootView;
            public ILImageView ivBodyPic;
            public TextView tvBodyName;
            public Button btnBody;
            public View vListDivider;
        }
    }
}
