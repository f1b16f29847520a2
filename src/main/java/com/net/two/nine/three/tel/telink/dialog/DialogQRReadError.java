/*
 * Shows an error screen with a title bar and a close button. The back control in the title bar
 * only dismisses, while the close button dismisses and then calls onClose, so the listener hears
 * only about the explicit close.
 */
package com.net.two.nine.three.tel.telink.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.dialog.profile.BaseProfileDialog;

public class DialogQRReadError extends BaseProfileDialog {
    
    private OnQRErrorListener listener = null;
    
    public DialogQRReadError(Context context, OnQRErrorListener listener) {
        super(context, R.layout.dialog_qr_read_error);
        this.listener = listener;
        initLayout();
    }
    
    private void initLayout() {
        ((TextView)findViewById(R.id.tv_cm_title_bar_title)).setText(mContext.getString(R.string.cm_friend_add));
        findViewById(R.id.ll_cm_title_bar_left).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.btn_qr_error_close).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Dismiss comes first, so the listener runs while the dialog is already closing; a
                // null listener skips the callback.
                dismiss();
                if(listener != null)
                    listener.onClose();
            }
        }); 
    }
    public interface OnQRErrorListener {

        void onClose();
    }
}
