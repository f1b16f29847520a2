/*
 * Detects the soft keyboard from changes in this layout's height. Each size change is compared
 * with the first height seen, and the listener is notified only when the shown flag actually
 * flips. resetViewHeight makes the next size the new reference.
 */
package com.net.two.nine.three.tel.telink.utils.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SoftKeyDectectorRelativeLayout extends RelativeLayout {
    private int viewHeight = -1;
    private boolean shownKeyboard;
    private OnKeyboardShowListener onKeyboardShowListener;

    public SoftKeyDectectorRelativeLayout(Context context) {
        this(context, null);
    }

    public SoftKeyDectectorRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void resetViewHeight() {
        viewHeight = -1;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The first measured height is kept as the reference for later size changes
        if (viewHeight != -1) {
            // References below 150 use a growth test. Reference 100 with a new height of 300 gives
            // -200, above -300, so shown; a new height of 450 gives -350, so hidden.
            if(viewHeight < 150){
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
                // Taller references use shrinkage: 1400 dropping to 900 is 500, over 100, so
                // shown; any difference below 100 afterwards hides.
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
        // The superclass still gets every size change, including the one that only records the
        // reference.
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public void setOnKeyboardShowListener(OnKeyboardShowListener onKeyboardShowListener) {
        this.onKeyboardShowListener = onKeyboardShowListener;
    }

    public interface OnKeyboardShowListener {
        void onShow();

        void onHide();
    }
}
