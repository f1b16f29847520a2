/*
 * Manages a signup form inside an activity: an id field, a password field and a confirmation
 * field, where each text change re-checks all three and enables or disables the signup button.
 * When restoring, the owner calls loadSaveInstanceState before initView; initView looks up the
 * views, attaches the watchers and writes any saved text back, while onSaveInstanceState copies
 * the current text out. getId, getPwd and clearData use the bound views, so initView must run
 * first. A click on the signup button is passed on to the InputSignupClickListener given at
 * construction.
 */
package com.net.two.nine.three.tel.telink.fragment.activity.regist.layout;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.utils.StringUtil;
import com.net.two.nine.three.tel.telink.utils.ViewUtil;
import com.net.two.nine.three.tel.telink.utils.view.DrawLengthEditText;

public class InputSignup {
    /*
     * SAVE INSTANCE
     */
    private final String SAVE_INPUT_SIGNUP_ID = "SAVE_INPUT_SIGNUP_ID";
    private final String SAVE_INPUT_SIGNUP_PWD = "SAVE_INPUT_SIGNUP_PWD";
    private final String SAVE_INPUT_SIGNUP_PWD_CONFIRM = "SAVE_INPUT_SIGNUP_PWD_CONFIRM";

    /*
     * PRIVATE VALUES
     */
    private Activity activity = null;
    private InputSignupClickListener inputSignupClickListener;
    //Save Instance
    private String saveInputSignupId = null;
    private String saveInputSignupPwd = null;
    private String saveInputSignupPwdConfirm = null;
    //UI
    private LinearLayout llInputSignup = null;
    private EditText etInputSignupId = null;
    private DrawLengthEditText etInputSignupPwd = null;
    private DrawLengthEditText etInputSignupPwdConfirm = null;
    private TextView tvInputSignupPwdLength = null;
    private TextView tvInputSignupPwdConfirmLength = null;
    private Button btnSignup = null;

    /*
     * LISTENER
     */
    public interface InputSignupClickListener {
        /**
         * Invoked from onClick when the clicked view has the signup button id.
         */
        void onSignup();
    }

    /**
     * Construction
     * @param activity
     * @param inputSignupClickListener
     */
    public InputSignup(Activity activity, InputSignupClickListener inputSignupClickListener) {
        this.activity = activity;
        this.inputSignupClickListener = inputSignupClickListener;
    }

    /**
     * Stores the current input of the id and password fields in the given bundle.
     */
    public void onSaveInstanceState(Bundle outState) {
        // Each field is written only once initView has bound it; otherwise its key is left out,
        // and the matching getString in loadSaveInstanceState yields null.
        if( etInputSignupId != null )
            outState.putString(SAVE_INPUT_SIGNUP_ID, etInputSignupId.getText().toString());

        if( etInputSignupPwd != null )
            outState.putString(SAVE_INPUT_SIGNUP_PWD, etInputSignupPwd.getText().toString());

        if( etInputSignupPwdConfirm != null )
            outState.putString(SAVE_INPUT_SIGNUP_PWD_CONFIRM, etInputSignupPwdConfirm.getText().toString());
    }


    /**
     * Only copies the values into fields, so it must run before initView, where they are applied;
     * savedInstanceState must not be null.
     */
    public void loadSaveInstanceState(Bundle savedInstanceState) {
        saveInputSignupId = savedInstanceState.getString(SAVE_INPUT_SIGNUP_ID);
        saveInputSignupPwd = savedInstanceState.getString(SAVE_INPUT_SIGNUP_PWD);
        saveInputSignupPwdConfirm = savedInstanceState.getString(SAVE_INPUT_SIGNUP_PWD_CONFIRM);
    }

