/*
 * Backs a ListView of follower requests. Each row shows a profile picture, nickname, home and
 * current country with flag and name, an update time, and accept/cancel buttons. A relation state
 * of 3 hides the buttons and switches the row to a greyed colour set. The picture, accept and
 * cancel views all pass their row's FRelationInfo as the tag to one shared click listener. A
 * scroll listener pauses the image loader during touch scrolling and flinging, and resumes it when
 * idle. Resolved country or city names are cached by code in cNameMap so the database is queried
 * at most once per code.
 */
package com.net.two.nine.three.tel.telink.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.db.renewal.FRelationInfo;
import com.net.two.nine.three.tel.telink.db.renewal.PlayOTOSQLiteExecute;
import com.net.two.nine.three.tel.telink.info.global.CountryItem;
import com.net.two.nine.three.tel.telink.utils.CountryUtil;
import com.net.two.nine.three.tel.telink.utils.DeviceInfoUtil;
import com.net.two.nine.three.tel.telink.utils.ImageUtil;
import com.net.two.nine.three.tel.telink.utils.TimeManager;
import com.net.two.nine.three.tel.telink.utils.cache.ILImageView;
import com.net.two.nine.three.tel.telink.utils.cache.ImageLoader;

import java.util.HashMap;
import java.util.List;

