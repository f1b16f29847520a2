/*
 * Shows a group's profile in a dialog: its name, its thumbnail, a favorite toggle and buttons to
 * open the group chat or edit the group. setProfileData stores its collaborators and then builds
 * the view, so it must be called before the dialog is shown. Tapping the bookmark sends request
 * 1235 through HttpSendTask, and mHandler applies the result to the database, to groupInfo and to
 * the icon. Both the favorite change and the clearing of the group's new flag set isModify, which
 * dismiss reports to the caller's onModify callback.
 */
package com.net.two.nine.three.tel.telink.dialog.profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.activity.info.LayoutUtil;
import com.net.two.nine.three.tel.telink.db.renewal.GRelationInfo;
import com.net.two.nine.three.tel.telink.db.renewal.PlayOTOSQLiteExecute;
import com.net.two.nine.three.tel.telink.dialog.DialogProgress;
import com.net.two.nine.three.tel.telink.fragment.activity.ChangeGroupChatEditActivity;
import com.net.two.nine.three.tel.telink.fragment.activity.ProfileDetail;
import com.net.two.nine.three.tel.telink.fragment.activity.chatroom.TalkChatRoomActivity;
import com.net.two.nine.three.tel.telink.service.TalkService;
import com.net.two.nine.three.tel.telink.utils.ImageUtil;
import com.net.two.nine.three.tel.telink.utils.MakeGroupThumbUtil;
import com.net.two.nine.three.tel.telink.utils.RelationMap;
import com.net.two.nine.three.tel.telink.utils.cache.ILImageView;
import com.net.two.nine.three.tel.telink.utils.cache.ImageLoader;
import com.net.two.nine.three.tel.telink.utils.cache.ImageLoadingListener;
import com.net.two.nine.three.tel.telink.utils.socket.HttpSendTask;
import com.net.two.nine.three.tel.telink.utils.socket.TalkNewMakePacket;
import com.net.two.nine.three.tel.telink.utils.socket.parse.renewal.TalkNewParseBase;

public class DialogGroupProfile extends BaseProfileDialog implements View.OnClickListener {
    private ILImageView ivThumb = null;
    private ImageView ivBookMark = null;
    private Activity mActivity = null;
    private GRelationInfo groupInfo = null;
    private PlayOTOSQLiteExecute playotoSql = null;
    private DialogProgress dp = null;
    private DialogFriendsProfile.OnFriendModify onGroupModify = null;
    private ImageLoader userThumbLoader = null;
    /**
     * Set only by onLoadComplete once the loader finishes the thumbnail; until then, tapping the
     * picture does nothing.
     */
    private boolean isLoadImage = false;
    /**
     * Built on first use by showFavToast and reused, so repeated toggles update one toast instead
     * of stacking new ones.
     */
    private Toast favStateToast = null;
    private TextView tvFavState = null;
    /**
     * Becomes true when this dialog changes stored group data, either by clearing the new flag or
     * by toggling the favorite.
     */
    private boolean isModify = false;
    private RelationMap relationMap = null;

    public DialogGroupProfile(Context context) {
        super(context, R.layout.dialog_profile_group);
    }

    /**
     * Resets isLoadImage so a load finished for an earlier group cannot enable the picture tap.
     * initLayout runs last because it reads every field set here.
     */
    public void setProfileData(Activity activity, GRelationInfo groupInfo, PlayOTOSQLiteExecute sql,
                               ImageLoader loader, DialogProgress dp, DialogFriendsProfile.OnFriendModify onGroupModify, RelationMap relationMap) {
        this.mActivity = activity;
        this.groupInfo = groupInfo;
        this.playotoSql = sql;
        this.userThumbLoader = loader;
        this.dp = dp;
        this.onGroupModify = onGroupModify;
        this.isLoadImage = false;
        this.relationMap = relationMap;
        initLayout();
    }

    /**
     * Uses the stored name when it is non-empty. Otherwise, including when groupInfo is null, it
     * falls back to GRelationInfo.makeGroupName.
     */
    private String getGroupName() {
        String readName = "";
        if (groupInfo != null && !TextUtils.isEmpty(groupInfo.getGroupName())) {
            readName = groupInfo.getGroupName();
        } else {
            readName = GRelationInfo.makeGroupName(mActivity, groupInfo);
        }
        return readName;
    }

