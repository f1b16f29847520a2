/*
 * Shows a previously known account (picture, name, state name and id) with login and signup
 * buttons, and keeps that account's values across instance-state save and restore. setOldInfo
 * stores the five values and writes them to the views. initView binds the views and then replays
 * the stored values, so loadSaveInstanceState must run before initView for a restored account to
 * appear. Taps on the two buttons are forwarded to the listener's onLogin or onSignup.
 */
package com.net.two.nine.three.tel.telink.fragment.activity.regist.layout;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.utils.ImageUtil;
import com.net.two.nine.three.tel.telink.utils.cache.ILImageView;
import com.net.two.nine.three.tel.telink.utils.cache.ImageLoader;

public class InputOldInfo {
	/**
	 * Callbacks for the two buttons; the click handler skips them when the listener is null.
	 */
	public interface InputOldInfoClickListener {
		public void onLogin();
		public void onSignup();
	}
	private Activity activity = null;
	
	private InputOldInfoClickListener inputOldInfoClickListener = null;
	
	/**
	 * Used by setOldInfo to fetch the thumbnail, so it must be non-null whenever a usable picture
	 * value is given.
	 */
	private ImageLoader thumbImageLoader = null;
	
	/**
	 * These hold the last values passed to setOldInfo or restored from a Bundle; they outlive view
	 * rebinding and are what onSaveInstanceState writes.
	 */
	private String savePic = null;
	private String saveUserId = null;
	private String saveAuthId = null;
	private String saveName = null;
	private String saveStateName = null;
	
	private final String SAVE_OLD_INFO_PIC = "SAVE_OLD_INFO_PIC";
	private final String SAVE_OLD_INFO_USER_ID = "SAVE_OLD_INFO_USER_ID";
	private final String SAVE_OLD_INFO_AUTH_ID = "SAVE_OLD_INFO_AUTH_ID";
	private final String SAVE_OLD_INFO_NAME = "SAVE_OLD_INFO_NAME";
	private final String SAVE_OLD_INFO_STATE_NAME = "SAVE_OLD_INFO_STATE_NAME";
	
	public InputOldInfo(Activity activity, InputOldInfoClickListener inputOldInfoClickListener, ImageLoader thumbImageLoader) {
		this.activity = activity;
		this.inputOldInfoClickListener = inputOldInfoClickListener;
		this.thumbImageLoader = thumbImageLoader;
	}
	
	/**
	 * Only non-null values are written, so a later restore yields null for those keys because
	 * Bundle.getString returns null when a key is absent.
	 */
	public void onSaveInstanceState(Bundle savedInstanceState) {
		if(savePic != null) {
			savedInstanceState.putString(SAVE_OLD_INFO_PIC, savePic);
		}
		if(saveUserId != null) {
			savedInstanceState.putString(SAVE_OLD_INFO_USER_ID, saveUserId);
		}
		if(saveAuthId != null) {
			savedInstanceState.putString(SAVE_OLD_INFO_AUTH_ID, saveAuthId);
		}
		if(saveName != null) {
			savedInstanceState.putString(SAVE_OLD_INFO_NAME, saveName);
		}
		if(saveStateName != null) {
			savedInstanceState.putString(SAVE_OLD_INFO_STATE_NAME, saveStateName);
		}
	}
	
	/**
	 * Overwrites all five fields, possibly with null, and touches no view; the values reach the
	 * screen only when initView calls setOldInfo.
	 */
	public void loadSaveInstanceState(Bundle savedInstanceState) {
		savePic = savedInstanceState.getString(SAVE_OLD_INFO_PIC);
		saveUserId = savedInstanceState.getString(SAVE_OLD_INFO_USER_ID);
		saveAuthId = savedInstanceState.getString(SAVE_OLD_INFO_AUTH_ID);
		saveName = savedInstanceState.getString(SAVE_OLD_INFO_NAME);
		saveStateName = savedInstanceState.getString(SAVE_OLD_INFO_STATE_NAME);
	}

	private LinearLayout llInputOldInfo = null;
	
	private ILImageView ivPic = null;
	
	private TextView tvName = null;
	private TextView tvStateName = null;
	private TextView tvId = null;
	
	/**
	 * Must run after the activity's layout containing these ids is set; it ends by pushing the
	 * stored values, which may all be null, into the views.
	 */
	public void initView() {
		llInputOldInfo = (LinearLayout) activity.findViewById(R.id.ll_input_old_info);
		ivPic = (ILImageView) activity.findViewById(R.id.iv_input_old_info_pic);
		tvName = (TextView) activity.findViewById(R.id.tv_input_old_info_name);
		tvStateName = (TextView) activity.findViewById(R.id.tv_input_old_info_state);
		tvId = (TextView) activity.findViewById(R.id.tv_input_old_info_id);
		
		activity.findViewById(R.id.btn_input_old_info_login).setOnClickListener(onClick);
		activity.findViewById(R.id.btn_input_old_info_signup).setOnClickListener(onClick);
		
		setOldInfo(saveUserId, saveAuthId, saveName, saveStateName, savePic);
	}
	
	/**
	 * Requires initView first, because every branch writes to a bound view. A pic that is null,
	 * empty or "0" leaves the image view as it was rather than clearing it.
	 */
	public void setOldInfo(String userId, String authId, String name, String stateName, String pic) {
		savePic = pic;
		saveAuthId = authId;
		saveUserId = userId;
		saveName = name;
		saveStateName = stateName;
		
		if(!TextUtils.isEmpty(pic) && !pic.equals("0")) {
			// The URL is built from userId, not from pic; pic only decides whether a load happens.
			String downloadUrl = ImageUtil.getDownLoadURL(activity, "0", userId, "1");
			Bitmap bitmap = thumbImageLoader.addLoadData(downloadUrl, 0, userId, ivPic, null, null, null);
			// When the loader returns no bitmap at once, the placeholder drawable is shown
			// instead.
			if(bitmap == null) {
				ivPic.setImageResource(R.drawable.friends_ico_basic_photo_list);
			}
		}
		
		// The id row is hidden for an empty authId, but name and state name are hidden only when
		// null and stay visible with empty text.
		if(!TextUtils.isEmpty(authId)) {
			tvId.setVisibility(View.VISIBLE);
			tvId.setText(authId);
		} else {
			tvId.setVisibility(View.GONE);
		}
		
		if(name != null) {
			tvName.setVisibility(View.VISIBLE);
			tvName.setText(name);
		} else {
			tvName.setVisibility(View.GONE);
		}
		
		if(stateName != null) {
			tvStateName.setVisibility(View.VISIBLE);
			tvStateName.setText(stateName);
		} else {
			tvStateName.setVisibility(View.GONE);
		}
	}
	
	public String getUserId() {
		return this.saveUserId;
	}
	
	/**
	 * Does nothing before initView has bound the container.
	 */
	public void setVisibility(int visivility) {
		if(llInputOldInfo != null) {
			llInputOldInfo.setVisibility(visivility);
		}
	}
	
	private View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()) {
			case R.id.btn_input_old_info_login:
				if(inputOldInfoClickListener != null) {
					inputOldInfoClickListener.onLogin();
				}
				break;
			case R.id.btn_input_old_info_signup:
				if(inputOldInfoClickListener != null) {
					inputOldInfoClickListener.onSignup();
				}
				break;
			}
		}
	};
}
