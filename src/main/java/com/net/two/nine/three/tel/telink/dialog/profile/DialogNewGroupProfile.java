/*
 * Shows a group's profile as a dialog: the group name with its member count, a group thumbnail, up
 * to four member pictures, a favorite toggle, and accept and decline buttons when the user has not
 * yet joined. After construction, setProfileData must be called; it stores the collaborators and
 * runs initLayout, which binds the views and picks the joined or invited layout from
 * groupInfo.getIsInvite(). Button taps send numbered requests through HttpSendTask, and the
 * replies come back to mHandler under the same number (1235, 1980, 1350, 1230). The handler then
 * updates the local database, groupInfo and the views. isModify records whether anything changed
 * and is passed to onGroupModify when the dialog is dismissed.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.activity.info.LayoutUtil;
import com.net.two.nine.three.tel.telink.db.renewal.GRelationInfo;
import com.net.two.nine.three.tel.telink.db.renewal.GUserRelationInfo;
import com.net.two.nine.three.tel.telink.db.renewal.MsgInfo;
import com.net.two.nine.three.tel.telink.db.renewal.PlayOTOSQLiteExecute;
import com.net.two.nine.three.tel.telink.dialog.DialogGroupNotice;
import com.net.two.nine.three.tel.telink.dialog.DialogProgress;
import com.net.two.nine.three.tel.telink.fragment.activity.GroupMemberViewActivity;
import com.net.two.nine.three.tel.telink.fragment.activity.ProfileDetail;
import com.net.two.nine.three.tel.telink.fragment.activity.chatroom.TalkChatRoomActivity;
import com.net.two.nine.three.tel.telink.service.TalkService;
import com.net.two.nine.three.tel.telink.utils.ImageUtil;
import com.net.two.nine.three.tel.telink.utils.Log;
import com.net.two.nine.three.tel.telink.utils.MakeGroupThumbUtil;
import com.net.two.nine.three.tel.telink.utils.RelationMap;
import com.net.two.nine.three.tel.telink.utils.aria.ARIACipher;
import com.net.two.nine.three.tel.telink.utils.cache.ILImageView;
import com.net.two.nine.three.tel.telink.utils.cache.ImageLoader;
import com.net.two.nine.three.tel.telink.utils.cache.ImageLoadingListener;
import com.net.two.nine.three.tel.telink.utils.socket.HttpSendTask;
import com.net.two.nine.three.tel.telink.utils.socket.TalkNewMakePacket;
import com.net.two.nine.three.tel.telink.utils.socket.parse.renewal.TalkNewParse1210_1225_1230;
import com.net.two.nine.three.tel.telink.utils.socket.parse.renewal.TalkNewParse1350;
import com.net.two.nine.three.tel.telink.utils.socket.parse.renewal.TalkNewParse1975;
import com.net.two.nine.three.tel.telink.utils.socket.parse.renewal.TalkNewParseBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 그룹 프로파일 다이얼로그 (초대대기 상태의 수락/거절 포함)
 */
public class DialogNewGroupProfile extends BaseProfileDialog implements View.OnClickListener {

	/**
	 * Progress dialog handed to the favorite and invite requests and to the notice dialog; the
	 * 1350 and 1230 follow-up requests pass null instead.
	 */
	private DialogProgress dp;
	/**
	 * Receives isModify in dismiss; when null, initLayout hides the bookmark icon before the
	 * invite-state branch sets its visibility.
	 */
	private DialogFriendsProfile.OnFriendModify onGroupModify;
	
	//초대 대기 및 관계
	private ILImageView ivThumb = null; 
	/**
	 * Member picture slots filled in list order by refreshUserPic, skipping members whose invite
	 * state is 1 or 3.
	 */
	private ILImageView ivGroupMember1 = null;
	private ILImageView ivGroupMember2 = null;
	private ILImageView ivGroupMember3 = null;
	private ILImageView ivGroupMember4 = null;
	/**
	 * llGroupIn is shown only for invite state 2; every other state shows llGroupInvite with the
	 * accept and decline buttons.
	 */
	private LinearLayout llGroupInvite = null;
	private LinearLayout llGroupIn = null;
	private ImageView ivBookMark = null;
	
