/*
 * Inflates a panel with camera, gallery and delete actions and reports the tapped action's view id
 * to an OnMediaEditPopupListener. One shared click listener handles all three rows, and only the
 * constructor that takes a listener sets one.
 */
package com.net.two.nine.three.tel.telink.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.net.two.nine.three.tel.telink.R;

public class MediaEditPopup extends LinearLayout {
    public interface OnMediaEditPopupListener {
        /**
         * Receives the R.id of the tapped row, so callers compare it with R.id.rl_edit_camera,
         * rl_edit_gallery or rl_edit_delete.
         */
        void onClick(int id);
    }

    private Context mContext = null;
    private OnMediaEditPopupListener listener = null;

    /**
     * A view built from XML has no listener, so taps on an action are ignored.
     */
    public MediaEditPopup(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public MediaEditPopup(Context context, OnMediaEditPopupListener listener){
        super(context);
        mContext = context;
        this.listener = listener;
        init();
    }

    private void init(){
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        addView(inflater.inflate(R.layout.dialog_media_edit, this, false));

        findViewById(R.id.rl_edit_camera).setOnClickListener(onClickListener);
        findViewById(R.id.rl_edit_gallery).setOnClickListener(onClickListener);
        findViewById(R.id.rl_edit_delete).setOnClickListener(onClickListener);
    }

    /**
     * Field initialisers run before the rest of the constructor body, so this listener already
     * exists when init attaches it.
     */
    private OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.rl_edit_camera:
                case R.id.rl_edit_gallery:
                case R.id.rl_edit_delete:
                    if (listener != null) {
                        listener.onClick(v.getId());
                    }
                    break;
            }

        }
    };
}
