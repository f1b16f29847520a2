/*
 * Manages the login form of an activity layout: an id field, a password field with a length
 * display, a login button and an underlined find-password link. Both fields feed the same rule, so
 * the login button is enabled only while the id passes StringUtil.checkParameter(103, ...) and the
 * password is 6 to 16 characters long. Login clicks reach InputIdClickListener as onLogin, and the
 * link opens a dialog whose entered text goes to onFindPassword. The id and password text are
 * saved to a Bundle, and initView puts them back when loadSaveInstanceState runs first.
 */
package com.net.two.nine.three.tel.telink.fragment.activity.regist.layout;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.dialog.DialogEditTextInput;
import com.net.two.nine.three.tel.telink.utils.StringUtil;
import com.net.two.nine.three.tel.telink.utils.ViewUtil;
import com.net.two.nine.three.tel.telink.utils.view.DrawLengthEditText;

public class InputId {
    private LinearLayout llInputId = null;
    private EditText etInputId = null;
    private DrawLengthEditText etInputPwd = null;
    private TextView tvInputPwdLength = null;
    private Button btnLogin = null;

    /**
     * Values from the Bundle, held until initView writes them into the fields; null when nothing
     * was saved.
     */
    private String saveInputId = null;
    private String saveInputPwd = null;

    private final String SAVE_INPUT_ID = "SAVE_INPUT_ID";
    private final String SAVE_INPUT_PWD = "SAVE_INPUT_PWD";

    private InputIdClickListener inputIdClickListener;

