/*
 * Shows the account's registered items (phone number, search ID, login ID with password, and
 * receiving email) from the "TALK" preferences, and opens the screen that registers any item still
 * missing. updateAuthUI runs on every resume, so the rows refresh after a registration screen
 * returns. A row gets this activity as its click listener and a pressable background only while
 * its item is unregistered. A password change goes through three steps: a password dialog, a 1075
 * request that sends the session ID, the auth ID and the typed password, then mHandler, which
 * opens ChangePassWordActivity only when the server accepts that password.
 */
package com.net.two.nine.three.tel.telink.fragment.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.net.two.nine.three.tel.telink.BaseFragmentActivity;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.activity.info.LayoutUtil;
import com.net.two.nine.three.tel.telink.define.DefineSharedInfo;
import com.net.two.nine.three.tel.telink.dialog.DialogEditTextInput;
import com.net.two.nine.three.tel.telink.dialog.DialogEditTextInput.OnInputResultListener;
import com.net.two.nine.three.tel.telink.fragment.activity.regist.AddSearchId;
import com.net.two.nine.three.tel.telink.fragment.activity.regist.AddSubEmail;
import com.net.two.nine.three.tel.telink.fragment.activity.regist.ChangePhoneNumber;
import com.net.two.nine.three.tel.telink.info.global.CountryItem;
import com.net.two.nine.three.tel.telink.utils.DeviceInfoUtil;
import com.net.two.nine.three.tel.telink.utils.socket.HttpSendTask;
import com.net.two.nine.three.tel.telink.utils.socket.TalkNewMakePacket;
import com.net.two.nine.three.tel.telink.utils.socket.parse.renewal.TalkNewParseBase;

public class AccountInfoActivity extends BaseFragmentActivity implements OnClickListener
{
    // uI 처리.
    private ImageView ivPhoneNumFlag = null;
    private LinearLayout llPhoneNum = null;
    private TextView tvPhoneNum = null;
    private TextView tvPhoneNumAuth = null;
    private ImageView ivPhoneNumArrow = null;

    private LinearLayout llSearchId = null;
    private TextView tvSearchId = null;
    private TextView tvSearchIdAuth = null;
    private ImageView ivSearchIdArrow = null;

    private LinearLayout llEmailPw = null;
    private TextView tvEmailPw = null;
    private LinearLayout llPwChange = null;
    private LinearLayout llEmailPwNotAuth = null;

    private LinearLayout llRecvEmail = null;
    private TextView tvRecvEmail = null;
    private TextView tvRecvEmailAuth = null;
    private ImageView ivRecvEmailArrow = null;

    /**
     * Handles only the left title-bar button, which closes the screen. Other IDs are ignored.
     */
    private OnClickListener titleListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.ll_cm_title_bar_left:
                    finish();
                    break;

