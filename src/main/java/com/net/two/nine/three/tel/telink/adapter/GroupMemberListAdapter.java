/*
 * Binds a flat list of group-member records to a ListView, drawing each record either as a section
 * header or as a member row depending on getIsHeader (2 means a member row, anything else a
 * header). Every row inflates one layout that holds both a header block and a body block, and each
 * bind shows one block and hides the other, so a recycled view can switch kinds safely. Member
 * rows show the saved name, tag the master chosen through setMasterId, style a delete or add
 * button by membership, and request the avatar from the shared ImageLoader. The constructor also
 * takes over the list's scroll listener, which flips a scrolling flag on the ExtendedListView and
 * toggles an optional shadow image.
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
import com.net.two.nine.three.tel.telink.db.TalkSQLiteExecute;
import com.net.two.nine.three.tel.telink.db.renewal.GUserRelationInfo;
import com.net.two.nine.three.tel.telink.utils.ImageUtil;
import com.net.two.nine.three.tel.telink.utils.cache.ILImageView;
import com.net.two.nine.three.tel.telink.utils.cache.ImageLoader;
import com.net.two.nine.three.tel.telink.utils.view.ExtendedListView;

import java.util.ArrayList;

public class GroupMemberListAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater inflater = null;
    private ListView fListView = null;
    private int layoutId = 0;
    /**
     * Backing list; it is used directly without null checks, so it must never be null while the
     * adapter is attached.
     */
    private ArrayList<GUserRelationInfo> gMemberItems = null;
    private ImageLoader imageLoader = null;
    private View.OnClickListener onClickListener = null;
    /**
     * Read only when a row is first inflated, so it must be set before the list draws its rows.
     */
    private boolean isMyGroup = false;
    private TalkSQLiteExecute talkSql = null;
    /**
     * Auth id of the group master; when it is null or empty, no row gets the master suffix.
     */
    private String masterId = null;
    private ImageView shadowView = null;

    /**
     * The list passed in must be an ExtendedListView, because the scroll listener casts to it.
     * Registering here replaces any scroll listener already set on that list.
     */
    public GroupMemberListAdapter(Context context, ListView listview, int res,
                                  ArrayList<GUserRelationInfo> data, ImageLoader imageloader,
                                  View.OnClickListener onclickListener) {
        this.fListView = listview;
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.layoutId = res;
        this.gMemberItems = data;
        this.imageLoader = imageloader;
        this.fListView.setOnScrollListener(scrollListener);
        this.mContext = context;
        this.onClickListener = onclickListener;
    }

    public void setMasterId(String gMasterId) {
        this.masterId = gMasterId;
    }

    public ArrayList<GUserRelationInfo> getAdapterData() {
        return gMemberItems;
    }

    public void setAdapterData(ArrayList<GUserRelationInfo> data) {
        this.gMemberItems = data;
        notifyDataSetChanged();
    }

    public void setListShadow(ImageView vImageView) {
        this.shadowView = vImageView;
    }

    /**
     * Later calls do not reach rows that were already inflated, because a recycled view keeps the
     * visibility set at inflation.
     */
    public void setIsMyGroup(boolean isMount) {
        isMyGroup = isMount;
    }

    @Override
    public int getCount() {
        return gMemberItems.size();
    }

    @Override
    public Object getItem(int position) {
        return gMemberItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever the data is replaced or reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GUserRelationInfo fInfo = gMemberItems.get(position);

        GroupMemberViewHolder fHolder = null;
        if (convertView == null) {
            fHolder = new GroupMemberViewHolder();

            convertView = inflater.inflate(layoutId, parent, false);

            fHolder.headerView.rootView = (LinearLayout) convertView
                    .findViewById(R.id.activity_modify_item_header);
            fHolder.headerView.tvItemTitle = (TextView) convertView
                    .findViewById(R.id.tv_modify_header_title);

            fHolder.bodyView.rootView = (LinearLayout) convertView
                    .findViewById(R.id.activity_modify_item_body);
            fHolder.bodyView.ivItemPic = (ILImageView) convertView
                    .findViewById(R.id.iv_modify_body_pic);
            fHolder.bodyView.tvItemName = (TextView) convertView
                    .findViewById(R.id.tv_modify_body_name);

            fHolder.bodyView.llGroupModifyView = (LinearLayout) convertView
                    .findViewById(R.id.ll_modify_body_member);
            fHolder.bodyView.tvItemMember = (TextView) convertView
                    .findViewById(R.id.tv_modify_body_member);
            fHolder.bodyView.tvItemMemberCount = (TextView) convertView
                    .findViewById(R.id.tv_modify_body_member_count);
            fHolder.bodyView.btnDel = (Button) convertView
                    .findViewById(R.id.btn_modify_body_del);

            fHolder.bodyView.rlModify = (RelativeLayout) convertView
                    .findViewById(R.id.rl_modify_body_button);
            fHolder.bodyView.tvModify = (TextView) convertView
                    .findViewById(R.id.tv_modify_body_button);
            fHolder.bodyView.ivAddFriends = (ImageView) convertView
                    .findViewById(R.id.iv_modify_body_check);
            fHolder.bodyView.tbAlertBtn = (ToggleButton) convertView
                    .findViewById(R.id.tb_modify_body_switch);
            // These sub-views are hidden once at inflation and this adapter never shows them
            // again.
            fHolder.bodyView.llGroupModifyView
                    .setVisibility(View.GONE);
            fHolder.bodyView.ivAddFriends.setVisibility(View.GONE);
            fHolder.bodyView.tbAlertBtn.setVisibility(View.GONE);
            fHolder.bodyView.btnDel.setVisibility(View.GONE);

            // A hidden modify button stays hidden for the life of the view, even if isMyGroup
            // changes later.
            if (!isMyGroup) {
                fHolder.bodyView.rlModify.setVisibility(View.GONE);
            }

            fHolder.bodyView.vListDivider = convertView
                    .findViewById(R.id.v_list_divider);

            convertView.setTag(fHolder);
        } else {
            fHolder = (GroupMemberViewHolder) convertView.getTag();
        }

        // Only the value 2 draws a member row; every other value draws a header.
        if (fInfo.getIsHeader() == 2) {
            setBodyView(fInfo, fHolder);

            // The divider is hidden when the next record is a header (getIsHeader 1), and the
            // bounds check keeps position + 1 in range. For example, with [header, member, member,
            // header, member], position 2 gets an invisible divider, while positions 1 and 4 keep
            // visible dividers.
            if (position < gMemberItems.size() - 1
                    && gMemberItems.get(position + 1).getIsHeader() == 1) {
                fHolder.bodyView.vListDivider.setVisibility(View.INVISIBLE);
            } else {
                fHolder.bodyView.vListDivider.setVisibility(View.VISIBLE);
            }
        } else {
            setHeaderView(fInfo, fHolder);
        }

        return convertView;
    }

    private void setHeaderView(GUserRelationInfo fInfo,
                               GroupMemberViewHolder fHolder) {
        // Both root blocks are set on every bind because the view may have been recycled from a
        // member row.
        fHolder.bodyView.rootView.setVisibility(View.GONE);
        fHolder.headerView.rootView.setVisibility(View.VISIBLE);
        fHolder.headerView.tvItemTitle.setText(fInfo.getChosung());
    }

    private void setBodyView(GUserRelationInfo fInfo,
                             GroupMemberViewHolder fHolder) {
        fHolder.bodyView.rootView.setVisibility(View.VISIBLE);
        fHolder.headerView.rootView.setVisibility(View.GONE);

        // TextUtils.isEmpty guards against a null masterId. For a matching record the name becomes
        // "name ( master-label )".
        if (!TextUtils.isEmpty(masterId) && masterId.equals(fInfo.getAuthId())) {
            fHolder.bodyView.tvItemName.setText(fInfo.getSaveName() + " ( "
                    + mContext.getString(R.string.profile_layer_cmt_group_master)
                    + " )");
        } else {
            fHolder.bodyView.tvItemName.setText(fInfo.getSaveName());
        }

        // A member (getIsMember 1) gets the delete label on a red background; anyone else gets the
        // add label on a blue background.
        if (fInfo.getIsMember() == 1) {
            fHolder.bodyView.tvModify.setText(mContext.getString(R.string.cm_delete_btn));
            fHolder.bodyView.rlModify.setBackgroundResource(R.drawable.cm_btn_red);
        } else {
            fHolder.bodyView.tvModify.setText(mContext.getString(R.string.group_make_btn_member_add));
            fHolder.bodyView.rlModify.setBackgroundResource(R.drawable.cm_btn_blue);
        }

        // The record is stored as the tag on both clickable views, so one shared listener can tell
        // which member was tapped.
        fHolder.bodyView.rlModify.setTag(fInfo);
        fHolder.bodyView.ivItemPic.setTag(fInfo);

        if (null != onClickListener) {
            fHolder.bodyView.rlModify.setOnClickListener(onClickListener);
            fHolder.bodyView.ivItemPic.setOnClickListener(onClickListener);
        }

        // The placeholder goes in first, so a recycled row does not show the previous member's
        // picture while this one is requested.
        fHolder.bodyView.ivItemPic.setImageResource(R.drawable.friends_ico_basic_photo_list);

        // The avatar URL comes from the auth id with the fixed arguments "0" and "1". Records with
        // getIsDelete 1 skip the request, and any load tied to the view is cancelled so the
        // placeholder stays.
        if (null != imageLoader && fInfo.getIsDelete() != 1) {
            String vImgUrl = ImageUtil.getDownLoadURL(mContext, "0",
                    fInfo.getAuthId(), "1");
            Bitmap image = imageLoader.addLoadData(vImgUrl, 0,
                    fInfo.getAuthId(), fHolder.bodyView.ivItemPic, null, null,
                    null);

            // A null result from the loader puts the placeholder back.
            if (null == image) {
                fHolder.bodyView.ivItemPic
                        .setImageResource(R.drawable.friends_ico_basic_photo_list);
            }
        } else if (null != imageLoader) {
            imageLoader.cancelBeforeLoad(fHolder.bodyView.ivItemPic);
        }
    }

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Fling and touch scroll set the flag and any other state clears it; checking first
            // avoids setting a value that is already held.
            if ((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING)
                    || (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL)) {
                if (!((ExtendedListView) fListView).getIsScrollPanal()) {
                    ((ExtendedListView) fListView).setIsScrollPanal(true);
                }
            } else {
                if (((ExtendedListView) fListView).getIsScrollPanal()) {
                    ((ExtendedListView) fListView).setIsScrollPanal(false);
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            // The shadow is hidden only while the first row is the first visible item, and shown
            // once that row has scrolled out of view.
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
     * Stored as the row view's tag, so a recycled view reuses these lookups instead of calling
     * findViewById again.
     */
    public class GroupMemberViewHolder {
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
            public LinearLayout llGroupModifyView;
            public TextView tvItemMember;
            public TextView tvItemMemberCount;
            public Button btnDel;
            public View vListDivider;
            public RelativeLayout rlModify;
            public TextView tvModify;
            public ImageView ivAddFriends;
            public ToggleButton tbAlertBtn;
        }
    }
}
