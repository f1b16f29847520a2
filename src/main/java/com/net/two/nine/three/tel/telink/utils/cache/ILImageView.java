/*
 * An ImageView that carries per-image bookkeeping for an image cache: an image id, a default-image
 * flag, and a download URL and name, all set and read by callers. It also holds a fade-in
 * animation that callers trigger, and it drops its bitmap when detached from the window.
 */
package com.net.two.nine.three.tel.telink.utils.cache;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.net.two.nine.three.tel.telink.R;

@SuppressLint("AppCompatCustomView")
public class ILImageView extends ImageView {

    private String imgId;
    private boolean isDefaultImg = false;
    private String downLoadUrl;
    private String downLoadName;
    private boolean isShowingAnimation = true;
    private Animation fadeInAnimation;

    public ILImageView(Context context) {
        this(context, null);
    }

    public ILImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ILImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The fade-in animation is loaded once per view and reused by every startShowingAnimation
        // call.
        fadeInAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_in);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clearing the bitmap on detach removes the view's reference to it, so a view that is
        // attached again shows nothing until its image is set again.
        setImageBitmap(null);
    }

    public String getDownLoadUrl() {
        return downLoadUrl;
    }

    public void setDownLoadUrl(String downLoadUrl) {
        this.downLoadUrl = downLoadUrl;
    }

    public String getDownLoadName() {
        return downLoadName;
    }

    public void setDownLoadName(String downLoadName) {
        this.downLoadName = downLoadName;
    }

    public void setShowingAnimation(boolean isShowingAnimation) {
        this.isShowingAnimation = isShowingAnimation;
    }

    /**
     * The fade-in plays only while isShowingAnimation is true, which is the default until
     * setShowingAnimation(false) is called.
     */
    public void startShowingAnimation() {
        if (isShowingAnimation) {
            startAnimation(fadeInAnimation);
        }
    }

    public void setImageId(String id) {
        this.imgId = id;
    }

    public String getImageId() {
        return this.imgId;
    }

    public boolean getIsDefaultImg() {
        return isDefaultImg;
    }

    public void setIsDefaultImg(boolean isDefaultImg) {
        this.isDefaultImg = isDefaultImg;
    }
}
