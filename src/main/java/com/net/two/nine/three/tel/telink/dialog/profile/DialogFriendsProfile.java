/*
 * Shows a friend's profile in a dialog and lets the user call, chat, rename, toggle the favorite
 * mark, unblock, unhide or add the person as a friend. setProfileData must run after construction:
 * it stores the collaborators, binds views in initLayout and then picks the visible controls in
 * setFriendState. Favorite, unblock and add-friend requests go to the server through HttpSendTask,
 * and the replies come back to mHandler keyed by request code (1235, 1205, 1210). A positive
 * return code updates the local database row and friendInfo, and setFriendState then redraws the
 * controls. Each change sets isModify, which dismiss hands to the OnFriendModify callback so the
 * caller can refresh.
 */
package com.net.two.nine.three.tel.telink.dialog.profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.activity.freecall.FreeCalling;
import com.net.two.nine.three.tel.telink.activity.info.LayoutUtil;
import com.net.two.nine.three.tel.telink.db.renewal.FRelationInfo;
import com.net.two.nine.three.tel.telink.db.renewal.PlayOTOSQLiteExecute;
import com.net.two.nine.three.tel.telink.dialog.DialogDefault;
import com.net.two.nine.three.tel.telink.dialog.DialogEditTextInput;
import com.net.two.nine.three.tel.telink.dialog.DialogProgress;
import com.net.two.nine.three.tel.telink.fragment.activity.MainFragmentActivity;
import com.net.two.nine.three.tel.telink.fragment.activity.ProfileDetail;
import com.net.two.nine.three.tel.telink.fragment.activity.chatroom.TalkChatRoomActivity;
import com.net.two.nine.three.tel.telink.service.TalkService;
import com.net.two.nine.three.tel.telink.utils.CountryUtil;
import com.net.two.nine.three.tel.telink.utils.ImageUtil;
import com.net.two.nine.three.tel.telink.utils.RelationMap;
import com.net.two.nine.three.tel.telink.utils.cache.ILImageView;
import com.net.two.nine.three.tel.telink.utils.cache.ImageLoader;
import com.net.two.nine.three.tel.telink.utils.cache.ImageLoadingListener;
import com.net.two.nine.three.tel.telink.utils.socket.HttpSendTask;
import com.net.two.nine.three.tel.telink.utils.socket.TalkNewMakePacket;
import com.net.two.nine.three.tel.telink.utils.socket.parse.renewal.TalkNewParse1210_1225_1230;
import com.net.two.nine.three.tel.telink.utils.socket.parse.renewal.TalkNewParseBase;

/**
 * 친구프로필 다이알로그
 */
public class DialogFriendsProfile extends BaseProfileDialog implements View.OnClickListener {
	/**
	 * Values for iState, chosen by setFriendState and read by the control button in onClick; block
	 * is checked before hide, then relation state 3 means normal, and anything else is unknown.
	 */
	public static final int STATE_NORMAL = 0;
	public static final int STATE_BLOCK = 1;
	public static final int STATE_HIDE = 2;
	public static final int STATE_UNKNOWN = 3;
	/** 프로필이미지뷰. */
	private ILImageView ivThumb = null;
	/** 친구즐겨찾기 설정아이콘. */
	private ImageView ivBookMark = null;
	/** 일반친구일때 보이는 레이아웃. */
	private LinearLayout llNormal = null;
	/** 친구의 상태를 변경하기 위한 버튼(Hide,Block). */
	private Button btnControl = null;
	/** activity. */
	private Activity mActivity = null;
	/** 친구 정보. */
	private FRelationInfo friendInfo = null;
	/** 국가관련 유틸. */
	private CountryUtil cUtil = null;
	/** DB에 접근하기위한 클래스. */
	private PlayOTOSQLiteExecute playotoSql = null;
	/** 전화 서비스에 접근하기위한 클래스. */
	private TalkService talkService = null;
	/** 이미지 缓存。为了缓存用户图片而用的。 */
	private ImageLoader userThumbLoader = null;
	/** 图片下载受否。 */
	private boolean isLoadImage = false;
	/** 친구분류를 위한 변수(Normal,Block등). */
	private int iState = STATE_NORMAL;
	/** 즐겨찾기상태변화를 보여줌 토스트다이알 로구. */
	private Toast favStateToast = null;
	/** 즐겨찾기상태변화를 출력하는 텍스트. */
	private TextView tvFavState = null;
	/** 친구정보가 수정(이름변경, 즐겨찾기추가, 차단, Hide등)되였는가를 나타내는 변수. */
	private boolean isModify = false;
	/** 친구데이터리스트. */
	private RelationMap relationMap = null;
	/** 다이알로그창. */
	private DialogProgress dp;
	/**
	 * Receives isModify when the dialog is dismissed; when null, initLayout hides the bookmark
	 * icon.
	 */
	private OnFriendModify onFriendModify;

