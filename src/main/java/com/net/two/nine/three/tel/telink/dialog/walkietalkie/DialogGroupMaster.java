/*
 * Shows a popup with two items for a group's manager. The first item reports a go-to-page request.
 * The second item's label and action depend on the mode chosen with setSubMenu. The listener gets
 * the key stored by the base class, and the popup closes after every tap.
 */
package com.net.two.nine.three.tel.telink.dialog.walkietalkie;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.net.two.nine.three.tel.telink.R;

public class DialogGroupMaster extends DialogWalkieTalkie {
	private TextView tvGoPage;
	private TextView tv2;
	/**
	 * This starts at 0, which equals MENU_TYPE_INVITE. Until setSubMenu is called, tapping the
	 * second item reports an invite, while its label stays whatever the layout gives it.
	 */
	private int subType = 0;
	private Context context;

	public static final int MENU_TYPE_INVITE = 0;
	public static final int MENU_TYPE_EXPEL = 1;
	public static final int MENU_TYPE_INVITING = 2;


	public DialogGroupMaster(Context context, View view) {
		super(context, R.layout.dialog_walkietalkie_group_mast, view);
		this.context = context;

		tvGoPage = (TextView) findViewById(R.id.tv_popup_group_mast_1);
		tvGoPage.setOnClickListener(onClick);

		tv2 = (TextView) findViewById(R.id.tv_popup_group_mast_2);
		tv2.setOnClickListener(onClick);

	}

	/**
	 * Only the second item's text changes. A type outside the three constants still gets stored,
	 * but the label stays as it was.
	 */
	public void setSubMenu(int type){
		this.subType = type;

		if(type == MENU_TYPE_INVITE){
			tv2.setText(context.getString(R.string.wktk_invite));

		}else if(type == MENU_TYPE_EXPEL){
			tv2.setText(context.getString(R.string.cm_boot_out));

		}else if(type == MENU_TYPE_INVITING){
			tv2.setText(context.getString(R.string.group_list_inviting));

		}
	}


	private View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.tv_popup_group_mast_1:
				if(walkieTalkiePopupListener!=null) {
					walkieTalkiePopupListener.onGoPage(key);
				}
				break;
			case R.id.tv_popup_group_mast_2:
				if(walkieTalkiePopupListener!=null){
					// In MENU_TYPE_INVITING mode, or any other mode, tapping the second item
					// reaches no listener method and only closes the popup.
					if(subType==MENU_TYPE_INVITE){
						walkieTalkiePopupListener.onInviteUser(key);
					} else if(subType==MENU_TYPE_EXPEL){
						walkieTalkiePopupListener.onExpelUser(key);
					}
				}
				break;
			}
			// This runs for every click, even with no listener set, so one tap always dismisses
			// the popup.
			cancel();
		}
	};

}
