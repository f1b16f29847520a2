/*
 * Shows a transparent, title-less dialog holding one image that rotates with the anim_turning
 * animation. The animation is loaded and started anew on each show. setFillAfter keeps the image
 * at its last animated state once the animation ends.
 */
package com.net.two.nine.three.tel.telink.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.net.two.nine.three.tel.telink.R;

public class DialogFirstContactSynch extends Dialog {
    private Context context;
    private ImageView    ivTurn;

    public DialogFirstContactSynch(Context context ) {
        super(context);

        /**
         * 타이틀 영역 제거
         */
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Kept because show needs a Context to load the animation.
        this.context = context;
        /**
         * 배경을 투명하게 하기 위해
         */
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setContentView(R.layout.dialog_contact_synch);

        ivTurn    = (ImageView) findViewById(R.id.iv_turn);
    }

    @Override
    public void show() {
        Animation ani = AnimationUtils.loadAnimation ( context, R.anim.anim_turning );
        ani.setFillAfter ( true );

        ivTurn.setAnimation ( ani ); //이미지 에니메이션 셋팅
        ivTurn.startAnimation ( ani );

        super.show();
    }
}