	public interface OnFriendModify {
		void onModify(boolean isModify);
	}

	/**
	 * Only the layout is passed to BaseProfileDialog here; views are looked up later, when
	 * setProfileData calls initLayout.
	 */
	public DialogFriendsProfile(Context context) {
		super(context, R.layout.dialog_profile_friend);
	}

	/**
	 * Every field that the click and reply handlers read is set here, so this must run before the
	 * dialog is used; isLoadImage is reset so the photo click stays disabled until the new
	 * thumbnail finishes loading.
	 */
	public void setProfileData(
		Activity activity, FRelationInfo finfo, CountryUtil util, TalkService service, PlayOTOSQLiteExecute sql, ImageLoader loader, DialogProgress dialog, OnFriendModify onFriendModify, RelationMap relationMap) {
		this.mActivity = activity;
		this.friendInfo = finfo;
		this.cUtil = util;
		this.talkService = service;
		this.playotoSql = sql;
		this.userThumbLoader = loader;
		this.dp = dialog;
		this.onFriendModify = onFriendModify;
		this.isLoadImage = false;
		this.relationMap = relationMap;
		// initLayout must run before setFriendState, because setFriendState writes to llNormal,
		// ivBookMark and btnControl, which initLayout looks up.
		initLayout();
		setFriendState();
	}

