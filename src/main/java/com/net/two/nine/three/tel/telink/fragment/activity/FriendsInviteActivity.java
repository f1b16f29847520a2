/*
 * Shows a list of invite targets and sends an invite message plus a fixed link through whichever
 * target the user taps. onCreate builds the title bar and rows, then reads the profile name from
 * the "TALK" preferences to format two texts: one for messenger and email targets, one as the
 * description in the Facebook share dialog. A single OnClickListener serves the title bar back
 * button and every invite row, choosing the action by view id. On API level 9 and up, a
 * UiLifecycleHelper is created and given each lifecycle call, and the share dialog's result
 * returns through onActivityResult; below that level, the Facebook row is hidden and its click
 * does nothing.
 */
package com.net.two.nine.three.tel.telink.fragment.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.net.two.nine.three.tel.telink.BaseFragmentActivity;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.activity.info.LayoutUtil;
import com.net.two.nine.three.tel.telink.utils.Log;
import com.net.two.nine.three.tel.telink.utils.invite.InviteUtil;

public class FriendsInviteActivity extends BaseFragmentActivity {

	/**
	 * Each target has a row (ll...) and a matching divider (dv...), and initLayout shows or hides
	 * both together.
	 */
	private LinearLayout llInviteKakao = null;
	private LinearLayout dvInviteKakao = null;

	
	private LinearLayout llInviteNateOn = null;
	private LinearLayout dvInviteNateOn = null;

	private LinearLayout llInviteMypeople = null;
	private LinearLayout dvInviteMypeople = null;

	private LinearLayout llInviteLine = null;
	private LinearLayout dvInviteLine = null;

	private LinearLayout llInviteFacebook = null;
	private LinearLayout dvInviteFacebook = null;

	private LinearLayout llInviteEmail = null;
	private LinearLayout dvInviteEmail = null;

	/**
	 * Both are formatted in onCreate from the stored profile name; the first goes to messenger and
	 * email targets, the second becomes the Facebook share description.
	 */
	private String strInviteMessage = null;
	private String strInviteFBMessage = null;
	private final String strInviteUrl = "http://pay.service.example:8886/land.jsp";
	
	/**
	 * Key under which pendingAction's enum name is saved and restored when the activity is
	 * recreated.
	 */
	private final String PENDING_ACTION_BUNDLE_KEY = "com.net.two.nine.three.tel.telink:PendingAction";
	
