/*
 * Offers two media choices, movie or image, on a fill dialog and reports the pick through the
 * OnMediaSelectMode callback. stringMode only changes the labels of the two rows. Capture mode
 * uses take-video and take-photo strings, gallery mode uses send-video and send-multi strings, and
 * any other value keeps the layout's own text. Each tap dismisses the dialog first and then calls
 * the matching callback if one was given.
 */
package com.net.two.nine.three.tel.telink.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.net.two.nine.three.tel.telink.R;

public class DialogMediaSelectMode extends BaseFillDialog {
    public static final int SELECT_CHATROOM_CAPTURE = 0;
    public static final int SELECT_CHATROOM_GALLERY = 1;
    public static final int SELECT_BLOG_UPLOAD = 2;

    public interface OnMediaSelectMode {
        void onSelectMovie();

        void onSelectImage();

        void onSelectText();
    }

    /**
     * May be null; the click handler checks before calling it.
     */
    private OnMediaSelectMode onMediaSelectMode = null;

    public DialogMediaSelectMode(Context context, OnMediaSelectMode onMediaSelectMode, int stringMode) {
        super(context, R.layout.dialog_media_select_mode);

        this.onMediaSelectMode = onMediaSelectMode;

        // The listener field is already set here, because instance field initializers run right
        // after super() returns.
        findViewById(R.id.rl_media_movie).setOnClickListener(onClickListener);
        findViewById(R.id.rl_media_image).setOnClickListener(onClickListener);

        // For example, SELECT_BLOG_UPLOAD (2) matches no case, so both rows keep their layout
        // text.
        switch (stringMode) {
        case SELECT_CHATROOM_CAPTURE:
            ((TextView) findViewById(R.id.tv_media_movie)).setText(context.getString(R.string.take_video));
            ((TextView) findViewById(R.id.tv_media_image)).setText(context.getString(R.string.take_photo));
            break;
        case SELECT_CHATROOM_GALLERY:
            ((TextView) findViewById(R.id.tv_media_movie))
                    .setText(context.getString(R.string.chatting_room_option_btn_send_video));
            ((TextView) findViewById(R.id.tv_media_image))
                    .setText(context.getString(R.string.chatting_room_option_btn_send_multi));
            break;
        }

    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.rl_media_movie:
                // Dismisses before calling back, so the picker is gone before whatever the
                // callback opens.
                dismiss();

                if (onMediaSelectMode != null)
                    onMediaSelectMode.onSelectMovie();
                break;
            case R.id.rl_media_image:
                dismiss();

                if (onMediaSelectMode != null)
                    onMediaSelectMode.onSelectImage();
                break;
            }
        }
    };
}