	/**
	 * 레이아웃을 초기화해준다.
	 */
	private void initLayout() {
		this.ivThumb = (ILImageView) findViewById(R.id.iv_dial_profile_pic);
		this.ivBookMark = (ImageView) findViewById(R.id.iv_dial_profile_bookmark);
		this.llNormal = (LinearLayout) findViewById(R.id.ll_dial_profile_state_normal);
		this.btnControl = (Button) findViewById(R.id.btn_dial_profile_control);
		// 친구이름
		TextView tvName = (TextView) findViewById(R.id.tv_dial_profile_name);
		tvName.setText(friendInfo.getSaveName());
		// 친구의 상태메시지
		TextView tvState = (TextView) findViewById(R.id.tv_dial_profile_state);
		// A null state message leaves the text view with whatever text the layout gives it.
		if (friendInfo.getStateMessage() != null) {
			tvState.setText(friendInfo.getStateMessage());
		}
		// 전화번호가 주소록에 있는가？
		ImageView ivFlag = (ImageView) findViewById(R.id.iv_dial_profile_call_flag);
		TextView tvPhoneNumber = (TextView) findViewById(R.id.tv_dial_profile_call_number);
		// The call row is shown and made clickable only when the contact is in the address book
		// (flag 1) and has a display number; otherwise it is INVISIBLE, so it keeps its space but
		// gets no click listener.
		if (friendInfo.getIsInAddress() == 1 && !TextUtils.isEmpty(friendInfo.getDisplayPhoneNumber())) {
			// 전화번호가 주소록에 있는 경우
			ivFlag.setImageResource(cUtil.getFlag(friendInfo.getNationUniqueId()));
			tvPhoneNumber.setText(friendInfo.getDisplayPhoneNumber());
			findViewById(R.id.ll_dial_profile_call).setVisibility(View.VISIBLE);
			findViewById(R.id.ll_dial_profile_call).setOnClickListener(this);
		} else {
			// 주소록에 존재하지 않을때
			findViewById(R.id.ll_dial_profile_call).setVisibility(View.INVISIBLE);
		}
		findViewById(R.id.iv_dial_profile_name_edit).setOnClickListener(this);
		findViewById(R.id.ll_dial_profile_free_call).setOnClickListener(this);
		findViewById(R.id.ll_dial_profile_chats).setOnClickListener(this);
		findViewById(R.id.iv_dial_profile_close).setOnClickListener(this);
		// 이 사용자의 이미지가 있는 경우 사용자 이미지 표시 처리
		this.ivThumb.setImageResource(R.drawable.cm_etc_profile_photo_friend_200);
		if (userThumbLoader != null) {
			// An empty or "0" checksum is treated as no photo, so no download is started.
			if (!TextUtils.isEmpty(friendInfo.getImgCheckSum()) && !"0".equals(friendInfo.getImgCheckSum())) {
				// This URL differs from the one the photo click passes to ProfileDetail only in
				// the last argument.
				String downloadUrl = ImageUtil.getDownLoadURL(this.mContext, "0", friendInfo.getAuthId(), "1");
				// A null return leaves the placeholder in place; onLoadComplete sets isLoadImage
				// once a load finishes, and that flag enables the photo click.
				Bitmap bitmap = userThumbLoader.addLoadData(downloadUrl, 0, friendInfo.getAuthId(), ivThumb, null, onLoadComplete, null, false, true);
				if (bitmap == null) {
					ivThumb.setImageResource(R.drawable.cm_etc_profile_photo_friend_200);
				}
			} else {
				// Any load already queued for this view is cancelled before the placeholder is
				// set.
				userThumbLoader.cancelBeforeLoad(ivThumb);
				ivThumb.setImageResource(R.drawable.cm_etc_profile_photo_friend_200);
			}
		}
		ivThumb.setOnClickListener(this);
		this.btnControl.setOnClickListener(this);
		this.ivBookMark.setOnClickListener(this);
		// Tapping the translucent background closes the dialog just like the close icon.
		findViewById(R.id.v_alpha_bg).setOnClickListener(this);
		if (onFriendModify == null) {
			ivBookMark.setVisibility(View.GONE);
		}
		// The new-friend flag is cleared in the database as soon as the profile is opened, and
		// isModify is set so the caller refreshes; friendInfo itself keeps its old isNew value.
		if (friendInfo.getIsNew() == 1) {
			// 새상태해제->갱신
			playotoSql.getExecuteFRelation().updateFRelationInfoReleaseNewOnlyOne(true, friendInfo.getAuthId());
			isModify = true;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Both paths go through the overridden dismiss, so the modify callback still fires.
		case R.id.v_alpha_bg:
		case R.id.iv_dial_profile_close:
			this.dismiss();
			break;
		case R.id.iv_dial_profile_pic: { // 프로필이미지를 클릭
			// Stays inert until onLoadComplete has run, so friends without a loaded photo open no
			// detail screen.
			if (isLoadImage) {
				Intent detail = new Intent(this.mContext, ProfileDetail.class);
				String downloadUrl = ImageUtil.getDownLoadURL(this.mContext, "0", friendInfo.getAuthId(), "0");
				detail.putExtra("INTENT_PROFILE_TITLE", friendInfo.getSaveName());
				detail.putExtra("DOWN_URL", downloadUrl);
				detail.putExtra("USER_ID", friendInfo.getAuthId());
				this.mContext.startActivity(detail);
			}
			break;
		}
		case R.id.iv_dial_profile_bookmark: { // 즐겨찾기 설정/해제 아이콘 선택시
			// A favorite value of 1 sends 2 to clear it, and any other value sends 1; the local
			// state is not changed here but in mHandler case 1235 once the server answers.
			if (friendInfo.getIsFavorites() == 1) { // 즐겨찾기 설정 해제
				send1235Packet(String.valueOf(2));
			} else { // 즐겨찾기 설정
				send1235Packet(String.valueOf(1));
			}
			break;
		}
		case R.id.iv_dial_profile_name_edit: { // 이름 변경 아이콘을 선택시
			// The edit dialog starts with the current saved name; its result goes to
			// changeUserNameListener.
			DialogEditTextInput findPWEdit = new DialogEditTextInput(this.mContext, changeUserNameListener, this.mContext.getString(R.string.list_item_name_edit_pop_up),
				friendInfo.getSaveName(), null, null, 16);
			findPWEdit.show();
			break;
		}
		case R.id.ll_dial_profile_call: { // Call 선택时
			// The row only gets a click listener when the address-book flag is 1, so this check
			// repeats the condition from initLayout.
			if (friendInfo.getIsInAddress() == 1) {
				// 주소록에 있는 경우
				MainFragmentActivity.startDialActivity(mActivity, friendInfo.getNationUniqueId(), friendInfo.getDisplayPhoneNumber());
				this.dismiss();
			}
			break;
		}
		case R.id.ll_dial_profile_free_call: { // 무료 전화 선택时
			// A force-finish state on the free-call mapper shows the unregistered error and stops;
			// a null service skips this check and falls through to the cannot-perform dialog
			// below.
			if (talkService != null && talkService.freeCallingMapper.isForceFinish) {
				LayoutUtil.showDefaultDialog(this.mContext, this.mContext.getString(R.string.call_error_unregist), this.mContext.getResources().getString(R.string.cm_ok_btn), null, true, null, null);
				break;
			}
			// FreeCalling receives the friend's auth id under the "S" extra only when the service
			// reports isCall as true.
			if (talkService != null && talkService.isCall()) {
				Intent msgIntent = new Intent(this.mContext, FreeCalling.class);
				msgIntent.putExtra("S", friendInfo.getAuthId());
				this.mContext.startActivity(msgIntent);
			} else {
				LayoutUtil.showDefaultDialog(this.mContext, this.mContext.getString(R.string.cannot_perform_msg), this.mContext.getResources().getString(R.string.cm_ok_btn), null, true, null, null);
			}
			break;
		}
		case R.id.ll_dial_profile_chats: { // 채팅 선택时
			// The user's own id comes from the TALK preferences and is empty when it was never
			// stored.
			SharedPreferences spf = this.mContext.getSharedPreferences("TALK", Context.MODE_PRIVATE);
			TalkChatRoomActivity.startChatRoomActivity(mActivity, spf.getString("USER_ID_TELINK2", ""), 331331,
				friendInfo.getAuthId(), true);
			this.dismiss();
			break;
		}
		case R.id.btn_dial_profile_control: { // Block 과 Hide 변경 버튼 선택時
			// The button's meaning follows iState: blocked sends an unblock request, hidden is
			// cleared locally, and unknown sends an add-friend request; in the normal state the
			// button is GONE.
			if (iState == STATE_BLOCK) { // 상태값이 Block인 경우
				send1205Packet();
			} else if (iState == STATE_HIDE) { // 상태값이 Hide인 경우
				// Hide 상태를 일반상태로
				playotoSql.getExecuteFRelation().updateIsHide(true, friendInfo.getAuthId(), 2);
				friendInfo.setIsHide(2); // 일반상태
				setFriendState();
			} else if (iState == STATE_UNKNOWN) {
				send1210Packet();
			}
			break;
		}
		}
	}

