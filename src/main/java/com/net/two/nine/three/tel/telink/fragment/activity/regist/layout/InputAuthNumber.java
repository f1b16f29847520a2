/*
 * Drives the verification-code step of an activity layout. initView binds the views and enables
 * the next button only while the code field has text, and button clicks go to
 * InputAuthNumberClickListener as onNext or onResend. A Handler ticks every 500 ms from
 * startResendCount, showing the seconds left on the resend button and keeping it disabled until
 * 120 seconds after the recorded start, then enabling it again. The start time is the only state
 * kept across recreation, through onSaveInstanceState and loadSaveInstanceState. initView must run
 * before the methods that touch views, except setVisibility, which checks for null.
 */
package com.net.two.nine.three.tel.telink.fragment.activity.regist.layout;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.utils.ViewUtil;

public class InputAuthNumber {
    /**
     * 인증번호 다시 받는 시간을 저장한다.
     */
    private final String SAVE_RESEND_TIME = "SAVE_RESEND_TIME";


    private InputAuthNumberClickListener inputAuthNumberClickListener = null;
    /**
     * Message code for one countdown tick; the same code is used to post ticks and to remove them.
     */
    private final int AUTH_NUMBER_RESEND_COUNT = 10011;
    /**
     * 인증번호 다시 받을수 있는 시간 (2분)
     */
    private final int AUTH_NUMBER_RECOUNT_TIME = 120000;
    /**
     * Start of the current resend countdown, in System.currentTimeMillis milliseconds; 0 means no
     * countdown is running or the last one has expired.
     */
    private long startResendCount = 0;

    private LinearLayout llInputAuthNumber = null;
    private EditText etInputAuthNumberCertificationNumber = null;
    private Button btnInputAuthNumberNext = null;
    private Button btnInputAuthNumberResend = null;

    /**
     * Only stored and returned through setIs1012 and is1012; nothing else in this class reads it.
     */
    private boolean is1012 = true;

