/*
 * Shows a full-screen, bottom-anchored profile card for a walkie-talkie participant, with photo,
 * name and status message, and passes taps back through OnProfileDialogActionListener. The
 * constructor inflates the layout and wires the views, so the card is filled afterwards:
 * setFriendsInfo stores the FRelationInfo that every callback receives, and setFriendState stores
 * the state that decides whether the option button reports expel or invite. The option button is
 * visible only when the dialog is built with isMaster true. A tap on the body, the visit button or
 * the option button dismisses the dialog, after notifying the listener where one is set.
 */
package com.net.two.nine.three.tel.telink.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.db.renewal.FRelationInfo;
import com.net.two.nine.three.tel.telink.utils.ImageUtil;
import com.net.two.nine.three.tel.telink.utils.cache.ILImageView;
import com.net.two.nine.three.tel.telink.utils.cache.ImageLoader;

public class DialogWalkieTalkiePeople extends Dialog implements View.OnClickListener {
    private LinearLayout llBody;
    private ILImageView ivProfile;
    private TextView tvUserName;
    private TextView tvUserState;
    private Button btnVisitPage;
    private Button btnOption;

    private Context mContext;
    private ImageLoader imageLoader;

    /**
     * Null until setFriendsInfo is called, and every listener callback passes whatever is stored
     * here.
     */
    private FRelationInfo fInfo;
    /**
     * Starts at 0, so until setFriendState(2) is called the option button reports onInvite.
     */
    private int iState;
    private boolean isMaster;

    private OnProfileDialogActionListener onProfileDialogActionListener;

    public DialogWalkieTalkiePeople(Context context, ImageLoader imageLoader, OnProfileDialogActionListener onProfileDialogActionListener, boolean isMaster) {
        super(context, R.style.fill_dialog);
        // The layout is set before initWindow and init because init's findViewById calls need the
        // inflated views.
        setContentView(R.layout.dialog_walkie_talkie_people_profile);
        mContext = context;
        this.imageLoader = imageLoader;
        this.onProfileDialogActionListener = onProfileDialogActionListener;
        this.isMaster = isMaster;
        initWindow();
        init();
    }

    private void initWindow() {
        Window window = getWindow();
        setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.windowAnimations = R.style.dialog_anim_up_down;
        // The window fills the screen, so a zero dim amount keeps the content behind it
        // undarkened.
        params.dimAmount = 0.0f;
        window.setAttributes(params);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        window.setGravity(Gravity.BOTTOM);
    }

    private void init() {
        llBody = (LinearLayout) findViewById(R.id.ll_dlg_wlkie_talkie);
        // With a MATCH_PARENT window, this body listener lets a tap anywhere outside the buttons
        // close the card.
        llBody.setOnClickListener(this);
        ivProfile = (ILImageView) findViewById(R.id.iv_dlg_walkie_talkie_profile);
        tvUserName = (TextView) findViewById(R.id.tv_dlg_walkie_talkie_profile_name);
        tvUserState = (TextView) findViewById(R.id.tv_dlg_walkie_talkie_profile_state);
        btnVisitPage = (Button) findViewById(R.id.btn_dlg_walkie_talkie_profile_visit_page);
        btnVisitPage.setOnClickListener(this);
        btnOption = (Button) findViewById(R.id.btn_dlg_walkie_talkie_profile_option);
        btnOption.setOnClickListener(this);

        if (isMaster) {
            btnOption.setVisibility(View.VISIBLE);
        } else {
            btnOption.setVisibility(View.GONE);
        }
    }

    public void setFriendsInfo(FRelationInfo fInfo) {
        this.fInfo = fInfo;
        // The placeholder is set first, so a reused dialog never keeps the previous person's photo
        // while the new one is resolved.
        ivProfile.setImageResource(R.drawable.walkie_talkie_ico_no_photo);
        if (imageLoader != null) {
            SharedPreferences spf = mContext.getSharedPreferences("TALK", Context.MODE_PRIVATE);

            // Another user without an image checksum has no photo to download
            if (!(fInfo.getAuthId().equals(spf.getString("USER_ID_TELINK2", ""))) && ("".equals(fInfo.getImgCheckSum()) || "0".equals(fInfo.getImgCheckSum()))) {
                imageLoader.cancelBeforeLoad(ivProfile);
                ivProfile.setImageResource(R.drawable.walkie_talkie_ico_no_photo);
            } else {
                // Reached for the account whose id is stored under USER_ID_TELINK2, whatever its
                // checksum, or for anyone else whose checksum is neither empty nor "0"; another
                // user with checksum "0" takes the placeholder branch above instead.
                String downloadUrl = ImageUtil.getDownLoadURL(mContext, "0", fInfo.getAuthId(), "1");
                Bitmap bitmap = imageLoader.addLoadData(downloadUrl, 0, fInfo.getAuthId(), ivProfile, null, null, null, true, true);
                if (bitmap == null) {
                    ivProfile.setImageResource(R.drawable.walkie_talkie_ico_no_photo);
                }
            }
        }
        tvUserName.setText(fInfo.getSaveName());
        tvUserState.setText(fInfo.getStateMessage());
    }

    public void setFriendState(int state) {
        this.iState = state;
        // Non-master dialogs hide the option button, so its look is not updated for them.
        if (isMaster) setOptionButton();
    }

    /**
     * Only state 2 restyles the button as boot-out; any other state leaves it as it is, including
     * a look applied earlier for state 2.
     */
    private void setOptionButton() {
        switch (iState) {
            case 2:
                btnOption.setBackgroundResource(R.drawable.cm_btn_view_0030);
                btnOption.setText(mContext.getString(R.string.cm_boot_out));
                break;
            default:
                break;
        }
    }


    public FRelationInfo getFriendInfo() {
        return fInfo;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_dlg_wlkie_talkie:
                dismiss();
                break;
            case R.id.btn_dlg_walkie_talkie_profile_visit_page:
                // The listener runs before dismiss and gets fInfo, which is null if setFriendsInfo
                // was never called.
                if (onProfileDialogActionListener != null) onProfileDialogActionListener.onVisitPage(fInfo);
                dismiss();
                break;
            case R.id.btn_dlg_walkie_talkie_profile_option:
                if (onProfileDialogActionListener != null) {
                    // State 2 reports onExpel, and any other value, including the default 0,
                    // reports onInvite; this matches the label chosen in setOptionButton.
                    if (iState == 2) onProfileDialogActionListener.onExpel(fInfo);
                    else onProfileDialogActionListener.onInvite(fInfo);
                }
                dismiss();
                break;
            default:
                break;
        }
    }

    public interface OnProfileDialogActionListener {
        void onVisitPage(FRelationInfo fInfo);

        void onExpel(FRelationInfo fInfo);

        void onInvite(FRelationInfo fInfo);
    }
}