                default:
                    break;
            }
        }

    };

    /**
     * Holds the password from the last dialog entry until the 1075 reply arrives, so mHandler can
     * pass it to ChangePassWordActivity.
     */
    private String oldPwd = "";

    /**
     * Receives the password typed into either password dialog and checks it with the server.
     */
    private OnInputResultListener pwResultListener = new OnInputResultListener()
    {
        @Override
        public void onInputResult(String editString)
        {
            oldPwd = editString;

            SharedPreferences spf = getSharedPreferences("TALK", MODE_PRIVATE);
            String sessionId = spf.getString("SESSION_ID", "");
            String authId = spf.getString("AUTH_ID_TELINK2", "");

            // The request carries the stored session ID, the auth ID and the typed password. A
            // missing preference becomes an empty string, not null.
            String data = TalkNewMakePacket.make1075(sessionId, authId, oldPwd);
            // The reply comes back through mHandler, and its 1075 case handles it.
            HttpSendTask http1075 = new HttpSendTask(getProgressDialLog(),
                    mHandler, 1075, false, "POST",
                    AccountInfoActivity.this, 2, playotoSql);
            http1075.executeTask("http://app-server.example:9080/message", "1075", "1075", data,
                    sessionId);
        }

        // Cancelling sends no request, and oldPwd keeps any earlier value.
        @Override
        public void onCancel()
        {

        }
    };

    private Handler mHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);

            switch (msg.what)
            {
                case 1075:
                {
                    Bundle b = (Bundle) msg.obj;
                    // A null bundle or a bundle with no body data is reported as a network
                    // problem.
                    if (b == null || b.containsKey("MSG_BODY_DATA") == false)
                    {
                        LayoutUtil.showDefaultDialog(AccountInfoActivity.this,
                                getString(R.string.cm_cmt_check_network),
                                getString(R.string.cm_ok_btn), null, true, null,
                                null);
                    }
                    else
                    {
                        String bodyData = b.getString("MSG_BODY_DATA");
                        TalkNewParseBase parse = new TalkNewParseBase();
                        parse.parse(bodyData);

                        // Any positive retCode means the password was accepted. The password is
                        // passed on so the change screen need not ask for it again.
                        if (parse.retCode > 0)
                        {
                            Intent changePwIntent = new Intent(AccountInfoActivity.this, ChangePassWordActivity.class);
                            changePwIntent.putExtra("NOW_PASS_WORD", oldPwd);
                            startActivity(changePwIntent);
                        }
                        else if (parse.retCode == -517)
                        {
                            // 패스워드가 틀림.
                            Toast.makeText(AccountInfoActivity.this, getString(R.string.membership_leave_p_password_wrong_msg), Toast.LENGTH_SHORT).show();
                            // Uses the same listener again, so the user is asked again after each
                            // wrong password until a correct one is entered or the dialog is
                            // cancelled.
                            DialogEditTextInput passWordEdit = new DialogEditTextInput(
                                    AccountInfoActivity.this, pwResultListener,
                                    getString(R.string.change_password_p_password_input_msg),
                                    null, null,
                                    getString(R.string.password_entry_msg),
                                    16);
                            passWordEdit.setEditTextPassWordMode();
                            passWordEdit.show();
                        }
                        else
                        {
                            // 에러.
                            LayoutUtil.showDefaultDialog(
                                    AccountInfoActivity.this,
                                    getString(R.string.cm_cmt_check_network),
                                    getString(R.string.cm_ok_btn), null, true,
                                    null, null);
                        }
                    }
                    break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The custom title feature has to be requested before setContentView.
        // LayoutUtil.setTileBar then fills it, showing only the left button.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_account_info);

        LayoutUtil.setTileBar(this, R.layout.title_common,
                R.id.ll_cm_title_bar_left, true, -1,
                R.id.ll_cm_title_bar_right_1, false, -1,
                R.id.ll_cm_title_bar_right_2, false, -1,
                R.id.tv_cm_title_bar_title,
                getString(R.string.my_info_cmt_account_info), titleListener);

        initLayout();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Refreshing here, not only in onCreate, makes the rows show items registered on screens
        // opened from this one.
        updateAuthUI();
    }


    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.ll_account_info_phone_number:
                // 계정 전화번호.
            {
                // Re-checks registration through DefineSharedInfo and not through the
                // REG_PHONE_NUM value that set up the row. If the two disagree, a click on a
                // pressable row does nothing.
                if (!DefineSharedInfo.isPhoneRegist(this))
                {
                    // 등록된 전화번호가 없다.
                    startActivity(new Intent(this, ChangePhoneNumber.class));  // 먼저 등록으로  가야 한다.
                }
                break;
            }
            case R.id.ll_account_info_search_id:
                // 검색 ID
            {
                SharedPreferences spf = getSharedPreferences("TALK", MODE_PRIVATE);
                String searchID = spf.getString("SEARCH_ID", "");

                // Reads SEARCH_ID again at click time and opens AddSearchId only while it is still
                // empty.
                if (TextUtils.isEmpty(searchID))
                {
                    startActivity(new Intent(this, AddSearchId.class));
                }
                break;
            }
            case R.id.ll_account_info_recv_email:
                // 수신용 이메일
            {
                // The receiving-email screen opens only when isAuthIdLogin returns true for the
                // false argument.
                if (DefineSharedInfo.isAuthIdLogin(this, false))
                {
                    startActivity(new Intent(this, AddSubEmail.class));
                }
                break;
            }
            case R.id.ll_account_info_pw_auth:
                // 비밀번호 변경
            {
                // The password dialog appears only when isAuthIdLogin returns true. Its answer
                // then goes through pwResultListener.
                if (DefineSharedInfo.isAuthIdLogin(this, true))
                {
                    DialogEditTextInput passWordEdit = new DialogEditTextInput(
                            this, pwResultListener,
                            getString(R.string.change_password_p_password_input_msg),
                            null, null,
                            getString(R.string.change_password_p_password_input_msg),
                            16);
                    passWordEdit.setEditTextPassWordMode();
                    passWordEdit.show();
                }
                break;
            }
            case R.id.ll_account_info_email_pw_not_auth:
                // 이메일/비밀번호
            {
                // The return value is discarded. Any effect of the click comes from the call
                // itself.
                DefineSharedInfo.isAuthIdLogin(this, true);
                break;
            }
        }
    }

    /**
     * Must run before updateAuthUI, which uses every view looked up here.
     */
    private void initLayout()
    {
        llPhoneNum = (LinearLayout) findViewById(R.id.ll_account_info_phone_number);
        ivPhoneNumFlag = (ImageView) findViewById(R.id.iv_account_info_phone_number_flag);
        tvPhoneNum = (TextView) findViewById(R.id.tv_account_info_phone_number);
        tvPhoneNumAuth = (TextView) findViewById(R.id.tv_account_info_phone_number_auth);
        ivPhoneNumArrow = (ImageView) findViewById(R.id.iv_account_info_phone_number_arrow);

        llSearchId = (LinearLayout) findViewById(R.id.ll_account_info_search_id);
        tvSearchId = (TextView) findViewById(R.id.tv_account_info_search_id);
        tvSearchIdAuth = (TextView) findViewById(R.id.tv_account_info_search_id_auth);
        ivSearchIdArrow = (ImageView) findViewById(R.id.iv_account_info_search_id_arrow);

        llEmailPw = (LinearLayout) findViewById(R.id.ll_account_info_email_pw_auth_body);
        tvEmailPw = (TextView) findViewById(R.id.tv_account_info_email_auth);
        llPwChange = (LinearLayout) findViewById(R.id.ll_account_info_pw_auth);
        llEmailPwNotAuth = (LinearLayout) findViewById(R.id.ll_account_info_email_pw_not_auth);

        llRecvEmail = (LinearLayout) findViewById(R.id.ll_account_info_recv_email);
        tvRecvEmail = (TextView) findViewById(R.id.tv_account_info_recv_email);
        tvRecvEmailAuth = (TextView) findViewById(R.id.tv_account_info_recv_email_auth);
        ivRecvEmailArrow = (ImageView) findViewById(R.id.iv_account_info_recv_email_arrow);

    }

    /**
     * Makes a row pressable (cm_btn_layout background, this activity as listener) or inert (stroke
     * background, no listener).
     */
    private void setChangeLayoutBackground(LinearLayout view, boolean isClick)
    {
        // Setting a background resource replaces the view's padding with the drawable's own
        // padding. Saving the four values first and restoring them afterwards keeps the row layout
        // the same.
        int lp = view.getPaddingLeft();
        int tp = view.getPaddingTop();
        int rp = view.getPaddingRight();
        int bp = view.getPaddingBottom();

        if (isClick)
        {
            view.setOnClickListener(this);
            view.setBackgroundResource(R.drawable.cm_btn_layout);
        }
        else
        {
            view.setOnClickListener(null);
            view.setBackgroundResource(R.drawable.shape_cm_stroke_view0005);
        }

        view.setPadding(lp, tp, rp, bp);
    }

    /**
     * With isEnable false, the row always shows "not registered" and ignores clicks, whatever
     * AUTH_EMAIL holds.
     */
    private void setAuthEmailUI(SharedPreferences spf, boolean isEnable)
    {
        String authEmail = spf.getString("AUTH_EMAIL", "");
        TextView title = (TextView) findViewById(R.id.tv_account_info_recv_email_title);
        TextView desc = (TextView) findViewById(R.id.tv_account_info_recv_email_desc);

        if (isEnable)
        {
            // 활성화 화면.
            title.setTextColor(getResources().getColor(R.color.common_blue));
            tvRecvEmailAuth.setTextColor(getResources().getColor(
                    R.color.common_blue));
            desc.setTextColor(getResources().getColor(R.color.common_black));

            // An empty AUTH_EMAIL opens the row for registration. A stored address is shown and
            // locks the row.
            if (TextUtils.isEmpty(authEmail))
            {
                tvRecvEmail.setVisibility(View.GONE);
                tvRecvEmailAuth.setText(getString(R.string.account_not_registered));
                tvRecvEmailAuth.setGravity(Gravity.LEFT);
                ivRecvEmailArrow.setVisibility(View.VISIBLE);
                setChangeLayoutBackground(llRecvEmail, true);
            }
            else
            {
                tvRecvEmail.setVisibility(View.VISIBLE);
                tvRecvEmail.setText(authEmail);
                tvRecvEmailAuth.setText(getString(R.string.account_registered));
                tvRecvEmailAuth.setGravity(Gravity.RIGHT);
                ivRecvEmailArrow.setVisibility(View.GONE);
                setChangeLayoutBackground(llRecvEmail, false);
            }
        }
        else
        {
            // 비활성화 화면.
            title.setTextColor(getResources().getColor(R.color.color_027));
            tvRecvEmailAuth.setTextColor(getResources().getColor(
                    R.color.color_027));
            // The stored email text is not hidden in this branch. Only the label, colours, arrow
            // and click state change.
            tvRecvEmailAuth.setText(getString(R.string.account_not_registered));
            tvRecvEmailAuth.setGravity(Gravity.LEFT);
            desc.setTextColor(getResources().getColor(R.color.color_027));
            ivRecvEmailArrow.setVisibility(View.GONE);
            setChangeLayoutBackground(llRecvEmail, false);
        }

    }

    /**
     * Each of the three sections depends on one preference being empty or not: REG_PHONE_NUM,
     * SEARCH_ID and AUTH_ID_TELINK2.
     */
    private void updateAuthUI()
    {
        SharedPreferences spf = getSharedPreferences("TALK", MODE_PRIVATE);

        /**
         * Phone 번호.
         */
        String phoneNumber = spf.getString("REG_PHONE_NUM", "");
        String authId = spf.getString("AUTH_ID_TELINK2", "");
        String searchId = spf.getString("SEARCH_ID", "");

        // With no stored number, the flag and number are hidden and the row is made pressable.
        if (TextUtils.isEmpty(phoneNumber))
        {
            // 등록된 전화번호가 아무것도 없을 때.

            // 국가코드 및 번호는 보이지 않는다.
            ivPhoneNumFlag.setVisibility(View.GONE);
            tvPhoneNum.setVisibility(View.GONE);
            ivPhoneNumArrow.setVisibility(View.VISIBLE);
            tvPhoneNumAuth.setText(getString(R.string.account_not_registered));
            tvPhoneNumAuth.setGravity(Gravity.LEFT);
            setChangeLayoutBackground(llPhoneNum, true);
        }
        else
        {
            // 등록된 전화 번호가 있습니다.

            ivPhoneNumFlag.setVisibility(View.VISIBLE);
            tvPhoneNum.setVisibility(View.VISIBLE);
            ivPhoneNumArrow.setVisibility(View.GONE);
            // The country comes from the code returned by DeviceInfoUtil.getSubCtr, not from the
            // stored number. For country code "82" and number "1012345678", the text reads "( +82
            // )1012345678".
            CountryItem cItem = cUtil.countryISOTable.get(DeviceInfoUtil.getSubCtr(this));
            
			// If the code has no table entry, the flag and number views become visible but keep
			// their previous content.
			if (cItem != null ){
				ivPhoneNumFlag.setImageResource(cUtil.getFlag(cItem.strUniqueId));
				tvPhoneNum.setText(String.format("( +%s )%s", cItem.strCountryCode, phoneNumber));
			}

			tvPhoneNumAuth.setText(getString(R.string.account_registered));
            tvPhoneNumAuth.setGravity(Gravity.RIGHT);

            setChangeLayoutBackground(llPhoneNum, false);
        }

        /**
         * Your search ID
         */

        if (TextUtils.isEmpty(searchId))
        {
            // serchId 값이 없으므로 추가 할수 있도록 한다.
            tvSearchId.setVisibility(View.GONE);
            // An empty search ID leaves the row pressable so that AddSearchId can be reached.
            tvSearchIdAuth.setText(getString(R.string.account_not_registered));
            tvSearchIdAuth.setGravity(Gravity.LEFT);
            ivSearchIdArrow.setVisibility(View.VISIBLE);
            setChangeLayoutBackground(llSearchId, true);
        }
        else
        {
            tvSearchId.setVisibility(View.VISIBLE);
            tvSearchId.setText(searchId);
            tvSearchIdAuth.setText(getString(R.string.account_registered));
            tvSearchIdAuth.setGravity(Gravity.RIGHT);
            ivSearchIdArrow.setVisibility(View.GONE);
            setChangeLayoutBackground(llSearchId, false);
        }

        /**
         * auth Id
         */

        if (TextUtils.isEmpty(authId))
        {
            // authId 가 없을 때.
            llEmailPw.setVisibility(View.GONE);
            // Without an auth ID, only the "not authenticated" row takes clicks. The
            // password-change row loses its listener, and the receiving-email row is disabled.
            llEmailPwNotAuth.setVisibility(View.VISIBLE);
            llEmailPwNotAuth.setOnClickListener(this);
            llPwChange.setOnClickListener(null);
            setAuthEmailUI(spf, false);
        }
        else
        {
            // authId 가 있을 때.
            llEmailPw.setVisibility(View.VISIBLE);
            llEmailPwNotAuth.setVisibility(View.GONE);
            // With an auth ID, the ID is shown, password change becomes clickable, and the
            // receiving-email row follows AUTH_EMAIL.
            tvEmailPw.setText(authId);
            llEmailPwNotAuth.setOnClickListener(null);
            llPwChange.setOnClickListener(this);
            setAuthEmailUI(spf, true);
        }
    }
}
