/*
 * Shows the signed-in user's own profile in a dialog, with name, status message and id read from
 * the "TALK" shared preferences. The thumbnail is loaded through ImageLoader under the user's id.
 * A tap on it opens the full image only after onLoadComplete has set isLoadImage. setProfileData
 * must run first because initLayout uses the activity and loader it stores. reCallMyImage and
 * updateImage reload the picture later without rebuilding the rest of the view.
 */
package com.net.two.nine.three.tel.telink.dialog.profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.db.renewal.PlayOTOSQLiteExecute;
import com.net.two.nine.three.tel.telink.fragment.activity.FriendsRequestActivity;
import com.net.two.nine.three.tel.telink.fragment.activity.MyInfoMainActivity;
import com.net.two.nine.three.tel.telink.fragment.activity.ProfileDetail;
import com.net.two.nine.three.tel.telink.service.TalkService;
import com.net.two.nine.three.tel.telink.utils.ImageUtil;
import com.net.two.nine.three.tel.telink.utils.cache.ILImageView;
import com.net.two.nine.three.tel.telink.utils.cache.ImageLoader;
import com.net.two.nine.three.tel.telink.utils.cache.ImageLoadingListener;

public class DialogMyProfile extends BaseProfileDialog implements View.OnClickListener {
    private ILImageView ivThumb = null;
    private Activity mActivity = null;
    private PlayOTOSQLiteExecute playotoSql = null;
    private TalkService service = null;
    private ImageLoader userThumbLoader = null;
    private boolean isLoadImage = false;
    /**
     * Read from preferences in initLayout; when it is empty, the id row is hidden.
     */
    private String authId = null;

    public DialogMyProfile(Context context) {
        super(context, R.layout.dialog_profile_my);
    }

    /**
     * Resets isLoadImage before the layout is built, so only a load started from this call can
     * enable the picture tap.
     */
    public void setProfileData(Activity activity, TalkService service, PlayOTOSQLiteExecute sql,
                               ImageLoader loader) {
        this.mActivity = activity;
        this.service = service;
        this.playotoSql = sql;
        this.userThumbLoader = loader;
        isLoadImage = false;
        initLayout();
    }

    /**
     * Does nothing until the dialog has a context, an image view and a loader, that is, until
     * setProfileData has run.
     */
    public void reCallMyImage() {
        if (this.mContext == null || ivThumb == null || userThumbLoader == null) {
            return;
        }

        SharedPreferences spf = mContext.getSharedPreferences("TALK", Context.MODE_PRIVATE);
        String myPhotoPath = spf.getString("MY_PHOTO_", "");

        ivThumb.setImageResource(R.drawable.cm_etc_profile_photo_friend_60);
        // The download runs only when a stored photo path exists. With no path, the picture's
        // click listener is removed, so tapping it stays inert even if a flag from an earlier load
        // was still set.
        if (!TextUtils.isEmpty(myPhotoPath)) {
            String downloadUrl = ImageUtil.getDownLoadURL(mContext, "0", spf.getString("USER_ID_TELINK2", ""), "1");
            Bitmap bitmap = userThumbLoader.addLoadData(downloadUrl, 0, spf.getString("USER_ID_TELINK2", ""), ivThumb, null, onLoadComplete, null, false, true);
            // When no bitmap comes back, the placeholder returns and the tap is disabled again
            // until onLoadComplete fires.
            if (bitmap == null) {
                ivThumb.setImageResource(R.drawable.cm_etc_profile_photo_friend_60);
                isLoadImage = false;
            }
        } else {
            isLoadImage = false;
            ivThumb.setOnClickListener(null);
        }
    }

