/*
 * Backs a ListView of FRelationInfo rows in one of two modes, hide or block. Each row is either a
 * section header showing only a title, or a friend body row with a name, a profile picture and one
 * action button whose label and colour depend on the friend's flags and the mode. getView inflates
 * a single layout for both row kinds, caches its child views in a holder stored as the view tag,
 * and on each bind shows one half and hides the other. The constructor attaches a scroll listener
 * to the supplied ListView. That listener toggles the optional shadow image set through
 * setListShadow.
 */
package com.net.two.nine.three.tel.telink.adapter;

import android.content.Context;
import android.graphics.Bitmap;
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

/**
 * ESN 친구관련 Adapter
 *
 */
public class FListModifyAdapter extends BaseAdapter {

	/**
	 * Values compared against adapMode in setBodyView. Any mode other than BLOCK_LIST_MODE gets
	 * the hide-style labels in the final branch.
	 */
	public static final int HIDE_LIST_MODE = 0;
	public static final int BLOCK_LIST_MODE = 1;

	private Context mContext = null;
	// 화면 처리를 위한 인플레이터
	private LayoutInflater inflater = null;
	// ESN 친구 레이아웃 리소스 아이디
	private int layoutId = 0;
	// ESN 친구 관련 어드랩터 모드
	private int adapMode = -1;
	// ESN 친구 정보
	private List<FRelationInfo> fListModItems = null;

	/**
	 * One listener shared by every row's action button. The clicked row's FRelationInfo is carried
	 * as the button's tag.
	 */
	private View.OnClickListener onClickListener = null;

	// 이미지로더;
	private ImageLoader imageLoader = null;

	/**
	 * The constructor calls setOnScrollListener on this list, so it must be non-null when the
	 * adapter is built.
	 */
	private ListView lv = null;

	// 리스트 쉐도우
	private ImageView shadowView = null;

