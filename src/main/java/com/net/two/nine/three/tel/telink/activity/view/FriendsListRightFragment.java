/*
 * Friend-list side menu. It shows hidden and blocked friend counts as badges, an auto-sync toggle
 * and the last sync time, and forwards taps to OnFriendRightListener. The counts are kept in
 * fields, so setBadgeCount can be called before the views exist: initLayout shows the stored
 * values once they do. Later updates are posted to the views' message queues, which lets callers
 * on other threads change the badges and the sync time. Both the toggle's starting state and the
 * sync time are read from the "TALK" preferences.
 */
package com.net.two.nine.three.tel.telink.activity.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.utils.TimeManager;

public class FriendsListRightFragment extends BaseFragment {
	/**
	 * onAutoSyncClick comes from the sync-contacts row, and onAutoSyncCheck comes from changes to
	 * the toggle, carrying its new state.
	 */
	public interface OnFriendRightListener {
		void onAutoSyncClick();
		void onAutoSyncCheck(boolean isChecked);
		void onExportFriendClick();
		void onImportFriendClick();
		void onSearchFriendClick();
		void onHideFriendClick();
		void onBlockFriendClick();
		void onInviteFriend();
	}
	
	private LinearLayout llSearchFriend = null;
	private LinearLayout llHideFriend = null;
	private LinearLayout llBlockFriend = null;
	private LinearLayout llExportFriendsList = null;
	private LinearLayout llImportFriendsList = null;
	private TextView tvHideFriendBadge = null;
	private TextView tvBlockFriendBadge = null;
	private ToggleButton tbAddAutoFriend = null;
	private LinearLayout llSyncContacts = null;
	
	/**
	 * Kept apart from the views, so values set before initLayout are not lost.
	 */
	private int hideListCount = 0;
	private int blockListCount = 0;
	
	private TextView tvSyncTime = null;
	
	private OnFriendRightListener onFriendRightListener = null;
	
	public FriendsListRightFragment() {
		super();
	}
	
	public FriendsListRightFragment(int layout) {
		this.layout = layout;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initLayout();
	}
	
	public void setOnFriendRightListener(OnFriendRightListener onFriendRightListener) {
		this.onFriendRightListener = onFriendRightListener;
	}
	
	/**
	 * Before initLayout the badge views are null, so the counts are only stored. For example,
	 * setBadgeCount(3, 0) called before creation shows 3 and 0 when initLayout runs.
	 */
	public void setBadgeCount(int hide, int block) {
		this.hideListCount = hide;
		this.blockListCount = block;
		if (tvHideFriendBadge != null) {
			tvHideFriendBadge.post(new Runnable() {
				@Override
				public void run() {
					// Reads the field when the runnable runs, not when it was posted, so after two
					// quick calls both runnables show the later count.
					tvHideFriendBadge.setText(String.valueOf(hideListCount));
				}
			});
		}
		if (tvBlockFriendBadge != null) {
			tvBlockFriendBadge.post(new Runnable() {
				@Override
				public void run() {
					tvBlockFriendBadge.setText(String.valueOf(blockListCount));
				}
			});
		}
	}
	
	/**
	 * Does nothing before initLayout has found tvSyncTime. initLayout calls it once itself to show
	 * the starting value.
	 */
	public void setLastSyncTime() {
		if (tvSyncTime != null) {
			tvSyncTime.post(new Runnable() {
				@Override
				public void run() {
					// The posted runnable may run after the fragment has lost its activity. This
					// check then skips the update instead of reading preferences through a null
					// context.
					if (getActivity() != null) {
						SharedPreferences pref = getActivity().getSharedPreferences("TALK", Context.MODE_PRIVATE);
						// Gives 0 when no sync date has been stored. That value is still formatted
						// and shown.
						long date = pref.getLong("LAST_SYNC_DATE", 0L);
						
						tvSyncTime.setText(String.format(getString(R.string.friend_setting_cmt_last_update) + " : %s",
														 TimeManager.nanoTimeLongToString(getActivity(),
																						  date,
																						  "yyyy/MM/dd HH:mm")));
					}
				}
			});
		}
	}
	
