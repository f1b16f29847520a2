/*
 * Builds a settings menu that shows either friend options or group options, chosen by a boolean
 * intent extra, and routes taps on its rows to other screens or actions. onCreate reads the extra
 * into isFriendSet, makeData fills setItems with rows, and initLayOut hands that list to the
 * adapter; onResume refreshes the hide and block counts through kept row references and redraws.
 * In friend mode the activity binds the talk service while resumed so manual contact sync can run,
 * and the sync listener rewrites the first row's last-update text. Exporting sends a request with
 * code 1260; its reply handler calls exportFriendsList, which writes a text file of friends to
 * external storage and hands it to a send-multiple intent.
 */
package com.net.two.nine.three.tel.telink.fragment.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.net.two.nine.three.tel.telink.BaseFragmentActivity;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.activity.info.LayoutUtil;
import com.net.two.nine.three.tel.telink.activity.slide.ContactsImportActivity;
import com.net.two.nine.three.tel.telink.activity.slide.FriendsBlockActivity;
import com.net.two.nine.three.tel.telink.activity.slide.FriendsHideActivity;
import com.net.two.nine.three.tel.telink.activity.slide.GroupBlockActivity;
import com.net.two.nine.three.tel.telink.adapter.MoreSettingAdapter;
import com.net.two.nine.three.tel.telink.db.renewal.FRelationInfo;
import com.net.two.nine.three.tel.telink.db.renewal.GRelationInfo;
import com.net.two.nine.three.tel.telink.dialog.DialogProgress;
import com.net.two.nine.three.tel.telink.info.RightSlideItem;
import com.net.two.nine.three.tel.telink.service.TalkService;
import com.net.two.nine.three.tel.telink.utils.FileIOUtil;
import com.net.two.nine.three.tel.telink.utils.Log;
import com.net.two.nine.three.tel.telink.utils.TimeManager;
import com.net.two.nine.three.tel.telink.utils.contacts.ContactSync;
import com.net.two.nine.three.tel.telink.utils.socket.HttpSendTask;
import com.net.two.nine.three.tel.telink.utils.socket.TalkNewMakePacket;
import com.net.two.nine.three.tel.telink.utils.socket.parse.renewal.TalkNewParse1260;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 친구/그룹 설정 화면
 * 
 */
