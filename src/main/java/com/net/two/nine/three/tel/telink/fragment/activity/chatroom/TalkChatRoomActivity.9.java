package com.net.two.nine.three.tel.telink.fragment.activity.chatroom;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Vibrator;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.net.two.nine.three.tel.telink.BaseFragmentActivity;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.db.renewal.ChatRoomInfo;
import com.net.two.nine.three.tel.telink.db.renewal.FCountryPlaceInfo;
import com.net.two.nine.three.tel.telink.db.renewal.FRelationInfo;
import com.net.two.nine.three.tel.telink.db.renewal.MsgInfo;
import com.net.two.nine.three.tel.telink.utils.FileIOUtil;
import com.net.two.nine.three.tel.telink.utils.ImageUtil;
import com.net.two.nine.three.tel.telink.utils.StringUtil;
import com.net.two.nine.three.tel.telink.utils.cache.ILImageView;
import com.net.two.nine.three.tel.telink.utils.cache.ImageLoader;
import com.net.two.nine.three.tel.telink.utils.socket.TalkNewMakePacket;
import com.calvivia.android.lib.satellitemenu.view.SatelliteMenu;
import com.calvivia.android.lib.satellitemenuitem.SatelliteMenuItem;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 
 * @ClassName: TalkChatRoomActivity.java
 * @Package: com.net.two.nine.three.tel.telink.fragment.activity.chatroom
 * @Description: 개인채팅, 그룹채팅 프로그램 화면 
 * 
 */
public class TalkChatRoomActivity extends BaseFragmentActivity  {	
	
	/**
	 * 패킷 순번별로 전송한 메시지를 저장하는 Map객체
	 * */
	@SuppressLint("UseSparseArrays")
	private Map<Integer, Object> sendMsgMaps;	
	
	/**
	 * 더보기 메뉴 버튼
	 * */
	private SatelliteMenu smSingleMenu;	
	
	/**
	 * 그룹,개인 여부값
	 * */ 
	private int isGroup;
	
	/**
	 * Receiver id값
	 * */ 
	private String receiverId;		
	
	/**
	 * 추가메뉴 항목 클릭 리스너
	 * */
	private SatelliteMenu.SateliteClickedListener sateliteClick; 	
	
	//cancel layout
	private  WindowManager windowManager;
	private RelativeLayout cancelView;
	private WindowManager.LayoutParams windowParams;
	private int cancelImgHeight;
	private int cancelImgY;
	
	/**
	 * 새로운 메시지 도착후 출력하는 레이아웃
	 * */
	private LinearLayout llNewMessage;	
	/**
	 * 최하단 리스트 포지션에 있는지 여부값
	 * */
	private boolean isPositionLast;
		
	
	//녹음중 사운드 촬영시 나오는 레이어 객체
	private LinearLayout llRecordCerVer;
	//녹음중 사운드 촬영시 애니메이션 레이아웃
	private ImageView ivRing1, ivRing2, ivRing3;
	
	/**
	 * 새로운 메시지 수신시 화면 상단에 출력하는 메시지 토스트
	 * */
	private Toast toast;
	
	private LinearLayout llBase;
	private ILImageView toastIvThumb;
	private TextView toastTvNick;
	private TextView toastTvContents;
	
	//사운드 풀
	private SoundPool soundPool;
	//사운드풀에서 사용할 비프음 ID
	private int soundBeep;
	
	private Vibrator vibrator;
	
	private AudioManager aManager;
	
	private ImageView ivChatRoomBackPic;
	
	//좌표값저장을 위한 배열
	private int[] locationTarget;
	
	 //UI 작업 처리를 위한 handler
	 private Handler mHandler;
	