public class FollowerListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private int layoutId = 0;
	private Context context = null;
	// 팔로워 리스트 리소스
	private List<FRelationInfo> fListItems = null;
	// 이미지로더
	private ImageLoader imageLoader = null;
	// 국가유틸
	private CountryUtil cUtil = null;
	// DB Util
	private PlayOTOSQLiteExecute talkSql = null;

	// 이벤트 리스너
	private View.OnClickListener onClick = null;
	/**
	 * Location code to display name, filled lazily by setCountryInfo and never cleared for the
	 * adapter's lifetime.
	 */
	private HashMap<String, String> cNameMap = new HashMap<String, String>();
	private ListView fListView;
	private Context mContext;
	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

			// Image loading is paused for both touch scrolling and flinging, and resumes only once
			// the list settles to idle.
			switch (scrollState) {
				case OnScrollListener.SCROLL_STATE_IDLE:
					imageLoader.resume();
					break;
				case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					imageLoader.pause();
					break;
				case OnScrollListener.SCROLL_STATE_FLING:
					imageLoader.pause();
					break;
			}

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
							 int visibleItemCount, int totalItemCount) {

		}
	};

	public FollowerListAdapter(Context context, ListView listView,
							   int layoutId, List<FRelationInfo> list, ImageLoader imageLoader,
							   PlayOTOSQLiteExecute talkSql, View.OnClickListener onClick) {
		fListView = listView;

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.layoutId = layoutId;
		this.fListItems = list;
		this.context = context;
		this.imageLoader = imageLoader;
		// Replaces any scroll listener already set on this ListView.
		this.fListView.setOnScrollListener(scrollListener);
		this.mContext = context;
		// Built once per adapter and reused for every row's flag and country lookup.
		this.cUtil = new CountryUtil(mContext);
		this.onClick = onClick;
		this.talkSql = talkSql;
	}


	public void setAdapterData(List<FRelationInfo> fListItems) {
		this.fListItems = fListItems;
		// 리스트 갱신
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
		return position;
	}

	/**
	 * Every bind resets the image, tags, listeners, button visibility and colours, because the row
	 * may be recycled from another follower.
	 */
	@Override
	public View getView(int position, View resultView, ViewGroup parent) {

		FRelationInfo mInfo = fListItems.get(position);
		FollowerHolder holder = null;

		if (null == resultView) {
			holder = new FollowerHolder();
			resultView = inflater.inflate(this.layoutId, parent, false);
			holder.llBody = (LinearLayout) resultView
					.findViewById(R.id.ll_body);
			holder.ivItemPic = (ILImageView) resultView
					.findViewById(R.id.iv_body_pic);
			holder.tvNickName = (TextView) resultView
					.findViewById(R.id.tv_nick_name);
			holder.ivHomeFlag = (ImageView) resultView
					.findViewById(R.id.iv_home_flag);
			holder.tvHomeFlag = (TextView) resultView
					.findViewById(R.id.tv_home);
			holder.ivCurFlag = (ImageView) resultView
					.findViewById(R.id.iv_cur_flag);
			holder.tvCurFlag = (TextView) resultView
					.findViewById(R.id.tv_cur);
			holder.tvTime = (TextView) resultView.findViewById(R.id.tv_time);
			holder.ivMask = (ImageView) resultView.findViewById(R.id.iv_mask);
			holder.rlAccept = (RelativeLayout) resultView.findViewById(R.id.rl_accept);
			holder.rlCancel = (RelativeLayout) resultView.findViewById(R.id.rl_cancel);
			resultView.setTag(holder);
		}
		else {
			holder = (FollowerHolder) resultView.getTag();
		}
		if (imageLoader != null) {

			SharedPreferences spf = mContext.getSharedPreferences("TALK",
					Context.MODE_PRIVATE);
			// Rows for other users with a checksum of "" or "0" get the placeholder, and any
			// pending load is cancelled. The current user's own row, matched against the ID stored
			// in preferences, always goes through the loader even without a checksum.
			if (!mInfo.getAuthId().equals(spf.getString("USER_ID_TELINK2", ""))
					&& ("".equals(mInfo.getImgCheckSum()) || "0".equals(mInfo.getImgCheckSum()))) {
				imageLoader.cancelBeforeLoad(holder.ivItemPic);
				holder.ivItemPic
						.setImageResource(R.drawable.friends_ico_basic_photo_list);
			} else {
				String imageUrl = ImageUtil.getDownLoadURL(mContext, "0",  mInfo.getAuthId(), "1");
				Bitmap bm = imageLoader.addLoadData(imageUrl, 0,  mInfo.getAuthId(),
						holder.ivItemPic, null, null, null);
				// A null result means the bitmap was not available immediately, so the placeholder
				// is shown meanwhile.
				if (bm == null)
					holder.ivItemPic
							.setImageResource(R.drawable.friends_ico_basic_photo_list);
			}

		} else
			holder.ivItemPic
					.setImageResource(R.drawable.friends_ico_basic_photo_list);

		holder.ivItemPic.setTag(mInfo);
		holder.ivItemPic.setOnClickListener(onClick);

		holder.tvNickName.setText(mInfo.getSaveName());

		// 팔로워 리스트에 있는 멤버는 처리 되었으니 뒤에 따로 버튼 처리 안함. ( 수락, 거절 버튼 )
		if(mInfo.getRelationState() != 3) {
			holder.rlAccept.setVisibility(View.VISIBLE);
			holder.rlAccept.setTag(mInfo);
			holder.rlAccept.setOnClickListener(onClick);

			holder.rlCancel.setVisibility(View.VISIBLE);
			holder.rlCancel.setTag(mInfo);
			holder.rlCancel.setOnClickListener(onClick);

		} else {
			holder.rlAccept.setVisibility(View.INVISIBLE);
			holder.rlAccept.setOnClickListener(null);

			holder.rlCancel.setVisibility(View.INVISIBLE);
			holder.rlCancel.setOnClickListener(null);
		}

		// The pattern produces year/month/day, an AM/PM marker, and hours and minutes on a 12-hour
		// clock.
		holder.tvTime.setText(
				TimeManager.timeLongToString(context,
						mInfo.getUpdatDate(),
						"yyyy/MM/dd a hh:mm"));

		CountryItem homecountry = cUtil.getCountry(mInfo.getHomeTown());
		CountryItem curcountry = cUtil.getCountry(mInfo.getCurrentLocation());
		// Flag and name are drawn only when the code resolves to a known country.
		if (homecountry != null)
			setCountryInfo(homecountry, holder.ivHomeFlag, holder.tvHomeFlag, mInfo.getHomeTown());
		if (curcountry != null)
			setCountryInfo(curcountry, holder.ivCurFlag, holder.tvCurFlag, mInfo.getCurrentLocation());

		// State 3 rows get the alternate background, mask and text colours. All other states use
		// white with blue location text.
		if (mInfo.getRelationState() != 3) {
			holder.llBody.setBackgroundColor(mContext.getResources().getColor(R.color.common_white));
			holder.ivMask.setImageResource(R.drawable.cm_etc_mask_photo_100);
			holder.tvNickName.setTextColor(context.getResources().getColor(R.color.color_002));
			holder.tvHomeFlag.setTextColor(context.getResources().getColor(R.color.common_blue));
			holder.tvCurFlag.setTextColor(context.getResources().getColor(R.color.common_blue));
		} else {
			holder.llBody.setBackgroundColor(mContext.getResources().getColor(R.color.color_007));
			holder.ivMask.setImageResource(R.drawable.cm_etc_mask_photo_100_007);
			holder.tvNickName.setTextColor(context.getResources().getColor(R.color.color_003));
			holder.tvHomeFlag.setTextColor(context.getResources().getColor(R.color.color_004));
			holder.tvCurFlag.setTextColor(context.getResources().getColor(R.color.color_004));
		}


		return resultView;
	}

	// 국가 국기 및 명을 화면에 세팅
	private void setCountryInfo(CountryItem country, ImageView ivFlag, TextView tvName, String cityCd) {
		ivFlag.setImageResource(cUtil.getFlag(country.strUniqueId));

		// Cached codes skip all lookups. Otherwise, only codes of length 4 or more are looked up
		// as cities in the database for the device language. A shorter code, such as one of 2
		// characters, or a null code uses the country name directly.
		if (cNameMap.containsKey(cityCd)) {
			tvName.setText(cNameMap.get(cityCd));
		} else {
			// 도시명 예외처리
			if (cityCd != null && cityCd.length() >= 4) {
				if (talkSql != null) {
					String str = talkSql
							.getExecuteFRelation().getCityName(
									cityCd,
									DeviceInfoUtil
											.getLanguage(mContext));
					// An empty city lookup falls back to the country name. Either result is
					// cached, so a missing city is not queried again.
					if (TextUtils.isEmpty(str)) {
						tvName.setText(country.strCountryName);
						cNameMap.put(cityCd, country.strCountryName);
					} else {
						tvName.setText(str);
						cNameMap.put(cityCd, str);
					}
				} else {
					tvName.setText(country.strCountryName);
					cNameMap.put(cityCd, country.strCountryName);
				}
			} else {
				tvName.setText(country.strCountryName);
				cNameMap.put(cityCd, country.strCountryName);
			}

		}
	}

	/**
	 * View cache stored as the row's tag so recycled rows skip the findViewById lookups.
	 */
	public class FollowerHolder {
		public LinearLayout llBody;
		public ILImageView ivItemPic;
		public TextView tvNickName;
		public ImageView ivHomeFlag;
		public TextView tvHomeFlag;
		public ImageView ivCurFlag;
		public TextView tvCurFlag;
		public TextView tvTime;
		public ImageView ivMask;
		public RelativeLayout rlAccept;
		public RelativeLayout rlCancel;

	}

}
