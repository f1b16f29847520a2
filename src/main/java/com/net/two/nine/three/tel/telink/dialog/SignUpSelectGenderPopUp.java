/*
 * Gender picker popup with two rows that report the choice as a boolean to
 * OnPopUpItemClickListener: true for the male row and false for the female row. Only the
 * constructor taking a listener stores one; instances built from XML attributes keep it null, and
 * their taps do nothing.
 */
package com.net.two.nine.three.tel.telink.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.net.two.nine.three.tel.telink.R;

public class SignUpSelectGenderPopUp extends LinearLayout {
    private Context mContext;
    private OnPopUpItemClickListener returnListener;

    private LinearLayout llMale;
    private LinearLayout llFaMale;


    /**
     * Receives true for the male row and false for the female row.
     */
    public interface OnPopUpItemClickListener {
        void onPopUpItemClick(boolean isMale);
    }

    public SignUpSelectGenderPopUp(Context context, OnPopUpItemClickListener listener) {
        super(context);
        mContext = context;
        returnListener = listener;
        init();
    }

    public SignUpSelectGenderPopUp(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public SignUpSelectGenderPopUp(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        addView(inflater.inflate(R.layout.activity_sign_up_gender_pop_up, this, false));
        llMale = (LinearLayout) findViewById(R.id.ll_sel_gender_popup_male);
        llFaMale = (LinearLayout) findViewById(R.id.ll_sel_gender_popup_famale);
        // Each row has its own listener, and each one checks for null because two of the
        // constructors leave returnListener unset.
        llMale.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (returnListener != null) returnListener.onPopUpItemClick(true);
            }
        });
        llFaMale.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (returnListener != null) returnListener.onPopUpItemClick(false);
            }
        });
    }
}