	/**
	 * Set only by setProfileData; used for preferences, starting screens, dialogs and inflating
	 * the toast layout.
	 */
	private Activity mActivity = null;
	
	/**
	 * Replaced by relationMap's entry for the same group id after an accepted invitation, so later
	 * redraws read that copy.
	 */
	private GRelationInfo groupInfo = null;
	private PlayOTOSQLiteExecute playotoSql = null;
	private ImageLoader userThumbLoader = null;
	/**
	 * Becomes true only when the group thumbnail download finishes; until then a tap on the
	 * thumbnail does nothing.
	 */
	private boolean isLoadImage = false;
	/**
	 * Built lazily on the first showFavToast call and reused for later toggles.
	 */
	private Toast favStateToast = null;
	private TextView tvFavState = null;

	/**
	 * Set after the NEW mark is cleared or a favorite toggle succeeds; never reset to false inside
	 * this class.
	 */
	private boolean isModify = false;
	private RelationMap relationMap = null;
	/**
	 * Remembers which invite button was pressed last, so the 1980 reply commits state 2 for accept
	 * or 3 for decline.
	 */
	private boolean isAccept = true;
	
	
	/**
	 * Only inflates the layout; no view is filled until setProfileData runs.
	 */
	public DialogNewGroupProfile(Context context) {
		super(context, R.layout.dialog_profile_new_group);
		
	}
	
	/**
	 * Purpose : 출력할 정보 set
	 * @param activity activity
	 * @param groupInfo 여기서 데이터를 set 하므로 반드시 알맞은 데이터를 넣어줘야함
	 * @param sql sql
	 * @param loader loader
	 * @param dp dp
	 * @param onGroupModify 즐겨찾기 변경시 인터페이스 - null이면 즐겨찾기 버튼 숨김
	 * @param relationMap relationMap
	 */
	public void setProfileData(Activity activity, GRelationInfo groupInfo, PlayOTOSQLiteExecute sql, ImageLoader loader, DialogProgress dp, DialogFriendsProfile.OnFriendModify onGroupModify, RelationMap relationMap ) {
		mActivity = activity;
		this.groupInfo = groupInfo;
		playotoSql = sql;
		userThumbLoader = loader;
		this.dp = dp;
		this.onGroupModify = onGroupModify;
		// Cleared so the full-size view opens only after this group's own thumbnail has loaded.
		isLoadImage = false;
		this.relationMap = relationMap;
		
		// Runs last because it reads every field assigned above.
		initLayout();
	}
	
	/**
	 * Builds the title from the group name or a generated name. The count is
	 * getSuperGroupInUsers().size(). Example: "Team" with 5 users gives "Team(5)". An empty name
	 * falls back to makeGroupName, and "(n)" is added only when the count is nonzero.
	 */
	private String getGroupName(){
		int groupUserCount = 0;
		
		if(groupInfo != null){
			groupUserCount = groupInfo.getSuperGroupInUsers().size();
		}
		
		String tempName = "";
		if(groupInfo != null && !TextUtils.isEmpty(groupInfo.getGroupName())){
			tempName = groupInfo.getGroupName() + "(" + groupUserCount + ")";
		}else{
			tempName = GRelationInfo.makeGroupName(mActivity, groupInfo);
			if(groupUserCount != 0){
				tempName += "(" + groupUserCount + ")";
			}
		}
		
		return tempName;
	}
	
