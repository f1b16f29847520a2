/*
 * Opens the profile dialogs for a friend, a group or the user's own profile from one entry point.
 * It holds the collaborators given to the constructor and passes them to whichever dialog it
 * shows. Each dialog kind is created on first use, kept in a field and reused, and its data is set
 * again every time it is shown. The work is posted to a Handler, so it runs on that Handler's
 * thread. The refresh methods update the own-profile dialog only while it is on screen.
 */
package com.net.two.nine.three.tel.telink.dialog.profile;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.net.two.nine.three.tel.telink.db.renewal.FRelationInfo;
import com.net.two.nine.three.tel.telink.db.renewal.GRelationInfo;
import com.net.two.nine.three.tel.telink.db.renewal.PlayOTOSQLiteExecute;
import com.net.two.nine.three.tel.telink.dialog.DialogProgress;
import com.net.two.nine.three.tel.telink.service.TalkService;
import com.net.two.nine.three.tel.telink.utils.CountryUtil;
import com.net.two.nine.three.tel.telink.utils.RelationMap;
import com.net.two.nine.three.tel.telink.utils.cache.ImageLoader;

public class ProfileDialogWrapper {

	/**
	 * 프로파일 dialog 종류
	 */
	public static final int PROFILE_OTO = 1;
	/**
	 * These are the values createProfileActivity accepts as profileState. PROFILE_OTO, or any
	 * value not listed here, makes the posted task do nothing.
	 */
	public static final int PROFILE_FRIEND = 2;
	public static final int PROFILE_GROUP = 3;
	public static final int PROFLLE_MY = 4;

	/**
	 * dialog intent instance id
	 */
	public static final String BLOG_SAVE_INSTANCE_ID = "blog_save_instance_id";

	/**
	 * 친구, 그룹 index
	 */
	public static final String BLOG_INTENT_FRIEND_INFO = "blog_intent_friend_info";
	public static final String BLOG_INTENT_GROUP_INFO = "blog_intent_group_info";
	
	/**
	 * userID index
	 */
	public static final String BLOG_INTENT_USER_ID = "blog_intent_user_id";


	/**
	 * The constructor sets these collaborators, and they are handed unchanged to setProfileData
	 * each time a dialog is shown. Nothing here checks them for null.
	 */
	private Context mContext = null;
	private Activity mActivity = null;
	private CountryUtil cUtil = null;
	private TalkService talkService = null;
	private PlayOTOSQLiteExecute playotoSql = null;
	private ImageLoader userImageLoader = null;
	private RelationMap relationMap = null;
	private DialogProgress dp = null;

	/**
	 * The no-argument Handler binds to the Looper of the thread that builds this wrapper, so that
	 * thread must have a Looper. All dialog creation and showing then happens on it.
	 */
	private Handler mHandler = new Handler();

	public ProfileDialogWrapper(Context mContext, Activity mActivity, CountryUtil cUtil, TalkService talkService,
			PlayOTOSQLiteExecute sql, ImageLoader imgLoader, RelationMap _relationMap, DialogProgress _dp) {

		this.mContext = mContext;
		this.mActivity = mActivity;
		this.cUtil = cUtil;
		this.talkService = talkService;
		this.playotoSql = sql;
		this.userImageLoader = imgLoader;
		this.relationMap = _relationMap;
		this.dp = _dp;
	}

	/**
	 * Only later calls pass the new service on. A dialog that is already showing keeps the service
	 * it was given until it is shown or refreshed again.
	 */
	public void setTalkService(TalkService _talkService) {
		this.talkService = _talkService;
	}

	/* For Friends */
	private DialogFriendsProfile dfp = null;
	/* For Group */
	private DialogGroupProfile dgp = null;
	private DialogNewGroupProfile dngp = null;
	/* For MyProfile */
	private DialogMyProfile dmp = null;

	/************************************************/
	/* PROFILE ACTIVITY CREATE FUNCTION ( START ) */
	/************************************************/



	public void createProfileActivity(final int profileState, final FRelationInfo friendInfo, final GRelationInfo groupInfo, final DialogFriendsProfile.OnFriendModify onFriendModify) {

		// Posting makes this method return before any dialog is built or shown. The lazily created
		// dialog fields are written only inside this task, on the Handler's thread.
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				switch (profileState) {
				case PROFILE_OTO:
					break;
				case PROFILE_FRIEND:
					// The first request builds the dialog, and later requests reuse the same
					// instance.
					if(dfp == null){
						dfp = new DialogFriendsProfile(mContext);
					}
					// setProfileData runs on every request, so a reused dialog shows the friend
					// info passed in this time, not the earlier one.
					dfp.setProfileData(mActivity, friendInfo, cUtil, talkService, playotoSql, userImageLoader, dp,onFriendModify, relationMap);
					dfp.show();
					break;
				case PROFILE_GROUP:
					// A null groupInfo shows nothing and gives the caller no error.
					if(groupInfo != null){
						// An isSuper of exactly 1 uses DialogGroupProfile. Any other value, such
						// as 0, uses DialogNewGroupProfile. Each of the two is cached in its own
						// field.
						if (groupInfo.getIsSuper() == 1) {
							if(dgp==null) {
								dgp = new DialogGroupProfile(mContext);
							}
							dgp.setProfileData(mActivity, groupInfo, playotoSql, userImageLoader, dp,onFriendModify, relationMap);
							dgp.show();
						} else {
							if(dngp==null) {
								dngp = new DialogNewGroupProfile(mContext);
							}
							dngp.setProfileData(mActivity, groupInfo, playotoSql, userImageLoader, dp,onFriendModify, relationMap);
							dngp.show();
						}
					}
					break;
				case PROFLLE_MY:
					if(dmp == null){
						dmp = new DialogMyProfile(mContext);
					}
					dmp.setProfileData(mActivity, talkService, playotoSql, userImageLoader);
					dmp.show();
					break;
				}
			}
		});
	}


	/************************************************/
	/* PROFILE ACTIVITY CREATE FUNCTION ( END ) */
	/************************************************/


	/******************************************/
	/* ETC function */
	/******************************************/

	public void refreshMyProfileDialog(){
		// This runs directly on the calling thread and is not posted. A dialog that was never
		// created, or is not showing, is skipped, so a hidden dialog picks up new data only on its
		// next show.
		if(dmp != null && dmp.isShowing()){
			dmp.setProfileData(mActivity, talkService, playotoSql, userImageLoader);
		}
	}

	public void reCallImage(){
		// This has the same guard as the refresh: the image is reloaded only while the own-profile
		// dialog is on screen.
		if(dmp != null && dmp.isShowing()){
			dmp.reCallMyImage();
		}

	}

	public static void createProfileActivityNoInfo(Context activity, String strUserId) {
	}

	public static void createProfileActivityToMain(Context activity) {
	}

}
