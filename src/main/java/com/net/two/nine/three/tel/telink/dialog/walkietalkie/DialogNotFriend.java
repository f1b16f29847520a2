/*
 * Shows a popup for a user who is not a friend. It has three items: go to the user's page, add the
 * user as a friend, or block the user. Each item calls the matching listener method with the key
 * stored by the base class. Any tap closes the popup.
 */
package com.net.two.nine.three.tel.telink.dialog.walkietalkie;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.net.two.nine.three.tel.telink.R;

public class DialogNotFriend extends DialogWalkieTalkie {
	private TextView tvGoPage;
	private TextView tvAddFriend;
	private TextView tvBlockFriend;

	public DialogNotFriend(Context context, View view) {

		super(context, R.layout.dialog_walkietalkie_not_friend, view);

		tvGoPage = (TextView) findViewById(R.id.tv_popup_not_friend_1);
		tvGoPage.setOnClickListener(onClick);



		tvAddFriend = (TextView) findViewById(R.id.tv_popup_not_friend_2);
		tvAddFriend.setOnClickListener(onClick);
		tvBlockFriend = (TextView) findViewById(R.id.tv_popup_not_friend_3);
		tvBlockFriend.setOnClickListener(onClick);
	}



	private View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// All three items share one listener, so this switch on the view id picks the action.
			switch(v.getId()){
			case R.id.tv_popup_not_friend_1:
				if(walkieTalkiePopupListener!=null) {
					walkieTalkiePopupListener.onGoPage(key);
				}
				break;
			case R.id.tv_popup_not_friend_2:
				if(walkieTalkiePopupListener!=null) {
					walkieTalkiePopupListener.onAddFriend(key);
				}
				break;
			case R.id.tv_popup_not_friend_3:
				if(walkieTalkiePopupListener!=null) {
					walkieTalkiePopupListener.onBlockFriend(key);
				}
				break;
			}
			// Cancelling happens after the listener call returns, so the callback runs while the
			// popup is still open.
			cancel();
		}
	};

}