    /**
     * 인증번호가 변경된 경우 처리한다. (버튼 활성화)
     */
    private TextWatcher inputAuthNumberWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.toString().length() > 0) {
                // Only the activate call hands onInputAuthNumberClickListener to the next button;
                // the else branch passes null instead.
                ViewUtil.activateButtonBackGround(activity, btnInputAuthNumberNext, null, onInputAuthNumberClickListener);
            } else {
                ViewUtil.deactivateButtonBackGround(activity, btnInputAuthNumberNext, null, null);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private View.OnClickListener onInputAuthNumberClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Both buttons share this listener, so the view id picks the callback; with a null
            // listener a click does nothing.
            switch (v.getId()) {
                case R.id.btn_auth_number_next:
                    if (inputAuthNumberClickListener != null) {
                        inputAuthNumberClickListener.onNext();
                    }
                    break;
                case R.id.btn_auth_number_resend:
                    if (inputAuthNumberClickListener != null) {
                        inputAuthNumberClickListener.onResend();
                    }
                    break;
            }
        }
    };

    /**
     * The no-argument Handler runs handleMessage on the thread that creates this object, so the
     * button updates below happen on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case AUTH_NUMBER_RESEND_COUNT:
                    // Expired: once more than 120000 ms have passed since the start, the countdown
                    // ends and the resend button is enabled again.
                    if (System.currentTimeMillis() > startResendCount + AUTH_NUMBER_RECOUNT_TIME) {
                        startResendCount = 0;
                        btnInputAuthNumberResend.setText(activity.getString(R.string.cm_ars_verification));
                        ViewUtil.activateButtonBackGround(activity, btnInputAuthNumberResend, null, onInputAuthNumberClickListener);
                        // Drops any tick still queued, so no later tick disables the button again.
                        mHandler.removeMessages(AUTH_NUMBER_RESEND_COUNT);
                    } else {
                        // Not yet expired: the next tick is queued before the label is updated,
                        // which keeps the countdown going every 500 ms.
                        mHandler.sendEmptyMessageDelayed(AUTH_NUMBER_RESEND_COUNT, 500);
                        ViewUtil.deactivateButtonBackGround(activity, btnInputAuthNumberResend, null, null);
                        // Seconds left, truncated: with the start 30500 ms ago, (120000 - 30500) /
                        // 1000 gives 89, shown as "(89 Sec)".
                        int time = (int) ((startResendCount + AUTH_NUMBER_RECOUNT_TIME - System.currentTimeMillis()) / 1000);
                        btnInputAuthNumberResend.setText(activity.getString(R.string.cm_ars_verification) + "(" + time + " Sec)");
                    }
                    break;
            }
        }
    };


    private Activity activity = null;

    public InputAuthNumber(Activity activity, InputAuthNumberClickListener inputAuthNumberClickListener) {
        this.activity = activity;
        this.inputAuthNumberClickListener = inputAuthNumberClickListener;
    }

    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Only the countdown start time survives recreation; the typed code is not saved.
        savedInstanceState.putLong(SAVE_RESEND_TIME, startResendCount);
    }

    public void loadSaveInstanceState(Bundle savedInstanceState) {
        // getLong yields 0 when the key is missing, which reads as no countdown.
        startResendCount = savedInstanceState.getLong(SAVE_RESEND_TIME);
    }


    public void initView() {
        llInputAuthNumber = (LinearLayout) activity.findViewById(R.id.ll_input_auth_number);
        etInputAuthNumberCertificationNumber = (EditText) activity.findViewById(R.id.et_auth_number_certification_number);
        btnInputAuthNumberNext = (Button) activity.findViewById(R.id.btn_auth_number_next);
        btnInputAuthNumberResend = (Button) activity.findViewById(R.id.btn_auth_number_resend);

        etInputAuthNumberCertificationNumber.addTextChangedListener(inputAuthNumberWatcher);
        // The next button starts disabled until the watcher sees text.
        ViewUtil.deactivateButtonBackGround(activity, btnInputAuthNumberNext, null, null);
    }

    public String getAuthNumber() {
        return etInputAuthNumberCertificationNumber.getText().toString();
    }

    public void setIs1012(boolean is1012) {
        this.is1012 = is1012;
    }

    public boolean is1012() {
        return is1012;
    }

    /**
     * 레이아웃의 가시성을 변경한다.
     *
     * @param visivility
     */
    public void setVisibility(int visivility) {
        if (llInputAuthNumber != null) {
            llInputAuthNumber.setVisibility(visivility);
        }
    }

    /**
     * 인증번호 재시도 카운트를 죽인다. (만료)
     */
    public void stopResendCount() {
        // Stops the ticks only; startResendCount and the button's current text and state are left
        // as they are.
        mHandler.removeMessages(AUTH_NUMBER_RESEND_COUNT);
    }

    /**
     * 인증번호 재시간 카운트를 초기화한다.
     */
    public void clearResendCount() {
        startResendCount = 0;
        // Emptying the field fires inputAuthNumberWatcher, which disables the next button.
        etInputAuthNumberCertificationNumber.setText("");
    }

    /**
     * 인증번호 재시도 카운트를 시작한다.
     */
    public void startResendCount() {
        /*
         * 이전 카운트가 이미 만료되었으면 재전송 버튼을 활성화하고,
         * 그 외에는 현재 시간부터 카운트를 새로 시작한다.
         */
        if (startResendCount != 0 && System.currentTimeMillis() > startResendCount + InputAuthNumber.this.AUTH_NUMBER_RECOUNT_TIME) {
            startResendCount = 0;
            btnInputAuthNumberResend.setText(activity.getString(R.string.cm_ars_verification));
            ViewUtil.activateButtonBackGround(activity, btnInputAuthNumberResend, null, onInputAuthNumberClickListener);
        } else {
            // A restored start time that has not expired also ends up here and is replaced, so the
            // countdown restarts at the full 120 seconds; each call queues one more tick.
            startResendCount = System.currentTimeMillis();
            mHandler.sendEmptyMessageDelayed(AUTH_NUMBER_RESEND_COUNT, 500);
            // The label starts without the seconds suffix; the first tick, 500 ms later, adds it.
            btnInputAuthNumberResend.setText(activity.getString(R.string.cm_ars_verification));
            ViewUtil.deactivateButtonBackGround(activity, btnInputAuthNumberResend, null, null);
        }
    }



    /**
     * Implemented by the host to handle the two button actions; this class calls it only from
     * button clicks.
     */
    public interface InputAuthNumberClickListener {
        public void onResend();
        public void onNext();
    }
}