	/**
	 * Binds views and listeners, loads the thumbnail, sets the favorite icon, picks the joined or
	 * invited layout, draws member pictures, and clears the NEW mark; groupInfo and playotoSql
	 * must be set first.
	 */
	private void initLayout(){
		
		//프로필 사진
		ivThumb = (ILImageView) findViewById(R.id.iv_dial_profile_pic);
		//그룹원 사진
		ivGroupMember1 = (ILImageView) findViewById(R.id.iv_dial_profile_people_list_1);
		ivGroupMember2 = (ILImageView) findViewById(R.id.iv_dial_profile_people_list_2);
		ivGroupMember3 = (ILImageView) findViewById(R.id.iv_dial_profile_people_list_3);
		ivGroupMember4 = (ILImageView) findViewById(R.id.iv_dial_profile_people_list_4);
		
		//북마크
		ivBookMark = (ImageView) findViewById(R.id.iv_dial_profile_bookmark); 
		//그룹명
		TextView tvName = (TextView) findViewById(R.id.tv_dial_profile_name);

		//초대대기상태
		llGroupInvite = (LinearLayout) findViewById(R.id.ll_dial_profile_state_invite);
		//일반상태
		llGroupIn = (LinearLayout) findViewById(R.id.ll_dial_profile_state_normal);
		
	
		tvName.setText(getGroupName());
		
		//공지사항
		findViewById(R.id.ll_dial_profile_notice).setOnClickListener(this);
		//그룹채팅
		findViewById(R.id.ll_dial_profile_chats).setOnClickListener(this);
		//닫기
		findViewById(R.id.iv_dial_profile_close).setOnClickListener(this);
		//수락
		findViewById(R.id.ll_dial_profile_accept).setOnClickListener(this);
		//거절
		findViewById(R.id.ll_dial_profile_decline).setOnClickListener(this);
		//그룹원리스트
		findViewById(R.id.ll_dial_profile_people_list).setOnClickListener(this);
		
		// The default group image is set first, so the view has a picture while loading and when
		// no loader was given.
		ivThumb.setImageResource(R.drawable.cm_etc_profile_photo_group_60);
		
		if(userThumbLoader != null){
			// An empty or "0" checksum selects a thumbnail composed from the sorted member list;
			// otherwise the group image is downloaded with the last URL argument "1", while
			// onClick uses "0" for the full-size view.
			if(TextUtils.isEmpty(groupInfo.getImgCheckSum()) || "0".equals(groupInfo.getImgCheckSum())){
				//이미지 셋팅
				new MakeGroupThumbUtil(mContext, ivThumb, groupInfo.getSortGroupUsers(mContext), userThumbLoader, true, relationMap);
			}else{
				String downloadUrl = ImageUtil.getDownLoadURL(mContext, "2", groupInfo.getGroupId(), "1");
				// Only this load carries onLoadComplete, so isLoadImage tracks the group image
				// alone and never the composed or member pictures.
				Bitmap bitmap = userThumbLoader.addLoadData(downloadUrl, 0, groupInfo.getGroupId(), ivThumb, null, onLoadComplete, null, false, true);
				// If addLoadData returns no bitmap right away, the placeholder is set again.
				if(bitmap == null){
					ivThumb.setImageResource(R.drawable.cm_etc_profile_photo_group_60);
				}
			}
		}
		
		
		ivThumb.setOnClickListener(this);
		ivBookMark.setOnClickListener(this);
		
		findViewById(R.id.v_alpha_bg).setOnClickListener(this);
		
		// Only the value 1 shows the icon as on; the toggle sends 2 to clear it.
		if(groupInfo.getIsFavorites() == 1){
			ivBookMark.setImageResource(R.drawable.cm_ico_favorites_on);
		}else{
			ivBookMark.setImageResource(R.drawable.cm_ico_favorites_off);
		}
		
		//변경 리스너가 없으면 즐겨찾기 숨김
		if(onGroupModify==null)
			ivBookMark.setVisibility(View.GONE);
		
		//기본 셋팅
		if(groupInfo.getIsInvite() == 2){
			llGroupIn.setVisibility(View.VISIBLE);
			ivBookMark.setVisibility(View.VISIBLE);
			llGroupInvite.setVisibility(View.GONE);
		}else{
			llGroupIn.setVisibility(View.GONE);
			ivBookMark.setVisibility(View.GONE);
			llGroupInvite.setVisibility(View.VISIBLE);
			
		}
		
		// Member pictures are drawn after the layout choice and are redrawn the same way after an
		// accept.
		refreshUserPic();
		
		//NEW 표시	
		if(groupInfo.getIsNew() == 1){
			playotoSql.getExecuteGRelation()
				.updateGRelationInfoReleaseNewOnlyOne(true, groupInfo.getGroupId());
			isModify = true;
		}
	}
	
