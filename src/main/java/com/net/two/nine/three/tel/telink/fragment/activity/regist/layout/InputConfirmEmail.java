/*
 * Manages the layout that shows which email address a confirmation went to, with confirm and
 * re-enter buttons whose clicks reach InputConfirmEmailClickListener as onConfirm and onReInput.
 * setEmail fills the text from a format resource. The shown text is saved into the Bundle, and
 * when loadSaveInstanceState runs before initView, initView puts that text back unchanged. Methods
 * other than setVisibility need initView to have run first.
 */
package com.net.two.nine.three.tel.telink.fragment.activity.regist.layout;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.net.two.nine.three.tel.telink.R;

public class InputConfirmEmail {
    private Activity activity = null;
    private InputConfirmEmailClickListener inputConfirmEmailClickListener;

    /**
     * Bundle key for the displayed email text.
     */
    private final String SAVE_INPUT_CONFIRM_EMAIL_EMAIL = "SAVE_INPUT_CONFIRM_EMAIL_EMAIL";

    private LinearLayout llConfirmEmail = null;
    private Button btnConfirm = null;
    private Button btnReinput = null;
    private TextView tvEmail = null;

    /**
     * Text restored from the Bundle, held until initView can put it into tvEmail; null when
     * nothing was saved.
     */
    private String saveEmail = null;

    private View.OnClickListener onClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // One listener serves both buttons; the view id picks the callback, and with a null
            // listener a click does nothing.
            switch (v.getId()) {
                case R.id.btn_input_confirm_email_confirm:
                    if (inputConfirmEmailClickListener != null) {
                        inputConfirmEmailClickListener.onConfirm();
                    }
                    break;
                case R.id.btn_input_confirm_email_reinput:
                    if (inputConfirmEmailClickListener != null) {
                        inputConfirmEmailClickListener.onReInput();
                    }
                    break;
            }
        }
    };

    public InputConfirmEmail(Activity activity, InputConfirmEmailClickListener inputConfirmEmailClickListener) {
        this.activity = activity;
        this.inputConfirmEmailClickListener = inputConfirmEmailClickListener;
    }

    public void onSaveInstanceState(Bundle savedInstanceState) {
        if (tvEmail != null) {
            // Saves the formatted text; on restore it is shown as is, without formatting again.
            savedInstanceState.putString(SAVE_INPUT_CONFIRM_EMAIL_EMAIL, tvEmail.getText().toString());
        }
    }

    public void loadSaveInstanceState(Bundle savedInstanceState) {
        saveEmail = savedInstanceState.getString(SAVE_INPUT_CONFIRM_EMAIL_EMAIL);
    }

    public void initView() {
        llConfirmEmail = (LinearLayout) activity.findViewById(R.id.ll_input_confirm_email);
        btnConfirm = (Button) activity.findViewById(R.id.btn_input_confirm_email_confirm);
        btnReinput = (Button) activity.findViewById(R.id.btn_input_confirm_email_reinput);
        tvEmail = (TextView) activity.findViewById(R.id.tv_input_confirm_email_email);

        btnConfirm.setOnClickListener(onClick);
        btnReinput.setOnClickListener(onClick);

        // Applied only if loadSaveInstanceState ran earlier and found the key; otherwise the text
        // view keeps the text from the layout.
        if (saveEmail != null) {
            tvEmail.setText(saveEmail);
        }
    }

    /**
     * 이메일 주소를 텍스트뷰에 기록한다.
     * @param email 이메일 주소
     */
    public void setEmail(String email) {
        // The string resource is used as a format pattern with the email as its only argument;
        // tvEmail is null until initView runs.
        tvEmail.setText(String.format(activity.getString(R.string.verification_email_desc), email));
    }

    /**
     * 레이아웃의 가시성을 변경한다.
     * @param visivility
     */
    public void setVisibility(int visivility) {
        if (llConfirmEmail != null) {
            llConfirmEmail.setVisibility(visivility);
        }
    }

    public interface InputConfirmEmailClickListener {
        public void onConfirm();
        public void onReInput();
    }

}