    /**
     * Uses the same rule as inputIdTextWatcher, so a change to either field checks both. With a
     * valid id, a 5-character password keeps the button disabled, 6 characters enable it, and 17
     * disable it again.
     */
    private DrawLengthEditText.OnTextWatcherListener inputPwdTextWatcherListener = new DrawLengthEditText.OnTextWatcherListener() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (StringUtil.checkParameter(103, etInputId.getText().toString())
                    && etInputPwd.getText().toString().length() > 5 && etInputPwd.getText().toString().length() < 17) {
                // Only the enabled state hands onInputIdClickListener to the button; the else
                // branch passes null.
                ViewUtil.activateButtonBackGround(activity, btnLogin, null, onInputIdClickListener);
            } else {
                ViewUtil.deactivateButtonBackGround(activity, btnLogin, null, null);
            }
        }
    };

    private TextWatcher inputIdTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Checks both fields, not just the one being edited, since the button needs both to be
            // valid.
            if (StringUtil.checkParameter(103, etInputId.getText().toString())
                    && etInputPwd.getText().toString().length() > 5 && etInputPwd.getText().toString().length() < 17) {
                ViewUtil.activateButtonBackGround(activity, btnLogin, null, onInputIdClickListener);
            } else {
                ViewUtil.deactivateButtonBackGround(activity, btnLogin, null, null);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private View.OnClickListener onInputIdClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The login button and the find-password text both go through this one listener, and
            // the view id picks the action.
            switch (v.getId()) {
                case R.id.btn_input_id_login:
                    if (inputIdClickListener != null) {
                        inputIdClickListener.onLogin();
                    }
                    break;
                case R.id.tv_input_id_find_password:
                    // 비밀번호 찾는 다이얼로그 생성
                    DialogEditTextInput findPWEdit =
                            new DialogEditTextInput(activity, findPWListener, activity.getString(R.string.enter_your_email), null,
                                    activity.getString(R.string.password_send_email_msg), activity.getString(R.string.enter_your_email), 64);
                    // The text entered in the dialog comes back through findPWListener.
                    findPWEdit.show();
                    break;
            }
        }
    };

    /**
     * 비밀번호 찾기 입력창 리스너
     */
    private DialogEditTextInput.OnInputResultListener findPWListener = new DialogEditTextInput.OnInputResultListener() {

        @Override
        public void onInputResult(String editString) {
            // The dialog's text is forwarded as entered; cancelling the dialog does nothing.
            if (inputIdClickListener != null) {
                inputIdClickListener.onFindPassword(editString);
            }
        }

        @Override
        public void onCancel() {

        }
    };

    private Activity activity;

    public InputId(Activity activity, InputIdClickListener inputIdClickListener) {
        this.activity = activity;
        this.inputIdClickListener = inputIdClickListener;
    }

    public void onSaveInstanceState(Bundle savedInstanceState) {
        if (etInputId != null) {
            // Saves the raw text of both fields, the password included, under fixed keys.
            savedInstanceState.putString(SAVE_INPUT_ID, etInputId.getText().toString());
        }
        if (etInputPwd != null) {
            savedInstanceState.putString(SAVE_INPUT_PWD, etInputPwd.getText().toString());
        }
    }

    public void loadSaveInstanceState(Bundle savedInstanceState) {
        saveInputId = savedInstanceState.getString(SAVE_INPUT_ID);
        saveInputPwd = savedInstanceState.getString(SAVE_INPUT_PWD);
    }


    public void initView() {
        llInputId = (LinearLayout) activity.findViewById(R.id.ll_input_id);
        etInputId = (EditText) activity.findViewById(R.id.et_input_id_id);
        etInputPwd = (DrawLengthEditText) activity.findViewById(R.id.et_input_id_password);
        tvInputPwdLength = (TextView) activity.findViewById(R.id.tv_input_id_password_length);
        btnLogin = (Button) activity.findViewById(R.id.btn_input_id_login);

        // The 16 passed to the length display matches the 16-character upper bound in the login
        // rule.
        etInputPwd.setDrawTextView(tvInputPwdLength, 16, "/",
                activity.getResources().getColor(R.color.common_blue));

        SpannableString content = new SpannableString(
                activity.getString(R.string.my_info_btn_find_password));
        // Underlines the whole link text, from index 0 to its length.
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        TextView tvForgetPw = (TextView) activity.findViewById(R.id.tv_input_id_find_password);
        tvForgetPw.setText(content);
        tvForgetPw.setOnClickListener(onInputIdClickListener);

        // The watchers are attached before the saved text is restored below, so restoring the id
        // runs the login check.
        etInputId.addTextChangedListener(inputIdTextWatcher);
        etInputPwd.setOnTextWatcherListener(inputPwdTextWatcherListener);

        // Empty or missing saved values leave the fields as they are.
        if (!TextUtils.isEmpty(saveInputId)) {
            etInputId.setText(saveInputId);
        }
        if (!TextUtils.isEmpty(saveInputPwd)) {
            etInputPwd.setText(saveInputPwd);
        }
    }

    /**
     * 사용자가 입력한 아이디를 반환한다.
     * @return 사용자가 입력한 아이디
     */
    public String getId() {
        return etInputId.getText().toString();
    }

    /**
     * 사용자가 입력한 비밀번호를 반환한다.
     * @return 사용자가 입력한 비밀번호
     */
    public String getPwd() {
        return etInputPwd.getText().toString();
    }

    /**
     * 아이디를 셋팅한다.
     * @param id 아이디
     */
    public void setId(String id) {
        // A null id is ignored and the current text is kept; a non-null id fires
        // inputIdTextWatcher, which checks the login button again.
        if (id != null) {
            etInputId.setText(id);
        }
    }

    /**
     * 아이디 영역을 활성화 또는 비활성화 한다.
     * @param enabled true : 활성화, false : 비활성화
     */
    public void setEnabledID(boolean enabled) {
        // Only the id field changes; the password field and the login button are left as they are.
        etInputId.setEnabled(enabled);
    }

    /**
     * 레이아웃의 가시성을 변경한다.
     *
     * @param visivility
     */
    public void setVisibility(int visivility) {
        if (llInputId != null) {
            llInputId.setVisibility(visivility);
        }
    }

    /**
     * 아이디 입력 레이아웃에서 발생하는 리스너들
     */
    public interface InputIdClickListener {
        public void onLogin();
        public void onFindPassword(String editString);
    }
}
