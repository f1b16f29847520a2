/*
 * Feeds a ListView on a friend-selection screen with one row per FRelationInfo, showing a profile
 * picture, a name and a checkbox image. The checkbox reflects whether the friend is in a selected
 * list that the caller owns. The constructor installs this adapter's scroll listener on the given
 * ListView. That listener pauses the shared ImageLoader while the list is dragged or flung and
 * resumes it otherwise, and it shows or hides an optional title shadow. getView reuses rows
 * through ViewHolder tags. The adapter only reads the selected list, so callers change it and then
 * call notifyDataSetChanged to redraw the checks.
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
import android.widget.ListView;
import android.widget.TextView;

import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.db.renewal.FRelationInfo;
import com.net.two.nine.three.tel.telink.utils.ImageUtil;
import com.net.two.nine.three.tel.telink.utils.cache.ILImageView;
import com.net.two.nine.three.tel.telink.utils.cache.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/***** 친구 선택 리스트 어답터 *****/
public class FriendsSelectAdapter extends BaseAdapter{

    /***** field *****/
    private Context mContext                    = null;
    private LayoutInflater inflater             = null;
    private List<FRelationInfo> listItems       = null;
    /**
     * Shared with the caller and only read here. Membership is tested with contains, so it depends
     * on FRelationInfo.equals.
     */
    private ArrayList<FRelationInfo> selected   = null;
    private ImageLoader imageLoader             = null;         //이미지 다운로드 쓰레드 관리
    private ListView listView                   = null;         //친구 리스트 뷰
    /**
     * Stays null until setListShadow is called, and the scroll listener skips it while it is null.
     */
    private ImageView shadowView                = null;         //타이틀 그림자

    //list 스크롤 리스너
    private AbsListView.OnScrollListener scrollListener     = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

            // Downloads are paused only while the list moves under touch or by fling. Any other
            // state, such as idle, resumes them, so rows that settle on screen get their pictures.
            if (scrollState == SCROLL_STATE_TOUCH_SCROLL || scrollState == SCROLL_STATE_FLING) {
                if(imageLoader != null) {
                    imageLoader.pause();                       //이미지 다운로드 쓰레드 일시 중지
                }
            }
            else {
                if(imageLoader != null) {
                    imageLoader.resume();                      //이미지 다운로드 쓰레드 재개
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            // firstVisibleItem stays 0 while any part of the first row is on screen, so the shadow
            // appears only once that row has scrolled fully out. For example, a first visible
            // index of 3 shows it.
            if(shadowView != null) {
                if (firstVisibleItem == 0)
                    shadowView.setVisibility(View.GONE);
                else
                    shadowView.setVisibility(View.VISIBLE);
            }
        }
    };

    /***** Method *****/
    public FriendsSelectAdapter(Context context, ListView listView, List<FRelationInfo> listItems, ArrayList<FRelationInfo> selected, ImageLoader imageLoader) {

        this.mContext           = context;
        this.listView           = listView;
        this.listItems          = listItems;
        this.selected           = selected;
        this.imageLoader        = imageLoader;

        this.inflater           = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A ListView holds one scroll listener, so this replaces any listener set before. The
        // pause and shadow behaviour depend on this listener staying installed.
        this.listView.setOnScrollListener(scrollListener);
    }

    /******************************************************************************************
     * Adapter 인터페이스
     ******************************************************************************************/
    //리스트 항목 갯수
    public int getCount() {
        return listItems.size();
    }

    //리스트 항목
    public Object getItem(int position) {
        return listItems.get(position);
    }

    public long getItemId(int position) {
        // Ids are list positions, so they change when setAdapterData swaps the list.
        return position;
    }

    //항목 뷰 생성
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        FRelationInfo fInfo = listItems.get(position);

        // A null convertView means a fresh row. It is inflated once and its child views are cached
        // in a ViewHolder tag, so reused rows skip findViewById.
        if (convertView == null) {
            holder          = new ViewHolder();
            convertView     = inflater.inflate(R.layout.activity_chats_select_item, parent, false);

            holder.ivItemPic    = (ILImageView)convertView.findViewById(R.id.iv_chats_select_pic);
            holder.ivItemCheck  = (ImageView)convertView.findViewById(R.id.iv_chats_select_check);;
            holder.tvItemName   = (TextView)convertView.findViewById(R.id.tv_chats_select_name);
            holder.vListDivider = convertView.findViewById(R.id.v_list_divider);

            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        //프로필 이미지 표시
        holder.ivItemPic.setImageResource(R.drawable.cm_etc_profile_photo_friend_60);
        // The friend placeholder is set first, so a reused row does not keep the previous friend's
        // picture. With no loader, the placeholder is the final image.
        if(imageLoader != null) {
            // An empty or "0" checksum is treated as no picture. Loader work tied to this view is
            // cancelled and the basic photo is shown.
            if (TextUtils.isEmpty(fInfo.getImgCheckSum()) || "0".equals(fInfo.getImgCheckSum())) {
                imageLoader.cancelBeforeLoad(holder.ivItemPic);
                holder.ivItemPic.setImageResource(R.drawable.friends_ico_basic_photo_list);
            } else {
                String downloadUrl = ImageUtil.getDownLoadURL(mContext, "0", fInfo.getAuthId(), "1");
                // When addLoadData returns null, the row is switched from the placeholder to the
                // basic photo.
                Bitmap bitmap = imageLoader.addLoadData(downloadUrl, 0, fInfo.getAuthId(), holder.ivItemPic, null, null, null, true, true);
                //이미지 없으면 기본 이미지
                if (bitmap == null) 
                    holder.ivItemPic.setImageResource(R.drawable.friends_ico_basic_photo_list);
            }
        }

        //선택된 항목 체크
        if(selected.contains(fInfo))
            holder.ivItemCheck.setImageResource(R.drawable.cm_ico_new_check_box_p);
        else
            holder.ivItemCheck.setImageResource(R.drawable.cm_ico_new_check_box_n);

        //닉네임
        holder.tvItemName.setText(fInfo.getSaveName());

        return convertView;
    }


    /******************************************************************************************
     * 홀더 객체
     ******************************************************************************************/
    public class ViewHolder {

        public ILImageView ivItemPic;
        public ImageView ivItemCheck;
        public TextView tvItemName;
        public View vListDivider;
    }

    /******************************************************************************************
     * 뷰 컨트럴러
     ******************************************************************************************/
    public List<FRelationInfo> getAdapterData() {
        return listItems;
    }

    /**
     * Swaps in a new list and redraws. getAdapterData returns this same list object, so edits made
     * through it also need notifyDataSetChanged before they appear.
     */
    public void setAdapterData(List<FRelationInfo> listItems) {

        this.listItems = listItems;
        this.notifyDataSetChanged();
    }

    /**
     * Only stores the view. Its visibility is set on the next onScroll callback.
     */
    public void setListShadow(ImageView imageView) {
        shadowView = imageView;
    }
}
