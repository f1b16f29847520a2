/*
 * Shows one emoticon pack (the comments call it a stamp) and lets the user buy and download it. At
 * startup it reads the pack id from the intent and posts request 1934. mHandler parses the reply
 * into emoticonInfo, and setEmoticon fills the views according to the pack's purchase state. The
 * download button either asks the user to confirm a paid purchase or sends request 1936 at once. A
 * successful 1936 reply saves the pack to SQL and starts EmoticonDownLoadWrapper, whose listener
 * drives the progress bar and closes the screen when the last item completes. While isLock is
 * true, neither the back key nor the title's left button closes the screen.
 */
package com.net.two.nine.three.tel.telink.fragment.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.net.two.nine.three.tel.telink.BaseFragmentActivity;
import com.net.two.nine.three.tel.telink.CalviviaTalkApplication;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.activity.info.LayoutUtil;
import com.net.two.nine.three.tel.telink.adapter.EmoticonDetailGridAdapter;
import com.net.two.nine.three.tel.telink.db.renewal.EmoticonItemInfo;
import com.net.two.nine.three.tel.telink.db.renewal.EmoticonTabInfo;
import com.net.two.nine.three.tel.telink.define.DefineSharedInfo;
import com.net.two.nine.three.tel.telink.dialog.DialogDefault;
import com.net.two.nine.three.tel.telink.utils.DeviceInfoUtil;
import com.net.two.nine.three.tel.telink.utils.FileIOUtil;
import com.net.two.nine.three.tel.telink.utils.ImageUtil;
import com.net.two.nine.three.tel.telink.utils.cache.ILImageView;
import com.net.two.nine.three.tel.telink.utils.socket.HttpSendTask;
import com.net.two.nine.three.tel.telink.utils.socket.TalkNewMakePacket;
import com.net.two.nine.three.tel.telink.utils.socket.parse.renewal.TalkNewParse1936;
import com.net.two.nine.three.tel.telink.utils.view.emoticon.EmoticonDownLoadWrapper;

import java.util.List;

/**
 * 스탬프 다운로드 상세 화면
 */
public class EmoticonDownLoadDetail extends BaseFragmentActivity implements View.OnClickListener
{
	// 인텐트로 넘어오는 스탬프 아이디, 이름
	public static final String INTENT_EMO_ID	= "INTENT_EMO_ID";
	/**
	 * Only sets the starting title; setEmoticon later replaces the title with the name the server
	 * returns.
	 */
	public static final String INTENT_EMO_NAME	= "INTENT_EMO_NAME";
	
	// Emoticon Detail Response Handler
	private final int HANDLE_EMOTICON_DETAIL = 401910;
	
	// Emoticon Download Response Handler
	private final int HANDLE_EMOTICON_DOWN_LOAD = 401920;
	
	// LOCK
	private boolean 	isLock = false; 
	
	// 구조체
	private String				emoticonId 			= null;									// 이모티콘 아이디
	/**
	 * Null until the first 1934 reply arrives. It is assigned before its retCode is checked, so it
	 * can hold a failed reply. The download button ignores taps while it is null.
	 */
	private EmoticonTabInfo 	emoticonInfo 		= null;									// 이모티콘 정보
	/**
	 * A new instance is built for each successful 1936 reply; the cancel icon stops the download
	 * through it.
	 */
	private EmoticonDownLoadWrapper	emoDownWrapper		= null;									// 이모티콘 다운로드 클래스
	/**
	 * Rebuilt on every setEmoticon call, including after a cancelled download.
	 */
	private EmoticonDetailGridAdapter emoAdapter 	= null;									// 이모티콘 그리드 아답터
	
	// 화면
	private GridView	gvEmoticon					= null;	// 그리드 뷰
	private ILImageView	ivEmoticonPicture			= null;	// 스탬프 이미지
	private ImageView	ivEmoticonNew				= null;	// 스탬프 New 표시
	private TextView	tvEmoticonName				= null;	// 스탬프 이름
	private TextView	tvEmoticonAuthorName 		= null;	// 스탬프 저작권자
	private TextView	tvEmoticonPrice				= null;	// 스탬프 가격
	private TextView	tvEmoticonState				= null;	// 스탬프 다운로드 상태
	private Button		btnEmoticonDown				= null;	// 스탬프 다운로드 버튼
	private LinearLayout llDownState				= null;	// 다운로드 상태 레이아웃 
	private ProgressBar pbDownState					= null;	// 다운로드 진행 프로그래스
	private ImageView 	ivDownCancel				= null;	// 다운 로드 취소
	private TextView 	tvDownState					= null;	// 다운로드 상태
	