	/** 친구로 등록하기 */
	private void send1210Packet() {
		// The session id falls back to an empty string when none is stored; the reply reaches
		// mHandler with what set to 1210.
		String sessionId = mActivity.getSharedPreferences("TALK", Context.MODE_PRIVATE).getString("SESSION_ID", "");
		String data = TalkNewMakePacket.make1210(sessionId, friendInfo.getAuthId());
		HttpSendTask http1205 = new HttpSendTask(dp, mHandler, 1210, false, "POST", mActivity, 2, playotoSql);
		http1205.executeTask("http://api1.talk-server.example:9080/message", "1210", "1210", data, sessionId);
	};

	/** 차단해제 */
	private void send1205Packet() {
		// Same request pattern as send1210Packet, but the reply reaches mHandler under code 1205.
		String sessionId = mActivity.getSharedPreferences("TALK", Context.MODE_PRIVATE).getString("SESSION_ID", "");
		String data = TalkNewMakePacket.make1205(sessionId, friendInfo.getAuthId(), String.valueOf(2)); // 차단해제
																										// 2를 보낸다.
		HttpSendTask http1205 = new HttpSendTask(dp, mHandler, 1205, false, "POST", mActivity, 2,
			playotoSql);
		http1205.executeTask("http://api1.talk-server.example:9080/message", "1205", "1205", data,
			sessionId);
	};

	/** 즐겨찾기를 설정/해제한다. */
	private void send1235Packet(String isFav) {
		String sessionId = mActivity.getSharedPreferences("TALK", Context.MODE_PRIVATE).getString("SESSION_ID", "");
		// isFav is the 1 or 2 chosen in onClick; the reply reaches mHandler under code 1235, and
		// dp is handed to the task along with the handler.
		String data = TalkNewMakePacket.make1235(sessionId, friendInfo.getAuthId(), String.valueOf(2), isFav);
		HttpSendTask http1235 = new HttpSendTask(dp, mHandler, 1235, false, "POST", mActivity, 2,
			playotoSql);
		http1235.executeTask("http://api1.talk-server.example:9080/message", "1235", "1235", data,
			sessionId);
	};

