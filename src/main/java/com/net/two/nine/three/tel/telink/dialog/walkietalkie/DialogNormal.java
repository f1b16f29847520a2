/*
 * Shows a popup with a single item. Tapping it sends the stored key to the listener's onGoPage and
 * then closes the popup.
 */
package com.net.two.nine.three.tel.telink.dialog.walkietalkie;

import android.content.Context;
import android.view.View;

import com.net.two.nine.three.tel.telink.R;

public class DialogNormal extends DialogWalkieTalkie {

	public DialogNormal(Context context, View view) {
		super(context, R.layout.dialog_walkietalkie_normal, view);
		findViewById(R.id.tv_popup_normal_1).setOnClickListener(onClick);
	}


	private View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.tv_popup_normal_1:
				if(walkieTalkiePopupListener!=null) {
					walkieTalkiePopupListener.onGoPage(key);
				}
				break;
			}
			// The popup closes even when no listener has been set.
			cancel();
		}
	};

}
