/*
 * Reports soft keyboard visibility from this list's height. The first size seen is kept for the
 * view's life as the reference, since there is no reset, and a later size that shrinks it by more
 * than 100 counts as shown.
 */
package com.net.two.nine.three.tel.telink.utils.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class SoftKeyDectectorListView extends ListView {
    private int viewHeight = -1;
    private boolean shownKeyboard;
    private OnKeyboardShowListener onKeyboardShowListener;

    public SoftKeyDectectorListView(Context context) {
        this(context, null);
    }

    public SoftKeyDectectorListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The first measured height is kept as the reference for later size changes
        if (viewHeight != -1) {
            // With reference 1000, a height of 850 gives 150, so onShow fires once; returning to
            // 1000 gives 0, so onHide fires; a difference of exactly 100 leaves the state
            // unchanged.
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
        } else {
            viewHeight = h;
        }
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
