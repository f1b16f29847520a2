/*
 * Shows a titled checkbox dialog with two or three options that can each be toggled, and reports
 * the chosen combination as one integer code. The constructor decodes the incoming code into
 * checked states. Each check box keeps its state as a Boolean tag through setChecked, and the
 * click listener flips those tags and, on confirm, encodes them back into a code. Whether the
 * third option is shown decides which code table applies, and the confirm handler reads that
 * visibility to pick the table. Confirm passes mode, the starting code and the new code to the
 * listener, then cancels; the cancel button closes without a callback.
 */
package com.net.two.nine.three.tel.telink.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.net.two.nine.three.tel.telink.R;

public class DialogNotifySet extends BaseFillDialog {

    private ImageView ivNotifySet1 = null, ivNotifySet2 = null, ivNotifySet3 = null;
    private TextView tvNotifySet1 = null, tvNotifySet2 = null, tvNotifySet3 = null, tvNotifySetTitle = null;
    private Button btnConfirm = null, btnCancel = null;
    private OnNotifySetResultListener resultListener = null;
    /**
     * Code supplied at construction, handed back unchanged on confirm so the listener can compare
     * the old and new selections.
     */
    private int beforeFlag = 0;
    /**
     * String from the caller, echoed back in onResult so one listener can tell its dialogs apart.
     */
    private String mode = "";