	/** 서버에서 응답이 도착했을 때 처리를 해줌。 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// msg.what equals the request code given to HttpSendTask, and msg.obj is a Bundle; a
			// missing MSG_BODY_DATA key is reported as a network problem.
			switch (msg.what) {
			case 1235: { // 즐겨찾기->즐겨찾기상태 설정
				Bundle b = (Bundle) msg.obj;
				if (b.containsKey("MSG_BODY_DATA")) {
					String bodyData = b.getString("MSG_BODY_DATA");
					TalkNewParseBase parse = new TalkNewParseBase();
					// When parsing fails, this case shows no message.
					if (parse.parse(bodyData)) {
						// The new value flips the current local one instead of reading what was
						// sent; for example, isFavorites 1 is written as 2 in the database and in
						// friendInfo, and showFavToast(2) shows the cancel text.
						if (parse.retCode > 0) {
							// 즐겨찾기처리
							if (friendInfo.getIsFavorites() == 1) {
								playotoSql.getExecuteFRelation().updateIsFavorite(true, friendInfo.getAuthId(), 2);
								friendInfo.setIsFavorites(2);
								showFavToast(2);
							} else {
								playotoSql.getExecuteFRelation().updateIsFavorite(true, friendInfo.getAuthId(), 1);
								friendInfo.setIsFavorites(1);
								showFavToast(1);
							}
							setFriendState();
							isModify = true;
						} else if (parse.retCode == -503L || parse.retCode == -502L) {
						// 데몬에게 kill를 시켜준다.
						TalkService.startUserKill(mActivity);
					} else if (parse.retCode == -507L) {
						// 이 친구는 사용자가 존재하지 않는다.
						if (playotoSql != null) {
							// The friend's local row goes through updateDeleteFRelationInfo before
							// the not-exist dialog appears; a null playotoSql skips only the
							// database step.
							playotoSql.getExecuteFRelation().updateDeleteFRelationInfo(true, friendInfo.getAuthId(), 1);
						}
						DialogDefault dd = new DialogDefault(mActivity);
						dd.setText(mActivity.getString(R.string.exception_id_not_exist), mActivity.getString(R.string.cm_ok_btn));
						dd.show();
					} else {
						// The return code is appended in parentheses after the network message,
						// e.g. "(-1)".
						LayoutUtil.showDefaultDialog(mActivity, mActivity.getString(R.string.cm_cmt_check_network) + "(" + parse.retCode + ")", mActivity.getString(R.string.cm_ok_btn), null, true,
							null, null);
					}
					}
				} else {
					Toast.makeText(mActivity, mActivity.getString(R.string.cm_cmt_check_network), Toast.LENGTH_SHORT).show();
				} // <bodyData.containsKey("MSG_BODY_DATA")
				break;
			} // < case 1235
			case 1205: { // 차단해제
				Bundle b = (Bundle) msg.obj;
				if (b.containsKey("MSG_BODY_DATA")) {
					String bodyData = b.getString("MSG_BODY_DATA");
					TalkNewParseBase parse = new TalkNewParseBase();
					// As in case 1235, a failed parse shows nothing.
					if (parse.parse(bodyData)) {
						if (parse.retCode > 0) {
							// 차단해제
							if (playotoSql != null) {
								// The unblock is applied only when playotoSql is non-null;
								// otherwise a successful reply changes nothing on screen or in
								// isModify.
								playotoSql.getExecuteFRelation().updateIsBlock(true, friendInfo.getAuthId(), 2);
								friendInfo.setIsBlock(2);
								setFriendState();
								isModify = true;
							}
						} else if (parse.retCode == -503L || parse.retCode == -502L) {
							// 데몬에게 kill를 시켜준다.
							TalkService.startUserKill(mActivity);
						} else if (parse.retCode == -507L) {
							// 이 친구는 사용자가 존재하지 않는다.
							if (playotoSql != null) {
								playotoSql.getExecuteFRelation().updateDeleteFRelationInfo(true, friendInfo.getAuthId(), 1);
							}
							LayoutUtil.showDefaultDialog(mActivity, mActivity.getString(R.string.exception_id_not_exist), mActivity.getString(R.string.cm_ok_btn), null, true, null, null);
						} else {
							LayoutUtil.showDefaultDialog(mActivity, mActivity.getString(R.string.cm_cmt_check_network) + "(" + parse.retCode + ")", mActivity.getString(R.string.cm_ok_btn), null, true,
								null, null);
						}
					}
				} else {
					Toast.makeText(mActivity, mActivity.getString(R.string.cm_cmt_check_network), Toast.LENGTH_SHORT).show();
				}
				break;
			} // < case 1205:
			case 1210: { // 친구추가
				Bundle b = (Bundle) msg.obj;
				if (b.containsKey("MSG_BODY_DATA")) {
					String bodyData = b.getString("MSG_BODY_DATA");
					TalkNewParse1210_1225_1230 parse = new TalkNewParse1210_1225_1230();
					if (parse.parse(bodyData)) {
						// Success needs both a positive code and parsed relation info; the full
						// record is committed to the database, but only its relation state is
						// copied into friendInfo, so setFriendState shows the normal view only if
						// that state is 3.
						if (parse.retCode > 0 && parse.fRelationInfo != null) {
							playotoSql.getExecuteFRelation().commitFRelationInfo(parse.fRelationInfo, true);
							friendInfo.setRelationState(parse.fRelationInfo.getRelationState());
							setFriendState();
							isModify = true;
						} else if (parse.retCode == -507L) {
							// 이 친구는 사용자가 존재하지 않는다.
							LayoutUtil.showDefaultDialog(mActivity, mActivity.getString(R.string.exception_id_not_exist), mActivity.getString(R.string.cm_ok_btn), null, true, null, null);
						} else if (parse.retCode == -532L) {
							// -532 gets its own add-friend failure message, separate from the
							// not-exist case.
							LayoutUtil.showDefaultDialog(mActivity, mActivity.getString(R.string.exception_add_friend_fail), mActivity.getString(R.string.cm_ok_btn), null, true, null, null);
						} else {
							LayoutUtil.showDefaultDialog(mActivity, mActivity.getString(R.string.cm_cmt_check_network), mActivity.getString(R.string.cm_ok_btn), null, true, null, null);
						}
					} else {
						// Unlike cases 1235 and 1205, a failed parse here shows the network
						// message.
						LayoutUtil.showDefaultDialog(mActivity, mActivity.getString(R.string.cm_cmt_check_network), mActivity.getString(R.string.cm_ok_btn), null, true, null, null);
					}
				} else {
					LayoutUtil.showDefaultDialog(mActivity, mActivity.getString(R.string.cm_cmt_check_network), mActivity.getString(R.string.cm_ok_btn), null, true, null, null);
				}
				break;
			} // < case 1210:
			} // < switch
		}; // < handleMessage(Message msg)
	}; // < mHandler

	/**
	 * 친구 상태를 변경 처리해준다.
	 */
	private void setFriendState() {
		// The order sets priority: a friend both blocked and hidden first shows the unblock
		// button, and once the unblock succeeds the next call shows the hide button.
		if (friendInfo.getIsBlock() == 1) { // 상태가 차단중이면
			iState = STATE_BLOCK;
			llNormal.setVisibility(View.GONE);
			ivBookMark.setVisibility(View.GONE);
			btnControl.setVisibility(View.VISIBLE);
			btnControl.setText(mActivity.getString(R.string.cm_block_cancel_btn));
		} else if (friendInfo.getIsHide() == 1) { // 상태가 Hide이면
			iState = STATE_HIDE;
			llNormal.setVisibility(View.GONE);
			ivBookMark.setVisibility(View.GONE);
			btnControl.setVisibility(View.VISIBLE);
			// The hide label joins two strings with a space.
			btnControl.setText(String.format("%s %s", mActivity.getString(R.string.cm_hide_btn), mActivity.getString(R.string.friend_hide_btn_display)));
		} else if (friendInfo.getRelationState() == 3) { // 일반
			iState = STATE_NORMAL;
			llNormal.setVisibility(View.VISIBLE);
			ivBookMark.setVisibility(View.VISIBLE);
			if (friendInfo.getIsFavorites() == 1) { // 즐겨찾기상태이면
				ivBookMark.setImageResource(R.drawable.cm_ico_favorites_on);
			} else { // 즐겨찾기가 설정안된 상태이면
				ivBookMark.setImageResource(R.drawable.cm_ico_favorites_off);
			}
			btnControl.setVisibility(View.GONE);
		} else { // 친구가 아닌 경우
			// Any other relation state offers the add-friend button, which onClick maps to
			// send1210Packet.
			iState = STATE_UNKNOWN;
			llNormal.setVisibility(View.GONE);
			ivBookMark.setVisibility(View.GONE);
			btnControl.setVisibility(View.VISIBLE);
			btnControl.setText(this.mActivity.getString(R.string.cm_friend_add));
		}
	};

