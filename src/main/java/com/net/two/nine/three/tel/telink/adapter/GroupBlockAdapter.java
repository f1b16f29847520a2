/*
 * Lists groups on a block screen from GRelationInfo entries. Each entry is either a header row or
 * a body row. An entry whose isHeader is not 2 is a header and shows its getChosung text. A body
 * row shows the group picture, name, member count and a block toggle area. Both kinds share one
 * caller-chosen layout whose header and body halves are switched by visibility on each bind, so a
 * reused row can change kind. Clicks on the block area go to the caller's listener with that row's
 * GRelationInfo as tag. The constructor installs a scroll listener that only shows or hides an
 * optional title shadow.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.db.renewal.GRelationInfo;
import com.net.two.nine.three.tel.telink.utils.ImageUtil;
import com.net.two.nine.three.tel.telink.utils.cache.ILImageView;
import com.net.two.nine.three.tel.telink.utils.cache.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class GroupBlockAdapter extends BaseAdapter {

    private Context mContext = null;
    private LayoutInflater inflater = null;
    /**
     * Layout resource from the caller. It must contain every id looked up in getView, because the
     * views used later are dereferenced directly.
     */
    private int layoutId = 0;
    private List<GRelationInfo> gListItems = null;
    /**
     * Attached to each body row's block area, where the row's GRelationInfo is set as the view tag
     * so the listener can tell which group was tapped.
     */
    private View.OnClickListener onClickListener = null;
    /**
     * Used without a null check in setBodyView, so it must be non-null before any body row is
     * bound.
     */
    private ImageLoader imageLoader = null;
    private ListView lv = null;
    private ImageView shadowView = null;

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        // Scroll state changes are ignored, so picture loading is not paused during scrolls.
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // The shadow is hidden while any part of the first row is visible and shown once that
            // row has scrolled out.
            if (shadowView != null) {
                if (firstVisibleItem == 0)
                    shadowView.setVisibility(View.GONE);
                else
                    shadowView.setVisibility(View.VISIBLE);
            }
        }
    };

    public GroupBlockAdapter(Context mContext, int layoutId, ArrayList<GRelationInfo> gListItems, View.OnClickListener listener, ListView lv, ImageLoader imageLoader) {
        this.mContext = mContext;
        this.inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.layoutId = layoutId;
        this.gListItems = gListItems;
        this.onClickListener = listener;
        this.lv = lv;
        this.imageLoader = imageLoader;
        // A ListView keeps one scroll listener, so this replaces any set earlier.
        this.lv.setOnScrollListener(scrollListener);
    }

    /**
     * Swaps the list and redraws. Entries are drawn in the given order without regrouping, so
     * header entries must already sit before their groups.
     */
    public void setAdapterData(ArrayList<GRelationInfo> gListItems) {
        this.gListItems = gListItems;
        this.notifyDataSetChanged();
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
        // Ids are positions, so they change whenever the list is swapped.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        GroupBlockViewHolder gHolder;
        GRelationInfo gInfo = gListItems.get(position);
        // A fresh row is inflated once and both halves' views are cached in the holder tag for
        // reuse.
        if (view == null) {
            gHolder = new GroupBlockViewHolder();
            view = inflater.inflate(layoutId, parent, false);
            //header viewholder setting
            gHolder.headerView.rootView = (LinearLayout) view.findViewById(R.id.activity_modify_item_header);
            gHolder.headerView.tvItemTitle = (TextView) view.findViewById(R.id.tv_modify_header_title);

            //body viewholder setting
            gHolder.bodyView.rootView = (LinearLayout) view.findViewById(R.id.activity_modify_item_body);
            gHolder.bodyView.ivItemPic = (ILImageView) view.findViewById(R.id.iv_modify_body_pic);
            gHolder.bodyView.tvItemName = (TextView) view.findViewById(R.id.tv_modify_body_name);

            //그룹 전용 레이아웃 tag, 알림톡, 차단 등의 레이아웃 설정
            gHolder.bodyView.llGroupModifyView = (LinearLayout) view.findViewById(R.id.ll_modify_body_member);
            gHolder.bodyView.tvItemMember = (TextView) view.findViewById(R.id.tv_modify_body_member);
            gHolder.bodyView.tvItemMemberCount = (TextView) view.findViewById(R.id.tv_modify_body_member_count);
            gHolder.bodyView.btnDel = (Button) view.findViewById(R.id.btn_modify_body_del);

            gHolder.bodyView.rlBlock = (RelativeLayout) view.findViewById(R.id.rl_modify_body_button);
            gHolder.bodyView.tvBlock = (TextView) view.findViewById(R.id.tv_modify_body_button);

            gHolder.bodyView.ivAddFriends = (ImageView) view.findViewById(R.id.iv_modify_body_check);
            gHolder.bodyView.tbAlertBtn = (ToggleButton) view.findViewById(R.id.tb_modify_body_switch);
            gHolder.bodyView.vListDivider = view.findViewById(R.id.v_list_divider);

            // These three controls are hidden once at inflation and never shown by this adapter,
            // so reused header and body rows keep them hidden.
            gHolder.bodyView.tbAlertBtn.setVisibility(View.GONE);
            gHolder.bodyView.ivAddFriends.setVisibility(View.GONE);
            gHolder.bodyView.btnDel.setVisibility(View.GONE);


            view.setTag(gHolder);
        } else {
            gHolder = (GroupBlockViewHolder) view.getTag();
        }
        //2: 본문 항목, 1: 헤더 항목
        if (gInfo.getIsHeader() == 2) {
            setBodyView(gInfo, gHolder);
            // A body row hides its divider when the next entry is a header. For [header(1),
            // group(2), group(2), header(1)], position 2 hides it and position 1 shows it. The
            // last row always shows it.
            if (position < gListItems.size() - 1
                    && gListItems.get(position + 1).getIsHeader() == 1) {
                gHolder.bodyView.vListDivider.setVisibility(View.INVISIBLE);
            } else {
                gHolder.bodyView.vListDivider.setVisibility(View.VISIBLE);
            }
        } else {
            // Any isHeader value other than 2 is drawn as a header, not only 1.
            setHeaderView(gInfo, gHolder);
        }
        return view;
    }

    /**
     * Shows only the header half and writes the getChosung text. The body views keep whatever they
     * last held but stay hidden.
     */
    private void setHeaderView(GRelationInfo gInfo, GroupBlockViewHolder gHolder) {
        gHolder.bodyView.rootView.setVisibility(View.GONE);
        gHolder.headerView.rootView.setVisibility(View.VISIBLE);
        gHolder.headerView.tvItemTitle.setText(gInfo.getChosung());
    }

    private void setBodyView(GRelationInfo gInfo, GroupBlockViewHolder gHolder) {

        // Both halves' visibility is set because the same reused row may have been a header last
        // time.
        gHolder.bodyView.rootView.setVisibility(View.VISIBLE);
        gHolder.headerView.rootView.setVisibility(View.GONE);

        gHolder.bodyView.tvItemName.setText(gInfo.getSaveName());
        // Builds the label from the cm_group_members string, then " : ", then the count. For
        // example, a group count of 12 gives "<label> : 12".
        gHolder.bodyView.tvItemMemberCount.setText(mContext.getString(R.string.cm_group_members) + " : " + String.valueOf(gInfo.getGroupUserCount()));

        // An isBlock of 1 shows the cancel-block text on the view_0012 colour. Any other value,
        // including 0, shows the block text on view_0011.
        if (gInfo.getIsBlock() == 1) {
            gHolder.bodyView.tvBlock.setText(mContext.getString(R.string.cm_block_cancel_btn));
            gHolder.bodyView.rlBlock.setBackgroundColor(mContext.getResources().getColor(R.color.view_0012));
        } else {
            gHolder.bodyView.tvBlock.setText(mContext.getString(R.string.cm_profile_block));
            gHolder.bodyView.rlBlock.setBackgroundColor(mContext.getResources().getColor(R.color.view_0011));
        }
        // Tag and listener are set again on each bind, so a reused row reports its current group
        // and not the one it showed before.
        gHolder.bodyView.rlBlock.setTag(gInfo);
        gHolder.bodyView.rlBlock.setOnClickListener(onClickListener);
        //프로필 이미지 설정
        if (TextUtils.isEmpty(gInfo.getImgCheckSum()) || "0".equals(gInfo.getImgCheckSum())) {
            // An empty or "0" checksum means no picture. Loader work tied to this reused view is
            // cancelled and the basic photo is shown.
            imageLoader.cancelBeforeLoad(gHolder.bodyView.ivItemPic);
            gHolder.bodyView.ivItemPic.setImageResource(R.drawable.friends_ico_basic_photo_list);

        } else {
            // Group pictures are requested by group id with "2" as the second argument, where
            // friend rows in the other adapters pass the auth id and "0".
            String downLoadUrl = ImageUtil.getDownLoadURL(mContext, "2", gInfo.getGroupId(), "1");
            Bitmap bitmap = imageLoader.addLoadData(downLoadUrl, 0, gInfo.getGroupId(), gHolder.bodyView.ivItemPic, null, null, null);

            // A null result from the loader leaves the basic photo on the row.
            if (bitmap == null)
                gHolder.bodyView.ivItemPic.setImageResource(R.drawable.friends_ico_basic_photo_list);
        }
    }

    /**
     * Cached per inflated row through setTag. Its header and body sub-holders are created with it,
     * so getView can fill their fields right after inflating.
     */
    public class GroupBlockViewHolder {
        protected HeaderView headerView = new HeaderView();
        protected BodyView bodyView = new BodyView();

        public class HeaderView {
            public LinearLayout rootView;
            public TextView tvItemTitle;
        }

        public class BodyView {
            public LinearLayout rootView;
            public ILImageView ivItemPic;
            public TextView tvItemName;

            //GroupModify fields
            public LinearLayout llGroupModifyView;
            public TextView tvItemMember;
            public TextView tvItemMemberCount;
            public Button btnDel;

            public RelativeLayout rlBlock;
            public TextView tvBlock;

            public ImageView ivAddFriends;
            public ToggleButton tbAlertBtn;
            public View vListDivider;
        }
    }
}
