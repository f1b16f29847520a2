/*
 * Walks the user through leaving the membership in three pages held in iCurPage: pick a reason,
 * confirm with an agree check and, for ID-login accounts, a password, then see a completion page.
 * onCreate shows page 0 and requests the reason list as packet 1037, and mHandler fills the list
 * from the reply. On page 1 the Next button sends packet 1035, and only a reply with a positive
 * return code moves to page 2. The button on page 2 marks local data for removal, broadcasts a
 * finish-all action and closes this screen shortly after.
 */
package com.net.two.nine.three.tel.telink.fragment.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Toast;

import com.net.two.nine.three.tel.telink.BaseFragmentActivity;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.activity.info.LayoutUtil;
import com.net.two.nine.three.tel.telink.adapter.WithrawalAdapter;
import com.net.two.nine.three.tel.telink.define.DefineSharedInfo;
import com.net.two.nine.three.tel.telink.dialog.DialogDefault;
import com.net.two.nine.three.tel.telink.dialog.DialogProgress;
import com.net.two.nine.three.tel.telink.info.WithdrawalItem;
import com.net.two.nine.three.tel.telink.service.TalkService;
import com.net.two.nine.three.tel.telink.utils.DeviceInfoUtil;
import com.net.two.nine.three.tel.telink.utils.socket.HttpSendTask;
import com.net.two.nine.three.tel.telink.utils.socket.TalkNewMakePacket;
import com.net.two.nine.three.tel.telink.utils.socket.parse.renewal.TalkNewParse1037;
import com.net.two.nine.three.tel.telink.utils.socket.parse.renewal.TalkNewParseBase;
import com.net.two.nine.three.tel.telink.utils.view.DrawLengthEditText;

import java.util.ArrayList;

public class MembershipWithrawal extends BaseFragmentActivity implements View.OnClickListener {

	private ScrollView svPage12;
	private LinearLayout llPage0;
	private ListView lvList;
	private WithrawalAdapter adapter;
	private LinearLayout llPage1;
	private ImageView ivAgree;
	private DrawLengthEditText etPassword;
	private LinearLayout llPage2;
	private Button btnWithrawal;
	private LinearLayout llBottom;
	private Button btnCancel;
	private Button btnNext;

	/**
	 * Current page, 0 to 2. setPageUI maps it to the visible views, and every back, cancel and
	 * success path changes it by one step.
	 */
	private int iCurPage = 0;
	/**
	 * Code of the chosen reason. The empty string means nothing is chosen yet, and it blocks
	 * leaving page 0.
	 */
	private String strSelected = "";
	private boolean isAgree = false;
	