	/**
	 * 이름편집창의 입력결과를 처리한다.
	 */
	private DialogEditTextInput.OnInputResultListener changeUserNameListener = new DialogEditTextInput.OnInputResultListener() {
		@Override
		public void onInputResult(String editString) {
			// Whitespace-only input is rejected with a toast, but accepted input is saved
			// untrimmed.
			if (editString.trim().length() > 0) { // 빈문자가아닐때
				// 이름갱신
				playotoSql.getExecuteFRelation().updateSaveName(true, friendInfo.getAuthId(), editString);
				friendInfo.setsaveName(editString);
				TextView tvName = (TextView) findViewById(R.id.tv_dial_profile_name);
				tvName.setText(friendInfo.getSaveName());
				isModify = true;
				// relationMap is passed to setGRelationInfoMap after each rename.
				playotoSql.getExecuteGRelation().setGRelationInfoMap(relationMap);
			} else { // 빈문자일때
				Toast.makeText(mContext, mContext.getString(R.string.ask_entry_name_input_msg), Toast.LENGTH_SHORT).show();
			}
		}

		// Cancelling the edit dialog changes nothing.
		@Override
		public void onCancel() {
		}
	};

	/** 이미지 로드 완료 리스너. */
	private ImageLoadingListener onLoadComplete = new ImageLoadingListener() {
		@Override
		public void onLoadingComplete(String urlKey, View view, ProgressBar pb, String url) {
			// Only completion is handled; a network error leaves isLoadImage false, so the photo
			// stays non-clickable.
			isLoadImage = true;
		}

		@Override
		public void onLoadProgress(String urlKey, String url, int currentLength, int totalLength) {
		}

		@Override
		public void onLoadingBitmap(String urlKey, Bitmap bitmap) {
		}

		@Override
		public void onLoadingNetWorkError(int statusCode) {
		}
	};