	/**
	 * Number of items in the pack, set just before the download starts. Each item counts 100
	 * progress units: 5 items give a bar maximum of 500.
	 */
	private int itemIndex = 0;
	
	/**
	 * 리스너 함수 : 상단 타이틀 바의 좌측, 우측 버튼을 눌렀을때의 동작
	 */
	private View.OnClickListener titleBtnClick = new View.OnClickListener()
	{
		@Override
		public void onClick( View v )
		{
			switch ( v.getId() )
			{
				// 좌측 버튼을 눌렀을 때의 동작
				case R.id.ll_cm_title_bar_left:
				{
					// Leaves only when no download holds the lock.
					if(isLock == false) EmoticonDownLoadDetail.this.finish();
				}
				break;
			}
		}
	};
	
	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		
		// 타이틀바 설정
		requestWindowFeature( Window.FEATURE_CUSTOM_TITLE );
		setContentView( R.layout.activity_emoticon_download_detail );
		
		String emoticonName = getIntent().getStringExtra(INTENT_EMO_NAME);
    	// A missing or empty name falls back to the generic shop title.
    	if(emoticonName == null || emoticonName.isEmpty()) emoticonName = getString(R.string.cm_stamp_shop);

		LayoutUtil.setTileBar(this, 
				R.layout.title_common, 
				R.id.ll_cm_title_bar_left,  true,  -1, 
				R.id.ll_cm_title_bar_right_1,  false, -1,
				R.id.ll_cm_title_bar_right_2,  false, -1, 
				R.id.tv_cm_title_bar_title,  emoticonName, titleBtnClick );
		
