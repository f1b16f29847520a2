/*
 * Reports the soft keyboard showing or hiding by watching this layout's height. The first size
 * seen becomes a reference, and later sizes are compared with it to flip shownKeyboard and call
 * the listener. Callbacks fire only when that flag changes.
 */
package com.net.two.nine.three.tel.telink.utils.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class SoftKeyDectectorLinearLayout extends LinearLayout {
    private int viewHeight = -1;
    private boolean shownKeyboard;
    private OnKeyboardShowListener onKeyboardShowListener;

    public SoftKeyDectectorLinearLayout(Context context) {
        this(context, null);
    }

    public SoftKeyDectectorLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void resetViewHeight() {
        // The next size change then becomes the new reference, with no callback.
        viewHeight = -1;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The first measured height is kept as the reference for later size changes
        if (viewHeight != -1) {
            // Under a reference of 50, the test runs on growth. Reference 40 with a new height of
            // 200 gives -160, above -300, so the keyboard counts as shown; a new height of 400
            // gives -360, so it counts as hidden; exactly -300 changes nothing.
            if(viewHeight < 50){
                if(viewHeight - h > -300 && !shownKeyboard){
                    shownKeyboard = true;
                    if (onKeyboardShowListener != null) {
                        onKeyboardShowListener.onShow();
                    }
                }else if(viewHeight - h < -300 && shownKeyboard){
                    shownKeyboard = false;
                    if (onKeyboardShowListener != null) {
                        onKeyboardShowListener.onHide();
                    }
                }
            }else {
                // Reference 1200 shrinking to 700 gives 500, so shown; back to 1200 gives 0, so
                // hidden.
                if ((viewHeight - h) > 100 && !shownKeyboard) {
                    shownKeyboard = true;
                    if (onKeyboardShowListener != null) {
                        onKeyboardShowListener.onShow();
                    }

                } else if ((viewHeight - h) < 100 && shownKeyboard) {
                    shownKeyboard = false;
                    if (onKeyboardShowListener != null) {
                        onKeyboardShowListener.onHide();
                    }
                }
            }
        } else {
            viewHeight = h;
        }
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public void setOnKeyboardShowListener(OnKeyboardShowListener onKeyboardShowListener) {
        this.onKeyboardShowListener = onKeyboardShowListener;
    }

    public boolean getIsShowKeyboard() {
        return shownKeyboard;
    }

    public interface OnKeyboardShowListener {
        void onShow();

        void onHide();
    }
}
