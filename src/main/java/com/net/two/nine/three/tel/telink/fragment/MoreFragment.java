/*
 * Renders the "more" menu screen as an Android support Fragment. Four menu rows are sized to a
 * third of the screen's smaller side, and the screen shows the user's profile thumbnail or a
 * default image, the installed version against a version stored in preferences, and the phone
 * registration state. Taps on menu rows open other activities, or a web view whose board URL is
 * built here. Order matters: onCreateView inflates mView, onActivityCreated finds the child views,
 * and each onResume refreshes the picture and version using those views. The host supplies an
 * ImageLoader and Handler through setters, and results from the settings and charge screens are
 * passed back to that Handler or sent out as a broadcast.
 */
package com.net.two.nine.three.tel.telink.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.activity.slide.CommonWebView;
import com.net.two.nine.three.tel.telink.define.DefineSharedInfo;
import com.net.two.nine.three.tel.telink.fragment.activity.ChargeSelectActivity;
import com.net.two.nine.three.tel.telink.fragment.activity.EmoticonSettingActivity;
import com.net.two.nine.three.tel.telink.fragment.activity.FriendsSearchActivity;
import com.net.two.nine.three.tel.telink.fragment.activity.MoreSettingActivity;
import com.net.two.nine.three.tel.telink.fragment.activity.MyInfoMainActivity;
import com.net.two.nine.three.tel.telink.fragment.activity.VersionActivity;
import com.net.two.nine.three.tel.telink.fragment.activity.regist.ChangePhoneNumber;
import com.net.two.nine.three.tel.telink.utils.DeviceInfoUtil;
import com.net.two.nine.three.tel.telink.utils.ImageUtil;
import com.net.two.nine.three.tel.telink.utils.StringUtil;
import com.net.two.nine.three.tel.telink.utils.cache.ILImageView;
import com.net.two.nine.three.tel.telink.utils.cache.ImageLoader;

public class MoreFragment extends Fragment{

	private View mView = null;
	/**
	 * Divisor for row height, so three rows' worth fits across the smaller screen side.
	 */
	private final int ITEM_SCALE = 3;
	/**
	 * Set once in initLayout and used only there for the four row containers.
	 */
	private int itemHeight = 0;

	private ILImageView ivMyPic = null;
	private ImageView ivMyPicDefault = null;

	private LinearLayout llVersion = null;
	private TextView tvAppVer = null;
	private TextView tvAppVerDetail = null;
	private TextView tvAuthPhone = null;

	/**
	 * Stays null until a setter runs; setMyPic then falls back to the default image instead of
	 * loading.
	 */
	private ImageLoader userThumbLoader = null;

	/**
	 * May stay null; every send is guarded, so results are silently dropped without a host
	 * Handler.
	 */
	private Handler mainHandler = null;

	/**
	 * Must run before onResume for the first picture load to use the loader.
	 */
	public void setApplicationUtil(ImageLoader userThumbLoader,Handler mainHandler)
	{
		this.userThumbLoader = userThumbLoader;
		this.mainHandler = mainHandler;
	}
	