    /**
     * 初始化对话框
     * @param listener 返回监听器
     * @param title 框体标题
     * @param sel1Name 选项1名称
     * @param sel2Name 选项2名称
     * @param sel3Name 选项3名称，如为null，则不显示
     * @param flag 当前值
     */
    public DialogNotifySet(Context context, OnNotifySetResultListener listener, String title, String sel1Name,
            String sel2Name, String sel3Name, int flag, String mode) {
        super(context, R.layout.dialog_notify_set);

        beforeFlag = flag;
        resultListener = listener;
        this.mode = mode;

        tvNotifySetTitle = (TextView) findViewById(R.id.tv_notify_title);
        ivNotifySet1 = (ImageView) findViewById(R.id.iv_notify_sel_1);
        tvNotifySet1 = (TextView) findViewById(R.id.tv_notify_sel_1);
        ivNotifySet2 = (ImageView) findViewById(R.id.iv_notify_sel_2);
        tvNotifySet2 = (TextView) findViewById(R.id.tv_notify_sel_2);
        ivNotifySet3 = (ImageView) findViewById(R.id.iv_notify_sel_3);
        tvNotifySet3 = (TextView) findViewById(R.id.tv_notify_sel_3);
        // A null third name hides the third option. Its check box then never gets a tag, and
        // confirm only reads that tag while the box is visible.
        if (sel3Name == null) {
            ivNotifySet3.setVisibility(View.GONE);
            tvNotifySet3.setVisibility(View.GONE);
        } else {
            ivNotifySet3.setVisibility(View.VISIBLE);
            tvNotifySet3.setVisibility(View.VISIBLE);
            tvNotifySet3.setText(sel3Name);
            ivNotifySet3.setOnClickListener(onClickListener);
        }
        btnConfirm = (Button) findViewById(R.id.btn_common_bottom_right);
        btnCancel = (Button) findViewById(R.id.btn_common_bottom_left);

        tvNotifySetTitle.setText(title);
        tvNotifySet1.setText(sel1Name);
        tvNotifySet2.setText(sel2Name);

        btnConfirm.setText(context.getString(R.string.cm_ok_btn));
        btnCancel.setText(context.getString(R.string.cm_cancel_btn));

        ivNotifySet1.setOnClickListener(onClickListener);
        ivNotifySet2.setOnClickListener(onClickListener);
        btnConfirm.setOnClickListener(onClickListener);
        btnCancel.setOnClickListener(onClickListener);
        // Codes are combination numbers, not bit masks. With two options: 0 none, 1 first, 2
        // second, 3 both. For example flag 3 checks both boxes, and any value outside these leaves
        // both unchecked.
        if (sel3Name == null) {
            if ((flag == 1) || (flag == 3)) {
                setChecked(true, ivNotifySet1);
            } else {
                setChecked(false, ivNotifySet1);
            }
            if ((flag == 2) || (flag == 3)) {
                setChecked(true, ivNotifySet2);
            } else {
                setChecked(false, ivNotifySet2);
            }
        } else {
            // With three options: 0 none, 1 to 3 a single option, 4 first and second, 5 first and
            // third, 6 second and third, 7 all. For example flag 5 checks the first and third
            // boxes and leaves the second clear.
            if ((flag == 1) || (flag == 4) || (flag == 5) || (flag == 7)) {
                setChecked(true, ivNotifySet1);
            } else {
                setChecked(false, ivNotifySet1);
            }
            if ((flag == 2) || (flag == 4) || (flag == 6) || (flag == 7)) {
                setChecked(true, ivNotifySet2);
            } else {
                setChecked(false, ivNotifySet2);
            }
            if ((flag == 3) || (flag == 5) || (flag == 6) || (flag == 7)) {
                setChecked(true, ivNotifySet3);
            } else {
                setChecked(false, ivNotifySet3);
            }
        }
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.iv_notify_sel_1:
                    // The tag is the Boolean set by setChecked in the constructor, so every
                    // visible box has one before any click. Toggling inverts it and swaps the
                    // image together.
                    Boolean sel1 = (Boolean) ivNotifySet1.getTag();
                    setChecked((sel1.booleanValue()) ? false : true, ivNotifySet1);
                    break;
                case R.id.iv_notify_sel_2:
                    Boolean sel2 = (Boolean) ivNotifySet2.getTag();
                    setChecked((sel2.booleanValue()) ? false : true, ivNotifySet2);
                    break;
                case R.id.iv_notify_sel_3:
                    Boolean sel3 = (Boolean) ivNotifySet3.getTag();
                    setChecked((sel3.booleanValue()) ? false : true, ivNotifySet3);
                    break;
                // Confirm re-encodes the tags with the same tables the constructor decodes. For
                // example, with three options and only the second and third checked, the chain
                // ends at flag 6.
                case R.id.btn_common_bottom_right:
                    int flag = 0;
                    // Visibility tells which table is in use, because the constructor hides the
                    // third option exactly when its name is null.
                    if (ivNotifySet3.getVisibility() == View.VISIBLE) {
                        Boolean flag1 = (Boolean) ivNotifySet1.getTag();
                        Boolean flag2 = (Boolean) ivNotifySet2.getTag();
                        Boolean flag3 = (Boolean) ivNotifySet3.getTag();
                        if ((!flag1) && (!flag2) && (!flag3)) {
                            flag = 0;
                        } else if ((flag1) && (!flag2) && (!flag3)) {
                            flag = 1;
                        } else if ((!flag1) && (flag2) && (!flag3)) {
                            flag = 2;
                        } else if ((!flag1) && (!flag2) && (flag3)) {
                            flag = 3;
                        } else if ((flag1) && (flag2) && (!flag3)) {
                            flag = 4;
                        } else if ((flag1) && (!flag2) && (flag3)) {
                            flag = 5;
                        } else if ((!flag1) && (flag2) && (flag3)) {
                            flag = 6;
                        } else if ((flag1) && (flag2) && (flag3)) {
                            flag = 7;
                        }
                    } else {
                        Boolean flag1 = (Boolean) ivNotifySet1.getTag();
                        Boolean flag2 = (Boolean) ivNotifySet2.getTag();
                        if ((!flag1) && (!flag2)) {
                            flag = 0;
                        } else if ((flag1) && (!flag2)) {
                            flag = 1;
                        } else if ((!flag1) && (flag2)) {
                            flag = 2;
                        } else if ((flag1) && (flag2)) {
                            flag = 3;
                        }
                    }
                    if (resultListener != null) {
                        resultListener.onResult(mode, beforeFlag, flag);
                    }
                    // The listener runs before the dialog closes; the cancel button below closes
                    // without calling it.
                    cancel();
                    break;
                case R.id.btn_common_bottom_left:
                    cancel();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Sets the checked or unchecked image and the Boolean tag together, so the picture always
     * matches the state the click handler reads back.
     */
    private void setChecked(Boolean isCheck, ImageView imageView) {
        if (isCheck) {
            imageView.setImageResource(R.drawable.cm_btn_check_box_p);
        } else {
            imageView.setImageResource(R.drawable.cm_btn_check_box_n);
        }
        imageView.setTag(isCheck);
    }

    /**
     * Receives the caller's mode, the code the dialog opened with, and the code built from the
     * boxes on confirm.
     */
    public interface OnNotifySetResultListener {

        void onResult(String mode, int beforeFlag, int flag);

    }
}
