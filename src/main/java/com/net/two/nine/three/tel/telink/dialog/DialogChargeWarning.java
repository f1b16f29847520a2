/*
 * Warning dialog with close, login and sign-up actions. Close only dismisses, login dismisses and
 * then opens the RegistLogin activity, and sign-up opens the Terms activity while the dialog stays
 * showing.
 */
package com.net.two.nine.three.tel.telink.dialog;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.fragment.activity.regist.RegistLogin;
import com.net.two.nine.three.tel.telink.fragment.activity.regist.Terms;

public class DialogChargeWarning extends BaseFillDialog {
	
	public DialogChargeWarning(final Context context) {
		super(context, R.layout.dialog_charge_warning);
		
		findViewById(R.id.iv_warning_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		findViewById(R.id.btn_warning_login).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			    Intent intent = new Intent(context, RegistLogin.class);
				context.startActivity(intent);
			}
		});
		findViewById(R.id.btn_warning_signup).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike the login button, this does not dismiss, so the dialog is still open when
				// the user comes back from Terms.
				Intent intent = new Intent(context, Terms.class);
				context.startActivity(intent);
			}
		});
	}
}
