/*
 * Shows the user's pending friend requests from the local database and lets them accept or reject
 * each one. The title bar and the accept and cancel buttons on each row share one click listener.
 * A tap stores that row's FRelationInfo and an invite state in fields, then sendRequestRelation
 * posts message 1257 with the stored session ID and gives HttpSendTask the handler. The handler's
 * 1257 case reads fInfo and inviteState when the reply is handled, so both must still hold the
 * tapped row's values until then.
 */
package com.net.two.nine.three.tel.telink.fragment.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.net.two.nine.three.tel.telink.BaseFragmentActivity;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.activity.info.LayoutUtil;
import com.net.two.nine.three.tel.telink.adapter.RequestFriendsListAdapter;
import com.net.two.nine.three.tel.telink.db.renewal.FRelationInfo;
import com.net.two.nine.three.tel.telink.service.TalkService;
import com.net.two.nine.three.tel.telink.utils.socket.HttpSendTask;
import com.net.two.nine.three.tel.telink.utils.socket.TalkNewMakePacket;
import com.net.two.nine.three.tel.telink.utils.socket.parse.renewal.TalkNewParseBase;

import java.util.ArrayList;
import java.util.List;

public class FriendsRequestActivity extends BaseFragmentActivity {

	private ListView 		  			lvRequest						= null;
	private RelativeLayout 				rlNonItems 						= null;
	
	private RequestFriendsListAdapter   followerListAdapter 			= null;
	/**
	 * Backing list for the adapter. Each refresh replaces it with a new list from the database, so
	 * the adapter must be handed the new reference.
	 */
	private List<FRelationInfo>			followerAllList					= new ArrayList<FRelationInfo>();
	/**
	 * Row whose accept or cancel button was tapped last. The reply handler applies the result to
	 * this object.
	 */
	private FRelationInfo			    fInfo							= null;
	private int							inviteState						= 0;		//  1:承認, 2:拒否
	
	//--------------------------------------------
	// タイトルボタンのイベント
	//--------------------------------------------
	private View.OnClickListener titleBtnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
			switch (v.getId()) {
				case R.id.ll_cm_title_bar_left: {
					finish();
				}	break;
				case R.id.rl_accept: {		//  Acceptボタンのクリック
					
					// The tapped button's tag must hold that row's FRelationInfo, or this cast
					// fails.
					fInfo = (FRelationInfo)v.getTag();
					
					inviteState = 1;
					 // 送信
					sendRequestRelation();
					
				}	break;
				case R.id.rl_cancel: {		//	Cancelボタンのクリック
					
					fInfo = (FRelationInfo)v.getTag();
					inviteState = 2;
					// 送信
					sendRequestRelation();
					
				}	break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// タイトルバーの表示
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		// Android requires requestWindowFeature to be called before setContentView, otherwise it
		// throws.
		setContentView(R.layout.activity_request_friends);
		
		// レイアウトの設定
		LayoutUtil.setTileBar(this, R.layout.title_common,
				R.id.ll_cm_title_bar_left, true, -1,
				R.id.ll_cm_title_bar_right_1, false, -1,
				R.id.ll_cm_title_bar_right_2, false, -1,
				R.id.tv_cm_title_bar_title, getString(R.string.tap_friend_request), titleBtnClick);
		
		initLayout();
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		
	}


	@Override
	protected void onPause() {
		super.onPause();
	}


	@Override
	protected void onDestroy() {
		
		super.onDestroy();
	}
	
	//-------------------------------------------------
	// レイアウトの初期化
	//-------------------------------------------------
	private void initLayout(){
		
		lvRequest							= (ListView)findViewById(R.id.lv_request_friends);
		rlNonItems							= (RelativeLayout)findViewById(R.id.rl_request_friends_none_item);
		
		// The adapter gets titleBtnClick, so the row buttons use the same listener as the title
		// bar.
		followerListAdapter 				= new RequestFriendsListAdapter(this, lvRequest, 
				R.layout.dialog_request_friends_item, followerAllList, 
				userThumbLoader, playotoSql, titleBtnClick);
		
		// Runs after the adapter is built, because updateFollowerLst returns early while the
		// adapter is null.
		updateFollowerLst();
		
		lvRequest.setAdapter(followerListAdapter);
	}
	
