/*
 * Lists FRelationInfo friends for adding to or removing from a group. Each row is drawn from a
 * caller-chosen layout that also holds header, member, block and alert views. Every row is shown
 * as a body with its header half hidden. A delete-mode flag switches the right side of the row
 * between two controls. One is a checkbox image, checked when the friend is in the caller's
 * selected list. The other is a delete button whose click goes to the caller's listener with the
 * friend as its tag. The constructor hooks up a scroll listener that only shows or hides an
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
import com.net.two.nine.three.tel.telink.db.renewal.FRelationInfo;
import com.net.two.nine.three.tel.telink.utils.ImageUtil;
import com.net.two.nine.three.tel.telink.utils.cache.ILImageView;
import com.net.two.nine.three.tel.telink.utils.cache.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class GroupAddMemberAdapter extends BaseAdapter {

    public static final int FLAG_GROUP_NOT_MEMBER = 0;
    public static final int FLAG_GROUP_MEMBER = 1;

    private Context mContext = null;
    private LayoutInflater inflater = null;
    /**
     * Layout resource supplied by the caller. It must contain every id looked up in getView,
     * because the views used later are dereferenced without null checks.
     */
    private int layoutId = 0;
    private List<FRelationInfo> fListItems = null;
    private List<FRelationInfo> selected = null;
    private ImageLoader imageLoader = null;
    private ListView listView = null;
    /**
     * Read in setBodyView on each bind, so a change shows only on rows that are bound again.
     */
    private boolean isDelMode = false;
    private View.OnClickListener onClick = null;
    private ImageView shadowView = null;

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        // Scroll state changes are ignored, so this list does not pause the image loader while
        // scrolling.
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // The shadow is hidden while any part of the first row is visible and shown once it
            // has scrolled out.
            if (shadowView != null) {
                if (firstVisibleItem == 0)
                    shadowView.setVisibility(View.GONE);
                else
                    shadowView.setVisibility(View.VISIBLE);
            }

        }
    };

    /**
     * Does not refresh the list by itself. Call notifyDataSetChanged afterwards so visible rows
     * switch between checkbox and delete button.
     */
    public void setIsDelMode(boolean isDel) {
        this.isDelMode = isDel;
    }

    public GroupAddMemberAdapter(Context mContext, int layoutId, ArrayList<FRelationInfo> fListItems, ArrayList<FRelationInfo> selectedArray, ListView listView, ImageLoader imageLoader, View.OnClickListener onClick) {
        this.mContext = mContext;
        this.inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.layoutId = layoutId;
        this.fListItems = fListItems;
        this.selected = selectedArray;
        this.imageLoader = imageLoader;
        this.listView = listView;
        this.onClick = onClick;
        // Replaces any scroll listener the ListView had, because a ListView keeps only one.
        this.listView.setOnScrollListener(scrollListener);
    }

    public List<FRelationInfo> getAdapterData() {
        return fListItems;
    }

    /**
     * Swaps the list reference and redraws. getAdapterData returns this same object, so edits made
     * through it need notifyDataSetChanged as well.
     */
    public void setAdapterData(ArrayList<FRelationInfo> fListItems) {
        this.fListItems = fListItems;
        this.notifyDataSetChanged();
    }

    public void setListShadow(ImageView imageView) {
        this.shadowView = imageView;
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
        // Ids are positions, so they are not stable across setAdapterData.
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        GAddMemberViewHolder fHolder;
        FRelationInfo fInfo = fListItems.get(position);
        // A fresh row is inflated once and its header and body child views are cached in the
        // holder, which is stored as the row's tag for reuse.
        if (view == null) {
            fHolder = new GAddMemberViewHolder();
            view = inflater.inflate(layoutId, parent, false);

            //header viewholder setting
            fHolder.headerView.rootView = (LinearLayout) view.findViewById(R.id.activity_modify_item_header);
            fHolder.headerView.tvItemTitle = (TextView) view.findViewById(R.id.tv_modify_header_title);

            //body viewholder setting
            fHolder.bodyView.rootView = (LinearLayout) view.findViewById(R.id.activity_modify_item_body);
            fHolder.bodyView.ivItemPic = (ILImageView) view.findViewById(R.id.iv_modify_body_pic);
            fHolder.bodyView.tvItemName = (TextView) view.findViewById(R.id.tv_modify_body_name);

            //그룹 전용 레이아웃 tag, 알림톡, 차단 등의 레이아웃 설정
            fHolder.bodyView.llGroupModifyView = (LinearLayout) view.findViewById(R.id.ll_modify_body_member);
            fHolder.bodyView.tvItemMember = (TextView) view.findViewById(R.id.tv_modify_body_member);
            fHolder.bodyView.tvItemMemberCount = (TextView) view.findViewById(R.id.tv_modify_body_member_count);
            fHolder.bodyView.btnDel = (Button) view.findViewById(R.id.btn_modify_body_del);

            fHolder.bodyView.rlBlock = (RelativeLayout) view.findViewById(R.id.rl_modify_body_button);
            fHolder.bodyView.tvBlock = (TextView) view.findViewById(R.id.tv_modify_body_button);

            fHolder.bodyView.ivAddFriends = (ImageView) view.findViewById(R.id.iv_modify_body_check);
            fHolder.bodyView.tbAlertBtn = (ToggleButton) view.findViewById(R.id.tb_modify_body_switch);
            fHolder.bodyView.vListDivider = view.findViewById(R.id.v_list_divider);

            // The member, block and alert parts are hidden once at inflation. Nothing in this
            // adapter shows them again, so reused rows keep them hidden.
            fHolder.bodyView.llGroupModifyView.setVisibility(View.GONE);
            fHolder.bodyView.rlBlock.setVisibility(View.GONE);
            fHolder.bodyView.tbAlertBtn.setVisibility(View.GONE);


            view.setTag(fHolder);
        } else {
            fHolder = (GAddMemberViewHolder) view.getTag();
        }

        // Every entry is bound as a body row.
        setBodyView(fInfo, fHolder);
        if (position < fListItems.size() - 1
                && !(fListItems.get(position + 1) instanceof FRelationInfo)) {
            fHolder.bodyView.vListDivider.setVisibility(View.INVISIBLE);
        } else {
            fHolder.bodyView.vListDivider.setVisibility(View.VISIBLE);
        }
        return view;

    }

    private void setBodyView(FRelationInfo fInfo, GAddMemberViewHolder fHolder) {
        // Both halves' visibility is set on every bind because the layout carries header and body
        // in one row.
        fHolder.bodyView.rootView.setVisibility(View.VISIBLE);
        fHolder.headerView.rootView.setVisibility(View.GONE);

        fHolder.bodyView.tvItemName.setText(fInfo.getSaveName());
        // In delete mode the checkbox is hidden and the delete button carries the friend as its
        // tag, so the shared click listener can read which friend was tapped through getTag. The
        // tag is rewritten on every bind, so reused rows report their current friend.
        if (isDelMode) {
            fHolder.bodyView.ivAddFriends.setVisibility(View.GONE);
            fHolder.bodyView.btnDel.setVisibility(View.VISIBLE);
            fHolder.bodyView.btnDel.setOnClickListener(onClick);
            fHolder.bodyView.btnDel.setTag(fInfo);
        } else {
            fHolder.bodyView.ivAddFriends.setVisibility(View.VISIBLE);
            fHolder.bodyView.btnDel.setVisibility(View.GONE);
            // The check state comes from contains on the caller's list, so it relies on
            // FRelationInfo.equals.
            if (selected.contains(fInfo))
                fHolder.bodyView.ivAddFriends.setImageResource(R.drawable.cm_ico_new_check_box_p);
            else
                fHolder.bodyView.ivAddFriends.setImageResource(R.drawable.cm_ico_new_check_box_n);
        }
        //프로필 이미지 설정
        if (imageLoader != null) {
            // An empty or "0" checksum means no picture. Loader work tied to this view is
            // cancelled and the basic photo is shown. Pictures are set only when a loader was
            // given.
            if (TextUtils.isEmpty(fInfo.getImgCheckSum()) || "0".equals(fInfo.getImgCheckSum())) {
                imageLoader.cancelBeforeLoad(fHolder.bodyView.ivItemPic);
                fHolder.bodyView.ivItemPic.setImageResource(R.drawable.friends_ico_basic_photo_list);
            } else {
                String downloadUrl = ImageUtil.getDownLoadURL(mContext, "0", fInfo.getAuthId(), "1");
                // Uses the shorter addLoadData overload. A null return puts the basic photo on the
                // row.
                Bitmap bitmap = imageLoader.addLoadData(downloadUrl, 0, fInfo.getAuthId(), fHolder.bodyView.ivItemPic, null, null, null);
                if (bitmap == null) {
                    fHolder.bodyView.ivItemPic.setImageResource(R.drawable.friends_ico_basic_photo_list);
                }
            }
        }

    }

    /**
     * Cached per inflated row through setTag. Its header and body sub-holders are created together
     * with it, so getView can assign their fields directly after inflating.
     */
    public class GAddMemberViewHolder {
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