    /**
     * View Initialize
     */
    public void initView() {
        llInputSignup = (LinearLayout) activity.findViewById(R.id.ll_input_signup);
        etInputSignupId = (EditText) activity.findViewById(R.id.et_input_signup_id);
        etInputSignupPwd = (DrawLengthEditText) activity.findViewById(R.id.et_iinput_signup_password);
        etInputSignupPwdConfirm = (DrawLengthEditText) activity.findViewById(R.id.et_input_signup_confirm_password);
        tvInputSignupPwdLength = (TextView) activity.findViewById(R.id.tv_input_signup_password_length);
        tvInputSignupPwdConfirmLength = (TextView) activity.findViewById(R.id.tv_input_signup_confirm_password_length);
        btnSignup = (Button) activity.findViewById(R.id.btn_input_signup_email_send);

        // The length counters use 16, the same upper limit the watchers accept.
        etInputSignupPwd.setDrawTextView(tvInputSignupPwdLength, 16, "/", activity.getResources().getColor(R.color.common_blue));
        etInputSignupPwdConfirm.setDrawTextView(tvInputSignupPwdConfirmLength, 16, "/", activity.getResources().getColor(R.color.common_blue));
        // The listeners are attached before the restored text is set below, so those setText calls
        // fire the watchers and the button state matches the restored input.
        etInputSignupId.addTextChangedListener(inputIdTextWatcher);
        etInputSignupPwd.setOnTextWatcherListener(inputPwdWatcherListener);
        etInputSignupPwdConfirm.setOnTextWatcherListener(inputPwdWatcherListener);

        // Null (missing key) and empty values are both skipped, leaving the field as the layout
        // set it.
        if( !TextUtils.isEmpty(saveInputSignupId) ) etInputSignupId.setText(saveInputSignupId);
        if( !TextUtils.isEmpty(saveInputSignupPwd) ) etInputSignupPwd.setText(saveInputSignupPwd);
        if( !TextUtils.isEmpty(saveInputSignupPwdConfirm) ) etInputSignupPwdConfirm.setText(saveInputSignupPwdConfirm);
    }

    public void setVisibility(int visibility) {
        // Does nothing before initView has run.
        if( llInputSignup != null )
            llInputSignup.setVisibility(visibility);
    }

    public void clearData() {
        // Clears the saved copies too, so a later initView does not restore old text; the setText
        // calls fire the watchers, which disable the button because empty passwords fail the
        // length check.
        saveInputSignupId = "";
        saveInputSignupPwd = "";
        saveInputSignupPwdConfirm = "";
        etInputSignupId.setText("");
        etInputSignupPwd.setText("");
        etInputSignupPwdConfirm.setText("");
    }

    /**
     * Throws NullPointerException if initView has not run yet.
     */
    public String getId() { return etInputSignupId.getText().toString(); }


    public String getPwd() { return etInputSignupPwd.getText().toString(); }

    /**
     * EditText
     * The signup button is enabled only for a valid id and two equal passwords of 6 to 16 characters.
     */
    private TextWatcher inputIdTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            // The test length>5 && length<17 accepts 6 to 16 characters: a 6-character password
            // passes, while 5 or 17 characters fail. All three fields are re-read on every change,
            // so editing any one can flip the button either way; for example, "secret12" against
            // "secret1" fails equality until the final 2 is typed.
            if ((StringUtil.checkParameter(103, etInputSignupId.getText().toString())) &&
                    (etInputSignupPwd.getText().toString().length()>5 && etInputSignupPwd.getText().toString().length()<17 ) &&
                    (etInputSignupPwdConfirm.getText().toString().length()>5 && etInputSignupPwdConfirm.getText().toString().length()<17 ) &&
                    (etInputSignupPwd.getText().toString().equals(etInputSignupPwdConfirm.getText().toString()))) {
                // Only the enabling call passes onClick; the disabling call passes null.
                ViewUtil.activateButtonBackGround(activity, btnSignup, null, onClick);
            } else {
                ViewUtil.deactivateButtonBackGround(activity, btnSignup, null, null);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };

    private DrawLengthEditText.OnTextWatcherListener inputPwdWatcherListener = new DrawLengthEditText.OnTextWatcherListener() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The same test as the id watcher, run for changes in either password field, since
            // both share this one listener instance.
            if((StringUtil.checkParameter(103, etInputSignupId.getText().toString())) &&
                    (etInputSignupPwd.getText().toString().length()>5 && etInputSignupPwd.getText().toString().length()<17) &&
                    (etInputSignupPwdConfirm.getText().toString().length() >5&& etInputSignupPwdConfirm.getText().toString().length() <17) &&
                    (etInputSignupPwd.getText().toString().equals(etInputSignupPwdConfirm.getText().toString()))) {
                ViewUtil.activateButtonBackGround(activity, btnSignup, null, onClick);
            } else {
                ViewUtil.deactivateButtonBackGround(activity, btnSignup, null, null);
            }
        }
    };

    /**
     * Event handler
     */
    private View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Dispatches by view id: clicks from any other view fall through with no effect, and
            // nothing is called when no listener was given.
            switch( view.getId() ) {
                case R.id.btn_input_signup_email_send: if( inputSignupClickListener != null ) inputSignupClickListener.onSignup(); break;
            }
        }
    };
}
