/*
 * Lets the user type a serial, shows it in dash-separated groups of four, and sends it to the
 * server as request 1265 to import friends. The text watcher controls the check button: it gets a
 * click listener only while the dash-stripped text has at least 20 characters. A click reads the
 * session id from the "TALK" preferences, builds the packet and hands it to HttpSendTask. The
 * reply comes back to packetResultHandler as message 1265. On return code 1 it starts a contact
 * sync through the bound talk service and closes the screen.
 */
package com.net.two.nine.three.tel.telink.activity.slide;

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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.net.two.nine.three.tel.telink.BaseFragmentActivity;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.activity.info.LayoutUtil;
import com.net.two.nine.three.tel.telink.dialog.DialogProgress;
import com.net.two.nine.three.tel.telink.service.TalkService;
import com.net.two.nine.three.tel.telink.utils.ViewUtil;
import com.net.two.nine.three.tel.telink.utils.socket.HttpSendTask;
import com.net.two.nine.three.tel.telink.utils.socket.TalkNewMakePacket;
import com.net.two.nine.three.tel.telink.utils.socket.parse.renewal.TalkNewParseBase;

/**
 * 외부 친구 추가하는 화면
 */
public class ContactsImportActivity extends BaseFragmentActivity {

    private EditText etSerial;
    private ImageView ivSerial;
    private Button btnCheck;
    private TextView tvError;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_contacts_import);
        LayoutUtil.setTileBar(this, R.layout.title_common, R.id.ll_cm_title_bar_left, true, -1, R.id.ll_cm_title_bar_right_1, false, -1, R.id.ll_cm_title_bar_right_2, false, -1, R.id.tv_cm_title_bar_title, getString(R.string.friend_import_btn_search),
                titleBtnClick);
        initLayout();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Binds again on every resume because onPause unbinds. While talkService is null, the
        // check button's click does nothing.
        bindTalkService();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (talkService != null) {
            unBindTalkService();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 레이아웃 초기화
     */
    private void initLayout() {
        etSerial = (EditText) findViewById(R.id.et_edit_serial);
        ivSerial = (ImageView) findViewById(R.id.iv_edit_serial);
        btnCheck = (Button) findViewById(R.id.btn_serial_check);
        tvError = (TextView) findViewById(R.id.tv_serial_error);

        // The screen starts with no match icon, no error text and a deactivated button that has no
        // click listener until the watcher attaches one.
        ivSerial.setVisibility(View.INVISIBLE);
        tvError.setVisibility(View.GONE);
        ViewUtil.deactivateButtonBackGround(this, btnCheck, null);
        etSerial.addTextChangedListener(tWatcher);
    }

    private Handler packetResultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1265: // 친구리스트 임포트
                    // msg.obj must be a Bundle holding the reply body under MSG_BODY_DATA. A
                    // missing key and a body that fails to parse both lead to the same
                    // network-check dialog.
                    Bundle bData = (Bundle) msg.obj;
                    if (bData.containsKey("MSG_BODY_DATA")) {
                        String strData = bData.getString("MSG_BODY_DATA");
                        TalkNewParseBase base = new TalkNewParseBase();
                        if (base.parse(strData)) {
                            // 1l is the long literal 1, compared against the parsed return code.
                            if (base.retCode == 1l) {
                                Toast.makeText(ContactsImportActivity.this, getString(R.string.friend_list_imported_msg), Toast.LENGTH_SHORT).show();
                                tvError.setVisibility(View.GONE);
                                // 연락처 동기화
                                talkService.contactProcess.startSyncContact(true, true);
                                finish();
                            } else if (base.retCode == -503 || base.retCode == -502) {
                                // Either of these two codes calls TalkService.startUserKill. This
                                // branch neither finishes the screen nor shows the error text.
                                TalkService.startUserKill(ContactsImportActivity.this);
                            } else {
                                // Any other return code shows the inline error text and keeps the
                                // screen open, so the user can edit the serial and try again.
                                tvError.setVisibility(View.VISIBLE);
                            }
                        } else {
                            LayoutUtil.showDefaultDialog(ContactsImportActivity.this, getString(R.string.cm_cmt_check_network), getString(R.string.cm_ok_btn), null, true, null, null);
                        }
                    } else {
                        LayoutUtil.showDefaultDialog(ContactsImportActivity.this, getString(R.string.cm_cmt_check_network), getString(R.string.cm_ok_btn), null, true, null, null);
                    }
                    break;

            }
        }
    };

    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_serial_check:
                    if (talkService != null) {
                        // Strips the dashes the watcher inserted. For example,
                        // "ABCD-EFGH-IJKL-MNOP-QRST" becomes the 20-character
                        // "ABCDEFGHIJKLMNOPQRST", and that stripped string is what gets sent.
                        String temp = etSerial.getText().toString().replaceAll("-", "");
                        // Repeats the watcher's 20-character gate, so shorter input sends nothing
                        // even if this listener is attached.
                        if (temp.length() >= 20) {
                            DialogProgress dp = new DialogProgress(ContactsImportActivity.this);
                            SharedPreferences spfs = getSharedPreferences("TALK", MODE_PRIVATE);
                            // Falls back to an empty session id when none is stored.
                            String sessionId = spfs.getString("SESSION_ID", "");
                            String sendData = TalkNewMakePacket.make1265(sessionId, temp);
                            // The progress dialog, the result handler and the code 1265 are passed
                            // in so the reply is delivered to packetResultHandler under the same
                            // message code. The remaining arguments are passed as they stand.
                            HttpSendTask http1260 = new HttpSendTask(dp, packetResultHandler, 1265, false, "POST", ContactsImportActivity.this, 2, playotoSql);
                            http1260.executeTask("http://api1.callservice.example:9080/message", "1265", "1265", sendData, sessionId);
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * 타이틀바 View 클릭 이밴트 처리
     */
    private View.OnClickListener titleBtnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_cm_title_bar_left: // BACK 버튼.
                    ContactsImportActivity.this.finish();
                    break;
            }
        }
    };

    /**
     * 시리얼번호 입력 폼에 입력하는 경우 처리 리스너
     */
    private TextWatcher tWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String temp = s.toString().replaceAll("-", "");
            // Input longer than 20 stripped characters is cut to 20 for display. For example, 22
            // typed characters are shown as five groups of four.
            if (temp.length() >= 20) {
                temp = temp.substring(0, 20);
                ivSerial.setVisibility(View.VISIBLE);
                ivSerial.setImageResource(R.drawable.cm_ico_match);
                ViewUtil.activateButtonBackGround(ContactsImportActivity.this, btnCheck, null);
                btnCheck.setOnClickListener(onClickListener);
            } else {
                // Below 20 characters the icon switches to the mismatch image but its visibility
                // is not changed. It therefore stays invisible until the length has reached 20 at
                // least once.
                ivSerial.setImageResource(R.drawable.cm_ico_mismatch);
                ViewUtil.deactivateButtonBackGround(ContactsImportActivity.this, btnCheck, null);
                btnCheck.setOnClickListener(null);
            }

            String strs = "";
            // Rebuilds the text in blocks of four with a dash before every block except the first.
            // For example, "ABCDEFGHIJ" becomes "ABCD-EFGH-IJ", and the last block takes whatever
            // remains.
            for (int i = 0; i < temp.length(); i += 4) {
                if (i != 0) {
                    strs += "-";
                }
                int end = (i + 4 <= temp.length() ? (i + 4) : temp.length());
                strs += temp.substring(i, end);
            }
            // The watcher is detached before setText, since setText would otherwise call
            // onTextChanged again from inside itself. It is re-attached afterwards.
            etSerial.removeTextChangedListener(tWatcher);
            etSerial.setText(strs);
            // setText moves the cursor, so it is put back at the end of the reformatted text so
            // typing can continue.
            etSerial.setSelection(strs.length());
            etSerial.addTextChangedListener(tWatcher);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
}