	/**
	 * 즐겨찾기상태변화를 토스트로 보여준다.
	 * 
	 * @param iFlag
	 *            1이면 새롭게 설정된것이고 2이면 해제된것이다.
	 */
	private void showFavToast(int iFlag) {
		// 즐겨찾기상태변화를 토스트로 보여준다.
		if (this.favStateToast == null || this.tvFavState == null) {
			// The toast and its view are built once and reused, so repeated toggles update one
			// toast's text instead of stacking new ones.
			this.favStateToast = new Toast(this.mContext);
			View v = this.mActivity.getLayoutInflater().inflate(R.layout.toast_favorite_state, null);
			this.tvFavState = (TextView) v.findViewById(R.id.tv_toast_favorite_state);
			// 설정
			favStateToast.setView(v);
			favStateToast.setDuration(Toast.LENGTH_SHORT);
			// The toast is centered and then shifted up by the common_55 dimension.
			favStateToast.setGravity(Gravity.CENTER, 0, -this.mActivity.getResources().getDimensionPixelOffset(R.dimen.common_55));
		}
		String state;
		// Flag 1 uses the added text, and any other value the cancel text; the saved name is
		// wrapped in a font tag and rendered through Html.fromHtml.
		if (iFlag == 1) {
			state = String.format(this.mContext.getString(R.string.otog_added_friend), String.format("<font color=\"#0081ff\">%s</font>", friendInfo.getSaveName()));
		} else {
			state = String.format(this.mContext.getString(R.string.friend_book_mark_cancel), String.format("<font color=\"#0081ff\">%s</font>", friendInfo.getSaveName()));
		}
		this.tvFavState.setText(Html.fromHtml(state));
		this.favStateToast.show();
	}

	@Override
	public void dismiss() {
		// The callback runs after the dialog closes and reports isModify even when it is false.
		super.dismiss();
		if (onFriendModify != null) {
			onFriendModify.onModify(isModify);
		}
	}
}