	private  void makeCancelview(View mTargetView) {
		
		// The window parameters and the Y position are computed only while cancelImgHeight is -1,
		// and this block never changes cancelImgHeight, so it runs on every call unless another
		// part of the class updates that value.
		if (cancelImgHeight == -1) {
			windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			windowParams = new WindowManager.LayoutParams();
			windowParams.gravity = Gravity.TOP | Gravity.LEFT;
			windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
			windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
			windowParams.format = PixelFormat.TRANSLUCENT;
			// The 100 px added to the image dimension leaves room for the help text and padding
			// beneath the image.
			cancelImgHeight = (int)getResources().getDimension(R.dimen.dimen_chat_cancel_height) + 100;
			
			mTargetView.getLocationOnScreen(locationTarget);
			
			Rect rectgle= new Rect();
		    Window window= getWindow();
		    window.getDecorView().getWindowVisibleDisplayFrame(rectgle);
			
			// The panel is placed above the target view: its screen Y minus the panel height,
			// minus the status bar offset given by the visible frame top, minus another 100 px of
			// margin. Example: target Y 1500, cancel dimension 200 so height 300, frame top 60
			// gives 1500-300-60-100 = 1040.
			cancelImgY = locationTarget[1]-cancelImgHeight-rectgle.top-100 ;
		}
	
		RelativeLayout rl = new RelativeLayout(this);
		
		LinearLayout llBodyView = new LinearLayout(this);
		llBodyView.setBackgroundResource(R.drawable.shape_voice_cancel_help_bg);
		llBodyView.setOrientation(LinearLayout.VERTICAL);
		llBodyView.setPadding(0, 25, 0, 25);
		
		RelativeLayout.LayoutParams bodyParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		bodyParam.setMargins(20, 0 , 20, 0);
		llBodyView.setLayoutParams(bodyParam);
		
		ImageView image = new ImageView(this);
		image.setImageResource(R.drawable.chats_etc_voice_cancle);
		LinearLayout.LayoutParams imageParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.dimen_chat_cancel_height));
		image.setLayoutParams(imageParam);
		llBodyView.addView(image);
		
		TextView text = new TextView(this);
		text.setText(getString(R.string.chatting_voice_mode_cmt_use_info));		
		text.setTextColor(Color.WHITE);
		text.setGravity(Gravity.CENTER_HORIZONTAL);
		llBodyView.addView(text);
		
		rl.addView(llBodyView);
		
		
		windowParams.x = 0;
		windowParams.y = cancelImgY;
		// The panel is added straight to the WindowManager rather than to this activity's layout,
		// so it must be taken off with removeCancelView; calling this again before that adds a
		// second panel and loses the reference to the first.
		windowManager.addView(rl, windowParams);
			        
		cancelView = rl;
    }
 
	private void removeCancelView() {
		if(cancelView != null) {
			// cancelView is cleared after removal so a second call does nothing instead of
			// removing a view that is no longer attached.
			windowManager.removeView(cancelView);
			cancelView = null;
		}
	} //END
	
	private void startRingAnimation() {
		llRecordCerVer.setVisibility(View.VISIBLE);
		ivRing1.setVisibility(View.VISIBLE);
		ivRing2.setVisibility(View.VISIBLE);
		ivRing3.setVisibility(View.VISIBLE);
		// The three rings share one animation, started 0, 200 and 400 ms apart, so they pulse one
		// after another.
		ivRing1.startAnimation(createRingAnimation(0));
		ivRing2.startAnimation(createRingAnimation(200));
		ivRing3.startAnimation(createRingAnimation(400));
	}

	private void stopRingAnimation() {
		llRecordCerVer.setVisibility(View.GONE);
		// Animations are cleared before the views are hidden so the rings do not keep running
		// while hidden.
		ivRing1.clearAnimation();
		ivRing2.clearAnimation();
		ivRing3.clearAnimation();
		ivRing1.setVisibility(View.GONE);
		ivRing2.setVisibility(View.GONE);
		ivRing3.setVisibility(View.GONE);
	}
	
	private Animation createRingAnimation(int offset) {
		Animation ani = AnimationUtils.loadAnimation(this, R.anim.anim_voice_recording_scale);
		ani.setStartOffset(offset);		
		return ani;
	}
	
	
	/**
	 * 
	 * @Title : getDistance
	 * @Type : int
	 * @description : 시작 x,y 값과 끝에 있는 x,y 좌표값을 가져와서 거리계산한다.
	 */
	private  int getDistance(float posX, float posY, float toX, float toY) {
		// Straight-line distance, cut to an int. Example: from (0,0) to (3,4) gives 5.
		return (int)Math.sqrt( Math.pow((toX - posX), 2)+ Math.pow((toY - posY), 2) );
	}
	
	/**
	 * 
	 * @Title : addMyInfo
	 * @Type : FRelationInfo
	 * @description : 저장된 내 프로필 정보로 친구정보 객체를 만든다.
	 * @param spf 내 프로필 정보가 저장된 SharedPreferences
	 */
	private FRelationInfo addMyInfo(SharedPreferences spf) {
		
		FRelationInfo myInfo = new FRelationInfo();
		
		myInfo.setImgCheckSum(spf.getString("MY_PHOTO_", ""));
		myInfo.setUserName(spf.getString("MY_PROFILE_NAME",""));
		myInfo.setNickName(spf.getString("MY_PROFILE_NAME",""));
		
		// The birthday is year, month and day joined with no separators; any part that is not
		// stored adds nothing to the string.
		String birthDay = spf.getString("MY_PROFILE_YEAR","") +spf.getString("MY_PROFILE_MONTH","")+spf.getString("MY_PROFILE_DAY","");
		
		myInfo.setBirthDay(birthDay);
		myInfo.setStateMessage(spf.getString("STATE_NAME",""));
		myInfo.setAuthId(spf.getString("USER_ID_TELINK2",""));
		myInfo.setSex(spf.getInt("MY_GENDER",0));
		
		// The returned place info is used without a null check, so getCountryPlaceInfo must return
		// an object even for an empty or unknown key.
		FCountryPlaceInfo homeTownDetail = playotoSql.getExecuteFRelation().getCountryPlaceInfo(spf.getString("MY_PROFILE_HOMETOWN",""));
		
		myInfo.setHomeTown(homeTownDetail.getUniqueId());
		myInfo.setHomeTownDetail(homeTownDetail);
		
		FCountryPlaceInfo currentLocationDetail = playotoSql.getExecuteFRelation().getCountryPlaceInfo(spf.getString("MY_PROFILE_CUR_LOC",""));
		myInfo.setCurrentLocation(currentLocationDetail.getUniqueId());
		myInfo.setCurLocDetail(currentLocationDetail);
		
		return myInfo;
	} //END
	
	/**
	 * 
	 * @Title : sattleLiteInitView
	 * @Type : void
	 * @description : 채팅방 추가메뉴(지도, 갤러리, 카메라)를 생성 
	 */
	private void sattleLiteInitView() {
		int menuSize = getResources().getDimensionPixelSize(R.dimen.dimen_sm_menu_size);
		// The menu is built only once; later calls do nothing, so the listener set here is
		// whatever sateliteClick held on the first call.
		if(smSingleMenu == null) {
			  smSingleMenu = (SatelliteMenu) findViewById(R.id.sm_chatroom_single_menu);
			  smSingleMenu.setButtonSize(menuSize);
			  smSingleMenu.setIconSize(menuSize);
			  
			  smSingleMenu.setMainImage(R.drawable.cm_ico_circle_menu_plus, R.drawable.cm_btn_circle_menu_main);
			  // Items are added in the order map (0), gallery (1), camera (2); the click listener
			  // tells them apart by this order.
			  List<SatelliteMenuItem> items = new ArrayList<>();
			  
			  //지도(0)
			  items.add(new SatelliteMenuItem(R.drawable.cm_ico_circle_menu_location, R.drawable.cm_ico_circle_menu_location, R.drawable.cm_btn_circle_menu_main));
			 //갤러리(1)
			  items.add(new SatelliteMenuItem(R.drawable.cm_ico_circle_menu_gallery, R.drawable.cm_ico_circle_menu_gallery, R.drawable.cm_btn_circle_menu_main));
			 //카메라(2)
			  items.add(new SatelliteMenuItem(R.drawable.cm_ico_circle_menu_camera, R.drawable.cm_ico_circle_menu_camera, R.drawable.cm_btn_circle_menu_main));			  
	
			  smSingleMenu.addItems(items);	
			  smSingleMenu.setOnItemClickedListener(sateliteClick);
		}
	}	
	
	/**
	 * 
	 * @Title : getSharedSessionId
	 * @Type : String
	 * @description : Local 세션 아이디 값을 가져온다.
	 */
	private String getSharedSessionId() {
		SharedPreferences spf = getSharedPreferences("TALK",MODE_PRIVATE);		

		return spf.getString("SESSION_ID", "");
		
	}
	
	
	
	/**
	 * 
	 * @Title : readItemServerAlert
	 * @Type : void
	 * @description : 해당 메시지 서버알림
	 * @param msgInfo 읽음 확인을 보내는 메시지 정보
	 */
	private void readItemServerAlert(MsgInfo msgInfo) {
		
		String sessionId= getSharedSessionId();
		String sendData = TalkNewMakePacket.make1315(sessionId, msgInfo.getMsgId());
		if(talkService != null) {
			// The message is marked read locally and in the database before the server is told;
			// when talkService is null nothing is changed and nothing is sent.
			msgInfo.setReadCheck(2);
			if(playotoSql != null ) {
				playotoSql.updateReadMessage(true, receiverId, isGroup, msgInfo.getMsgId(), 2);
			}
			mHandler.sendEmptyMessage(800015);
			
			// The packet sequence is the current time in milliseconds modulo 999999999, so it
			// always fits in a positive int; two sends in the same millisecond get the same key
			// and the later one replaces the earlier entry in sendMsgMaps.
			int packetSeq = (int)(System.currentTimeMillis() %999999999);
			// The message is stored under its sequence before the packet is sent, so a reply that
			// carries this sequence can be matched back to it.
			sendMsgMaps.put(packetSeq, msgInfo);				
			talkService.sendChatPacket("1315", packetSeq, sessionId, sendData);
		}
	}//END
	
	

	private void updateMsgCount(MsgInfo info,int send,int receive,int read) {
		
		//기존 읽음수가 새롭게 지정된 읽음수보다 크거나, 읽음수가 같고 기존 받음수가 큰 경우는 업데이트 하지 않음
		int readTmp = info.getReadCount();
		int recTmp = info.getReceiveCount();
		// The stored counts are replaced only when the new read count is higher, or equal with a
		// receive count at least as high, so a late or repeated update never lowers what is shown.
		// Example: stored read 3, receive 5; (read 3, receive 4) is ignored, (read 3, receive 6)
		// and (read 4, receive 0) are applied.
		if(readTmp <= read && (readTmp != read || recTmp <= receive) ) { 
			
			// A negative argument means "leave this count unchanged"; each count is set on its own
			// once the guard above passes.
			if(send > -1) info.setSendCount(send); 
			if(receive > -1) info.setReceiveCount(receive); 
			if(read > -1) info.setReadCount(read); 
		}
	}
	
	
	
	/**
	 * 
	 * @Title : settingWallPaper
	 * @Type : void
	 * @description : 채팅방 배경(색, 패턴, 이미지)을 설정한다.
	 */
	private void settingWallPaper(ChatRoomInfo chatInfo) {

		// The old picture is cleared first so a room with only a colour or pattern does not keep
		// the previous picture.
		ivChatRoomBackPic.setImageBitmap(null);
		SharedPreferences spf = getSharedPreferences("TALK",MODE_PRIVATE);
		if(chatInfo != null) {
			//배경이미지 주소 체크
			if (TextUtils.isEmpty(chatInfo.getBackgroundUrl())) {

				//배경효과 색
				boolean isSetColor = false;
				// An empty value or "none" on the room falls back to the colour saved in
				// preferences, and then to f5f5f5.
				if(TextUtils.isEmpty(chatInfo.getBackgroundColor()) || chatInfo.getBackgroundColor().equals("none")) {
					
					String colorId = spf.getString("WALL_PAPER_COLOR", "f5f5f5");		
					if(TextUtils.isEmpty(colorId)) colorId = "f5f5f5";
					setColor(getResId(colorId, true));
					
				} else {
					
					isSetColor = true;
					setColor(getResId(chatInfo.getBackgroundColor(),true));
					
				}
				
				//배경효과 패턴
				boolean isSetPattern = false;
				if(TextUtils.isEmpty(chatInfo.getBackgroundPattern()) || chatInfo.getBackgroundPattern().equals("none")) {
					
					String patternId = spf.getString("WALL_PAPER_PATTERN", "pattern_etc_common");
					if(TextUtils.isEmpty(patternId)) patternId = "pattern_etc_common";
					setPattern(getResId(patternId, false));
					
				} else {
					
					isSetPattern = true;
					setPattern(getResId(chatInfo.getBackgroundPattern(), false));
				}
				
				//색과 패턴이 지정되어 있는게 없는 경우
				if(!isSetColor && !isSetPattern) {
					
					//이미지 주소 설정
					String picPath = spf.getString("WALL_PAPER_URL", "");
					if(TextUtils.isEmpty(picPath)) {
						
						
					} else {
						
						Bitmap backgroundBm = BitmapFactory.decodeFile(picPath);
						if(backgroundBm == null) {
							
							// A picture that can no longer be decoded has its saved path cleared
							// so later rooms stop trying to load it.
							spf.edit().putString("WALL_PAPER_URL", "").commit();
						} else {
							ivChatRoomBackPic.setImageBitmap(backgroundBm);
						}
					}
				}
				
			} else {
				
				//배경이미지 있는 경우
				Bitmap backgroundBm = BitmapFactory.decodeFile(chatInfo.getBackgroundUrl());
				if(backgroundBm == null) {					
					// A room picture that cannot be decoded is cleared in the database; the view
					// is still set, to null, which leaves the colour and pattern showing.
					playotoSql.getExecuteChatRoom().updateWallPaper(true, receiverId, isGroup,  2, "");
				} 
				ivChatRoomBackPic.setImageBitmap(backgroundBm);
			}
		} else {

			String colorId = spf.getString("WALL_PAPER_COLOR", "f5f5f5");		
			if(TextUtils.isEmpty(colorId)) colorId = "f5f5f5";
			setColor(getResId(colorId, true));
			
			String patternId = spf.getString("WALL_PAPER_PATTERN", "pattern_etc_common");
			if(TextUtils.isEmpty(patternId)) patternId = "pattern_etc_common";
			setPattern(getResId(patternId, false));
			
			//이미지 주소 설정
			String picPath = spf.getString("WALL_PAPER_URL", "");
			if(TextUtils.isEmpty(picPath)) {
				
				
			} else {
				
				Bitmap backgroundBm = BitmapFactory.decodeFile(picPath);
				if(backgroundBm == null) {					
					spf.edit().putString("WALL_PAPER_URL", "").commit();	
				} else {
					ivChatRoomBackPic.setImageBitmap(backgroundBm);
				}
			}
		}
	}		
	
	//새로운 메시지가 도착한곳이 최신화 되어있지 않을때 출력해주는 레이아웃(최상단이던 혹은 홈영역으로 갔다가 온 영역에서 글을 받을때)
	private ILImageView ivNewMessage;
	private TextView tvNewMessageNick;
	
	private void showNewMessage(final  MsgInfo messageInfo) {
		//최신화 영역이 아닐때
		mHandler.post( new Runnable() {
			
			@Override
			public void run() {

				// The banner is shown only when the list is not at its last position; at the
				// bottom the new message is already visible.
				if (messageInfo != null && !isPositionLast) {
					llNewMessage.setVisibility(View.VISIBLE);
					llNewMessage.setTag(messageInfo);

					if(messageInfo.getFriendInfo() != null) {

						String url = ImageUtil.getDownLoadURL(TalkChatRoomActivity.this, "0", messageInfo.getSenderId(), "1");						
						Bitmap bitmap = userThumbLoader.addLoadData(url, 0, messageInfo.getSenderId(), ivNewMessage, null, null, null);
						
						if (bitmap == null) {							
							ivNewMessage.setImageResource(R.drawable.friends_ico_basic_photo_list);
						} 

						tvNewMessageNick.setText(messageInfo.getFriendInfo().getSaveName());			
					} else {
						ivNewMessage.setImageResource(R.drawable.friends_ico_basic_photo_list);
						tvNewMessageNick.setText(("friend"));

					}
				}
			}
		});


	}
	
	/**
	 * 다른룸에서 새로운 글을 받은 경우 
	 * @param isThisRoom 현재 여러글을 읽어들을 채팅방인지에 대한 구분 boolean값 true(현재 룸에 해당), false(다른 룸에 해당)
	 */
	private void playBeepSound(final boolean isThisRoom) {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				//새로운 글 받았을때 소리 출력 
				//소리제어 처리			
				if ( aManager != null ) {
					// Sound plays only in normal ringer mode, at the music stream volume; vibrate
					// mode vibrates only for messages from another room, and silent mode does
					// nothing.
					int ringerMode = ((AudioManager) getBaseContext().getSystemService(Context.AUDIO_SERVICE)).getRingerMode();

					if (ringerMode == AudioManager.RINGER_MODE_NORMAL) {

						float leftSide = aManager
								.getStreamVolume(AudioManager.STREAM_MUSIC);
						float rightSide = aManager
								.getStreamVolume(AudioManager.STREAM_MUSIC);
						if (soundPool != null) {
							soundPool.play(soundBeep, leftSide, rightSide, 0, 0,
									1);
						}
					} else if (ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
						if (!isThisRoom) {
							if (vibrator == null) {
								vibrator = (Vibrator) getSystemService(Activity.VIBRATOR_SERVICE);
							}
							vibrator.vibrate(500);
						}
					}
				}

			}
		});
		
	}
	
	/**
	 * 
	 * @Title : showMessageToast
	 * @Type : void
	 * @description : 새로운 메시지 알림 토스트를 보여준다.
	 * @param imageLoader 이미지 로더
	 * @param toastRoomId 토스트 클릭시 진입할 채팅방 아이디
	 * @param toastMsgInfo 메시지 정보 객체
	 * @param nickName 보낸 사람 닉네임
	 * @param toastMode 토스트 클릭시 진입할 채팅방의 그룹,개인 여부값
	 */
	private void showMessageToast(ImageLoader imageLoader, final String toastRoomId,final MsgInfo toastMsgInfo, final String nickName, final int toastMode) {
		//토스트메시지
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				// The toast view is inflated once and reused, so later calls only change the
				// nickname, text and thumbnail.
				if (toast == null ) {

					toast = new Toast(TalkChatRoomActivity.this);
					View mainView = getLayoutInflater().inflate(R.layout.dialog_message_toast,null);

					llBase = (LinearLayout)mainView.findViewById(R.id.ll_base);
					llBase.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {

							// The current room is closed and the chat activity is opened again for
							// the room the toast points to.
							closeRightMenu();

							finish();

							SharedPreferences spf = getSharedPreferences("TALK",MODE_PRIVATE);
							startChatRoomActivity(TalkChatRoomActivity.this,spf.getString("USER_ID_TELINK2",""), toastMode,  toastRoomId, false);

						}
					});			

					toastIvThumb = (ILImageView)mainView.findViewById(R.id.iv_thumb);
					toastTvNick = (TextView)mainView.findViewById(R.id.tv_nick);
					toastTvContents = (TextView)mainView.findViewById(R.id.tv_contents);
					toast.setView(mainView);
					toast.setDuration(Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP, 0, 150);
				}

				toastTvNick.setText(nickName);

				//채팅메시지에 따라서 보여지는 부분이 다르므로 아래 처리해서 잘 노출시킨다.				
				setToastContents(toastTvContents, toastMsgInfo);

				String path = FileIOUtil.getDefaultDiskCachePath(TalkChatRoomActivity.this, "friend");
				
				String url = ImageUtil.getDownLoadURL(TalkChatRoomActivity.this, "0", toastMsgInfo.getSenderId(), "1");					
				Bitmap bitmap = userThumbLoader.addLoadData(url, 0, toastMsgInfo.getSenderId(), toastIvThumb, path, null, null);
				if(bitmap == null) toastIvThumb.setImageResource(R.drawable.cm_etc_profile_photo_friend_60);
				toast.show();

			}
		});		

	}	
	
	/**
	 * 
	 * @Title : setToastContents
	 * @Type : void
	 * @description : 해당 FriendMessageToast 메시지 내용을 보내는 항목마다 다르게 보여지게 하기 위하여 호출되는 메소드
	 * @param tvContents 메시지 내용을 입력할 TextView
	 * @param toastMsgInfo 해당 메시지 정보
	 */
	private void setToastContents(TextView tvContents, MsgInfo toastMsgInfo) {

		// Message types without text show a fixed label for their kind; types 35 and 12 check
		// whether the person named in the message content has the user's own id, and if so show
		// the room-deleted label.
		if(toastMsgInfo.getMsgType() == 2 ||  toastMsgInfo.getMsgType() == 6) {

			tvContents.setText(getResources().getString(R.string.page_posting_cmt_voice_msg));

		} else if(toastMsgInfo.getMsgType() == 3) {

			tvContents.setText(getString(R.string.noti_video));

		} else if(toastMsgInfo.getMsgType() == 15) {

			tvContents.setText(getString(R.string.noti_map));

		} else if(toastMsgInfo.getMsgType() == 5) {

			tvContents.setText(getString(R.string.noti_photo));

		} else if(toastMsgInfo.getMsgType() == 11) {

			tvContents.setText(getString(R.string.chatting_room_msg_invited));

		} else if(toastMsgInfo.getMsgType() == 13) {

			tvContents.setText(getString(R.string.chatting_room_msg_del));

		} else if(toastMsgInfo.getMsgType() == 36) {

			tvContents.setText(getString(R.string.s_group_change_image_202));

		} else if(toastMsgInfo.getMsgType() == 37) {

			tvContents.setText(getString(R.string.s_group_change_name_202));

		} else if(toastMsgInfo.getMsgType() == 38) {

			tvContents.setText(getString(R.string.s_group_change_img_name_202));

		} else if(toastMsgInfo.getMsgType() == 42) {

			tvContents.setText(getString(R.string.chatting_room_msg_left));

		} else if(toastMsgInfo.getMsgType() == 34) {

			tvContents.setText(getString(R.string.s_group_user_join_202));

		} else if(toastMsgInfo.getMsgType() == 35) {

			SharedPreferences spf = getSharedPreferences("TALK",MODE_PRIVATE);
			
			if(relationMap != null) {
				FRelationInfo fInfo = relationMap.getFRelationInfo(toastMsgInfo.getMsgContent());

				//그룹장 여부	
				if(fInfo != null && fInfo.getAuthId().equals(spf.getString("USER_ID_TELINK2",""))) {

					tvContents.setText(getString(R.string.chatting_cmt_deleted_room));

				} else {

					tvContents.setText(getString(R.string.s_group_user_out_202));

				}  
			} else {
				
				tvContents.setText(getString(R.string.s_group_user_out_202));
				
			}

		} else if(toastMsgInfo.getMsgType() == 33) {

			tvContents.setText(getString(R.string.s_group_notice_regist_202));

		} else if(toastMsgInfo.getMsgType() == 12) {
			
			SharedPreferences spf = getSharedPreferences("TALK",MODE_PRIVATE);
			//그룹번호가 있는 경우 사용자 아이디를 비교해준다. 같은 경우는 그룹장이 그룹을 나가게 되므로 그룹장이 나갔습니다. 로 처리해주기 위해서
			if(relationMap != null && !TextUtils.isEmpty(toastMsgInfo.getMsgContent())) {
				 
				FRelationInfo fInfo = relationMap.getFRelationInfo(toastMsgInfo.getMsgContent());

				//그룹장 여부	
				if(fInfo != null && fInfo.getAuthId().equals(spf.getString("USER_ID_TELINK2",""))) {

					tvContents.setText(getString(R.string.chatting_cmt_deleted_room));

				} else {

					tvContents.setText(getString(R.string.chatting_room_msg_left));
				}  
			} else {

				tvContents.setText(getString(R.string.chatting_room_msg_left));
				
			}

		} else if(toastMsgInfo.getMsgType() == 1 && !TextUtils.isEmpty(toastMsgInfo.getTemp1())) {
			
			if(TextUtils.isEmpty(toastMsgInfo.getMsgContent())) {
				
				tvContents.setText(getString(R.string.cm_emoticon));
			} else {				
				
				Spannable span = StringUtil.getImoticonSpannable(this, toastMsgInfo.getMsgContent(), emoticonResource, true);
				if(span==null) {
					tvContents.setText(toastMsgInfo.getMsgContent()); 
				} else {
					tvContents.setText(span);					
				}
			}
			
		} else {
			//기본 텍스트메시지 처리해준다.
			
			if(emoticonResource != null && !TextUtils.isEmpty(toastMsgInfo.getMsgContent())) {
				Spannable span = StringUtil.getImoticonSpannable(this,toastMsgInfo.getMsgContent(), emoticonResource,true);
				if(span == null) {
					tvContents.setText(toastMsgInfo.getMsgContent());
				} else {

					tvContents.setText(span);
				}
			} else {
				tvContents.setText(getString(R.string.cm_title_new_msg));	
			}

		}


	}//END
}