	/**
	 * Purpose : 그룹원 썸네일
	 */
	private void refreshUserPic(){
		
		// Fills up to four slots with members not in invite state 1 or 3, then hides the unused
		// slots. Example: six members, with the second and fifth in state 1, fill slots 1 to 4
		// with the first, third, fourth and sixth.
		List<GUserRelationInfo> list = groupInfo.getSortGroupUsers(mActivity);
		
			
		int cnt = 0;
		
		if(list != null && list.size() > 0){
			//상태를 보고 리스트에 보여줌
			for(GUserRelationInfo guinfo : list){
				// State 3 is the value a decline commits, so declined members never take a slot.
				if(guinfo.getIsInvite() == 3 || guinfo.getIsInvite() == 1){
					continue;	
				}
				
				// cnt is the next free slot index, counting only members that were not skipped.
				if(cnt == 0){
					setUserPic(ivGroupMember1, guinfo);
				}else if( cnt == 1){
					setUserPic(ivGroupMember2, guinfo);
				}else if( cnt == 2){
					setUserPic(ivGroupMember3, guinfo);
				}else if( cnt == 3){
					setUserPic(ivGroupMember4, guinfo);
				}
			
				cnt++;
				// Stops once all four slots are filled.
				if(cnt == 4)
					break;
			}
			
			// A count of 4 matches no branch, so all four slots keep their current visibility; a
			// null or empty list leaves every slot unchanged.
			if(cnt == 0){
				ivGroupMember1.setVisibility(View.GONE);
				ivGroupMember2.setVisibility(View.GONE);
				ivGroupMember3.setVisibility(View.GONE);
				ivGroupMember4.setVisibility(View.GONE);
			}else if(cnt == 1){
				ivGroupMember1.setVisibility(View.VISIBLE);
				ivGroupMember2.setVisibility(View.GONE);
				ivGroupMember3.setVisibility(View.GONE);
				ivGroupMember4.setVisibility(View.GONE);
			}else if(cnt == 2){
				ivGroupMember1.setVisibility(View.VISIBLE);
				ivGroupMember2.setVisibility(View.VISIBLE);
				ivGroupMember3.setVisibility(View.GONE);
				ivGroupMember4.setVisibility(View.GONE);
			}else if(cnt == 3){
				ivGroupMember1.setVisibility(View.VISIBLE);
				ivGroupMember2.setVisibility(View.VISIBLE);
				ivGroupMember3.setVisibility(View.VISIBLE);
				ivGroupMember4.setVisibility(View.GONE);
			}

		}
	}
	
	
	//이미지 다운로드 리스너
	private ImageLoadingListener onLoadComplete = new ImageLoadingListener() {
		
		@Override
		public void onLoadingNetWorkError(int failCount) {
			
		}
		
		@Override
		public void onLoadingComplete(String key, View view, ProgressBar pb, String localPath) {
			// Once set, stays true until setProfileData runs again.
			isLoadImage = true;
		}

		@Override
		public void onLoadingBitmap(String url, Bitmap bitmap) {
			
		}

		@Override
		public void onLoadProgress(String url, String key, int max, int progress) {
			
		}
	};
	
	/**
	 * Sets the friend placeholder, then downloads the member's picture by auth id when the
	 * checksum is neither empty nor "0"; no listener is passed, so member loads do not affect
	 * isLoadImage.
	 */
	private void setUserPic(ILImageView ivPic, GUserRelationInfo guinfo){
		
		ivPic.setImageResource(R.drawable.cm_etc_profile_photo_friend_92);
		if(userThumbLoader != null) {
			
			if(TextUtils.isEmpty(guinfo.getImgCheckSum()) || "0".equals(guinfo.getImgCheckSum())){
				ivPic.setImageResource(R.drawable.cm_etc_profile_photo_friend_92);
			}else{
				String downloadUrl = ImageUtil.getDownLoadURL(mContext, "0", guinfo.getAuthId(), "1");
				Bitmap bitmap = userThumbLoader.addLoadData(downloadUrl, 0, guinfo.getAuthId(), ivPic, null, null, null, false, true);
				if(bitmap == null){
					ivPic.setImageResource(R.drawable.cm_etc_profile_photo_friend_92);
				}
			}
			
		}
	}