	//--------------------------------------------------------
	// フォロワーリストの更新
	//--------------------------------------------------------
	private void updateFollowerLst(){
		
		// If the database or the adapter is missing, nothing is loaded and the list stays empty.
		if(playotoSql == null)
			return;
		if(followerListAdapter == null)
			return;

		followerAllList.clear();
		// Clearing first empties the old list the adapter still holds. The new list then reaches
		// the adapter through setAdapterData below.
		followerAllList = playotoSql.getExecuteFRelation().getInviteList();
		
		if (followerAllList.size() > 0) {
			rlNonItems.setVisibility(View.GONE);
			lvRequest.setVisibility(View.VISIBLE);
			
			// With 3 pending requests the title becomes the label followed by "(3)".
			String title = getString(R.string.tap_friend_request) + "(" + followerAllList.size() + ")";
			LayoutUtil.setTitleName(this, R.id.tv_cm_title_bar_title, title);
			
		} else {
			rlNonItems.setVisibility(View.VISIBLE);
			lvRequest.setVisibility(View.GONE);
		}

		followerListAdapter.setAdapterData(followerAllList);
	}

	
	//-----------------------------------------------------------------------------------------------------
	// (1257) フォロワーの承認・拒否を要求します
	//-----------------------------------------------------------------------------------------------------
	@SuppressLint("HandlerLeak")
	private Handler			handler					= new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			
			case 1257:	{		//  1257 承認・拒否の受信
				
				// msg.obj must be a Bundle here. The reply body is read only if the MSG_BODY_DATA
				// key is present.
				Bundle b = (Bundle) msg.obj;
				
				if(b.containsKey("MSG_BODY_DATA")){
					
					String bodyData = b.getString("MSG_BODY_DATA");
					
					TalkNewParseBase	relation	= new TalkNewParseBase();
					if(relation.parse(bodyData)){
						
						// A positive code means the server applied the request. The local row and
						// database record are then updated to match inviteState.
						if(relation.retCode > 0 ){
							
							if(inviteState == 1){		//  承認
								
								// On accept the entry's state is set to 3 and it is marked new.
								// The database record gets the matching state values.
								fInfo.setRelationState(3);	//  承認
								fInfo.setIsNew(1);
								
								if(playotoSql != null){
									playotoSql.getExecuteFRelation().updateFRelationState(true, fInfo.getAuthId(), 1, 3, -1);
									
									Toast.makeText(FriendsRequestActivity.this, 
											String.format(getString(R.string.otog_add_friend), fInfo.getSaveName()), 
											Toast.LENGTH_SHORT).show();
								}
								
							}else{						//  拒否
								
								// On reject the entry's state is set to 2, and the database is
								// updated with reject values.
								fInfo.setRelationState(2);	
								
								if(playotoSql != null){
								
									playotoSql.getExecuteFRelation().updateFRelationState(true, fInfo.getAuthId(), 2, -1, 5);
									Toast.makeText(FriendsRequestActivity.this, 
											String.format(getString(R.string.friend_request_refuse), fInfo.getSaveName()), 
											Toast.LENGTH_SHORT).show();
								}
							}
							
							// リストの更新
							updateFollowerLst();
							// The list is reloaded from the database, so the handled request no
							// longer appears if its stored state changed.
							followerListAdapter.notifyDataSetChanged();
						
						}else if(relation.retCode == -503 || relation.retCode == -502){		//  セッションID切れ

							// Codes -503 and -502 mean the session has expired. The user's service
							// session is stopped instead of updating the list.
							TalkService.startUserKill(FriendsRequestActivity.this);
							
						}else if(relation.retCode == -507){	//  ユーザーが存在しない
					
							// When the other user no longer exists, their local relation record is
							// deleted.
							playotoSql.updateDelete(true, fInfo.getAuthId(), 2, 1);

							Toast.makeText(FriendsRequestActivity.this, getString(R.string.exception_id_not_exist), Toast.LENGTH_SHORT).show();
						}
					}
				}
				
				// Runs after every 1257 reply, even when parsing fails, so the contact refresh
				// broadcast is always sent.
				handler.sendEmptyMessage(800016);
				
			}	break;
			case 800016:	{  //	コンタクトの更新のリクエスト
				
				Intent action = new Intent();
				action.setAction("com.net.two.nine.three.tel.telink.ACTION_START_CONTACT");
				sendBroadcast(action);
				
			}	break;
			}
		}
	};
	
	// (1257) （自分から）フォロー：承認・拒否
	//------------------------------------------------------------------------------
	private void sendRequestRelation() {
					
		SharedPreferences appstat = getSharedPreferences("TALK", MODE_PRIVATE);				
		// The session ID is read from the "TALK" preferences. If none is stored, an empty string
		// is sent.
		String sessionId = appstat.getString("SESSION_ID", "");
		
		// The request carries the target's auth ID and inviteState as text, "1" to accept or "2"
		// to reject.
		String data = TalkNewMakePacket.make1257(sessionId, fInfo.getAuthId(), String.valueOf(inviteState));
		
		// 1257のhttp通信
		HttpSendTask http1257 = new HttpSendTask(getProgressDialLog(), handler, 
				1257, false, "POST", this, 2, playotoSql);
		// The reply comes back to the handler under message code 1257.
		http1257.executeTask("http://api1.example:9080/message", "1257", "1257", data, sessionId);
	}
	
}