    /**
     * Unlike getGroupName, this reads groupInfo without a null check, so groupInfo must be
     * non-null by the time it runs.
     */
    private void initLayout() {
        ivThumb = (ILImageView) findViewById(R.id.iv_dial_profile_pic);
        ivBookMark = (ImageView) findViewById(R.id.iv_dial_profile_bookmark);
        TextView tvName = (TextView) findViewById(R.id.tv_dial_profile_name);
        tvName.setText(getGroupName());

        findViewById(R.id.ll_dial_profile_edit).setOnClickListener(this);
        findViewById(R.id.ll_dial_profile_chats).setOnClickListener(this);
        findViewById(R.id.iv_dial_profile_close).setOnClickListener(this);

        // The placeholder is set first, so something shows while the image loads or when there is
        // no loader.
        ivThumb.setImageResource(R.drawable.cm_etc_profile_photo_group_60);
        if (userThumbLoader != null) {
            // A checksum that is empty or "0" is handled as "no uploaded image", and a composite
            // thumbnail is built from the sorted member list instead of being downloaded.
            if (TextUtils.isEmpty(groupInfo.getImgCheckSum())
                    || "0".equals(groupInfo.getImgCheckSum())) {
                new MakeGroupThumbUtil(mContext, ivThumb, groupInfo.getSortGroupUsers(mContext),
                                userThumbLoader, true, relationMap);
            } else {
                String downloadUrl = ImageUtil.getDownLoadURL(mContext, "2", groupInfo.getGroupId(), "1");
                // addLoadData returns a Bitmap or null, and onLoadComplete is passed so a finished
                // load flips isLoadImage. On null, the placeholder is set again.
                Bitmap bitmap = userThumbLoader.addLoadData(downloadUrl, 0, groupInfo.getGroupId(),
                        ivThumb, null, onLoadComplete, null, false, true);
                if (bitmap == null) {
                    ivThumb.setImageResource(R.drawable.cm_etc_profile_photo_group_60);
                }
            }
        }

        ivThumb.setOnClickListener(this);
        ivBookMark.setOnClickListener(this);
        findViewById(R.id.v_alpha_bg).setOnClickListener(this);

        // Only the value 1 counts as favorited; any other value, including the 2 written on
        // removal, shows the "off" icon.
        if (groupInfo.getIsFavorites() == 1) {
            ivBookMark.setImageResource(R.drawable.cm_ico_favorites_on);
        } else {
            ivBookMark.setImageResource(R.drawable.cm_ico_favorites_off);

        }
        // With no modify callback the toggle is hidden, since a change could not be reported back.
        if (onGroupModify == null) {
            ivBookMark.setVisibility(View.GONE);
        }

        // Opening a group marked new clears that flag in the database, and isModify makes dismiss
        // tell the caller to refresh.
        if (groupInfo.getIsNew() == 1) {
            playotoSql.getExecuteGRelation().updateGRelationInfoReleaseNewOnlyOne(true, groupInfo.getGroupId());
            isModify = true;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.v_alpha_bg:
            case R.id.iv_dial_profile_close:
                dismiss();
                break;

            case R.id.iv_dial_profile_pic: {
                // The detail screen asks for the URL with "0" as the last argument, whereas the
                // thumbnail uses "1".
                if (isLoadImage) {
                    Intent detail = new Intent(mContext, ProfileDetail.class);
                    String downloadUrl = ImageUtil.getDownLoadURL(mContext, "2", groupInfo.getGroupId(), "0");
                    detail.putExtra("INTENT_PROFILE_TITLE", getGroupName());
                    detail.putExtra("DOWN_URL", downloadUrl);
                    detail.putExtra("USER_ID", groupInfo.getGroupId());
                    mContext.startActivity(detail);
                }
                break;
            }

            case R.id.iv_dial_profile_bookmark: {
                // The request asks for the opposite of the current state: 2 when the group is
                // favorited (1), and 1 otherwise. groupInfo and the icon change only when mHandler
                // gets a successful reply.
                if (groupInfo.getIsFavorites() == 1) {
                    send1235Packet(String.valueOf(2));
                } else {
                    send1235Packet(String.valueOf(1));
                }
                break;
            }

            case R.id.ll_dial_profile_chats: {
                // The current user id comes from the "TALK" preferences, defaulting to "" when it
                // is missing.
                SharedPreferences spf = mContext.getSharedPreferences("TALK",
                        Context.MODE_PRIVATE);
                TalkChatRoomActivity.startChatRoomActivity(mActivity,
                        spf.getString("USER_ID_TELINK2", ""),
                        330330,
                        groupInfo.getGroupId(),
                        true);
                // Dismissing after the launch also runs onModify through the overridden dismiss.
                dismiss();
                break;
            }

            // The current display name, including the generated fallback, is passed as the hint
            // for the rename screen.
            case R.id.ll_dial_profile_edit: {
                String readName = getGroupName();

                Intent groupEdit = new Intent(mActivity,
                        ChangeGroupChatEditActivity.class);
                groupEdit.putExtra(
                        "INTENT_CHANGE_ROOM_NAME_HINT",
                        readName);
                groupEdit.putExtra(
                        "INTENT_RECEIVER_ID",
                        groupInfo.getGroupId());
                mActivity.startActivity(groupEdit);
                dismiss();
                break;
            }

        }
    }

