/*
 * Offers two choices, taking new media or picking existing media, and forwards the tap to the
 * listener given at construction. Each choice closes the dialog first and then calls the matching
 * listener method; with a null listener the dialog just closes.
 */
package com.net.two.nine.three.tel.telink.dialog;

import android.content.Context;
import android.view.View;

import com.net.two.nine.three.tel.telink.R;

public class DialogPhotoSelectMode extends BaseFillDialog {

    private DialogPhotoSelectMode.OnPhotoSelectMode onPhotoSelectMode = null;

    public DialogPhotoSelectMode(Context context, DialogPhotoSelectMode.OnPhotoSelectMode onPhotoSelectMode) {
        super(context, R.layout.dialog_photo_select_mode);
        this.onPhotoSelectMode = onPhotoSelectMode;

        findViewById(R.id.rl_take_media).setOnClickListener(onClickListener);
        findViewById(R.id.rl_select_media).setOnClickListener(onClickListener);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            int vid = view.getId();
            // Only the two rows registered in the constructor reach this switch; any other id
            // falls through with no action.
            switch (vid) {
                case R.id.rl_take_media:
                    dismiss();
                    if (onPhotoSelectMode != null) {
                        onPhotoSelectMode.onTakeMedia();
                    }
                    break;
                case R.id.rl_select_media:
                    dismiss();
                    if (onPhotoSelectMode != null) {
                        onPhotoSelectMode.onSelectMedia();
                    }
                    break;
            }
        }
    };

    public interface OnPhotoSelectMode {

        void onTakeMedia();

        void onSelectMedia();
    }
}