	/**
	 * Reasons from the 1037 reply. It stays null until that reply succeeds, and list positions
	 * index into it.
	 */
	private ArrayList<WithdrawalItem> items;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_membership_withdrawal);
		this.init();
		this.setPageUI();
		
		getWithdrawalItems();
	}

	private void init() {

		svPage12 = (ScrollView) findViewById(R.id.sv_membership_withdrawal_page_12);

		llPage0 = (LinearLayout) findViewById(R.id.ll_membership_withdrawal_page_0);
		lvList = (ListView) findViewById(R.id.lv_membership_withdrawal);

		llPage1 = (LinearLayout) findViewById(R.id.ll_membership_withdrawal_page_1);
		ivAgree = (ImageView) findViewById(R.id.iv_membership_withdrawal_agree);
		etPassword = (DrawLengthEditText) findViewById(R.id.et_membership_withdrawal_password);
		// The password row is shown only for ID-login accounts. The same check later decides
		// whether the password is required and sent.
		if(DefineSharedInfo.isAuthIdLogin(this, false)){
			findViewById(R.id.tv_membership_withdrawal_password).setVisibility(View.VISIBLE);
			etPassword.setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.tv_membership_withdrawal_password).setVisibility(View.GONE);
			etPassword.setVisibility(View.GONE);
		}

		llPage2 = (LinearLayout) findViewById(R.id.ll_membership_withdrawal_page_2);
		btnWithrawal = (Button) findViewById(R.id.btn_enter_info_next);

		llBottom = (LinearLayout) findViewById(R.id.ll_common_bottom);
		btnCancel = (Button) findViewById(R.id.btn_common_bottom_left);
		btnNext = (Button) findViewById(R.id.btn_common_bottom_right);

		ivAgree.setOnClickListener(this);
		btnWithrawal.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		btnNext.setOnClickListener(this);

		btnNext.setText(getResources().getString(R.string.cm_next_btn));
		btnCancel.setText(getResources().getString(R.string.cm_cancel_btn));

		lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// adapter and items are set together in the 1037 handler, so a non-null adapter
				// means items can be indexed by the clicked position.
				if(adapter != null) {
					adapter.setSelectPos(position);
					strSelected = items.get(position).strCode;
				}
			}
		});
		
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_membership_withdrawal_agree:

			// Flips the agreement flag, and the checkbox image follows it, so the page-1 check
			// reads the state that is shown.
			isAgree = !isAgree ? true : false;

			if (isAgree)
				ivAgree.setImageResource(R.drawable.cm_btn_check_box_p);
			else
				ivAgree.setImageResource(R.drawable.cm_btn_check_box_n);

			break;

		// This button sits on the completion page, which is reached only after a successful 1035
		// reply.
		case R.id.btn_enter_info_next:
			userWithrawal();
			break;
		case R.id.btn_common_bottom_left:
			// Cancel walks back one page, and closes the screen from the first page.
			if (iCurPage == 0)
				finish();
			else {
				iCurPage--;
				setPageUI();
			}
			break;

		case R.id.btn_common_bottom_right:

			if (iCurPage == 0){
				// Example: with no row tapped, strSelected is still empty, so a toast shows and
				// the page stays at 0.
				if(!"".equals(strSelected)){
					iCurPage++;
					setPageUI();
				} else {
					Toast.makeText(this, getString(R.string.select_msg), Toast.LENGTH_SHORT).show(); 
				}
			} else if (iCurPage == 1) {
				
				if (!isAgree) {
					Toast.makeText(this, getString(R.string.membership_withdrawal_err_not_agree), Toast.LENGTH_SHORT).show();
					break;
				}
				
				// The password is checked trimmed, so input of only spaces is rejected, but the
				// untrimmed text is what gets sent.
				if(DefineSharedInfo.isAuthIdLogin(this, false) && "".equals(etPassword.getText().toString().trim())) {
					Toast.makeText(this, getString(R.string.change_password_p_password_input_msg), Toast.LENGTH_SHORT).show();
					break;
				}
				
				sendWithdrawal(etPassword.getText().toString());

			}
			break;
		}
	}

	/**
	 * Pages 1 and 2 share the scroll container svPage12, which page 0 hides. Page 2 also hides the
	 * bottom bar, so only its own button remains.
	 */
	private void setPageUI() {

		switch (iCurPage) {
		case 0: // 解約理由
			llPage0.setVisibility(View.VISIBLE);
			llPage1.setVisibility(View.GONE);
			llPage2.setVisibility(View.GONE);
			llBottom.setVisibility(View.VISIBLE);
			svPage12.setVisibility(View.GONE);
			break;
		case 1: // 解約の確認
			svPage12.setVisibility(View.VISIBLE);
			llPage0.setVisibility(View.GONE);
			llPage1.setVisibility(View.VISIBLE);
			llPage2.setVisibility(View.GONE);
			llBottom.setVisibility(View.VISIBLE);
			break;
		case 2: // 解約の受付完了
			svPage12.setVisibility(View.VISIBLE);
			llPage0.setVisibility(View.GONE);
			llPage1.setVisibility(View.GONE);
			llPage2.setVisibility(View.VISIBLE);
			llBottom.setVisibility(View.GONE);
			break;
		}
	}

	private void userWithrawal() {

		// The flags are written with commit, which saves before returning, so they are stored
		// before the broadcast below goes out.
		SharedPreferences spfTalk = getSharedPreferences("TALK", MODE_PRIVATE);
		SharedPreferences.Editor talkEdit = spfTalk.edit();
		talkEdit.putBoolean("IS_REGIST_TELINK2", false);
		talkEdit.putBoolean("IS_REMOVE_DATA", true);
		talkEdit.commit();
		
		Intent sendIntent = new Intent();
		// Sends the finish-all action to receivers in the app. This screen then finishes itself
		// after a 500 ms delay.
		sendIntent.setAction("ACTION_TELINK_FINISH_ALL_ACTIVITY");
		sendBroadcast(sendIntent);

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		}, 500);

	}
	
	/**
	 * Set when a 1035 request starts and cleared only when its reply reaches mHandler, so taps in
	 * between send nothing.
	 */
	private boolean isPushWithdrawal = false;
	private final int RESULT_PACKET_1035 = 1035;
	private void sendWithdrawal(String password) {
		
		if(!isPushWithdrawal) {
			isPushWithdrawal = true;
			SharedPreferences spf = getSharedPreferences("TALK", MODE_PRIVATE);
			String sessionId = spf.getString("SESSION_ID", "");
			String data = null;
			// ID-login accounts send their stored auth ID and the typed password. Others send
			// nulls for both, with the same session ID and reason code.
			if(DefineSharedInfo.isAuthIdLogin(this, false)) {
				String authId = spf.getString("AUTH_ID_TELINK2", "");
				data = TalkNewMakePacket.make1035(sessionId, authId, password, strSelected);
			} else
				data = TalkNewMakePacket.make1035(sessionId, null, null, strSelected);
			
			// HttpSendTask을 생성한다.
			DialogProgress dp = new DialogProgress(MembershipWithrawal.this);
			// The task gets RESULT_PACKET_1035 as its message code, so the reply lands in the 1035
			// branch of mHandler. The progress dialog is handed to the task.
			HttpSendTask http1035 = new HttpSendTask(dp, mHandler, RESULT_PACKET_1035, false, "POST", MembershipWithrawal.this, 2, playotoSql);
			int key = 1035;
			http1035.executeTask("http://api1.talk-server.example:9080/message", key + "", key + "", data, sessionId);
		}
	}
	
	/**
	 * 提現理由一覧更新
	 */
	private final int RESULT_PACKET_1037 = 1037;
	/**
	 * Builds packet 1037 from the session ID and the device language, and the reply is handled in
	 * the 1037 branch of mHandler.
	 */
	private void getWithdrawalItems() {
		String sessionId = getSharedPreferences("TALK", MODE_PRIVATE).getString("SESSION_ID", "");
		String data = TalkNewMakePacket.make1037(sessionId, DeviceInfoUtil.getLanguage(this));
		DialogProgress dp = new DialogProgress(MembershipWithrawal.this);
		HttpSendTask http1037 = new HttpSendTask(dp, mHandler, RESULT_PACKET_1037, false, "POST", MembershipWithrawal.this, 2, playotoSql);
		int key = 1037;
		http1037.executeTask("http://api1.talk-server.example:9080/message", key + "", key + "", data, sessionId);
	}
	
	
	/**
	 * Routes each reply by msg.what, which matches the request constant passed to HttpSendTask.
	 * msg.obj carries a Bundle whose MSG_BODY_DATA holds the raw reply text.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case RESULT_PACKET_1035: // 解約結果
				// Cleared first, so any reply, including a failed one, lets the user send again.
				isPushWithdrawal = false;
				Bundle b1035 = (Bundle) msg.obj;
				if (null != b1035 && b1035.containsKey("MSG_BODY_DATA")) {
					String receviedHttpData = b1035.getString("MSG_BODY_DATA");
					TalkNewParseBase parse1035Result = new TalkNewParseBase();
					if (parse1035Result.parse(receviedHttpData)) {
						
						// Example: a return code of 1 moves page 1 to page 2, while -502 or -503
						// instead hand off to TalkService.startUserKill.
						if (parse1035Result.retCode > 0) {
							iCurPage++;
							setPageUI();
						} else if (parse1035Result.retCode == -503 || parse1035Result.retCode == -502) {
							TalkService.startUserKill(MembershipWithrawal.this);
						} else if (parse1035Result.retCode == -507) { // 入力されたIDが存在しない
							LayoutUtil.showDefaultDialog(MembershipWithrawal.this, getString(R.string.find_password_p_no_id), getString(R.string.cm_ok_btn), null, false, null, null);
						} else if (parse1035Result.retCode == -517) { // IDで登録したユーザーに提供するログインエラー処理
							processError(getString(R.string.membership_leave_p_password_wrong_msg));
						} else {
							// Codes not handled above, including zero, go to the base class
							// together with the request id.
							processErrorRet(parse1035Result.retCode, RESULT_PACKET_1035);
						}
					} else {
						// A reply that fails to parse gets the same network dialog as a missing
						// body.
						LayoutUtil.showDefaultDialog(MembershipWithrawal.this, getString(R.string.cm_cmt_check_network), getString(R.string.cm_ok_btn), null, true, null, null);
					}
				} else {
					LayoutUtil.showDefaultDialog(MembershipWithrawal.this, getString(R.string.cm_cmt_check_network), getString(R.string.cm_ok_btn), null, true, null, null);
				}
				break;
			case RESULT_PACKET_1037: // 提現理由一覧
				Bundle b1037 = (Bundle) msg.obj;
				if (null != b1037 && b1037.containsKey("MSG_BODY_DATA")) {
					String receviedHttpData = b1037.getString("MSG_BODY_DATA");
					TalkNewParse1037 parse1037Result = new TalkNewParse1037();
					if (parse1037Result.parse(receviedHttpData)) {
						
						// Only a return code of exactly 1 counts as success here, unlike the
						// positive check for 1035.
						if (parse1037Result.retCode == 1) {
							items = parse1037Result.items;
							adapter = new WithrawalAdapter(MembershipWithrawal.this, items);
							lvList.setAdapter(adapter);
						} else if (parse1037Result.retCode == -503 || parse1037Result.retCode == -502) {
							TalkService.startUserKill(MembershipWithrawal.this);
						} else if (parse1037Result.retCode == -517) { // IDで登録したユーザーに提供するログインエラー処理
							processError(getString(R.string.membership_leave_p_password_wrong_msg));
						} else {
							processErrorRet(parse1037Result.retCode, RESULT_PACKET_1037);
						}
					} else {
						// These dialogs pass defaultDialogListener, so pressing OK closes the
						// screen, because there is no reason list to pick from.
						LayoutUtil.showDefaultDialog(MembershipWithrawal.this, getString(R.string.cm_cmt_check_network), getString(R.string.cm_ok_btn), null, false,defaultDialogListener, null);
					}
				} else {
					LayoutUtil.showDefaultDialog(MembershipWithrawal.this, getString(R.string.cm_cmt_check_network), getString(R.string.cm_ok_btn), null, false,defaultDialogListener, null);
				}
				break;
			default :
				break;
			}

		}
	};
	
	/**
	 * DefaultDialogListener
	 */
	DialogDefault.OnDefaultDialogListener defaultDialogListener = new DialogDefault.OnDefaultDialogListener() {
		@Override
		public void onOk(Object key) {
			finish();
		}
		@Override
		public void onCancel(Object key) {
		}
	};
	
	/**
	 * The back key always reports handled. On the completion page it does nothing, so the user
	 * cannot return to the confirmation page. On the other pages it acts like the cancel button.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isSuccess;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(iCurPage != 2) {
				if(iCurPage == 0)
					finish();
				else {
					iCurPage--;
					setPageUI();
				}
			}
			isSuccess = true;
		} else {
			isSuccess = super.onKeyDown(keyCode, event);
		}
		return isSuccess;
	}

}