	@Override
	public void onClick(View v) {
		
		switch(v.getId()){
		// Both the dimmed background and the close icon go through dismiss, which also notifies
		// onGroupModify.
		case R.id.v_alpha_bg:
		case R.id.iv_dial_profile_close:
			dismiss();
			break;
		case R.id.iv_dial_profile_pic:
			// Opens the full-size view only after the thumbnail download completed; a composed
			// thumbnail never enables this.
			if(isLoadImage){
				Intent detail = new Intent(mContext, ProfileDetail.class);
				String downloadUrl = ImageUtil.getDownLoadURL(mContext, "2", groupInfo.getGroupId(), "0");
				detail.putExtra("INTENT_PROFILE_TITLE", getGroupName());
				detail.putExtra("DOWN_URL", downloadUrl);
				detail.putExtra("USER_ID", groupInfo.getGroupId());
				mContext.startActivity(detail);
			}
			break;
		case R.id.iv_dial_profile_bookmark:
			//즐겨찾기
			if(groupInfo.getIsFavorites() == 1){
				send1235Packet(String.valueOf(2));
			}else{
				send1235Packet(String.valueOf(1));
			}
			
			break;
		case R.id.ll_dial_profile_chats:
			//그룹 채팅
			SharedPreferences spf = mContext.getSharedPreferences("TALK", Activity.MODE_PRIVATE);
			
			TalkChatRoomActivity.startChatRoomActivity(mActivity, spf.getString("USER_ID_TELINK2", ""), 
					330330,
					groupInfo.getGroupId(), true);
			dismiss();
			break;
		case R.id.ll_dial_profile_people_list:
			//그룹원들
			Intent groupMember = new Intent(mActivity, GroupMemberViewActivity.class);
			
			// Tells the member screen whether the user has joined (state 2).
			if(groupInfo.getIsInvite() == 2){
				groupMember.putExtra("INTENT_IS_INVITE_IN", true);
			}else{
				groupMember.putExtra("INTENT_IS_INVITE_IN", false);
			}
			
			groupMember.putExtra("INTENT_SHOW_GROUP_ID", groupInfo.getGroupId());
			mActivity.startActivity(groupMember);
			dismiss();
			break;
		case R.id.ll_dial_profile_notice:
			//그룹 공지사항
			DialogGroupNotice dlgGroupNoti = new DialogGroupNotice(mActivity, groupInfo, userThumbLoader, relationMap, true, dp, playotoSql, true);
			
			dlgGroupNoti.show();
			break;
		case R.id.ll_dial_profile_decline:
			//거절
			isAccept = false;
			send1980Packet(String.valueOf(1));
			break;
		case R.id.ll_dial_profile_accept:
			//수락
			isAccept = true;
			send1980Packet(String.valueOf(2));
			break;
		};
		
	}
	
	/**
	 * Purpose : 즐겨찾기 1235 전문
	 * @param isFav 즐겨찾기 여부
	 */
	private void send1235Packet(String isFav){
		// Sends the favorite change with the stored session id; an empty id is sent as is when
		// none is stored.
		SharedPreferences spf = mActivity.getSharedPreferences("TALK", Activity.MODE_PRIVATE);
		
		
		String sessionId = spf.getString("SESSION_ID", "");
		
		String data = TalkNewMakePacket.make1235(sessionId, groupInfo.getGroupId(), String.valueOf(1), isFav);
		// The reply is delivered to mHandler with what set to 1235.
		HttpSendTask http1235 = new HttpSendTask(dp, mHandler, 1235, false, "POST", mActivity, 2, playotoSql);
		http1235.executeTask("http://api1.chat-server.example:9080/message", "1235", "1235", data, sessionId);
	}
	
