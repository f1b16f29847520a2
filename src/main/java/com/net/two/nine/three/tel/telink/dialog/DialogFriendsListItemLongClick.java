/*
 * Shows a long-press panel for one friend: photo, name, status message, location flag and phone
 * number, plus hide and block actions. Both action rows carry the FRelationInfo as their tag and
 * share the caller's click listener, so that listener can tell from the clicked view which friend
 * was picked. The constructor runs initLayout before initUtil because the photo step needs ivFLPic
 * already looked up.
 */
package com.net.two.nine.three.tel.telink.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.db.renewal.FRelationInfo;
import com.net.two.nine.three.tel.telink.info.global.CountryItem;
import com.net.two.nine.three.tel.telink.utils.CountryUtil;
import com.net.two.nine.three.tel.telink.utils.ImageUtil;
import com.net.two.nine.three.tel.telink.utils.cache.ILImageView;
import com.net.two.nine.three.tel.telink.utils.cache.ImageLoader;

public class DialogFriendsListItemLongClick extends BaseFillDialog {

    private ILImageView ivFLPic        = null;
    private TextView tvFLName       = null;
    private TextView tvFLState      = null;
    private ImageView   ivFLFlag       = null;
    private TextView tvFLPNum       = null;
    private LinearLayout llHide        = null;
    private LinearLayout llBlock       = null;

    /**
     * The friend shown here; it is also set as the tag of both action rows.
     */
    private FRelationInfo rInfo = null;

    private ImageLoader imageLoader = null;

    /**
     * Supplied by the caller and used to map the friend's current location to a country and its
     * flag.
     */
    private CountryUtil cUtil = null;

    public DialogFriendsListItemLongClick ( Context context, FRelationInfo rInfo, final ImageLoader imageLoader, View.OnClickListener llFunctionOneClickListener, CountryUtil cUtil ) {
        super ( context, R.layout.dialog_friendslist_item_longclick );

        this.rInfo = rInfo;
        this.imageLoader = imageLoader;
        this.cUtil = cUtil;

        initLayout ( llFunctionOneClickListener );

        initUtil();
    }

    private void initLayout ( View.OnClickListener llFunctionOneClickListener ) {
        ivFLPic        = ( ILImageView ) findViewById ( R.id.iv_friendslist_item_longclick_pic );
        tvFLName       = ( TextView ) findViewById ( R.id.tv_friendslist_item_longclick_name );
        tvFLState      = ( TextView ) findViewById ( R.id.tv_friendslist_item_longclick_state );
        ivFLFlag       = ( ImageView ) findViewById ( R.id.iv_friendslist_item_longclick_flag );
        tvFLPNum       = ( TextView ) findViewById ( R.id.tv_friendslist_item_longclick_cur );
        llHide         = ( LinearLayout ) findViewById ( R.id.ll_friendslist_item_longclick_hide );
        llHide.setTag ( rInfo );
        llBlock        = ( LinearLayout ) findViewById ( R.id.ll_friendslist_item_longclick_block );
        llBlock.setTag ( rInfo );

        ( ( LinearLayout ) findViewById ( R.id.ll_friendslist_item_longclick_info ) ).setVisibility (  View.GONE );
        ( findViewById ( R.id.v_friendslist_item_longclick_info ) ).setVisibility (  View.GONE );

        tvFLName.setText ( rInfo.getSaveName() );
        tvFLState.setText ( rInfo.getStateMessage() );
        CountryItem cItem = cUtil.getCountry ( rInfo.getCurrentLocation() );

        // A null country leaves ivFLFlag with whatever image the layout gives it.
        if ( cItem != null ) ivFLFlag.setImageResource ( cUtil.getFlag(cItem.strUniqueId) );

        // When getIsInAddress() returns 2 the number field is blanked; any other value shows
        // getDisplayPhoneNumber().
        if ( rInfo.getIsInAddress() == 2 ) tvFLPNum.setText ( "" );
        else tvFLPNum.setText ( rInfo.getDisplayPhoneNumber() );

        llHide.setOnClickListener ( llFunctionOneClickListener );
        llBlock.setOnClickListener ( llFunctionOneClickListener );
    }

    private void initUtil() {
        String strPicName = ImageUtil.getDownLoadURL ( mContext, "0", rInfo.getAuthId(), "1" );

        // An empty checksum or "0" shows the default photo and requests no download.
        if ( TextUtils.isEmpty(rInfo.getImgCheckSum()) || "0".equals(rInfo.getImgCheckSum()) ) {

            ivFLPic.setImageResource ( R.drawable.friends_ico_basic_photo_list );

        } else {

            if(imageLoader != null) {
                // The loader gets ivFLPic as its target; a null return leaves the default photo in
                // place.
                Bitmap bitmap = imageLoader.addLoadData(strPicName, 0, rInfo.getAuthId(), ivFLPic, null, null, null);
                if (bitmap == null) {
                    ivFLPic.setImageResource(R.drawable.friends_ico_basic_photo_list);
                }
            } else {
                // Without a loader the default photo is the final picture.
                ivFLPic.setImageResource(R.drawable.friends_ico_basic_photo_list);
            }
        }
    }
}