	/**
	 * Created only on API 9 and up and null below that, so every use sits behind the same version
	 * check.
	 */
	private UiLifecycleHelper uiHelper;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The helper needs onCreate with the saved state so it can restore a pending share dialog
		// call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			uiHelper = new UiLifecycleHelper(this, callback);
			uiHelper.onCreate(savedInstanceState);
		}

		// Reads back the name written by onSaveInstanceState; valueOf throws if that name is not
		// one of the enum constants, so the key and the enum must stay in step.
		if (savedInstanceState != null) {
			String name = savedInstanceState
					.getString(PENDING_ACTION_BUNDLE_KEY);
			pendingAction = PendingAction.valueOf(name);
		}

		// The custom title feature must be requested before setContentView; the title bar then
		// enables only the left button.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_friendslist_right_invite);
		LayoutUtil.setTileBar(
				this,
				R.layout.title_common,
				R.id.ll_cm_title_bar_left,
				true,
				-1,
				R.id.ll_cm_title_bar_right_1,
				false,
				-1,
				R.id.ll_cm_title_bar_right_2,
				false,
				-1,
				R.id.tv_cm_title_bar_title,
				getString(R.string.cm_invite_friends),
				titleBtnClick);
		// No click can reach the listener until onCreate returns, so setting the messages after
		// the layout still happens in time.
		initLayout();

		SharedPreferences spf = getSharedPreferences("TALK", Context.MODE_PRIVATE);
		// The profile name is passed as both format arguments, and an empty string is used when
		// none is saved.
		strInviteMessage = String.format(getString(R.string.cm_invite_msg_sns),
				spf.getString("MY_PROFILE_NAME", ""), 
				spf.getString("MY_PROFILE_NAME", ""));
		strInviteFBMessage = String.format(getString(R.string.my_qr_code_shared_desc1),
				spf.getString("MY_PROFILE_NAME", ""));
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
			uiHelper.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
			uiHelper.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
			uiHelper.onDestroy();
	}

	@SuppressLint("NewApi")
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
			uiHelper.onSaveInstanceState(outState);

		// pendingAction starts as NONE and is restored with valueOf, so it is not null here and
		// name() gives the value that onCreate reads back.
		outState.putString(PENDING_ACTION_BUNDLE_KEY, pendingAction.name());
	}


	/**
	 * Shared by the title bar and all six invite rows, which initLayout wires to it, so one switch
	 * on the view id picks the action.
	 */
	private OnClickListener titleBtnClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ll_cm_title_bar_left:
				finish();
				break;
			case R.id.ll_friends_invite_line:
				InviteUtil.Line.sendMessage(
						FriendsInviteActivity.this,
						strInviteMessage,
						strInviteUrl);
				break;
			case R.id.ll_friends_invite_kakao:
				// If the target's package cannot be found, the exception is only printed and
				// nothing is sent.
				try {
					InviteUtil.KaKaoTalk.sendMessage(
							FriendsInviteActivity.this,
							strInviteMessage,
							strInviteUrl);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				break;
			case R.id.ll_friends_invite_nateon:
				try {
					// This target takes a fixed sender label ahead of the message and link.
					InviteUtil.NateOnTalk.sendMessage(
							FriendsInviteActivity.this,
							"TELINK", strInviteMessage,
							strInviteUrl);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				break;
			case R.id.ll_friends_invite_mypp:
				InviteUtil.MyPeople.sendMessage(
						FriendsInviteActivity.this,
						strInviteMessage,
						strInviteUrl);
				break;
			case R.id.ll_friends_invite_facebook:
				// Same guard as around uiHelper; postingFaceBook uses the helper, which is null
				// below API 9.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
					postingFaceBook();
				break;

			case R.id.ll_friends_invite_email:
				sendInviteEmail();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Builds a plain-text ACTION_SEND intent whose subject comes from resources and whose body is
	 * the invite message, a blank line, then the link; if no activity handles it, the error is
	 * logged and nothing else happens.
	 */
	private void sendInviteEmail() {
		final Intent emIntent = new Intent(Intent.ACTION_SEND);
		emIntent.setType("text/plain");
		emIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.email_invite_title_msg)); 
		String body = strInviteMessage + "\n\n" + strInviteUrl;
		emIntent.putExtra(Intent.EXTRA_TEXT, body);
		try {
			startActivity(emIntent);
		} catch (ActivityNotFoundException e) {
			Log.e("OV_TALK", e.toString(), e);
		}
	}

	/**
	 * 초대 항목 레이아웃 및 클릭 관련 셋팅
	 */
	private void initLayout() {
		llInviteKakao = (LinearLayout) findViewById(R.id.ll_friends_invite_kakao);
		llInviteNateOn = (LinearLayout) findViewById(R.id.ll_friends_invite_nateon);
		llInviteMypeople = (LinearLayout) findViewById(R.id.ll_friends_invite_mypp);
		llInviteLine = (LinearLayout) findViewById(R.id.ll_friends_invite_line);
		llInviteFacebook = (LinearLayout) findViewById(R.id.ll_friends_invite_facebook);
		llInviteEmail = (LinearLayout)findViewById(R.id.ll_friends_invite_email);
		
		dvInviteKakao = (LinearLayout) findViewById(R.id.dv_friends_invite_kakao);
		dvInviteNateOn = (LinearLayout) findViewById(R.id.dv_friends_invite_nateon);
		dvInviteMypeople = (LinearLayout) findViewById(R.id.dv_friends_invite_mypp);
		dvInviteLine = (LinearLayout) findViewById(R.id.dv_friends_invite_line);
		dvInviteFacebook = (LinearLayout) findViewById(R.id.dv_friends_invite_facebook);
		dvInviteEmail = (LinearLayout)findViewById(R.id.dv_friends_invite_email);
		
		LinearLayout llInviteBody = (LinearLayout) findViewById(R.id.ll_friends_invite_body);
		TextView tvNoItem=(TextView)findViewById(R.id.tv_friends_invite_none_item);

		llInviteKakao.setOnClickListener(titleBtnClick);
		llInviteNateOn.setOnClickListener(titleBtnClick);
		llInviteMypeople.setOnClickListener(titleBtnClick);
		llInviteLine.setOnClickListener(titleBtnClick);
		llInviteFacebook.setOnClickListener(titleBtnClick);
		llInviteEmail.setOnClickListener(titleBtnClick);
		
		// Messenger rows start hidden and appear only when InviteUtil reports that target
		// available; Facebook and email start visible.
		llInviteKakao.setVisibility(View.GONE);
		llInviteNateOn.setVisibility(View.GONE);
		llInviteMypeople.setVisibility(View.GONE);
		llInviteLine.setVisibility(View.GONE);
		llInviteFacebook.setVisibility(View.VISIBLE);
		llInviteEmail.setVisibility(View.VISIBLE);
		
		dvInviteKakao.setVisibility(View.GONE);
		dvInviteNateOn.setVisibility(View.GONE);
		dvInviteMypeople.setVisibility(View.GONE);
		dvInviteLine.setVisibility(View.GONE);
		dvInviteFacebook.setVisibility(View.VISIBLE);
		dvInviteEmail.setVisibility(View.VISIBLE);
		
		// This flag decides between showing the list body and showing the no-item text at the end.
		boolean isPossible = true;
		if(InviteUtil.KaKaoTalk.isAvailable(FriendsInviteActivity.this)){
			llInviteKakao.setVisibility(View.VISIBLE);
			dvInviteKakao.setVisibility(View.VISIBLE);
			isPossible = true;
		}
		if(InviteUtil.NateOnTalk.isAvailable(FriendsInviteActivity.this)){
			llInviteNateOn.setVisibility(View.VISIBLE);
			dvInviteNateOn.setVisibility(View.VISIBLE);
			isPossible = true;
		}
		if(InviteUtil.MyPeople.isAvailable(FriendsInviteActivity.this)){
			llInviteMypeople.setVisibility(View.VISIBLE);
			dvInviteMypeople.setVisibility(View.VISIBLE);
			isPossible = true;
		}
		if(InviteUtil.Line.isAvailable(FriendsInviteActivity.this)){
			llInviteLine.setVisibility(View.VISIBLE);
			dvInviteLine.setVisibility(View.VISIBLE);
			isPossible = true;
		}
		// The Facebook row is hidden when the helper cannot exist (below API 9) or when the SDK
		// reports that the share dialog cannot be presented.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD 
		|| !FacebookDialog.canPresentShareDialog(this, FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) {	
			llInviteFacebook.setVisibility(View.GONE);
			dvInviteFacebook.setVisibility(View.GONE);
		}
		
		if(isPossible){
			llInviteBody.setVisibility(View.VISIBLE);
			tvNoItem.setVisibility(View.GONE);
		} else {
			llInviteBody.setVisibility(View.GONE);
			tvNoItem.setVisibility(View.VISIBLE);
		}
	}

	/* Facebook */
	private PendingAction pendingAction = PendingAction.NONE;
	/**
	 * Records what the Facebook flow is doing so that a session state change can resume it; it
	 * survives recreation through the instance state bundle.
	 */
	private enum PendingAction {
			NONE,
			POST_PHOTO,
			POST_STATUS_UPDATE
		}

	/**
	 * UiLifecycleHelper calls this on session changes; if a status update was started, the share
	 * dialog is presented again.
	 */
	private Session.StatusCallback callback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state,Exception exception) {
			if (pendingAction == PendingAction.POST_STATUS_UPDATE){
				postingFaceBook();
			}
		}
	};

	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The helper matches the result to the tracked pending dialog call and reports it to
		// dialogCallback.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
			uiHelper.onActivityResult(requestCode, resultCode, data,	dialogCallback);
	}

	@SuppressLint("NewApi")
	private FacebookDialog.ShareDialogBuilder createShareDialogBuilderForLink() {
		// Link share with the app name as title, the Facebook invite text as description, the
		// invite link and a fixed picture URL.
		return new FacebookDialog.ShareDialogBuilder(this)
				.setName(getResources().getString(R.string.app_name))
				.setDescription(strInviteFBMessage)
				.setLink(strInviteUrl)
				.setPicture("http://media.vendor.example:8080/telink_ico.png");
	}

	private void postingFaceBook() {
		try {
			// Set before presenting, so a session callback that arrives mid-flow opens the dialog
			// again.
			pendingAction = PendingAction.POST_STATUS_UPDATE;
			FacebookDialog shareDialog = createShareDialogBuilderForLink()
					.build();
			// present() opens the dialog; giving its PendingCall to the helper lets
			// onActivityResult route the result back. Any exception is only logged.
			uiHelper.trackPendingDialogCall(shareDialog.present());
		} catch (Exception e) {
			Log.e("OV_TALK",e.toString(), e);
		}

	}

	@SuppressLint("NewApi")
	private FacebookDialog.Callback dialogCallback = new FacebookDialog.Callback() {
		@Override
		public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
		}

		@Override
		public void onError(FacebookDialog.PendingCall pendingCall, Exception error,
				Bundle data) {
		}
	};
}
