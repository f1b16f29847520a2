/*
 * Chat-list side menu. Once the activity is created it finds its three rows in the inflated view
 * and forwards each tap to the matching OnChatListRightListener method, doing nothing when no
 * listener is set. No default layout is given, so the resource must come from the int constructor
 * or setLayout.
 */
package com.net.two.nine.three.tel.telink.activity.view;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.net.two.nine.three.tel.telink.R;

public class ChatListRightFragment extends BaseFragment {
	public interface OnChatListRightListener {
		public void onSetAlarmClick();

		public void onChatRoomSet();

		public void onDeleteRoomClick();
	}

	/**
	 * Read at click time rather than at wiring time, so a listener set after initLayout still
	 * receives taps.
	 */
	private OnChatListRightListener onListener = null;
	private LinearLayout llSetAlert = null;
	private LinearLayout llDeleteRoom = null;
	private LinearLayout llSetRoom = null;

	public ChatListRightFragment() {
		super();
	}

	/**
	 * Sets the field directly, which has the same effect as calling BaseFragment(int).
	 */
	public ChatListRightFragment(int layout) {
		this.layout = layout;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// onCreateView has already run by this point, so result holds the inflated root that
		// initLayout searches.
		initLayout();
	}

	public void setOnChatListRightListener(OnChatListRightListener mListener) {
		this.onListener = mListener;
	}

	/**
	 * All three ids must exist in the inflated layout. Otherwise findViewById returns null and the
	 * setOnClickListener call throws.
	 */
	private void initLayout() {
		llSetAlert = (LinearLayout) result.findViewById(R.id.ll_chatlist_right_set_alarm);
		llDeleteRoom = (LinearLayout) result.findViewById(R.id.ll_chatlist_right_delete_room);
		llSetRoom = (LinearLayout) result.findViewById(R.id.ll_chatlist_right_set_chatroom);

		llSetAlert.setOnClickListener(iconClickListener);
		llDeleteRoom.setOnClickListener(iconClickListener);
		llSetRoom.setOnClickListener(iconClickListener);
	}

	private View.OnClickListener iconClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.ll_chatlist_right_set_alarm:
					if (onListener != null)
						onListener.onSetAlarmClick();
					break;

				case R.id.ll_chatlist_right_delete_room:
					if (onListener != null) {
						onListener.onDeleteRoomClick();
					}
					break;

				case R.id.ll_chatlist_right_set_chatroom:
					if (onListener != null) {
						onListener.onChatRoomSet();
					}
					break;
			}
		}
	};
}
