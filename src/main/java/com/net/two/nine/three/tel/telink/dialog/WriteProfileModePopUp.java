/*
 * Permission picker popup with four rows that report PUBLIC, FRIEND, GROUP or PRIVATE (0 to 3) to
 * an ItemClickReturnLintener. The mode string passed to the listener is always empty; the chosen
 * permission travels in the position argument. Only the constructor taking a listener sets one, so
 * an XML-inflated instance ignores taps.
 */
package com.net.two.nine.three.tel.telink.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.net.two.nine.three.tel.telink.R;

public class WriteProfileModePopUp extends LinearLayout {
    /**
     * These values are sent as the position argument of onItemClick, not as list positions.
     */
    public static final int PUBLIC = 0;
    public static final int FRIEND = 1;
    public static final int GROUP = 2;
    public static final int PRIVATE = 3;

    private Context mContext = null;
    private ItemClickReturnLintener listener = null;

    public WriteProfileModePopUp(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        init();
    }

    public WriteProfileModePopUp(Context context, ItemClickReturnLintener listener) {
        super(context);
        mContext = context;
        this.listener = listener;

        init();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        addView(inflater.inflate(
                R.layout.activity_writeprofile_center_selector_popup, this, false));

        // The wiring order differs from the order of the constants; each row gets its value from
        // its view id in onClickListener, not from this order.
        findViewById(R.id.ll_permission_public).setOnClickListener(onClickListener);
        findViewById(R.id.ll_permission_group).setOnClickListener(onClickListener);
        findViewById(R.id.ll_permission_friends).setOnClickListener(onClickListener);
        findViewById(R.id.ll_permission_private).setOnClickListener(onClickListener);
    }

    /**
     * Created by a field initialiser before init runs, so all four rows share one non-null
     * listener.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_permission_public:
                    if (listener != null)
                        listener.onItemClick("", PUBLIC);
                    break;

                case R.id.ll_permission_friends:
                    if (listener != null)
                        listener.onItemClick("", FRIEND);
                    break;

                case R.id.ll_permission_group:
                    if (listener != null)
                        listener.onItemClick("", GROUP);
                    break;

                case R.id.ll_permission_private:
                    if (listener != null)
                        listener.onItemClick("", PRIVATE);
                    break;
            }
        }
    };

    /**
     * mode is always "" from this popup; read the permission from position.
     */
    public interface ItemClickReturnLintener {
        void onItemClick(String mode, int position);
    }

}
