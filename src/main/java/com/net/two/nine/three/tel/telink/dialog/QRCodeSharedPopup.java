/*
 * Popup of QR-code actions that maps each tapped row to one of the MODE_ constants and passes that
 * int to an OnPopupListener. init wires five rows, including the close row, to one click listener.
 * Only the constructor that takes a listener sets one, so an instance inflated from XML ignores
 * taps.
 */
package com.net.two.nine.three.tel.telink.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.net.two.nine.three.tel.telink.R;

public class QRCodeSharedPopup extends LinearLayout {
    public interface OnPopupListener {
        void onClick(int mode);
    }

    /**
     * These values, 0 to 4, are what OnPopupListener.onClick receives; the close row reports
     * MODE_CANCEL.
     */
    public static final int MODE_SHARED = 0;
    public static final int MODE_SEND_EMAIL = 1;
    public static final int MODE_SAVE_ALBUM = 2;
    public static final int MODE_RE_MY_QRCODE = 3;
    public static final int MODE_CANCEL = 4;

    private Context mContext = null;
    private OnPopupListener listener = null;

    public QRCodeSharedPopup(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public QRCodeSharedPopup(Context context, OnPopupListener listener){
        super(context);
        mContext = context;
        this.listener = listener;
        init();
    }

    private void init () {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        addView(inflater.inflate(R.layout.dialog_qrcode_shared_pop, this, false));

        findViewById(R.id.ll_shared).setOnClickListener(onClickListener);
        findViewById(R.id.ll_send_email).setOnClickListener(onClickListener);
        findViewById(R.id.ll_save_album).setOnClickListener(onClickListener);
        findViewById(R.id.ll_re_my_qrcode).setOnClickListener(onClickListener);
        findViewById(R.id.ll_shared_pop_close).setOnClickListener(onClickListener);
    }

    /**
     * Built by a field initialiser, which runs before the constructor calls init, so it is
     * non-null when the rows are wired.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // -1 is sent only if the view id matches none of the cases; each of the five views
            // wired in init maps to a value from 0 to 4.
            int mode = -1;

            switch (v.getId()){
                case R.id.ll_shared:
                    mode = MODE_SHARED;
                    break;
                case R.id.ll_send_email:
                    mode = MODE_SEND_EMAIL;
                    break;
                case R.id.ll_save_album:
                    mode = MODE_SAVE_ALBUM;
                    break;
                case R.id.ll_re_my_qrcode:
                    mode = MODE_RE_MY_QRCODE;
                    break;
                case R.id.ll_shared_pop_close:
                    mode = MODE_CANCEL;
                    break;

            }

            if (listener != null) {
                listener.onClick(mode);
            }
        }
    };
}
