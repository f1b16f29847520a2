/*
 * Registers an authentication email with the server in a single round trip. Each edit to the email
 * field re-validates it with StringUtil.checkParameter under rule 103 and turns the submit button
 * on or off. Pressing the button sends a 1050 request carrying the stored session ID through
 * HttpSendTask, and the result returns to packetResultHandler. A positive result code saves the
 * address under AUTH_EMAIL in the TALK preferences, shows a toast and closes the screen. Every
 * other outcome shows the network-check dialog.
 */
package com.net.two.nine.three.tel.telink.fragment.activity.regist;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.net.two.nine.three.tel.telink.BaseFragmentActivity;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.activity.info.LayoutUtil;
import com.net.two.nine.three.tel.telink.utils.StringUtil;
import com.net.two.nine.three.tel.telink.utils.ViewUtil;
import com.net.two.nine.three.tel.telink.utils.socket.HttpSendTask;
import com.net.two.nine.three.tel.telink.utils.socket.TalkNewMakePacket;
import com.net.two.nine.three.tel.telink.utils.socket.parse.renewal.TalkNewParseBase;

/**
 * 인증 이메일 등록
 */
public class AddSubEmail extends BaseFragmentActivity {

    /**
     * The title feature is requested before setContentView, which Android requires. titleListener
     * is already set because field initializers run at construction.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_a_add_sub_email);
        LayoutUtil.setTileBar(this, R.layout.title_common,
                R.id.ll_cm_title_bar_left, true, -1,
                R.id.ll_cm_title_bar_right_1, false, -1,
                R.id.ll_cm_title_bar_right_2, false, -1,
                R.id.tv_cm_title_bar_title, getString(R.string.my_info_contact_email),
                titleListener);
        initView();
    }

    /**
     * The submit button receives its click listener only when the watcher activates it.
     */
    private void initView() {
        etAddSubEmail = (EditText) findViewById(R.id.et_input_sub_email);
        btnAddSubEmail = (Button) findViewById(R.id.btn_input_sub_email);

        etAddSubEmail.addTextChangedListener(inputSubEmailWatcher);
    }

    // 상단 메뉴
    private View.OnClickListener titleListener = new View.OnClickListener() {
        // Only the left title-bar control is handled, and it closes the screen.
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_cm_title_bar_left:
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    private EditText etAddSubEmail = null;
    private Button btnAddSubEmail = null;

    private TextWatcher inputSubEmailWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The whole field text decides the button state. There is no separate length bound
            // here, unlike the search-ID screen; only the rule-103 check applies.
            if (StringUtil.checkParameter(103, etAddSubEmail.getText().toString())) {
                ViewUtil.activateButtonBackGround(AddSubEmail.this, btnAddSubEmail, null, onClick);
            } else {
                ViewUtil.deactivateButtonBackGround(AddSubEmail.this, btnAddSubEmail, null, null);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private View.OnClickListener onClick = new View.OnClickListener() {

        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.btn_input_sub_email:
                    SharedPreferences spf = getSharedPreferences("TALK", MODE_PRIVATE);
                    // An empty string is sent when no session ID is stored.
                    String strSessionId = spf.getString("SESSION_ID", "");
                    // ---- 1050 /// 인증 이메일 등록
                    String strKeyValue = TalkNewMakePacket.make1050(strSessionId, etAddSubEmail.getText().toString());

                    // The reply reaches packetResultHandler with what equal to 1050, the only code
                    // that handler switches on.
                    HttpSendTask task = new HttpSendTask(getProgressDialLog(), packetResultHandler, 1050, false, "POST", AddSubEmail.this, 2, playotoSql);
                    task.executeTask("http://api1.service.example:9080/message", "1050", "1050", strKeyValue, strSessionId);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The Handler is created on the main thread without a Looper, so it runs on the UI thread.
     * Message codes other than 1050 are ignored.
     */
    private Handler packetResultHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1050: {
                    Bundle bundle = (Bundle) msg.obj;
                    if (bundle != null && bundle.containsKey("MSG_BODY_DATA")) {
                        String response = bundle.getString("MSG_BODY_DATA");

                        TalkNewParseBase parse = new TalkNewParseBase();
                        if (parse.parse(response)) {
                            // Only a positive retCode means success. The stored address is re-read
                            // from the field when the reply arrives, not when the request was
                            // sent.
                            if (parse.retCode > 0L) {
                                // 1050 OK : 인증 이메일 등록 완료
                                SharedPreferences spf = getSharedPreferences("TALK", MODE_PRIVATE);
                                spf.edit().putString("AUTH_EMAIL", etAddSubEmail.getText().toString()).commit();
                                Toast.makeText(AddSubEmail.this, getString(R.string.regist_comp_email), Toast.LENGTH_LONG).show();
                                finish();
                            } else {
                                // Zero and all negative codes share the network-check dialog.
                                // There is no special reject branch here, unlike the search-ID
                                // screen.
                                LayoutUtil.showDefaultDialog(AddSubEmail.this, getString(R.string.cm_cmt_check_network),
                                        getString(R.string.cm_ok_btn), null,
                                        true, null, null);
                            }
                        } else {
                            LayoutUtil.showDefaultDialog(AddSubEmail.this, getString(R.string.cm_cmt_check_network),
                                    getString(R.string.cm_ok_btn), null,
                                    true, null, null);
                        }
                    } else {
                        LayoutUtil.showDefaultDialog(AddSubEmail.this, getString(R.string.cm_cmt_check_network),
                                getString(R.string.cm_ok_btn), null,
                                true, null, null);
                    }
                    break;
                }
            }
        }
    };
}
