package com.net.two.nine.three.tel.telink.fragment.activity.chatroom;

import android.view.View;
import android.view.ViewGroup;

import com.net.two.nine.three.tel.telink.db.renewal.MsgInfo;

/** The bubbles of a chat room's message list, as the user sees them. */
final class ChatBubbles {

	private ChatBubbles() {
	}

	/** The shown view of the id under v whose message is msgId (any message when null), or null. */
	static View find(View v, int id, String msgId) {
		if (v.getVisibility() != View.VISIBLE)
			return null;
		if (v.getId() == id && v.getTag() instanceof MsgInfo && (msgId == null || msgId.equals(((MsgInfo) v.getTag()).getMsgId())))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), id, msgId);
				if (f != null)
					return f;
			}
		return null;
	}
}