public class FriendORGroupSetActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	/**
	 * Intent extra key; when it is absent, getBooleanExtra falls back to true, so the screen opens
	 * in friend mode.
	 */
	public static final String IS_SETTTING_FRIEND = "IS_SETTTING_FRIEND";

	private ListView lvSettings = null;
	private MoreSettingAdapter rsmAdapter = null;
	private DialogProgress dp = null;
	/**
	 * Set in onCreate before makeData runs, then read by makeData and onResume to choose friend or
	 * group rows and behaviour.
	 */
	private boolean isFriendSet = true;

	/**
	 * Menu rows given to the adapter in initLayOut; later changes edit these row objects in place
	 * and then call notifyDataSetChanged instead of building a new list.
	 */
	private ArrayList<RightSlideItem> setItems = new ArrayList<RightSlideItem>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature must be requested before setContentView; Android rejects the request
		// once content has been added.
		super.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_main_right_friends_set);
		String title = "";
		Intent it = getIntent();
		if (it.getBooleanExtra(IS_SETTTING_FRIEND, true)) {
			title = getString(R.string.cm_settup_friend_menu);
			this.isFriendSet = true;
		} else {
			title = getString(R.string.cm_settup_group_menu);
			this.isFriendSet = false;
		}

		LayoutUtil.setTileBar(this, R.layout.title_common,
				R.id.ll_cm_title_bar_left, true, -1,
				R.id.ll_cm_title_bar_right_1, false, -1,
				R.id.ll_cm_title_bar_right_2, false, -1,
				R.id.tv_cm_title_bar_title, title, this);
		// makeData runs before initLayOut so the adapter is created over an already filled row
		// list.
		makeData();
		initLayOut();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Only friend mode binds the service, because only the manual sync row uses talkService;
		// the group rows use playotoSql alone.
		if (this.isFriendSet) {
			setBindListener(bindListener);
			bindTalkService();
			int hideFriend = playotoSql.getExecuteFRelation()
					.getHideFRelationCount();
			int blockFriend = playotoSql.getExecuteFRelation()
					.getBlockFRelationCount();
			// These rows exist in only one mode, so the null checks skip them in the other;
			// hideFriendItem, for example, stays null in group mode.
			if (this.hideFriendItem != null) {
				this.hideFriendItem.itemcount = hideFriend;
			}
			if (this.blockFriendItem != null) {
				this.blockFriendItem.itemcount = blockFriend;
			}
		} else {
			int blockGroup = playotoSql.getExecuteGRelation()
					.getBlockGRelationCount();
			if (this.blockGroupItem != null) {
				this.blockGroupItem.itemcount = blockGroup;
			}
		}

		// Redraws so counts changed on the hide or block screens appear when this screen comes
		// back to the front.
		if (this.rsmAdapter != null) {
			rsmAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Pairs with the bind in onResume, so each pause and resume cycle unbinds and binds again.
		if (this.talkService != null) {
			unBindTalkService();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initLayOut() {
		lvSettings = (ListView) findViewById(R.id.lv_friends_group_setting);
		rsmAdapter = new MoreSettingAdapter(this, setItems, true,
				userThumbLoader);
		lvSettings.setAdapter(rsmAdapter);
		lvSettings.setOnItemClickListener(itemClickLister);
		dp = super.getProgressDialLog();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_cm_title_bar_left:
			finish();
			break;
		}
	}

	/**
	 * Both callbacks are empty; tap handling reads talkService directly, and the manual sync row
	 * starts nothing while it is null.
	 */
	private BindListener bindListener = new BindListener() {
		@Override
		public void onServiceConnected() {
		}

		@Override
		public void onServiceDisconnected() {
		}
	};

	/**
	 * Registered on contactProcess when the manual sync row is tapped; of its callbacks only
	 * onSyncFinish does any work.
	 */
	private ContactSync.OnContactSyncListener onSyncListener = new ContactSync.OnContactSyncListener() {
		@Override
		public void onSyncStart() {

		}

		@Override
		public void onSyncProcessing() {

		}

		@Override
		public void onSyncContact(List<FRelationInfo> frList) {

		}

		@Override
		public void onSyncFinish(int newCount) {
			// In friend mode row 0 is the manual sync row, since makeData adds it first; the size
			// check keeps get(0) from failing on an empty list.
			if (FriendORGroupSetActivity.this.setItems != null
					&& FriendORGroupSetActivity.this.setItems.size() > 0) {
				SharedPreferences pref = FriendORGroupSetActivity.this
						.getSharedPreferences(
								"TALK",
								Context.MODE_PRIVATE);
				// Re-reads LAST_SYNC_DATE (0 when nothing is stored) and rebuilds the same label
				// text makeData builds, with the label and the formatted time separated by a
				// newline.
				long lastSyncContactTime = pref.getLong("LAST_SYNC_DATE", 0);
				FriendORGroupSetActivity.this.setItems
						.get(0).itemSwith = String
						.format(FriendORGroupSetActivity.this
								.getString(R.string.friend_setting_cmt_last_update) + "\n%s",
								TimeManager.nanoTimeLongToString(
										FriendORGroupSetActivity.this,
										lastSyncContactTime,
										"yyyy/MM/dd HH:mm"));
				if (FriendORGroupSetActivity.this.lvSettings != null
						&& FriendORGroupSetActivity.this.rsmAdapter != null) {
					// post queues notifyDataSetChanged on the list view's UI thread, where adapter
					// changes must be announced, whichever thread calls onSyncFinish.
					FriendORGroupSetActivity.this.lvSettings
							.post(new Runnable() {
								@Override
								public void run() {
									FriendORGroupSetActivity.this.rsmAdapter
											.notifyDataSetChanged();
								}
							});
				}
			}
		}
	};

	private AdapterView.OnItemClickListener itemClickLister = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			if (FriendORGroupSetActivity.this.setItems != null
					&& FriendORGroupSetActivity.this.setItems.size() > 0) {
				// Rows are matched by itemUniqueId, the string resource id set in makeData, rather
				// than by position, so the row order can change without touching this switch.
				RightSlideItem item = FriendORGroupSetActivity.this.setItems
						.get(position);
				switch (item.itemUniqueId) {
				case R.string.cm_friend_manual_sync: {
					// 친구 수동 동기화
					Toast.makeText(
							FriendORGroupSetActivity.this,
							FriendORGroupSetActivity.this.getString(R.string.contact_synch_loading_msg),
							Toast.LENGTH_LONG).show();
					// The toast shows even when talkService is null, and in that case no sync is
					// started.
					if (FriendORGroupSetActivity.this.talkService != null) {
						FriendORGroupSetActivity.this.talkService.contactProcess
								.setOnSyncListener(FriendORGroupSetActivity.this.onSyncListener);
						FriendORGroupSetActivity.this.talkService.contactProcess
								.startSyncContact(true, true);
					}
					break;
				}
				case R.string.cm_friend_add: {
					// 친구 추가 검색
					Intent changeIntent = new Intent(
							FriendORGroupSetActivity.this,
							FriendsSearchActivity.class);
					FriendORGroupSetActivity.this
							.startActivity(changeIntent);
					break;
				}
				case R.string.cm_friend_hide: {
					// 친구 숨김
					Intent changeIntent = new Intent(
							FriendORGroupSetActivity.this,
							FriendsHideActivity.class);
					FriendORGroupSetActivity.this
							.startActivity(changeIntent);
					break;
				}
				case R.string.cm_friend_block: {
					// 친구 차단
					Intent changeIntent = new Intent(
							FriendORGroupSetActivity.this,
							FriendsBlockActivity.class);
					FriendORGroupSetActivity.this
							.startActivity(changeIntent);
					break;
				}
				case R.string.cm_friend_export: {
					// 친구 내보내기
					getSerialNumber();
					break;
				}
				case R.string.cm_friend_import: {
					// 친구 가져오기
					Intent changeIntent = new Intent(
							FriendORGroupSetActivity.this,
							ContactsImportActivity.class);
					FriendORGroupSetActivity.this
							.startActivity(changeIntent);
					break;
				}
				case R.string.cm_group_block: {
					// 그룹 차단
					if (FriendORGroupSetActivity.this.playotoSql != null) {
						// The block screen opens only when this query returns at least one group;
						// a null or empty result shows a dialog instead.
						List<GRelationInfo> glist = FriendORGroupSetActivity.this.playotoSql
								.getExecuteGRelation().getGRelationInfoList(2,2, -1);
						if (glist != null && glist.size() > 0) {
							Intent changeIntent = new Intent(
									FriendORGroupSetActivity.this,
									GroupBlockActivity.class);
							FriendORGroupSetActivity.this
									.startActivity(changeIntent);
						} else {
							LayoutUtil
									.showDefaultDialog(
											FriendORGroupSetActivity.this,
											FriendORGroupSetActivity.this.getString(R.string.group_empty_cmt_msg),
											FriendORGroupSetActivity.this.getString(R.string.cm_ok_btn),
											null, false, null, null);
						}
					}
					break;
				}
				case R.string.cm_group_new: {
					Intent changeIntent = new Intent(
							FriendORGroupSetActivity.this,
							GroupCreateActivity.class);
					FriendORGroupSetActivity.this
							.startActivity(changeIntent);
					break;
				}
				}

			}
		}
	};

	/**
	 * 시리얼 번호를 획득한다.
	 */
	private void getSerialNumber() {
		// Reuses the dialog made in initLayOut, creating one only if it is missing; it stays shown
		// until the reply handler or exportFriendsList cancels it.
		if (this.dp == null) {
			this.dp = super.getProgressDialLog();
		}
		dp.show();
		SharedPreferences pref = this.getSharedPreferences(
				"TALK", Context.MODE_PRIVATE);
		// The stored session id, or an empty string when none is stored, goes into both the packet
		// body and the request itself.
		String mySessionId = pref.getString("SESSION_ID", "");
		String sendData = TalkNewMakePacket.make1260(mySessionId);
		// The handler and the code 1260 passed here route the reply to the matching case in
		// packetResultHandler.
		HttpSendTask http1260 = new HttpSendTask(null,
				this.packetResultHandler, 1260, false, "POST", this, 2,
				playotoSql);
		http1260.executeTask(
				"http://api.talk.example:9080/message",
				"1260",
				"1260", sendData, mySessionId);
	}

	/**
	 * A Handler built without a looper binds to the thread that creates the activity, so replies
	 * are handled on the UI thread where dialogs and startActivity can be called.
	 */
	private Handler packetResultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle resultData = null;
			switch (msg.what) {
			case 1260: {
				resultData = (Bundle) msg.obj;
				// A reply without MSG_BODY_DATA gets the same network-check dialog as a failed
				// parse.
				if (!resultData.containsKey("MSG_BODY_DATA")) {
					FriendORGroupSetActivity.this.dp.cancel();
					LayoutUtil
							.showDefaultDialog(
									FriendORGroupSetActivity.this,
									FriendORGroupSetActivity.this
											.getString(R.string.cm_cmt_check_network),
									FriendORGroupSetActivity.this
											.getString(R.string.cm_ok_btn),
									null, true, null, null);
				} else {
					String body = resultData
							.getString("MSG_BODY_DATA");
					TalkNewParse1260 p1260 = new TalkNewParse1260();
					if (!p1260.parse(body)) {
						FriendORGroupSetActivity.this.dp.cancel();
						LayoutUtil
								.showDefaultDialog(
										FriendORGroupSetActivity.this,
										FriendORGroupSetActivity.this
												.getString(R.string.cm_cmt_check_network),
										FriendORGroupSetActivity.this
												.getString(R.string.cm_ok_btn),
										null, true, null, null);
					} else {
						// Only retCode 1 goes on to the export; codes other than 1, -502 and -503
						// show the network dialog with the code appended, e.g. retCode 7 adds
						// "(7)".
						if (p1260.retCode == 1) {
							FriendORGroupSetActivity.this
									.exportFriendsList(p1260.serialNumber);
						} else if (p1260.retCode == -503
								|| p1260.retCode == -502) {
							// 세션이 잘못된 경우
							TalkService
									.startUserKill(FriendORGroupSetActivity.this);
						} else {
							FriendORGroupSetActivity.this.dp.cancel();
							LayoutUtil
									.showDefaultDialog(
											FriendORGroupSetActivity.this,
											FriendORGroupSetActivity.this
													.getString(R.string.cm_cmt_check_network)
													+ "("
													+ p1260.retCode + ")",
											FriendORGroupSetActivity.this
													.getString(R.string.cm_ok_btn),
											null, true, null, null);
						}
					}
				}
				break;
			}
			}
		}
	};

	/**
	 * 친구목록을 내보낸다.
	 * 
	 * @param serialNumber
	 *            - 시리얼번호
	 */
	private void exportFriendsList(String serialNumber) {
		FileOutputStream save = null;
		try {
			// The loop below slices exactly the first 20 characters, so a shorter serial aborts
			// the export and anything past 20 is dropped.
			if (this.playotoSql == null || serialNumber.length() < 20) {
				Toast.makeText(this, this.getString(R.string.export_fail),
						Toast.LENGTH_SHORT).show();
				return;
			}
			String temp = "";
			// Groups the 20 characters into five blocks of four joined by dashes:
			// "ABCDEFGHIJKLMNOPQRST" becomes "ABCD-EFGH-IJKL-MNOP-QRST".
			for (int i = 0; i < 20; i += 4) {
				if (i != 0) {
					temp = temp + "-";
				}
				temp = temp + serialNumber.substring(i, i + 4);
			}
			serialNumber = temp;
			// The file name is fixed at the root of external storage, and FileOutputStream
			// truncates an existing file, so each export replaces the previous one.
			String srcDir = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/contacts.txt";
			File saveFile = new File(srcDir);
			if (!saveFile.getParentFile().exists()) {
				saveFile.getParentFile().mkdirs();
			}

			save = new FileOutputStream(saveFile);
			save.write("친구목록\r\n\r\n".getBytes("UTF-8"));

			String serialMessage = this.getString(R.string.cm_serial)
					+ serialNumber;
			save.write((serialMessage + "\r\n\r\n").getBytes("UTF-8"));
			List<FRelationInfo> fList = this.playotoSql.getExecuteFRelation()
					.getFRelationInfoList(2,2, 2, 1);

			for (int i = 0; i < fList.size(); i++) {
				FRelationInfo info = fList.get(i);
				// Only entries whose getIsInAddress is 1 get a phone number, with its last four
				// characters masked: "5551234567" is written as "555123****".
				if (info.getIsInAddress() == 1) {
					// Numbers of four characters or fewer would be fully masked, so those entries
					// are written with the name alone.
					if (info.getDisplayPhoneNumber().length() > 4) {
						String strs = info.getDisplayPhoneNumber().substring(
								0,
								info.getDisplayPhoneNumber().length() - 4);
						strs += "****";
						save.write((info.getSaveName() + " " + strs + "\r\n")
								.getBytes("UTF-8"));
					} else {
						save.write((info.getSaveName() + "\r\n")
								.getBytes("UTF-8"));
					}
				} else {
					save.write((info.getSaveName() + "\r\n").getBytes("UTF-8"));
				}

			}

			// Closed before the URI is shared so that every written byte is in the file when
			// another app reads it.
			save.close();

			Uri uri = Uri.fromFile(saveFile);
			ArrayList<Uri> uriList = new ArrayList<Uri>();
			uriList.add(uri);
			SharedPreferences spf = this.getSharedPreferences(
					"TALK", Context.MODE_PRIVATE);
			String myName = spf.getString("MY_PROFILE_NAME", "");
			String content = String.format(
					this.getString(R.string.friend_export_cmt_mail_info_msg),
					myName);
			// SEND_MULTIPLE carries the one file URI in a list, with the dashed serial appended to
			// the body text after the formatted message.
			Intent emIntent = new Intent("android.intent.action.SEND_MULTIPLE");
			emIntent.setType("text/plain");
			emIntent.putExtra(Intent.EXTRA_SUBJECT,
					this.getString(R.string.cm_friend_export));

			emIntent.putExtra(Intent.EXTRA_TEXT, content + "\n\n"
					+ serialNumber);
			emIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);
			startActivity(emIntent);
		} catch (Exception e) {
			Log.e("OV_TALK", e.toString(), e);
			// Only failures that checkSdCardWriteException recognises get a dialog; any other
			// exception is only logged.
			if (FileIOUtil.checkSdCardWriteException(e)) {
				this.packetResultHandler.post(new Runnable() {
					@Override
					public void run() {
						LayoutUtil
								.showDefaultDialog(
										FriendORGroupSetActivity.this,
										FriendORGroupSetActivity.this
												.getString(R.string.exception_not_enough_storage),
										FriendORGroupSetActivity.this
												.getString(R.string.cm_ok_btn),
										null, false, null, null);
					}
				});
			}
		} finally {
			// Runs on success, on the early return and on failure, so the dialog shown in
			// getSerialNumber is closed on each of these paths.
			dp.cancel();
		}
	}

	/**
	 * References to the rows whose counts onResume refreshes; each stays null in the mode that
	 * does not create it.
	 */
	private RightSlideItem hideFriendItem = null;
	private RightSlideItem blockFriendItem = null;
	private RightSlideItem blockGroupItem = null;

	/**
	 * Friend mode adds six rows (sync, add, hide, block, export, import) and group mode adds two
	 * (new group, block group), each tagged with its string resource id for the click switch.
	 */
	private void makeData() {
		RightSlideItem item = new RightSlideItem();
		if (this.isFriendSet) {
			item.isBody = true;
			item.itemResId = R.drawable.settings_ico_sync;
			item.itemUniqueId = R.string.cm_friend_manual_sync;
			item.itemName = this.getString(R.string.cm_friend_manual_sync);
			SharedPreferences pref = this.getSharedPreferences(
					"TALK", Context.MODE_PRIVATE);
			long lastSyncContactTime = pref.getLong("LAST_SYNC_DATE", 0);
			item.itemSwith = String.format(this
					.getString(R.string.friend_setting_cmt_last_update) + "\n%s",
					TimeManager.nanoTimeLongToString(this,
							lastSyncContactTime, "yyyy/MM/dd HH:mm"));
			// Rows without a count use -1; the hide, block and group block rows start at 0 and
			// onResume overwrites them with database counts.
			item.itemcount = -1;
			item.itemToggle = -1;
			item.isArrow = false;
			this.setItems.add(item);

			item = new RightSlideItem();
			item.isBody = true;
			item.itemResId = R.drawable.settings_ico_add;
			item.itemUniqueId = R.string.cm_friend_add;
			item.itemName = this.getString(R.string.cm_friend_add);
			item.itemSwith = null;
			item.itemcount = -1;
			item.itemToggle = -1;
			item.isArrow = true;
			this.setItems.add(item);

			item = new RightSlideItem();
			this.hideFriendItem = item;
			item.isBody = true;
			item.itemResId = R.drawable.settings_ico_hide;
			item.itemUniqueId = R.string.cm_friend_hide;
			item.itemName = this.getString(R.string.cm_friend_hide);
			item.itemSwith = null;
			item.itemcount = 0;
			item.itemToggle = -1;
			item.isArrow = true;
			this.setItems.add(item);

			item = new RightSlideItem();
			this.blockFriendItem = item;
			item.isBody = true;
			item.itemResId = R.drawable.settings_ico_block;
			item.itemUniqueId = R.string.cm_friend_block;
			item.itemName = this.getString(R.string.cm_friend_block);
			item.itemSwith = null;
			item.itemcount = 0;
			item.itemToggle = -1;
			item.isArrow = true;
			this.setItems.add(item);

			item = new RightSlideItem();
			item.isBody = true;
			item.itemResId = R.drawable.settings_ico_export;
			item.itemUniqueId = R.string.cm_friend_export;
			item.itemName = this.getString(R.string.cm_friend_export);
			item.itemSwith = null;
			item.itemcount = -1;
			item.itemToggle = -1;
			item.isArrow = true;
			this.setItems.add(item);

			item = new RightSlideItem();
			item.isBody = true;
			item.itemResId = R.drawable.settings_ico_import;
			item.itemUniqueId = R.string.cm_friend_import;
			item.itemName = this.getString(R.string.cm_friend_import);
			item.itemSwith = null;
			item.itemcount = -1;
			item.itemToggle = -1;
			item.isArrow = true;
			this.setItems.add(item);
		} else {
			// Group mode fills the row object created at the top of the method instead of making a
			// new one.
			item.isBody = true;
			item.itemResId = R.drawable.settings_ico_create;
			item.itemUniqueId = R.string.cm_group_new;
			item.itemName = this.getString(R.string.cm_group_new);
			item.itemSwith = null;
			item.itemcount = -1;
			item.itemToggle = -1;
			item.isArrow = true;
			this.setItems.add(item);

			item = new RightSlideItem();
			this.blockGroupItem = item;
			item.isBody = true;
			item.itemResId = R.drawable.settings_ico_block;
			item.itemUniqueId = R.string.cm_group_block;
			item.itemName = this.getString(R.string.cm_group_block);
			item.itemSwith = null;
			item.itemcount = 0;
			item.itemToggle = -1;
			item.isArrow = true;
			this.setItems.add(item);
		}
	}
}