		// Must run after setContentView, because init looks up views in that layout.
		init();
	}
	
	/**
	 * Id값으로 각 위젯 참조
	 */
	private void init()
	{
		// 이전 화면에서 넘어온 스탬프 아이디
		emoticonId = getIntent().getStringExtra(INTENT_EMO_ID);
		
		ivEmoticonPicture	=(ILImageView)findViewById(R.id.iv_emoticon_download_detail_pic);
		tvEmoticonName		=(TextView)findViewById(R.id.tv_emoticon_download_detail_name);
		tvEmoticonAuthorName=(TextView)findViewById(R.id.tv_emoticon_download_detail_author_name);
		tvEmoticonPrice		=(TextView)findViewById(R.id.tv_emoticon_download_detail_price);
		tvEmoticonState		=(TextView)findViewById(R.id.tv_emoticon_download_detail_state);
		btnEmoticonDown		=(Button)findViewById(R.id.btn_emoticon_download_detail_download);
		llDownState			=(LinearLayout)findViewById(R.id.ll_emoticon_download_detail_state);
		pbDownState			=(ProgressBar)findViewById(R.id.pb_emoticon_download_detail);
		ivDownCancel		=(ImageView)findViewById(R.id.iv_emoticon_download_detail_cancel);
		tvDownState			=(TextView)findViewById(R.id.tv_emoticon_download_detail_progress);
		gvEmoticon			=(GridView)findViewById(R.id.gv_emoticon_download_detail_list);
		ivEmoticonNew		=(ImageView)findViewById(R.id.iv_emoticon_download_detail_new);
		
		// The same listener serves both the download button and the cancel icon; onClick tells
		// them apart by view id.
		btnEmoticonDown.setOnClickListener(this);
		ivDownCancel.setOnClickListener(this);
		
		// 1934 전송
		SharedPreferences sp = getSharedPreferences("TALK", Context.MODE_PRIVATE);
		// Without a stored session the request carries an empty session id.
		String sessionId = sp.getString("SESSION_ID", "");
		
		String body = TalkNewMakePacket.make1934(sessionId, emoticonId, DeviceInfoUtil.getLanguage(this));
		// The reply comes back to mHandler as a message whose what is HANDLE_EMOTICON_DETAIL.
		HttpSendTask http = new HttpSendTask(getProgressDialLog(), mHandler, HANDLE_EMOTICON_DETAIL, false, "POST", this, 2, playotoSql);
		http.executeTask("http://api1.service.example:9080/message", "1934", "1934", body, sessionId);
	}
	
	/**
	 * Requires emoticonInfo to be set. It is called after a 1934 reply with retCode 1 and again
	 * after a cancelled download, which rebuilds the whole view from the current state.
	 */
	private void setEmoticon()
	{
		llDownState.setVisibility(View.GONE);
		tvDownState.setVisibility(View.GONE);
		
		// 썸네일 이미지 세팅, ILIMageView 설정
		WindowManager wm = (WindowManager)getSystemService(WINDOW_SERVICE);
		// Grid cells are a quarter of the display width: a 1080px display gives 270px cells.
		int width = wm.getDefaultDisplay().getWidth();
		
		String filePath = FileIOUtil.getDefaultDiskCachePath(this, "emoticon");
		String url = ImageUtil.getDownLoadURL(this, "6", emoticonId, "1");
		Bitmap bitmap = emoticonResource.emoticonImageLoader.addLoadData(url, 0, emoticonId, ivEmoticonPicture, filePath, null, null);
		// When addLoadData returns no bitmap, a placeholder thumbnail is shown.
		if(bitmap == null) ivEmoticonPicture.setImageResource(R.drawable.cm_ico_image_thum);
		
		// 스탬프 출력
		tvEmoticonName.setText(emoticonInfo.getEmoName());
		LayoutUtil.setTitleName(this, R.id.tv_cm_title_bar_title, emoticonInfo.getEmoName());
		
		// NEW 이미지 처리
		if(emoticonInfo.getEmoIsNew() == 1)	ivEmoticonNew.setVisibility(View.VISIBLE);
		else									ivEmoticonNew.setVisibility(View.GONE);
		
		// An empty author falls back to a fixed label.
		if(TextUtils.isEmpty(emoticonInfo.getEmoAuthor()))	tvEmoticonAuthorName.setText("TELINK");
		else										tvEmoticonAuthorName.setText(emoticonInfo.getEmoAuthor());
		
		// 스탬프 가격 및 다운로드 상태
		switch(emoticonResource.getEmoticonState(emoticonInfo.getTabId()))
		{
			// Treats a price that is empty or "0" as free; any other price is paid.
			case 0:	// 구매 되지 않은 상태
			{
				if(TextUtils.isEmpty(emoticonInfo.getEmoPrice()) || emoticonInfo.getEmoPrice().equals("0"))
				{
					tvEmoticonPrice.setVisibility(View.GONE);
					// An official flag of 1 adds the official label after the free label.
					if(emoticonInfo.getEmoOfficial() == 1)	tvEmoticonState.setText(String.format("%s(%s)", getString(R.string.emoticon_free), getString(R.string.stamp_official)));
					else									tvEmoticonState.setText(getString(R.string.emoticon_free));
					btnEmoticonDown.setText(String.format("%s(%s)", getString(R.string.text_donwload), getString(R.string.emoticon_free)));
				}
				else
				{
					tvEmoticonPrice.setVisibility(View.GONE);
					// A price of "300" is shown as "C 300"; the separate price view stays hidden.
					tvEmoticonState.setText(String.format("C %s", emoticonInfo.getEmoPrice()));
					btnEmoticonDown.setText(String.format(getString(R.string.stamp_purchased_by_credit), emoticonInfo.getEmoPrice()));
				}
			}
			break;
			
			// For an owned pack, the price moves to its own view and the button offers a download
			// of the purchased pack.
			case 1:		// 구매한 상태
			{
				tvEmoticonPrice.setVisibility(View.VISIBLE);
				tvEmoticonPrice.setText(String.format("C %s", emoticonInfo.getEmoPrice()));
				tvEmoticonState.setText(getString(R.string.stamp_purchased));
				btnEmoticonDown.setText(getString(R.string.stamp_download_purchased));
			}
			break;
			
			case 2:
			{
				// finish() does not return early, so the grid adapter below is still built.
				finish();
			}
			break;
		}
		
		// 그리드 뷰에 데이터 세팅함
		emoAdapter = new EmoticonDetailGridAdapter(this, emoticonInfo.getEmoItems(), (width/4), (width/4), emoticonResource.emoticonImageLoader);
		gvEmoticon.setAdapter(emoAdapter);
	}
	
	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
			case R.id.btn_emoticon_download_detail_download:		// 다운로드 버튼
			{
				// Taps that arrive before the detail reply are ignored.
				if(emoticonInfo == null) break;
				
				// Asks for confirmation only for a priced pack whose state is not 1. A price of
				// "0" or an owned pack goes straight to downLoad.
				if(emoticonInfo.getEmoPrice() != null && !emoticonInfo.getEmoPrice().isEmpty() && !emoticonInfo.getEmoPrice().equals("0") && emoticonResource.getEmoticonState(emoticonInfo.getTabId()) != 1)
				{
					LayoutUtil.showDefaultDialog( this, getString(R.string.stamp_purchased_comfirm_text) + "\n" + "C " + emoticonInfo.getEmoPrice(), getString(R.string.stamp_buy), getString(R.string.cm_cancel_btn), false, onDownLoadDialogListener, null );
				}
				else
				{
					downLoad();
				}
			}
			break;
			
			case R.id.iv_emoticon_download_detail_cancel:			// 다운로드 중지 버튼
			{
				// Unlocks at once; the wrapper's onEmoDownCancel callback resets the views later.
				isLock = false;
				emoDownWrapper.cancelEmoticonDownLoad();
			}
			break;
		}
	}

	// 다운로드 확인 창에서 다운로드 버튼을 눌렀을 경우의 동작
	private DialogDefault.OnDefaultDialogListener onDownLoadDialogListener = new DialogDefault.OnDefaultDialogListener(){
		@Override
		public void onOk(Object info){
			// Confirming the purchase dialog sends the same request as a free download; cancelling
			// does nothing.
			downLoad();
		};

		@Override
		public void onCancel(Object info){}
	};

	/**
	 * Sends request 1936 with request type "2". The reply is handled under
	 * HANDLE_EMOTICON_DOWN_LOAD.
	 */
	private void downLoad()
	{
		// 1936 전송
		// 데이터 요청
		SharedPreferences sp = getSharedPreferences("TALK", Context.MODE_PRIVATE);
		String sessionId = sp.getString("SESSION_ID", "");
		String requestType = "2";
		
		String body = TalkNewMakePacket.make1936(sessionId, emoticonId, requestType);
		HttpSendTask http = new HttpSendTask(getProgressDialLog(), mHandler, HANDLE_EMOTICON_DOWN_LOAD, false, "POST", this, 2, playotoSql);
		http.executeTask("http://api1.service.example:9080/message", "1936", "1936", body, sessionId);
	}
	
	/**
	 * Emoticon Download Handler
	 */
	private EmoticonDownLoadWrapper.EmoticonDownListener downListener = new EmoticonDownLoadWrapper.EmoticonDownListener()
	{
		@Override
		public void onEmoDownProgress(String tabId,int index, int ing, int max)
		{
			// View.post runs the body on the UI thread, so each callback touches views only from
			// that thread.
			llDownState.post( new Runnable()
			{
				@Override
				public void run()
				{
					btnEmoticonDown.setVisibility(View.GONE);
					llDownState.setVisibility(View.VISIBLE);
					tvDownState.setVisibility( View.VISIBLE );
					
					int maxProgress = itemIndex * 100;
					// Adds the current item's percent to 100 for each earlier item. With 4 items,
					// index 1, ing 50 and max 100, progress is 150 out of 400.
					int progress = calculateProgress(ing, max) + (index * 100);
					
					// The bar maximum is set only on the first callback of the first item.
					if(ing == 0 && index == 0) pbDownState.setMax(maxProgress);
					pbDownState.setProgress(progress);
					// Integer division: 150 / 4 shows "37%".
					tvDownState.setText(String.valueOf((progress/itemIndex)) + "%");
				}
			});
		}
		
		@Override
		public void onEmoDownFail( String tabId,int index)
		{
			llDownState.post( new Runnable()
			{
				@Override
				public void run()
				{
					// After a failure the lock is cleared, the download button comes back and the
					// bar is reset to zero.
					isLock = false;
					
					btnEmoticonDown.setVisibility( View.VISIBLE );
					llDownState.setVisibility( View.GONE );
					tvDownState.setVisibility( View.GONE );
					
					pbDownState.setMax(0);
					pbDownState.setProgress( 0 );
					tvDownState.setText( "0%" );
					
					Toast.makeText(EmoticonDownLoadDetail.this, getString(R.string.cm_cmt_check_network), Toast.LENGTH_SHORT).show();
				}
			});
		}
		
		@Override
		public void onEmoDownComplete(String tabId,int index)
		{
			// Only the completion of the last item acts. With 3 items, index 2 closes the screen
			// and earlier completions are ignored.
			if(itemIndex == index + 1)
			{
				btnEmoticonDown.post(new Runnable()
				{
					@Override
					public void run()
					{
						isLock = false;
						
						pbDownState.setMax(0);
						pbDownState.setProgress( 0 );
						tvDownState.setText( "0%" );
						
						finish();
					}
				});
			}
		}
		
		@Override
		public void onEmoDownCancel( String tabId,int index)
		{
			btnEmoticonDown.post(new Runnable()
			{
				@Override
				public void run()
				{
					btnEmoticonDown.setVisibility( View.VISIBLE );
					llDownState.setVisibility(View.GONE);
					tvDownState.setVisibility(View.GONE);
					
					pbDownState.setMax(0);
					pbDownState.setProgress( 0 );
					tvDownState.setText( "0%" );
					
					// Rereads the purchase state through emoticonResource and rebuilds the labels
					// and the grid.
					setEmoticon();
				}
			});
		}
	};
	
	/**
	 * 진행률 계산 함수
	 * @param ing
	 * @param max
	 * @return
	 */
	private int calculateProgress(int ing, int max)
	{
		// Percent of one item, truncated, and max must be above zero: ing 30 of max 120 gives 25.
		return ing*100/max;
	}
	
	/**
	 * 1934, 1936 수신시 핸들러 처리 함수
	 */
	private Handler mHandler = new Handler()
	{
		// new Handler() binds to the looper of the thread that builds the activity, so replies are
		// handled there.
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			
			Bundle bundle;
			String receiveMsg = null;
			
			switch(msg.what)
			{
				case HANDLE_EMOTICON_DETAIL:	// 이모티콘 상세 정보
				{
					bundle	= (Bundle)msg.obj;
					// A missing reply body shows the network dialog; its OK closes the screen.
					if(bundle == null || !bundle.containsKey("MSG_BODY_DATA"))
					{
						LayoutUtil.showDefaultDialog( EmoticonDownLoadDetail.this, getString(R.string.cm_cmt_check_network), getString(R.string.cm_ok_btn), null, false, onDefaultDialogListener, null );
						return;
					}
					receiveMsg = bundle.getString("MSG_BODY_DATA");
					
					emoticonInfo = new EmoticonTabInfo();
					emoticonInfo.parse(receiveMsg);
					// Any retCode other than 1 is shown in the error dialog, whose OK also closes
					// the screen.
					if(emoticonInfo.retCode == 1L)	setEmoticon();
					else	LayoutUtil.showDefaultDialog( EmoticonDownLoadDetail.this, getString(R.string.cm_cmt_check_network) + "(" + emoticonInfo.retCode + ")", getString(R.string.cm_ok_btn), null, false, onDefaultDialogListener, null );
				}
				break;
				
				case HANDLE_EMOTICON_DOWN_LOAD:	// 이모티콘 다운로드
				{
					bundle	= (Bundle)msg.obj;
					if(bundle == null || !bundle.containsKey("MSG_BODY_DATA"))
					{
						// A download reply with no body is dropped without any message.
						return;
					}
					receiveMsg = bundle.getString("MSG_BODY_DATA");
					
					TalkNewParse1936 parse1936 = new TalkNewParse1936();
					parse1936.parse(receiveMsg);
					
					// On success the pack is saved to SQL and the application's emoticons are
					// reset. The pack's tab id is stored in strMode, then the screen locks and
					// starts the item download.
					if(parse1936.retCode == 1L)
					{
						// 이모티콘 구매 성공 또는 다운로드 업데이트 성공
						// 업데이트 성공시 전송 Date가 Update됨 하기서는 이모티콘 정보 갱신
						emoticonInfo.setEmoOrder(playotoSql.getExecuteEmoticon().getLastOrderIndex());
						// The last order index from SQL becomes the pack's order, and both dates
						// come from the 1936 reply.
						emoticonInfo.setEmoAvailDate(parse1936.availDate);
						emoticonInfo.setEmoStartDate(parse1936.regDate);
						
						// SQL갱신
						playotoSql.getExecuteEmoticon().commintEmoticonTabInfo(true, emoticonInfo);
						CalviviaTalkApplication application = (CalviviaTalkApplication) getApplication();
						application.resetEmoticons();
						emoticonResource.strMode = emoticonInfo.getTabId();
						
						// 다운로드 진행
						isLock = true;
						
						btnEmoticonDown.setVisibility( View.GONE );
						llDownState.setVisibility( View.VISIBLE );
						
						// Registers the cancel listener again before the download starts.
						ivDownCancel.setOnClickListener(EmoticonDownLoadDetail.this);
						
						tvDownState.setVisibility( View.VISIBLE );
						
						List<EmoticonItemInfo> emoticonItems = emoticonInfo.getEmoItems();
						// With no item list, the lock and the visible progress layout set above
						// stay as they are, and no download starts.
						if(emoticonItems == null)	break;
						
						// Stored before the wrapper starts, so the progress callbacks can divide
						// by it.
						itemIndex = emoticonItems.size();
						emoDownWrapper = new EmoticonDownLoadWrapper(EmoticonDownLoadDetail.this, emoticonInfo.getTabId(), emoticonItems, downListener);
						emoDownWrapper.startEmoticonDownLoad();
					}
					else if(parse1936.retCode == -561L)	// Credit 부족시
					{
						// 결재해야 한다고 팝업을 보내줌.
						LayoutUtil.showDefaultDialog( EmoticonDownLoadDetail.this, getString(R.string.cm_p_no_credit_error), getString(R.string.cm_ok_btn), getString(R.string.cm_cancel_btn), false, onChargeDialog, null );
					}
					else
					{
						// Other codes show the network dialog with the code appended; its OK
						// closes the screen.
						LayoutUtil.showDefaultDialog( EmoticonDownLoadDetail.this, getString(R.string.cm_cmt_check_network) + "(" + parse1936.retCode + ")", getString(R.string.cm_ok_btn), null, false, onDefaultDialogListener, null );
					}
				}
				break;
			}
		}
	};
	
	/**
	 * 리스너 : 과금함수
	 */
	DialogDefault.OnDefaultDialogListener onChargeDialog = new DialogDefault.OnDefaultDialogListener(){
		@Override
		public void onOk(Object info) {
			
			// get login info
			if(DefineSharedInfo.isAuthIdLogin(EmoticonDownLoadDetail.this, true)){
				// Opens the credit charge screen only when isAuthIdLogin returns true.
				startActivity(new Intent(EmoticonDownLoadDetail.this, ChargeCreditActivity.class));
			}
		}

		@Override
		public void onCancel(Object info) {
			
		}
	};
	
	/**
	 * Listener shared by the error dialogs: OK leaves the screen.
	 */
	private DialogDefault.OnDefaultDialogListener onDefaultDialogListener = new DialogDefault.OnDefaultDialogListener(){
		@Override
		public void onOk(Object info) {
			EmoticonDownLoadDetail.this.finish();
		}
		
		@Override
		public void onCancel(Object item) {
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if(isLock == false) EmoticonDownLoadDetail.this.finish();
			// Returns false and never calls super for the back key, so only the explicit finish()
			// above closes the screen, and only when unlocked.
			return false;
		} 
		else 
		{
			return super.onKeyDown( keyCode, event );
		}
	}
	
	/**
	 * Holds up to four item slots, each null until it is assigned.
	 */
	public class EmoticonGridItem
	{
		public EmoticonItemInfo emo1 			= null;
		public EmoticonItemInfo emo2 			= null;
		public EmoticonItemInfo emo3 			= null;
		public EmoticonItemInfo emo4 			= null;
	}
}
