/*
 * Displays a blocking spinner dialog with an optional message. The constructor removes the title,
 * makes the window background transparent and turns off cancelling by back press and outside
 * touch, so callers must dismiss it themselves. The message stays hidden until setInfo is called,
 * and each show starts the spinner animation before the dialog appears.
 */
package com.net.two.nine.three.tel.telink.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.net.two.nine.three.tel.telink.R;

public class DialogProgress extends Dialog{
    private TextView tvInfo;
    private ImageView ivTurn;
    /**
     * Kept for show, which loads the animation with it each time.
     */
    private Context context;

    public DialogProgress(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
        getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        setContentView(R.layout.dialog_progress);
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        this.context = context;

        init(context);
    }

    private void init(Context context)
    {
        ivTurn = (ImageView) findViewById(R.id.iv_turn);
        tvInfo = (TextView)findViewById(R.id.tv_info);
        tvInfo.setVisibility(View.GONE);
    }

    public void setInfo(String text)
    {
        tvInfo.setVisibility(View.VISIBLE);
        tvInfo.setText(text);
    }

    @Override
    public void show() {
        // A fresh animation is loaded on every show so a reused dialog spins from the start;
        // fill-after keeps the final frame when it ends.
        Animation ani = AnimationUtils.loadAnimation(context, R.anim.anim_turning);
        ani.setFillAfter(true);
        ivTurn.setAnimation(ani);
        ivTurn.startAnimation(ani);
        super.show();
    }

    @Override
    public void cancel() {
        super.cancel();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