	/**
	 * Purpose : 초대 수락 1980전문
	 * @param isBlock 수락시 2   거절시 1 
	 */
	private void send1980Packet(String isBlock){
		// Sends the invite answer; the reply arrives in mHandler under 1980.
		SharedPreferences spf = mActivity.getSharedPreferences("TALK", Activity.MODE_PRIVATE);
		
		
		String sessionId = spf.getString("SESSION_ID", "");
		
		String sendData = TalkNewMakePacket.make1980(sessionId, groupInfo.getGroupId(), isBlock );
		HttpSendTask http1980 = new HttpSendTask(dp, mHandler, 1980, false, "POST", mActivity, 2, playotoSql);
		http1980.executeTask("http://api1.chat-server.example:9080/message", "1980", "1980", sendData, sessionId);
	}
	
	/**
	 * Created with the no-argument Handler constructor, so it is bound to the looper of the thread
	 * that builds the dialog. Every case reads the Bundle in msg.obj, and a missing MSG_BODY_DATA
	 * key means there is no reply body.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			
			switch(msg.what){
			case 1235:
				
				Bundle b = (Bundle) msg.obj;
				
				if(b.containsKey("MSG_BODY_DATA")){
					String bodyData = b.getString("MSG_BODY_DATA");
					
					TalkNewParseBase parse = new TalkNewParseBase();
					
					if(parse.parse(bodyData)){
						// A positive code flips local state from its current value, the same way
						// the request was built. Example: favorites 1 becomes 2 in the database
						// and in groupInfo, shows the "removed" toast and the off icon.
						if(parse.retCode > 0){
							
							if(groupInfo.getIsFavorites() == 1){
								playotoSql.getExecuteGRelation()
									.updateIsFavorite(true, groupInfo.getGroupId(), 2);
								
								groupInfo.setIsFavorites(2);
								
								showFavToast(2);
								ivBookMark.setImageResource(R.drawable.cm_ico_favorites_off);
								
							}else{
								playotoSql.getExecuteGRelation()
								.updateIsFavorite(true, groupInfo.getGroupId(), 1);
								
								groupInfo.setIsFavorites(1);
								
								showFavToast(1);
								ivBookMark.setImageResource(R.drawable.cm_ico_favorites_on);
							}
							isModify = true;
						}
						
					}else{
						
						// This branch runs only when parsing fails. Codes -503 and -502 call
						// startUserKill; any other code is shown in a dialog with its number.
						if(parse.retCode == -503 || parse.retCode == -502){
							TalkService.startUserKill(mActivity);
						}else{
							LayoutUtil.showDefaultDialog(mActivity, mActivity.getString(R.string.cm_cmt_check_network) + "(" + parse.retCode + ")", 
									mActivity.getString(R.string.cm_ok_btn), null, true, null, null);
						}
					}
					
				}else{
					Toast.makeText(mActivity, mActivity.getString(R.string.cm_cmt_check_network), Toast.LENGTH_SHORT).show();
				}
				break;
			// Sent only after a 1980 failure with -510 or -560. The group's data is committed, and
			// commitGRelationInfo fills notExistFriend with member ids, one 1230 request per
			// value.
			case 1350:
				b = (Bundle) msg.obj;
				
				if(b.containsKey("MSG_BODY_DATA")){
					String bodyData = b.getString("MSG_BODY_DATA");
					
					SharedPreferences spf = mActivity.getSharedPreferences("TALK", Activity.MODE_PRIVATE);
					
					String myAuthId = spf.getString("USER_ID_TELINK2", "");
					TalkNewParse1350 parse = new TalkNewParse1350(myAuthId);
					
					
					if(parse.parse(bodyData)){
						if(parse.retCode == 1){
							Map<String, String> notExistFriend = new HashMap<String, String>();
							playotoSql.getExecuteGRelation().commitGRelationInfo(parse.gRelationInfo, true, notExistFriend);
							
							//1230전문을 날린다
							List<String> notExistFriendList = new ArrayList<String>(notExistFriend.values());
							
							try{
				
								// The session id is read again for each request. An exception is
								// logged and stops the remaining requests.
								for(int i=0; notExistFriendList != null && i<notExistFriendList.size(); i++){
									String sessionId = spf.getString("SESSION_ID", "");
									
									String sendData = TalkNewMakePacket.make1230(sessionId, notExistFriendList.get(i));
									HttpSendTask http1230 = new HttpSendTask(null, mHandler, 1230, false, "POST", mActivity, 2, playotoSql);
									http1230.executeTask("http://api1.chat-server.example:9080/message", "1230", "1230", sendData, sessionId);
								}
								
								
							}catch(Exception e){
								Log.e("OV_TALK", e.toString(), e);
							}
						}
						
					}
				}
				
				break;
			// The parse result is not checked; friend data is committed only when retCode is
			// positive and fRelationInfo is not null.
			case 1230:
				b = (Bundle) msg.obj;
				
				if(b.containsKey("MSG_BODY_DATA")){
					String bodyData = b.getString("MSG_BODY_DATA");
					
					
					TalkNewParse1210_1225_1230 parse1230 = new TalkNewParse1210_1225_1230();
					
					parse1230.parse(bodyData);
					
					if(parse1230.retCode > 0 && parse1230.fRelationInfo != null){
						playotoSql.getExecuteFRelation().commitFRelationInfo(parse1230.fRelationInfo, true);
					}
					
				}
				
				break;
			// The invite answer reply: success commits the user's own invite state, broadcasts a
			// friend-list refresh, and then updates this dialog for accept or closes it for
			// decline.
			case 1980:
				b = (Bundle) msg.obj;
				
				if(b.containsKey("MSG_BODY_DATA")){
					String bodyData = b.getString("MSG_BODY_DATA");
					
					TalkNewParse1975 parse = new TalkNewParse1975();
					
					if(parse.parse(bodyData)){
						if(parse.retCode > 0){
							
							SharedPreferences spf = mActivity.getSharedPreferences("TALK", Activity.MODE_PRIVATE);
							String myId = spf.getString("USER_ID_TELINK2", "");
							
							//거절인경우
							int state = 3;
							if(isAccept){
								state = 2;
							}
							
							playotoSql.getExecuteGRelation().commitGroupInviteState(groupInfo.getGroupId(), myId, state, true);
							
							// Tells other screens to reload the friend list after the invite state
							// changed.
							Intent intent = new Intent();
							intent.setAction("ACTION_REFRESH_FREIND_LIST");
							mContext.sendBroadcast(intent);
							
							if(isAccept){
								Toast.makeText(mActivity, groupInfo.getGroupName() + mActivity.getString(R.string.s_group_invite_accept_202), Toast.LENGTH_SHORT).show();
								
								llGroupIn.setVisibility(View.VISIBLE);
								ivBookMark.setVisibility(View.VISIBLE);
								llGroupInvite.setVisibility(View.GONE);
								
								// The group is read again from relationMap before redrawing, so
								// refreshUserPic uses that copy rather than the one passed to
								// setProfileData.
								groupInfo = relationMap.getGRelationInfo(groupInfo.getGroupId());
								
								refreshUserPic();
								
								//그룹입장메세지 삽입
								insertJoinMsg(parse.msgId, parse.regDate);
								
							}else{
								
								Toast.makeText(mActivity, mActivity.getString(R.string.s_group_invite_reject_202), Toast.LENGTH_SHORT).show();
								dismiss();
							}
				
						}else if(parse.retCode == -510 || parse.retCode == -560){
							if(parse.retCode == -510)
								Toast.makeText(mActivity, mActivity.getString(R.string.exception_fail_permission), Toast.LENGTH_SHORT).show();
							else
								Toast.makeText(mActivity, mActivity.getString(R.string.s_group_no_state_invite_202), Toast.LENGTH_SHORT).show();
							
							SharedPreferences spf = mActivity.getSharedPreferences("TALK", Activity.MODE_PRIVATE);
							String sessionId = spf.getString("SESSION_ID", "");
							
							String sendData = TalkNewMakePacket.make1350(sessionId, groupInfo.getGroupId());
							HttpSendTask http1350 = new HttpSendTask(null, mHandler, 1350, false, "POST", mActivity, 2, playotoSql);
							http1350.executeTask("http://api1.chat-server.example:9080/message", "1350", "1350", sendData, sessionId);
							
							Toast.makeText(mActivity, mActivity.getString(R.string.s_group_not_invite_user_202), Toast.LENGTH_SHORT).show();
	
						}else{
							// Any other code is shown with its number in a dialog.
							LayoutUtil.showDefaultDialog(mActivity, mActivity.getString(R.string.cm_cmt_check_network) + "(" + parse.retCode + ")", 
									mActivity.getString(R.string.cm_ok_btn), null, true, null, null);
						}
						
					}else{
						// A body that fails to parse shows the generic network dialog without a
						// code.
						LayoutUtil.showDefaultDialog(mActivity, mActivity.getString(R.string.cm_cmt_check_network ), 
								mActivity.getString(R.string.cm_ok_btn), null, true, null, null);
					}
					
				}else{
					// A reply without a body shows the same dialog.
					LayoutUtil.showDefaultDialog(mActivity, mActivity.getString(R.string.cm_cmt_check_network ), 
							mActivity.getString(R.string.cm_ok_btn), null, true, null, null);
				}
				break;
			}
		}
	};

	
	//그룹 참가시 그룹입장메세지 삽입
	private void insertJoinMsg(String msgId, long regDate){
			SharedPreferences spf = mContext.getSharedPreferences("TALK", Activity.MODE_PRIVATE);
			
			String myId = spf.getString("USER_ID_TELINK2", "");
			
			MsgInfo msgInfo = new MsgInfo();
			msgInfo.setMsgId(msgId);
			msgInfo.setCheckMsgId(msgId);
			msgInfo.setSenderId("");
			msgInfo.setMsgType(34);
			msgInfo.setMsgContent(myId);
			msgInfo.setMsgTime(regDate);
			
			msgInfo.setGroupId(this.groupInfo.getGroupId());
			
			ARIACipher cipher = null;
			try{
				cipher = new ARIACipher(spf.getString("DBEN_KEY", ""));
			}catch(Exception e){
			
			}
			
			playotoSql.getExecuteChatRoom()
				.receiveMessageCommit(mContext, true, msgInfo, this.groupInfo.getGroupId(), this.groupInfo.getGroupId(), cipher, null, true);
			
			//메세지 갱신	
			Intent intent = new Intent();
			intent.setAction("ACTION_TELINK_UPDATE_CHAT_LIST");
			mContext.sendBroadcast(intent);
			
	}
	
	/**
	 * Shows the shared custom toast, centered and raised by the common_55 dimension; a flag of 1
	 * uses the "added" text and any other value uses the "removed" text, rendered through
	 * Html.fromHtml.
	 */
	private void showFavToast(int iFlag){
		
		if(favStateToast == null || tvFavState == null){
			
			favStateToast = new Toast(mContext);
			
			View v = mActivity.getLayoutInflater().inflate(R.layout.toast_favorite_state, null);
			
			tvFavState = (TextView) v.findViewById(R.id.tv_toast_favorite_state);
			
			favStateToast.setView(v);
			favStateToast.setDuration(Toast.LENGTH_SHORT);
			favStateToast.setGravity(Gravity.CENTER, 0, -mActivity.getResources().getDimensionPixelOffset(R.dimen.common_55));
			
		}
	
		String state = "";
		if(iFlag == 1)
			state = mContext.getString(R.string.otog_favorite_added); 
		else
			state = mContext.getString(R.string.otog_favorite_removed); 
		
		tvFavState.setText(Html.fromHtml(state));
		
		favStateToast.show();
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
		
		if(onGroupModify != null)
			onGroupModify.onModify(isModify);
	}

}
