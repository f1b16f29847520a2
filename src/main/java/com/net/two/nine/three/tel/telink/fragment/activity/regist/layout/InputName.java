/*
 * Manages the nickname step of an activity layout: a name field with a length display, a
 * contact-access checkbox made of an image and a label, and a commit button. The commit button is
 * enabled only while the trimmed name has at least two characters, and a click on it goes to
 * InputNameClickListener.onCommit. The checkbox state lives in the image's tag as "1" or "2".
 * Clicking the image or the label flips it, and initView and clearData reset it to "1". Nothing is
 * saved across recreation, since both state methods are empty.
 */
package com.net.two.nine.three.tel.telink.fragment.activity.regist.layout;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.utils.ViewUtil;
import com.net.two.nine.three.tel.telink.utils.view.DrawLengthEditText;

public class InputName {
    private LinearLayout llInputName = null;
    private DrawLengthEditText etInputNameName = null;
    private TextView tvInputNameNameLength = null;

    private ImageView ivInputNameContactAccess = null;
    private TextView tvInputNameContactAccess = null;

    private TextView tvInputNameDesc = null;
    private LinearLayout llInputNameContactAccess = null;
    private Button btnCommit = null;

    private DrawLengthEditText.OnTextWatcherListener inputNameWatcherListener = new DrawLengthEditText.OnTextWatcherListener() {
        // Trims first, so spaces do not count: " a " trims to length 1 and keeps the button
        // disabled, while "ab" enables it.
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            /*
             * 이름을 글자 한글자도 등록을 못한다.
             */
            if (etInputNameName.getText().toString().trim().length() > 1) {
                // Only the enabled state hands onClick to the commit button; the else branch
                // passes null.
                ViewUtil.activateButtonBackGround(activity, btnCommit, null, onClick);
            } else {
                ViewUtil.deactivateButtonBackGround(activity, btnCommit, null, null);
            }
        }
    };

    private View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The image and its label share one case, so a click on either flips the same state.
            switch (v.getId()) {
                case R.id.iv_input_name_contact_access:
                case R.id.tv_input_name_contact_access:
                    // getTag must hold a String here; initView sets "1" before it attaches the
                    // click listeners.
                    if ( ((String) ivInputNameContactAccess.getTag()).equals("1") ) {
                        // Tag and image are changed together, so the picture matches what
                        // getContactAccess returns.
                        ivInputNameContactAccess.setTag("2");
                        ivInputNameContactAccess.setImageResource(R.drawable.cm_btn_check_box_p);
                    } else {
                        ivInputNameContactAccess.setTag("1");
                        ivInputNameContactAccess.setImageResource(R.drawable.cm_btn_check_box_n);
                    }
                    break;
                case R.id.btn_input_name_commit:
                    if (inputNameClickListener != null) {
                        inputNameClickListener.onCommit();
                    }
                    break;
            }
        }
    };

    private InputNameClickListener inputNameClickListener;

    private Activity activity;

    public InputName(Activity activity, InputNameClickListener inputNameClickListener) {
        this.activity = activity;
        this.inputNameClickListener = inputNameClickListener;
    }

    public void onSaveInstanceState(Bundle savedInstanceState) {

    }

    public void loadSaveInstanceState(Bundle savedInstanceState) {

    }

    public void initView() {
        llInputName = (LinearLayout) activity.findViewById(R.id.ll_input_name);
        btnCommit = (Button) activity.findViewById(R.id.btn_input_name_commit);

        ivInputNameContactAccess = (ImageView) activity.findViewById(R.id.iv_input_name_contact_access);
        tvInputNameContactAccess = (TextView) activity.findViewById(R.id.tv_input_name_contact_access);
        llInputNameContactAccess = (LinearLayout) activity.findViewById(R.id.ll_input_name_contact_access);
        tvInputNameDesc = (TextView) activity.findViewById(R.id.tv_input_name_contact_desc);
        etInputNameName = (DrawLengthEditText) activity.findViewById(R.id.et_input_name_name);
        tvInputNameNameLength = (TextView) activity.findViewById(R.id.tv_input_name_name_len);

        etInputNameName.setDrawTextView(tvInputNameNameLength, 16, "/",
                activity.getResources().getColor(R.color.common_blue));
        etInputNameName.setOnTextWatcherListener(inputNameWatcherListener);

        // Starts unchecked; the tag has to be set before any click reaches onClick.
        ivInputNameContactAccess.setTag("1");
        ivInputNameContactAccess.setImageResource(R.drawable.cm_btn_check_box_n);

        ivInputNameContactAccess.setOnClickListener(onClick);
        tvInputNameContactAccess.setOnClickListener(onClick);
    }

    /**
     * 레이아웃 내의 연락처 동의 레이아웃의 가시성을 변경한다.
     *
     * @param visivility
     */
    public void setContactAccessVisibility(int visivility) {
        // Shows or hides the description and the checkbox row together; each view is skipped if
        // initView has not run.
        if (tvInputNameDesc != null) {
            tvInputNameDesc.setVisibility(visivility);
        }
        if (llInputNameContactAccess != null) {
            llInputNameContactAccess.setVisibility(visivility);
        }
    }

    /**
     * 입력된 데이터를 초기화한다.
     */
    public void clearData() {
        // Resets the name and the checkbox; unlike the visibility setters, this needs initView to
        // have run.
        etInputNameName.setText("");
        ivInputNameContactAccess.setTag("1");
        ivInputNameContactAccess.setImageResource(R.drawable.cm_btn_check_box_n);
    }


    /**
     * 연락처 동의 여부를 반환한다.
     * @return 1일 경우 연락처 동의안함, 2일 경우 연락처 동의 함
     */
    public String getContactAccess() {
        // Returns the tag string last set by initView, clearData or a click.
        return (String) ivInputNameContactAccess.getTag();
    }

    /**
     * 사용자가 입력한 닉네임을 반환한다.
     * @return 사용자가 입력한 닉네임
     */
    public String getNickName() {
        return etInputNameName.getText().toString();
    }

    /**
     * 레이아웃의 가시성을 변경한다.
     *
     * @param visivility
     */
    public void setVisibility(int visivility) {
        if (llInputName != null) {
            llInputName.setVisibility(visivility);
        }
    }

    /**
     * 이름 입력 레이아웃에서 발생하는 리스너
     */
    public interface InputNameClickListener {
        /**
         * Called only from a click on the commit button.
         */
        public void onCommit();
    }
}