    private void initLayout() {
        ivThumb = (ILImageView) findViewById(R.id.iv_dial_profile_pic);
        SharedPreferences spf = mActivity.getSharedPreferences("TALK",
            Context.MODE_PRIVATE);

        String name = spf.getString("MY_PROFILE_NAME", "");
        String stateMsg = spf.getString("MY_PROFILE_MESSAGE", "");
        authId = spf.getString("AUTH_ID_TELINK2", "");

        // The load is skipped when there is no loader, leaving the view without a placeholder.
        // Unlike reCallMyImage, no stored photo path is checked here.
        if (ivThumb != null && userThumbLoader != null) {
            ivThumb.setImageResource(R.drawable.cm_etc_profile_photo_friend_60);
            String downloadUrl = ImageUtil.getDownLoadURL(mActivity, "0", spf.getString("USER_ID_TELINK2", ""), "1");
            Bitmap bitmap = userThumbLoader.addLoadData(downloadUrl, 0, spf.getString("USER_ID_TELINK2", ""), ivThumb, null, onLoadComplete,
                    null, false, true);
            if (bitmap == null) {
                ivThumb.setImageResource(R.drawable.cm_etc_profile_photo_friend_60);
            }
        }

        TextView tvName = (TextView) findViewById(R.id.tv_dial_profile_name);
        tvName.setText(name);
        TextView tvState = (TextView) findViewById(R.id.tv_dial_profile_state);
        if (stateMsg != null) {
            tvState.setText(stateMsg);
        }

        TextView tvId = (TextView) findViewById(R.id.tv_dial_profile_id);
        // An empty auth id hides the row rather than showing a blank line.
        if (TextUtils.isEmpty(authId)) {
            tvId.setVisibility(View.GONE);
        } else {
            tvId.setText(authId);
        }

        findViewById(R.id.ll_dial_profile_edit).setOnClickListener(this);
        // The friend-setting row is hidden here and is given no listener in this class.
        findViewById(R.id.ll_dial_profile_friend_setting).setVisibility(View.GONE);
        findViewById(R.id.iv_dial_profile_close).setOnClickListener(this);
        // The listener is attached even before any image loads; the isLoadImage check in onClick
        // decides whether a tap does anything.
        ivThumb.setOnClickListener(this);
        findViewById(R.id.v_alpha_bg).setOnClickListener(this);
    }

    /**
     * Repeats the image part of initLayout, for use after the photo changes. It neither checks the
     * stored photo path nor resets isLoadImage.
     */
    public void updateImage() {
        SharedPreferences spf = mActivity.getSharedPreferences("TALK", Context.MODE_PRIVATE);
        if (ivThumb != null && userThumbLoader != null) {
            ivThumb.setImageResource(R.drawable.cm_etc_profile_photo_friend_60);
            String downloadUrl = ImageUtil.getDownLoadURL(mActivity, "0", spf.getString("USER_ID_TELINK2", ""), "1");
            Bitmap bitmap = userThumbLoader.addLoadData(downloadUrl, 0, spf.getString("USER_ID_TELINK2", ""), ivThumb, null, onLoadComplete, null, false, true);
            if (bitmap == null) {
                ivThumb.setImageResource(R.drawable.cm_etc_profile_photo_friend_60);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.v_alpha_bg:
            case R.id.iv_dial_profile_close:
                dismiss();
                break;
            case R.id.iv_dial_profile_pic:
                // IS_MINE marks the detail screen as showing the user's own photo. Its URL uses
                // "0" as the last argument, whereas the thumbnail uses "1".
                if (isLoadImage) {
                    SharedPreferences spf = mContext.getSharedPreferences("TALK", Context.MODE_PRIVATE);
                    Intent detail = new Intent(mContext, ProfileDetail.class);
                    String downloadUrl = ImageUtil.getDownLoadURL(mContext, "0", spf.getString("USER_ID_TELINK2", ""), "0");
                    detail.putExtra("INTENT_PROFILE_TITLE", spf.getString("MY_PROFILE_NAME", ""));
                    detail.putExtra("IS_MINE", true);
                    detail.putExtra("DOWN_URL", downloadUrl);
                    detail.putExtra("USER_ID", spf.getString("USER_ID_TELINK2", ""));
                    mContext.startActivity(detail);
                }
                break;
            case R.id.ll_dial_profile_edit: {
                // The edit button opens the account screen but, unlike the close actions, leaves
                // this dialog open.
                Intent editProfileIntent = new Intent(mActivity, MyInfoMainActivity.class);
                mActivity.startActivity(editProfileIntent);
                break;
            }
            case R.id.ll_dial_profile_friend_setting: {
                Intent i = new Intent(mActivity, FriendsRequestActivity.class);
                mActivity.startActivity(i);
                break;
            }
        }
    }

    /**
     * Only completion matters here; it enables the tap through to the full-size image.
     */
    private ImageLoadingListener onLoadComplete = new ImageLoadingListener() {
        @Override
        public void onLoadingNetWorkError(int retryCount) {

        }

        @Override
        public void onLoadingComplete(String downLoadUrl, View v, ProgressBar bar,
                                      String imageNumberStr) {
            isLoadImage = true;
        }

        @Override
        public void onLoadProgress(String key, String downLoadUrl, int pro, int maxSize) {

        }

        @Override
        public void onLoadingBitmap(String downLoadUrl, Bitmap bitmap) {
        }
    };
}