	/**
	 * Drives only the shadow image. The scroll-state callback is left empty.
	 */
	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
							 int visibleItemCount, int totalItemCount) {
			// shadowView stays null until setListShadow is called, so scroll events before then
			// change nothing.
			if (shadowView != null) {
				// The shadow is hidden while row 0 is the first visible row. For example, once the
				// list scrolls so that row 3 is first, the shadow becomes visible.
				if (firstVisibleItem == 0) {
					shadowView.setVisibility(View.GONE);
				} else {
					shadowView.setVisibility(View.VISIBLE);
				}
			}
		}
	};

	/** 생성자 **/
	public FListModifyAdapter(Context context, int layoutId,
							  ArrayList<FRelationInfo> list, int adapMode,
							  View.OnClickListener onClickListener, ListView listView,
							  ImageLoader imageLoader) {
		mContext = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.layoutId = layoutId;
		fListModItems = list;
		this.adapMode = adapMode;
		this.lv = listView;
		this.imageLoader = imageLoader;
		// Setting this replaces any scroll listener already registered on the same ListView.
		this.lv.setOnScrollListener(scrollListener);
		this.onClickListener = onClickListener;

	}

	/**
	 * Swaps the backing list and redraws. A null list would make getCount throw on the next
	 * layout.
	 */
	public void setAdapterData(ArrayList<FRelationInfo> dataIds) {
		this.fListModItems = dataIds;
		// 리스트 갱신
		notifyDataSetChanged();
	}

	/**
	 * The new shadow's visibility is only updated on the next onScroll callback.
	 */
	public void setListShadow(ImageView shadowView) {
		this.shadowView = shadowView;
	}

	@Override
	public int getCount() {
		return fListModItems.size();
	}

	@Override
	public Object getItem(int position) {
		return fListModItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids, so ids are not stable across data changes.
		return position;
	}



	@Override
	public View getView(int position, View resultView, ViewGroup parent) {
		FRelationInfo mInfo = fListModItems.get(position);
		FListModifyViewHolder holder = null;

		// A view is inflated only when none is offered for recycling. Recycled views reuse the
		// holder saved in their tag and skip the lookups.
		if (null == resultView) {
			holder = new FListModifyViewHolder();
			resultView = inflater.inflate(this.layoutId, parent, false);

			// 섹션 부분 멤버 뷰 세팅
			holder.headerView.rootView = (LinearLayout) resultView
					.findViewById(R.id.activity_modify_item_header);
			holder.headerView.tvItemTitle = (TextView) resultView
					.findViewById(R.id.tv_modify_header_title);

			// 바디 부분 멤버 뷰 세팅
			holder.bodyView.rootView = (LinearLayout) resultView
					.findViewById(R.id.activity_modify_item_body);
			holder.bodyView.ivItemPic = (ILImageView) resultView
					.findViewById(R.id.iv_modify_body_pic);
			holder.bodyView.tvItemName = (TextView) resultView
					.findViewById(R.id.tv_modify_body_name);
			holder.bodyView.llGroupModifyView = (LinearLayout) resultView.findViewById(
					R.id.ll_modify_body_member);
			holder.bodyView.tvItemMember = (TextView) resultView
					.findViewById(R.id.tv_modify_body_member);
			holder.bodyView.tvItemMemberCount = (TextView) resultView
					.findViewById(R.id.tv_modify_body_member_count);

			holder.bodyView.btnDel = (Button) resultView.findViewById(
					R.id.btn_modify_body_del);

			holder.bodyView.rlBlock = (RelativeLayout) resultView.findViewById(
					R.id.rl_modify_body_button);
			holder.bodyView.tvBlock = (TextView) resultView.findViewById(
					R.id.tv_modify_body_button);
			holder.bodyView.ivAddFriends = (ImageView) resultView.findViewById(
					R.id.iv_modify_body_check);


			holder.bodyView.tbAlertBtn = (ToggleButton) resultView.findViewById(
					R.id.tb_modify_body_switch);

			// 안보여야 하는 VIEW 먼저 숨김 처리
			holder.bodyView.llGroupModifyView.setVisibility(View.GONE);
			holder.bodyView.ivAddFriends.setVisibility(View.GONE);
			holder.bodyView.rlBlock.setVisibility(View.VISIBLE);
			holder.bodyView.tbAlertBtn.setVisibility(View.GONE);
			holder.bodyView.btnDel.setVisibility(View.GONE);
			resultView.setTag(holder);

		} else {
			holder = (FListModifyViewHolder) resultView.getTag();
		}

		// Only an isHeader value of 2 is treated as a friend row. Every other value, including 0
		// or 1, renders as a header.
		if (mInfo.getIsHeader() == 2) {

			setBodyView(mInfo, holder);
		} else {
			setHeaderView(mInfo, holder);
		}

		return resultView;
	}

	private void setHeaderView(FRelationInfo secInfo, FListModifyViewHolder holder) {

		// 헤더뷰 타입이면 바디 뷰 없애고 해덜 뷰 표시
		holder.bodyView.rootView.setVisibility(View.GONE);
		holder.headerView.rootView.setVisibility(View.VISIBLE);

		// 헤더 타이틀 세팅
		holder.headerView.tvItemTitle.setText(secInfo.getSaveName());

	}


	/**
	 * Binds a friend row. Because the view may be recycled from a header row, both halves'
	 * visibility is set every time.
	 */
	private void setBodyView(FRelationInfo friendInfo, FListModifyViewHolder holder) {
		// 해덜 뷰 코드는 안보여야 함
		holder.bodyView.rootView.setVisibility(View.VISIBLE);
		holder.headerView.rootView.setVisibility(View.GONE);

		// 친구이름 세팅
		holder.bodyView.tvItemName.setText(friendInfo.getSaveName());

		// Checked in order. A blocked friend in block mode, or a hidden friend in hide mode, gets
		// the blue "display" label. Otherwise the mode picks the red block or hide label. For
		// example, in hide mode a friend with isHide 0 and isBlock 1 falls through to the red hide
		// label.
		if (friendInfo.getIsBlock() == 1 && adapMode == BLOCK_LIST_MODE) {
			holder.bodyView.tvBlock.setText(mContext.getString(R.string.friend_hide_btn_display));
			holder.bodyView.rlBlock.setBackgroundResource(R.drawable.cm_btn_blue_ori);
		} else if (friendInfo.getIsHide() == 1 && adapMode == HIDE_LIST_MODE) {
			holder.bodyView.tvBlock.setText(mContext.getString(R.string.friend_hide_btn_display));
			holder.bodyView.rlBlock.setBackgroundResource(R.drawable.cm_btn_blue_ori);
		} else if (adapMode == BLOCK_LIST_MODE) {
			holder.bodyView.tvBlock.setText(mContext.getString(R.string.cm_block_btn));
			holder.bodyView.rlBlock.setBackgroundResource(R.drawable.cm_btn_red);
		} else {
			holder.bodyView.tvBlock.setText(mContext.getString(R.string.cm_hide_btn));
			holder.bodyView.rlBlock.setBackgroundResource(R.drawable.cm_btn_red);
		}
		// The tag is reset on every bind because a recycled button would otherwise still carry the
		// previous row's friend.
		holder.bodyView.rlBlock.setTag(friendInfo);
		holder.bodyView.rlBlock.setOnClickListener(onClickListener);

		// 프로파일 이미지 세팅
		holder.bodyView.ivItemPic.setImageResource(R.drawable.friends_ico_basic_photo_list);
		if (imageLoader != null) {
			// A checksum of "" or "0" means the friend has no picture. Any pending load for this
			// view is cancelled so a late result cannot overwrite the placeholder.
			if ("".equals(friendInfo.getImgCheckSum()) || "0".equals(friendInfo.getImgCheckSum())) {
				imageLoader.cancelBeforeLoad(holder.bodyView.ivItemPic);
				holder.bodyView.ivItemPic.setImageResource(R.drawable.friends_ico_basic_photo_list);
			} else {
				String imageUrl = ImageUtil.getDownLoadURL(mContext, "0", friendInfo.getAuthId(), "1");
				Bitmap bm = imageLoader.addLoadData(imageUrl, 0, friendInfo.getAuthId(), holder.bodyView.ivItemPic, null, null, null);
				// When the loader returns no bitmap right away, the placeholder is applied again.
				if (bm == null) {
					holder.bodyView.ivItemPic.setImageResource(R.drawable.friends_ico_basic_photo_list);
				}
			}
		}

	}


	// 홀더 클래스
	public class FListModifyViewHolder {

		// 섹션의 헤더 레이아웃 객체 클래스
		protected HeaderView headerView = new HeaderView();
		// 섹션의 바디 레이아웃 객체 클래스
		protected BodyView bodyView = new BodyView();

		public class HeaderView {
			// ESN 해덜 루트 레이아웃
			public LinearLayout rootView;
			// ESN 해덜 타이틀 명
			public TextView tvItemTitle;
		}

		/**
		 * Only rootView, ivItemPic, tvItemName, rlBlock and tvBlock are changed after inflation.
		 * The rest are just hidden in getView.
		 */
		public class BodyView {
			// ESN 바디 루트 레이아웃
			public LinearLayout rootView;
			// ESN 바디 이미지 객체
			public ILImageView ivItemPic;
			// ESN 바디 친구명
			public TextView tvItemName;
			// ESN 바디 그룹챗 레이아웃
			public LinearLayout llGroupModifyView;
			// ESN 바디 그룹챗 멤버 리스트명
			public TextView tvItemMember;
			// ESN 바디 그룹챗 멤버 카운트
			public TextView tvItemMemberCount;
			// ESN 바디 추가/삭제 버튼
			public Button btnDel;
			// ESN 바디  Relation방식 Block.Hide 처리 방식 버튼 레이아웃
			public RelativeLayout rlBlock;
			// ESN 바디  Relation방식 Block.Hide 처리 방식 마크
			public ImageView ivAddFriends;
			// ESN 바디 블록 상태 버튼
			public TextView tvBlock;
			// ESN 바디 알림 토글버튼
			public ToggleButton tbAlertBtn;

		}

	}

}
