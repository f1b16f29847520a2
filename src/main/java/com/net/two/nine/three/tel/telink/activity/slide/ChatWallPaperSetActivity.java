/*
 * Lets the user pick a chat background colour, a background pattern or a picked picture, then
 * returns the choice to the caller in a result Intent. onCreate reads the mode flags and current
 * values from Intent extras, and setListItem builds the fixed list of keys. initLayout wires a
 * grid of those keys and a preview panel. onResume loads the room record, and setPos marks the
 * entry now in effect. Tapping a cell previews it through chageBackGround, and Apply stores the
 * key or the decoded picture path through saveWallPaper. Picture mode skips the grid and opens
 * straight on the preview.
 */
package com.net.two.nine.three.tel.telink.activity.slide;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.net.two.nine.three.tel.telink.BaseFragmentActivity;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.activity.info.LayoutUtil;
import com.net.two.nine.three.tel.telink.db.renewal.ChatRoomInfo;
import com.net.two.nine.three.tel.telink.utils.FileIOUtil;
import com.net.two.nine.three.tel.telink.utils.ImageUtil;
import com.net.two.nine.three.tel.telink.utils.ViewUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ChatWallPaperSetActivity extends BaseFragmentActivity implements OnClickListener {

	private GridView gvSelectWallpaper = null;
	private LinearLayout llPreViewLayout = null;
	private ImageView ivBackPic = null;
	private LinearLayout llPreViewWallPaper = null;

	private Button btnCancel = null;
	private Button btnApply = null;
	private SelectWallPaperAdapter swpAdapter = null;
	/**
	 * Keys shown in the grid: six-digit colour codes in colour mode, pattern names otherwise; a
	 * key's index in this list is its grid position.
	 */
	private List<String> items = null;
	/**
	 * Grid position of the value now in effect, drawn with a check mark; stays 0 when no key
	 * matches.
	 */
	private int setttingPos = 0;
	/**
	 * Position tapped last; read by the preview and by saveWallPaper.
	 */
	private int selectPos = 0;
	private String roomId = null;
	/**
	 * Passed with roomId to the room lookup; is 2 when the extra is absent.
	 */
	private int isGroup = 2;
	/**
	 * Values handed in by the caller; when non-null they take precedence over the room record and
	 * preferences in setPos, and saveColor also tints the area behind patterns.
	 */
	private String saveColor = null;
	private String savePatern = null;
	/**
	 * True for colour mode, false for pattern mode; decides the list contents and the title.
	 */
	private boolean isChangeColor = true;
	private boolean isPicChange = false; // false 이면 배경색깔, 패턴이미지 선택
	/**
	 * Source file of a picked picture; it is deleted once decoded, whether or not decoding
	 * succeeds.
	 */
	private String picUrl = null;
	/**
	 * Decoded copy of the picture in the cache directory; set to null after a failed decode, which
	 * keeps it out of the result.
	 */
	private String tempSaveUrl = null;
	/**
	 * Grid cell height in pixels, a quarter of the screen width, e.g. a 1080 px wide screen gives
	 * 270.
	 */
	private int cellSize = 0;
	private ChatRoomInfo chatInfo = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_chatlist_right_setting_wallpaper);

		LayoutUtil.setTileBar(this, R.layout.title_common, R.id.ll_cm_title_bar_left, true, -1, R.id.ll_cm_title_bar_right_1, false, -1, R.id.ll_cm_title_bar_right_2, false, -1, R.id.tv_cm_title_bar_title, getString(R.string.chat_bg_pattern), titleBtnClick);
		// All extras are read before setListItem and initLayout, since both depend on the mode
		// flags.
		isPicChange = getIntent().getBooleanExtra("IS_CHANGE_PICTURE", false);
		picUrl = getIntent().getStringExtra("CHANGE_PIC_VALUE");

		isChangeColor = getIntent().getBooleanExtra("IS_CHANGE_COLOR", true);
		roomId = getIntent().getStringExtra("CHATROOM_ID");
		isGroup = getIntent().getIntExtra("IS_GROUP_CHATROOM", 2);
		saveColor = getIntent().getStringExtra("CHANGE_COLOR_VALUE");
		savePatern = getIntent().getStringExtra("CHANGE_PATTERN_VALUE");

		if (isChangeColor) {
			LayoutUtil.setTitleName(this, R.id.tv_cm_title_bar_title, getString(R.string.chat_bg_color));
		}

		setListItem();
		initLayout();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The room record is reloaded on every resume so the check mark follows the stored value;
		// with no room id chatInfo stays null and setPos falls back to preferences only.
		if (roomId != null) {
			chatInfo = playotoSql.getExecuteChatRoom().searchChatRoomInfo(roomId, isGroup);
		}
		setPos();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initLayout() {

		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wmManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		wmManager.getDefaultDisplay().getMetrics(dm);
		cellSize = dm.widthPixels / 4;

		gvSelectWallpaper = (GridView) findViewById(R.id.gv_wallpaper_select);
		llPreViewLayout = (LinearLayout) findViewById(R.id.ll_wallpaper_preview_layout);
		llPreViewWallPaper = (LinearLayout) findViewById(R.id.ll_wallpaper_preview_background);
		ivBackPic = (ImageView) findViewById(R.id.iv_wallpaper_preview_back);

		llPreViewLayout.setVisibility(View.GONE);

		btnCancel = (Button) findViewById(R.id.btn_common_bottom_left);
		btnApply = (Button) findViewById(R.id.btn_common_bottom_right);

		btnCancel.setText(getString(R.string.cm_cancel_btn));
		btnApply.setText(getString(R.string.cm_apply_btn));

		btnCancel.setOnClickListener(this);
		btnApply.setOnClickListener(this);

		swpAdapter = new SelectWallPaperAdapter();
		gvSelectWallpaper.setAdapter(swpAdapter);

		gvSelectWallpaper.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Remember the tapped key and swap the grid for its preview; Cancel or back swaps
				// them back.
				selectPos = position;
				chageBackGround();

				gvSelectWallpaper.setVisibility(View.GONE);
				llPreViewLayout.setVisibility(View.VISIBLE);
			}
		});

		// Picture mode: decode picUrl into a new cache file. On failure the half-written copy and
		// the source are both removed, and tempSaveUrl is cleared so no picture is returned.
		if (isPicChange) {
			tempSaveUrl = getWallPaperPath();

			Bitmap backBm = ImageUtil.safeDecodeBitmapFile(this, picUrl, tempSaveUrl, new Handler());
			if (backBm != null) {
				ivBackPic.setImageBitmap(backBm);
				FileIOUtil.deleteFile(picUrl);
			} else {
				FileIOUtil.deleteFile(tempSaveUrl);
				FileIOUtil.deleteFile(picUrl);
				Toast.makeText(this, getString(R.string.unable_find_file), Toast.LENGTH_SHORT).show();
				tempSaveUrl = null;
			}

			gvSelectWallpaper.setVisibility(View.GONE);
			llPreViewLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Finds the grid entry equal to the value now in effect and stores its index in setttingPos,
	 * then redraws the grid. For colours the order is the caller's saveColor, then the room's
	 * stored colour, then the TALK preference WALL_PAPER_COLOR, then f5f5f5, and a room value of
	 * "none" counts as unset. Patterns follow the same order, ending at pattern_etc_common.
	 * Example: room colour "none" with preference "b0e5ea" gives index 4.
	 */
	private void setPos() {
		SharedPreferences spf = getSharedPreferences("TALK", Context.MODE_PRIVATE);
		if (items != null && chatInfo != null) {
			for (int i = 0; i < items.size(); i++) {
				if (isChangeColor) {
					String colorId = chatInfo.getBackgroundColor();
					if (saveColor != null) {
						colorId = saveColor;
					} else {
						if (TextUtils.isEmpty(colorId)) {
							colorId = spf.getString("WALL_PAPER_COLOR", "f5f5f5");
						}
						if (colorId != null && "none".equals(colorId)) {
							colorId = spf.getString("WALL_PAPER_COLOR", "f5f5f5");
						}
					}

					if (TextUtils.isEmpty(colorId)) {
						colorId = "f5f5f5";
					}

					if (items.get(i).equals(colorId)) {
						setttingPos = i;
					}
				} else {
					String patternId = chatInfo.getBackgroundPattern();

					if (savePatern != null) {
						patternId = savePatern;
					} else {
						if (TextUtils.isEmpty(patternId)) {
							patternId = spf.getString("WALL_PAPER_PATTERN", "pattern_etc_common");
						}
						if (patternId != null && "none".equals(patternId)) {
							patternId = spf.getString("WALL_PAPER_PATTERN", "pattern_etc_common");
						}
					}

					if (TextUtils.isEmpty(patternId)) {
						patternId = "pattern_etc_common";
					}

					if (items.get(i).equals(patternId)) {
						setttingPos = i;
					}
				}
			}
		} else {
			// No room record: only the caller's value and the preferences apply.
			for (int i = 0; i < items.size(); i++) {
				if (isChangeColor) {
					String colorId = spf.getString("WALL_PAPER_COLOR", "f5f5f5");
					if (saveColor != null) {
						colorId = saveColor;
					}

					if (TextUtils.isEmpty(colorId)) {
						colorId = "f5f5f5";
					}

					if (items.get(i).equals(colorId)) {
						setttingPos = i;
					}
				} else {
					String patternId = spf.getString("WALL_PAPER_PATTERN", "pattern_etc_common");
					if (savePatern != null) {
						patternId = savePatern;
					}
					if (TextUtils.isEmpty(patternId)) {
						patternId = "pattern_etc_common";
					}

					if (items.get(i).equals(patternId)) {
						setttingPos = i;
						break;
					}
				}
			}
		}
		if (swpAdapter != null)
			swpAdapter.notifyDataSetChanged();
	}

	/**
	 * Paints the preview for the key at selectPos. In colour mode the panel takes that colour. In
	 * pattern mode the panel takes the chat's colour in effect, resolved in the same order as
	 * setPos, and the inner layer takes the pattern drawable, so the pattern shows over that
	 * colour. pattern_etc_common shows the empty drawable instead.
	 */
	private void chageBackGround() {
		if (items != null && items.size() > 0) {
			if (isChangeColor) {
				int colorResId = ViewUtil.getWallPaperColorId(this, items.get(selectPos));
				llPreViewLayout.setBackgroundColor(colorResId);
			} else {
				if (saveColor != null) {
					int colorResId = ViewUtil.getWallPaperColorId(this, saveColor);
					llPreViewLayout.setBackgroundColor(colorResId);
				} else {
					SharedPreferences spf = getSharedPreferences("TALK", Context.MODE_PRIVATE);
					if (chatInfo != null) {
						String backColor = chatInfo.getBackgroundColor();
						if (TextUtils.isEmpty(backColor)) {
							backColor = spf.getString("WALL_PAPER_COLOR", "f5f5f5");
						}
						if (backColor != null && "none".equals(backColor)) {
							backColor = spf.getString("WALL_PAPER_COLOR", "f5f5f5");
						}
						if (TextUtils.isEmpty(backColor)) {
							backColor = "f5f5f5";
						}
						int colorResId = ViewUtil.getWallPaperColorId(this, backColor);
						llPreViewLayout.setBackgroundColor(colorResId);
					} else {
						String colorId = spf.getString("WALL_PAPER_COLOR", "f5f5f5");
						if (TextUtils.isEmpty(colorId)) {
							colorId = "f5f5f5";
						}
						int colorResId = ViewUtil.getWallPaperColorId(this, colorId);
						llPreViewLayout.setBackgroundColor(colorResId);
					}
				}

				int patternResId = ViewUtil.getWallPaperResId(items.get(selectPos));
				if ("pattern_etc_common".equals(items.get(selectPos))) {
					llPreViewWallPaper.setBackgroundResource(R.drawable.empty);
				} else {
					llPreViewWallPaper.setBackgroundResource(patternResId);
				}
			}
		}
	}

	/**
	 * Puts at most one extra in the result: the selected colour or pattern key, or the decoded
	 * picture path. RESULT_OK is set even when a failed decode left no picture extra.
	 */
	private void saveWallPaper() {
		Intent resultData = new Intent();
		if (!isPicChange) {
			if (isChangeColor) {
				resultData.putExtra("SELECT_COLOR_VALUE", items.get(selectPos));
			} else {
				resultData.putExtra("SELECT_PATTERN_VALUE", items.get(selectPos));
			}
		} else {
			if (tempSaveUrl != null)
				resultData.putExtra("SELECT_PICTURE_VALUE", tempSaveUrl);
		}
		setResult(RESULT_OK, resultData);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Cancel leaves picture mode, deleting the decoded copy, or otherwise goes back from the
		// preview to the grid.
		case R.id.btn_common_bottom_left: {
			if (isPicChange) {
				if (tempSaveUrl != null)
					FileIOUtil.deleteFile(tempSaveUrl);
				finish();
			} else {
				gvSelectWallpaper.setVisibility(View.VISIBLE);
				llPreViewLayout.setVisibility(View.GONE);
			}
		}
			break;
		// Apply returns the current selection and closes.
		case R.id.btn_common_bottom_right: {
			saveWallPaper();
			finish();
		}
			break;
		default: {

		}
		}
	}

	/**
	 * Builds the 12 fixed keys for the current mode. Their order defines the grid positions used
	 * by setttingPos and selectPos, and the first key of each list is the last-resort default in
	 * setPos.
	 */
	private void setListItem() {
		items = new ArrayList<String>();

		if (isChangeColor) {
			items.add("f5f5f5");
			items.add("e9eab0");
			items.add("cbeab0");
			items.add("b0eada");
			items.add("b0e5ea");
			items.add("b0d1ea");
			items.add("b0b1ea");
			items.add("ceb0ea");
			items.add("eab0e9");
			items.add("eab0c2");
			items.add("ead8b0");
			items.add("676767");
		} else {
			items.add("pattern_etc_common");
			items.add("pattern_etc_01");
			items.add("pattern_etc_02");
			items.add("pattern_etc_03");
			items.add("pattern_etc_04");
			items.add("pattern_etc_05");
			items.add("pattern_etc_06");
			items.add("pattern_etc_07");
			items.add("pattern_etc_08");
			items.add("pattern_etc_09");
			items.add("pattern_etc_10");
			items.add("pattern_etc_11");
		}
	}

	/**
	 * Builds a cache path for a decoded picture. With a room id, the name is made unique by the
	 * current time under chatroom/WallPaper. Without one, the fixed name ALL_WALL_PAPER under
	 * chatroom is used, so each new global picture gets the same path. Missing parent directories
	 * are created; the file itself is not.
	 */
	public String getWallPaperPath() {
		String path = FileIOUtil.getDefaultDiskCachePath(this, "chatroom" + File.separator + "WallPaper") + "WALL" + System.currentTimeMillis();
		if (roomId == null) {
			path = FileIOUtil.getDefaultDiskCachePath(this, "chatroom") + "ALL_WALL_PAPER";
		}

		File dir = new File(path);
		if (!dir.getParentFile().exists()) {
			dir.getParentFile().mkdirs();
		}

		return dir.getAbsolutePath();
	}

	/**
	 * The title back button behaves like the hardware back key: from a colour or pattern preview
	 * it returns to the grid; otherwise it discards any decoded picture and closes.
	 */
	private OnClickListener titleBtnClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ll_cm_title_bar_left: {
				if (llPreViewLayout.getVisibility() == View.VISIBLE && !isPicChange) {
					gvSelectWallpaper.setVisibility(View.VISIBLE);
					llPreViewLayout.setVisibility(View.GONE);
				} else {
					if (isPicChange && tempSaveUrl != null) {
						FileIOUtil.deleteFile(tempSaveUrl);
					}
					finish();
				}
			}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: {
			// Back during a colour or pattern preview is consumed to return to the grid. Otherwise
			// the temp picture is deleted and the key passes to the default handling, which closes
			// the activity.
			if (llPreViewLayout.getVisibility() == View.VISIBLE && !isPicChange) {
				gvSelectWallpaper.setVisibility(View.VISIBLE);
				llPreViewLayout.setVisibility(View.GONE);
				return true;
			} else {
				if (isPicChange && tempSaveUrl != null) {
					FileIOUtil.deleteFile(tempSaveUrl);
				}
			}
		}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Grid adapter over items; each cell is cellSize tall, and the cell at setttingPos shows a
	 * check.
	 */
	public class SelectWallPaperAdapter extends BaseAdapter {

		private LayoutInflater inflater = null;

		public SelectWallPaperAdapter() {
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses cell views through the holder stored in the tag. Because recycled cells keep
		 * their old state, every visibility is set again on each call. Pattern cells draw the same
		 * colour in effect as the preview, with the pattern image on top. The no-pattern entry
		 * shows a text label and clears the image.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			String keyValue = items.get(position);
			WallPaperSelViewHolder gHolder;

			if (convertView == null) {
				gHolder = new WallPaperSelViewHolder();

				convertView = inflater.inflate(R.layout.activity_chatlist_right_setting_wallpaper_item, parent, false);

				gHolder.rlLayout = (RelativeLayout) convertView.findViewById(R.id.rl_wallpaper_select);
				gHolder.ivBack = (ImageView) convertView.findViewById(R.id.iv_wallpaper_pat);
				gHolder.ivCheck = (ImageView) convertView.findViewById(R.id.iv_wallpaper_select);
				gHolder.tvNoPattern = (TextView) convertView.findViewById(R.id.tv_wallpaper_select);
				convertView.setTag(gHolder);
			} else {
				gHolder = (WallPaperSelViewHolder) convertView.getTag();
			}
			// Height comes from these params on every bind; the width fills the column.
			AbsListView.LayoutParams gvContentParam = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, cellSize);
			convertView.setLayoutParams(gvContentParam);

			if (setttingPos == position) {
				gHolder.ivCheck.setVisibility(View.VISIBLE);
			} else {
				gHolder.ivCheck.setVisibility(View.GONE);
			}

			gHolder.tvNoPattern.setVisibility(View.GONE);

			if (isChangeColor) {
				int resouceId = ViewUtil.getWallPaperColorId(ChatWallPaperSetActivity.this, keyValue);
				gHolder.rlLayout.setBackgroundColor(resouceId);
				gHolder.ivBack.setVisibility(View.GONE);
			} else {
				if (saveColor != null) {
					int colorResId = ViewUtil.getWallPaperColorId(ChatWallPaperSetActivity.this, saveColor);
					gHolder.rlLayout.setBackgroundColor(colorResId);
				} else {
					SharedPreferences spf = getSharedPreferences("TALK", Context.MODE_PRIVATE);
					if (chatInfo != null) {
						String backColor = chatInfo.getBackgroundColor();
						if (TextUtils.isEmpty(backColor)) {
							backColor = spf.getString("WALL_PAPER_COLOR", "f5f5f5");
						}
						if (backColor != null && "none".equals(backColor)) {
							backColor = spf.getString("WALL_PAPER_COLOR", "f5f5f5");
						}
						if (TextUtils.isEmpty(backColor)) {
							backColor = "f5f5f5";
						}
						int colorResId = ViewUtil.getWallPaperColorId(ChatWallPaperSetActivity.this, backColor);
						gHolder.rlLayout.setBackgroundColor(colorResId);
					} else {
						String colorId = spf.getString("WALL_PAPER_COLOR", "f5f5f5");
						if (TextUtils.isEmpty(colorId)) {
							colorId = "f5f5f5";
						}
						int colorResId = ViewUtil.getWallPaperColorId(ChatWallPaperSetActivity.this, colorId);
						gHolder.rlLayout.setBackgroundColor(colorResId);
					}
				}

				int patternResId = ViewUtil.getWallPaperResId(items.get(position));
				if ("pattern_etc_common".equals(items.get(position))) {
					gHolder.tvNoPattern.setVisibility(View.VISIBLE);
					gHolder.ivBack.setImageBitmap(null);
				} else {
					gHolder.tvNoPattern.setVisibility(View.GONE);
					gHolder.ivBack.setImageResource(patternResId);
				}
			}

			return convertView;
		}

		public class WallPaperSelViewHolder {
			public RelativeLayout rlLayout;
			public ImageView ivBack;
			public ImageView ivCheck;
			public TextView tvNoPattern;
		}
	}
}