    /**
     * isFav is the requested state as a string ("1" or "2"). The session id from preferences goes
     * both into the packet and into executeTask.
     */
    private void send1235Packet(String isFav) {
        SharedPreferences spf = mActivity.getSharedPreferences("TALK", Context.MODE_PRIVATE);

        String data = TalkNewMakePacket.make1235(spf.getString("SESSION_ID", ""),
                groupInfo.getGroupId(),
                String.valueOf(1), isFav);

        // mHandler and the code 1235 are handed to the task, and the handler's case 1235 matches
        // that code.
        HttpSendTask http1235 = new HttpSendTask(dp, mHandler, 1235, false, "POST", mActivity,
                2, playotoSql);

        http1235.executeTask("http://api1.messaging.example:9080/message", "1235", "1235", data, spf.getString("SESSION_ID", ""));
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the dialog, so UI
     * updates in handleMessage run on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1235:
                    // msg.obj is cast to a Bundle without a check, so the sender must always post
                    // one for what 1235.
                    Bundle b = (Bundle) msg.obj;
                    String bodyData = null;

                    if (b.containsKey("MSG_BODY_DATA")) {
                        bodyData = b.getString("MSG_BODY_DATA");

                        TalkNewParseBase parse = new TalkNewParseBase();
                        boolean isParsed = parse.parse(bodyData);

                        if (isParsed) {
                            // A parsed reply counts as success only when retCode is above zero. A
                            // parsed reply with retCode 0 or below changes nothing and shows
                            // nothing.
                            if (parse.retCode > 0) {
                                // The toggle is applied from the current state. For example, 1
                                // becomes 2: the database row, the model and the icon are all set
                                // to "off", and the "removed" toast is shown.
                                if (groupInfo.getIsFavorites() == 1) {
                                    playotoSql.getExecuteGRelation().updateIsFavorite(true,
                                            groupInfo.getGroupId(),
                                            2);
                                    groupInfo.setIsFavorites(2);

                                    showFavToast(2);

                                    ivBookMark
                                        .setImageResource(R.drawable.cm_ico_favorites_off);
                                } else {
                                    playotoSql.getExecuteGRelation().updateIsFavorite(true,
                                            groupInfo.getGroupId(),
                                            1);
                                    groupInfo.setIsFavorites(1);

                                    showFavToast(1);

                                    ivBookMark
                                        .setImageResource(R.drawable.cm_ico_favorites_on);
                                }

                                isModify = true;
                            }
                        } else {
                            // When parsing fails, the codes -503 and -502 end the user session
                            // through TalkService. Any other code is appended to the network
                            // message, for example "(-1)".
                            if (parse.retCode == -503 || parse.retCode == -502) {
                                TalkService.startUserKill(mActivity);
                            } else {
                                LayoutUtil.showDefaultDialog(
                                        mActivity,
                                        mActivity.getString(R.string.cm_cmt_check_network)
                                            + "(" + parse.retCode + ")",
                                        mActivity.getString(R.string.cm_ok_btn), null, true, null,
                                        null);
                            }
                        }

                    } else {
                        // 응답 데이터가 없을 때

                        Toast.makeText(mActivity,
                                mActivity.getString(R.string.cm_cmt_check_network),
                                Toast.LENGTH_SHORT).show();
                    }

                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Of the four callbacks, only completion has an effect; the others are empty.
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

    private void showFavToast(int iFlag) {
        // The view is inflated and the toast configured only when either cached object is missing.
        // It is centered and raised by the common_55 dimension.
        if (favStateToast == null || tvFavState == null) {
            favStateToast = new Toast(this.mContext);
            View v = mActivity.getLayoutInflater().inflate(R.layout.toast_favorite_state, null);
            tvFavState = (TextView) v.findViewById(R.id.tv_toast_favorite_state);
            favStateToast.setView(v);
            favStateToast.setDuration(Toast.LENGTH_SHORT);
            favStateToast.setGravity(Gravity.CENTER, 0, -mActivity.getResources().
                    getDimensionPixelOffset(R.dimen.common_55));
        }
        String showMsg = "";
        // Only 1 selects the "added" text; any other flag, including 2, selects "removed".
        if (iFlag == 1) {
            showMsg = mContext.getString(R.string.otog_favorite_added);
        } else {
            showMsg = mContext.getString(R.string.otog_favorite_removed);
        }

        // Html.fromHtml lets the string resources carry simple markup.
        tvFavState.setText(Html.fromHtml(showMsg));
        favStateToast.show();
    }

    /**
     * Every dismissal path goes through here, including the chat and edit buttons. The caller's
     * onModify receives isModify once the dialog has closed.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (onGroupModify != null) {
            onGroupModify.onModify(isModify);
        }
    }

}