	/**
	 * Replaces only the loader and leaves any Handler set earlier untouched.
	 */
	public void setTalkUtils(ImageLoader userThumbLoader)
	{
		this.userThumbLoader = userThumbLoader;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_main_more, container, false);
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Runs after onCreateView, so mView is already inflated when initLayout looks up children.
		initLayout();
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Repeated on every resume, so changes made in the profile, phone registration or version
		// screens show up when the user comes back.
		setMyPic();
		checkUpdata();
	}

	@Override
	public void onPause() {
		super.onPause();
		
	}


	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	
	
	private void initLayout() {
		//Get Display Size
		WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
		int displayWidth = windowManager.getDefaultDisplay().getWidth();
		int displayHeight = windowManager.getDefaultDisplay().getHeight();

		// Integer division by the smaller side, e.g. 1080x1920 portrait gives 1080/3 = 360, and
		// 1920x1080 landscape also gives 360.
		itemHeight = displayWidth / ITEM_SCALE;
		if(displayWidth > displayHeight){
			itemHeight = displayHeight / ITEM_SCALE;
		}

		ivMyPic = (ILImageView)mView.findViewById(R.id.iv_more_myinfo_pic);
		ivMyPicDefault = (ImageView)mView.findViewById(R.id.iv_more_myinfo_pic_default);
		// Hidden until setMyPic finds a stored photo path and a loader.
		ivMyPic.setVisibility(View.GONE);

		llVersion = (LinearLayout) mView.findViewById(R.id.ll_more_version);
		tvAppVer = (TextView) mView.findViewById(R.id.tv_more_version);
		tvAppVerDetail = (TextView) mView.findViewById(R.id.tv_more_version_detail);
		tvAuthPhone = (TextView) mView.findViewById(R.id.tv_more_auth_phone);

		//Listener
		mView.findViewById(R.id.ll_more_add_friend).setOnClickListener(onClickListener);
		mView.findViewById(R.id.ll_more_setting).setOnClickListener(onClickListener);
		mView.findViewById(R.id.rl_more_myinfo).setOnClickListener(onClickListener);
		mView.findViewById(R.id.ll_more_auth_phone).setOnClickListener(onClickListener);
		mView.findViewById(R.id.ll_more_credit).setOnClickListener(onClickListener);
		mView.findViewById(R.id.ll_more_050_number).setOnClickListener(onClickListener);
		mView.findViewById(R.id.ll_more_faq).setOnClickListener(onClickListener);
		mView.findViewById(R.id.ll_more_notice).setOnClickListener(onClickListener);
		mView.findViewById(R.id.ll_more_warning).setOnClickListener(onClickListener);
		mView.findViewById(R.id.ll_more_guide).setOnClickListener(onClickListener);

		mView.findViewById(R.id.ll_more_emoticon_setting).setOnClickListener(onClickListener);
		llVersion.setOnClickListener(onClickListener);

		// Initial label only; setMyPic sets the same text again on each resume.
		if(DefineSharedInfo.isPhoneRegist(getActivity())){
			tvAuthPhone.setText(getString(R.string.certification_complete));
		}else{
			tvAuthPhone.setText(getString(R.string.more_verify_phone));
		}

		//View setting(View Divider)
		LinearLayout llLine1 = (LinearLayout)mView.findViewById(R.id.ll_more_line1);
		LinearLayout llLine2 = (LinearLayout)mView.findViewById(R.id.ll_more_line2);
		LinearLayout llLine3 = (LinearLayout)mView.findViewById(R.id.ll_more_line3);
		LinearLayout llLine4 = (LinearLayout)mView.findViewById(R.id.ll_more_line4);
		// Each row's existing params are edited and then reassigned, so the new height takes
		// effect.
		ViewGroup.LayoutParams params1 = llLine1.getLayoutParams();
		params1.height = itemHeight;
		ViewGroup.LayoutParams params2 = llLine2.getLayoutParams();
		params2.height = itemHeight;
		ViewGroup.LayoutParams params3 = llLine3.getLayoutParams();
		params3.height = itemHeight;
		ViewGroup.LayoutParams params4 = llLine4.getLayoutParams();
		params4.height = itemHeight;
		llLine1.setLayoutParams(params1);
		llLine2.setLayoutParams(params2);
		llLine3.setLayoutParams(params3);
		llLine4.setLayoutParams(params4);


	}

	/**
	 * Version check
	 */
	private void checkUpdata(){
		String clientVersion = DeviceInfoUtil.getAppVersion(getActivity());
		// When no version has been stored yet, "1.0.0" is compared instead.
		String serverVersion = getActivity().getSharedPreferences("COMMON", Context.MODE_PRIVATE).getString(
				"APP_VER", "1.0.0");
		// When isNewVersion returns true, the label switches to the update text and the detail
		// line shows, e.g., "1.2.0 -> 1.3.0"; otherwise only the installed version is shown.
		if (StringUtil.isNewVersion(serverVersion, clientVersion)){
			tvAppVer.setTextColor(getActivity().getResources().getColor(R.color.color_009));
			tvAppVer.setText(getString(R.string.cm_update));
			tvAppVerDetail.setVisibility(View.VISIBLE);
			tvAppVerDetail.setText(clientVersion + " -> "+serverVersion);
		}else{
			tvAppVer.setTextColor(getActivity().getResources().getColor(R.color.common_blue));
			tvAppVer.setText(clientVersion);
			tvAppVerDetail.setVisibility(View.GONE);
		}
	}

	/**
	 * My Pic Set
	 */
	private void setMyPic(){

		// Placeholder is set before the posted task runs, so no stale image from an earlier resume
		// stays visible.
		ivMyPic.setImageResource(R.drawable.cm_more_icon_more_profile);

		// Bound to the calling thread's looper, which is the main thread here, so run() executes
		// after onResume returns, on the UI thread where views may be touched.
		Handler handlerProfile = new Handler();// UI スレッドとの関連づけ
		handlerProfile.post(new Runnable() {
			@Override
			public void run() {

			SharedPreferences spf = getActivity().getSharedPreferences("TALK", Context.MODE_PRIVATE);
			String myPath = spf.getString("MY_PHOTO_", "");

			// Both a stored photo path and an injected loader are required; either missing shows
			// the default image view instead.
			if((TextUtils.isEmpty(myPath) == false) && (userThumbLoader != null)){

				//イメージ表示
				ivMyPicDefault.setVisibility(View.GONE);
				ivMyPic.setVisibility(View.VISIBLE);
		
				// The URL is built from the stored user id; the photo path only decides whether a
				// picture is shown.
				String profileUrl = ImageUtil.getDownLoadURL(getActivity(), "0", spf.getString(
						"USER_ID_TELINK2", ""), "1");
	
				Bitmap bitmap = userThumbLoader.addLoadData(profileUrl, 0, spf.getString("USER_ID_TELINK2", ""),
						ivMyPic, null, null, null);
	
				// A null result leaves the placeholder drawable in ivMyPic.
				if (bitmap == null) {
					ivMyPic.setImageResource(R.drawable.cm_more_icon_more_profile);
				}
			}else{
				//デフォルト画像表示
				ivMyPicDefault.setVisibility(View.VISIBLE);
				ivMyPic.setVisibility(View.GONE);
			}

			//電話Auth
			if(DefineSharedInfo.isPhoneRegist(getActivity())){
				tvAuthPhone.setText(getString(R.string.certification_complete));
			}else{
				tvAuthPhone.setText(getString(R.string.more_verify_phone));
			}
		}});
	}

	/**
	 * Builds a board URL from a fixed view id and OS code, the device language and country, and
	 * the board type, then opens CommonWebView with the title and URL as extras.
	 */
	private void sendWebView(final String title,String type) {
		String viewId = "newsboard";
		String deviceOs = "AT0001";
		String ltcd = DeviceInfoUtil.getLanguage(getActivity());
		String serviceNational = DeviceInfoUtil.getLocCtr(getActivity());
		
		String url = "http://pay.service.example:8886" + "/common/view?view_id=" + viewId + "&device_os=" + deviceOs + "&ltcd=" + ltcd
				+ "&service_national=" + serviceNational+"&board_type="+type;

		Intent notice = new Intent(getActivity(), CommonWebView.class);
		notice.putExtra("TITLE",title);
		notice.putExtra("URL", url);
		startActivity(notice);
	}


	/**
	 * Dispatches on view id; settings and both charge modes are started for a result, which
	 * onActivityResult handles.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			Intent addIntent = null;
			switch (v.getId()) {
			case R.id.ll_more_setting:// 設定
				startActivityForResult(new Intent(getActivity(), MoreSettingActivity.class),LANGUAGE_CHANGE);
				break;
			case R.id.rl_more_myinfo:// 個人情報項目
				startActivity(new Intent(getActivity(), MyInfoMainActivity.class));
				break;
			case R.id.ll_more_auth_phone:// 電話認証
				// Registration screen opens only while unregistered; once registered, the tap does
				// nothing.
				if (DefineSharedInfo.isPhoneRegist(getActivity()) == false) {
					Intent phoneRegi = new Intent(getActivity(), ChangePhoneNumber.class);
					startActivity(phoneRegi);
				}
				break;
			case R.id.ll_more_credit:// クレジットチャージ
				// Charge screens open only when isAuthIdLogin returns true.
				if (DefineSharedInfo.isAuthIdLogin(getActivity(),true)) {
					Intent intent = new Intent(getActivity(), ChargeSelectActivity.class);
					// Mode 1 and mode 2 in the next case send the same activity into different
					// charge flows.
					intent.putExtra("INTENT_CHARGE_MODE", 1);
					startActivityForResult(intent, addFriendOrChargeRet);
				}
				break;
			case R.id.ll_more_050_number:// 050番号
				if (DefineSharedInfo.isAuthIdLogin(getActivity(),true)) {
					Intent intent = new Intent(getActivity(), ChargeSelectActivity.class);
					intent.putExtra("INTENT_CHARGE_MODE", 2);
					startActivityForResult(intent, addFriendOrChargeRet);
				}
				break;
			case R.id.ll_more_version:
				startActivity(new Intent(getActivity(), VersionActivity.class));
				break;

			case R.id.ll_more_add_friend:
				addIntent = new Intent(getActivity(), FriendsSearchActivity.class);
				startActivity(addIntent);
				break;
			case R.id.ll_more_faq:// FAQ
				sendWebView("FAQ","BT0002");
				break;
			case R.id.ll_more_notice:// 新着情報
				sendWebView(getString(R.string.cm_notice),"BT0001");
				break;
			case R.id.ll_more_emoticon_setting:// Emoticon
					Intent intent = new Intent(getActivity(), EmoticonSettingActivity.class);
					// Flag tells the emoticon settings screen it was opened from this menu.
					intent.putExtra("INTENT_IS_MORE_CALL", true);
					startActivity(intent);
					break;
			case R.id.ll_more_warning:// 注意
				sendWebView(getString(R.string.cm_warning),"BT0006");
				break;
			case R.id.ll_more_guide://使い方ガイド
				sendWebView(getString(R.string.cm_guide),"BT0005");
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Request code for both charge modes; it must differ from LANGUAGE_CHANGE for the switch in
	 * onActivityResult to tell the two apart.
	 */
	private final int addFriendOrChargeRet = 1029;

	private final int LANGUAGE_CHANGE = 22001;
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results return early and never reach the superclass.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Both charge modes share this code and post message 802002 to the host Handler.
		case addFriendOrChargeRet: // 前画面をupdate
			if(mainHandler != null){
				mainHandler.sendEmptyMessage(802002);
			}
			break;
		case LANGUAGE_CHANGE: // 前画面をupdate
			// The settings screen marks a charge with IS_CHARGE, which triggers the same Handler
			// message; without it, the result is treated as a language change and broadcast.
			boolean isCharge = data.getBooleanExtra("IS_CHARGE",false);
			if(isCharge){
				if(mainHandler != null){
					mainHandler.sendEmptyMessage(802002);
				}
			}else{
				Intent sendIntent = new Intent();
				sendIntent.setAction("ACTION_TELINK_FINISH_CHANGE_LANGUAGE");
				getActivity().sendBroadcast(sendIntent);
			}
			break;
		default:
			break;
		}
	}
}
