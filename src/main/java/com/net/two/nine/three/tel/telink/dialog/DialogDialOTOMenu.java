/*
 * Full-screen menu dialog anchored to the bottom that offers free call, walkie-talkie and page
 * options and reports the choice through OnMenuItemSelectListener. show slides the three option
 * rows in and fades the body in. Every way out goes through dismissAnimation: taps on the body or
 * back row, a choice of option, and the back key. dismissAnimation plays the closing animations
 * and dismisses the dialog only when the body fade-out ends. The isDismiss flag and the disabled
 * click handling stop a second close request from firing callbacks or restarting the closing
 * animation.
 */
package com.net.two.nine.three.tel.telink.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.net.two.nine.three.tel.telink.R;

public class DialogDialOTOMenu extends Dialog implements View.OnClickListener{
	private LinearLayout llBody, llFreeCall, llWktk, llPage, llOTOMenu;
	public interface OnMenuItemSelectListener{
		void onFreeCall();
		void onWalkieTalkie();
		void onPage();
	}

    /**
     * Set once dismissAnimation starts; onKeyDown checks it so later back presses do not restart
     * the closing animation.
     */
    private boolean isDismiss = false;

    private Context mContext;
    private OnMenuItemSelectListener onMenuItemSelectListener;

	public DialogDialOTOMenu(Context context, OnMenuItemSelectListener onMenuItemSelectListener) {
		super(context, R.style.fill_dialog);
        this.setContentView(R.layout.dialog_dial_oto_menu);
		Window window = getWindow();
		setCanceledOnTouchOutside(true);

        // Match-parent width and height make the window fill the screen, and dimAmount 0 turns off
        // dimming behind it.
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width=WindowManager.LayoutParams.MATCH_PARENT;
        lp.height=WindowManager.LayoutParams.MATCH_PARENT;
        lp.windowAnimations=-1;
		lp.dimAmount=0.0f;

        window.setAttributes(lp);

		getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_BLUR_BEHIND);

		window.setGravity(Gravity.BOTTOM);

        this.mContext = context;
        this.onMenuItemSelectListener = onMenuItemSelectListener;

        init();

    }

    private void init(){
    	llBody = (LinearLayout)findViewById(R.id.ll_dial_oto_menu_body);
		llFreeCall = (LinearLayout)findViewById(R.id.ll_dial_center_dial_oto_menu_free_call);
		llWktk = (LinearLayout)findViewById(R.id.ll_dial_center_dial_oto_menu_wktk);
		llPage = (LinearLayout)findViewById(R.id.ll_dial_center_dial_oto_menu_page);
		llOTOMenu = (LinearLayout)findViewById(R.id.ll_dial_center_dial_oto_menu_back);

		// Clicks on the body and the back row only close the menu; the three option rows also fire
		// their callbacks first.
		llBody.setOnClickListener(this);
		llFreeCall.setOnClickListener(this);
		llWktk.setOnClickListener(this);
		llPage.setOnClickListener(this);
		llOTOMenu.setOnClickListener(this);
	}

    @Override
    public void show() {
        super.show();

		// The same slide animation object is started on all three rows, so they move in together.
		Animation fadeInAni = AnimationUtils.loadAnimation(mContext, R.anim.fade_in);
		Animation showAnimation = AnimationUtils.loadAnimation(mContext, R.anim.slide_from_bottom);

		llFreeCall.startAnimation(showAnimation);
		llWktk.startAnimation(showAnimation);
		llPage.startAnimation(showAnimation);
		llBody.startAnimation(fadeInAni);
    }

    public void dismissAnimation() {
        isDismiss = true;

		// Clicks are disabled first, so a tap during the closing animation cannot fire a callback
		// a second time.
		llFreeCall.setClickable(false);
		llWktk.setClickable(false);
		llPage.setClickable(false);
		llBody.setClickable(false);
		llOTOMenu.setClickable(false);

        Animation dismissAnimation = AnimationUtils.loadAnimation(mContext, R.anim.slide_from_top);
		Animation fadeOutAni = AnimationUtils.loadAnimation(mContext, R.anim.fade_out);

		llFreeCall.startAnimation(dismissAnimation);
		llWktk.startAnimation(dismissAnimation);
		llPage.startAnimation(dismissAnimation);
		llBody.startAnimation(fadeOutAni);

		// The listener is on the body fade-out only, so dismiss runs when that animation ends; the
		// row animations are not waited on separately.
		fadeOutAni.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				dismiss();
			}
		});
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{

		// Only the first back press (repeat count 0) starts the animated close, and only while no
		// close is running; the method returns false for every key.
		if((keyCode == KeyEvent.KEYCODE_BACK))
		{

			if((event.getRepeatCount() == 0) && !isDismiss)
			{

				dismissAnimation();
			}
		}

		return false;
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ll_dial_oto_menu_body:
			case R.id.ll_dial_center_dial_oto_menu_back:
				dismissAnimation();
				break;
			case R.id.ll_dial_center_dial_oto_menu_wktk:
				// The callback runs before the closing animation starts, so the listener is
				// notified while the dialog is still showing.
				if(onMenuItemSelectListener != null){
					onMenuItemSelectListener.onWalkieTalkie();
				}
				dismissAnimation();
				break;
			case R.id.ll_dial_center_dial_oto_menu_page:
				if(onMenuItemSelectListener != null){
					onMenuItemSelectListener.onPage();
				}
				dismissAnimation();
				break;
			case R.id.ll_dial_center_dial_oto_menu_free_call:
				if(onMenuItemSelectListener != null){
					onMenuItemSelectListener.onFreeCall();
				}
				dismissAnimation();
				break;
			default:
				break;
		}
	}
}
