/*
 * Base dialog that opens as a full-height, title-less panel with a transparent background, pinned
 * to the left edge of the screen, that closes on an outside touch and slides in and out with the
 * left-slide animation style.
 */
package com.net.two.nine.three.tel.telink.activity.view.left;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.net.two.nine.three.tel.telink.R;

public class BaseLeftSlideDialog extends Dialog {

    protected Context mContext = null;

    public BaseLeftSlideDialog(Context context, int layoutID) {
        super(context);
        // The no-title feature must be requested before setContentView, because Android rejects
        // feature requests once content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layoutID);

        mContext = context;
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        setCanceledOnTouchOutside(true);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.windowAnimations = R.style.dialog_anim_left_slide_view;
        getWindow().setAttributes(params);
        getWindow().setGravity(Gravity.LEFT);

    }

}