	private void initLayout() {
		// Uses getView(), which returns the root built in onCreateView, the same view BaseFragment
		// keeps in result.
		tvSyncTime = (TextView)getView().findViewById(R.id.tv_friendslist_sync_contacts_time);
		llSearchFriend = (LinearLayout)getView().findViewById(R.id.ll_search_friend);
		llHideFriend = (LinearLayout)getView().findViewById(R.id.ll_hide_friend);
		llBlockFriend = (LinearLayout)getView().findViewById(R.id.ll_block_friend);
		llExportFriendsList = (LinearLayout)getView().findViewById(R.id.ll_export_friend_list);
		llImportFriendsList = (LinearLayout)getView().findViewById(R.id.ll_import_friend_list);
		tvHideFriendBadge = (TextView)getView().findViewById(R.id.tv_hide_friend_badge);
		tvBlockFriendBadge = (TextView)getView().findViewById(R.id.tv_block_friend_badge);
		tbAddAutoFriend = (ToggleButton)getView().findViewById(R.id.tb_friendslist_add_auto);
		llSyncContacts = (LinearLayout)getView().findViewById(R.id.ll_friendslist_right_line4);
		
		// Shows counts that setBadgeCount may have stored before the views existed.
		tvHideFriendBadge.setText(String.valueOf(hideListCount));
		tvBlockFriendBadge.setText(String.valueOf(blockListCount));
		
		llSearchFriend.setOnClickListener(iconClickListener);
		llHideFriend.setOnClickListener(iconClickListener);
		llBlockFriend.setOnClickListener(iconClickListener);
		llExportFriendsList.setOnClickListener(iconClickListener);
		llImportFriendsList.setOnClickListener(iconClickListener);
		llSyncContacts.setOnClickListener(iconClickListener);
		
		SharedPreferences pref = getActivity().getSharedPreferences("TALK", Context.MODE_PRIVATE);
		// Defaults to on when no value has been saved.
		boolean isAutoSync = pref.getBoolean("IS_AUTO_SYNC", true);
		// The state is set before the change listener is attached, so the starting value does not
		// fire onAutoSyncCheck.
		tbAddAutoFriend.setChecked(isAutoSync);
		tbAddAutoFriend.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The fragment writes nothing back to IS_AUTO_SYNC here. It only passes the new
				// state to the listener, if one is set.
				if (onFriendRightListener != null)
					onFriendRightListener.onAutoSyncCheck(isChecked);
			}
		});
		
		setLastSyncTime();
	}
	
	private View.OnClickListener iconClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				// Each case checks for a listener, so taps are ignored until
				// setOnFriendRightListener has been called.
				case R.id.ll_search_friend: {
					if (onFriendRightListener != null)
						onFriendRightListener.onSearchFriendClick();
				}
				break;
				case R.id.ll_hide_friend: {
					if (onFriendRightListener != null)
						onFriendRightListener.onHideFriendClick();
				}
				break;
				case R.id.ll_block_friend: {
					if (onFriendRightListener != null)
						onFriendRightListener.onBlockFriendClick();
				}
				break;
				case R.id.ll_export_friend_list: {
					if (onFriendRightListener != null)
						onFriendRightListener.onExportFriendClick();
				}
				break;
				
				case R.id.ll_import_friend_list: {
					if (onFriendRightListener != null)
						onFriendRightListener.onImportFriendClick();
				}
				break;
				
				// A tap on this whole row reports onAutoSyncClick, which is separate from the
				// toggle's onAutoSyncCheck.
				case R.id.ll_friendslist_right_line4: {
					if (onFriendRightListener != null)
						onFriendRightListener.onAutoSyncClick();
				}
				break;
			}
		}
	};
}
