/*
 * Lets the user choose a search ID and registers it with the server in two round trips. Each edit
 * to the ID field re-runs a local length and format check that turns the submit button on or off.
 * Pressing the button sends a 1122 check request. A positive result code opens a confirm dialog,
 * and its OK sends a 1120 registration request. Both requests go through HttpSendTask and report
 * back to packetResultHandler, which branches on the message code. When 1120 succeeds, the ID is
 * saved under SEARCH_ID in the TALK preferences and the screen closes.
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
import com.net.two.nine.three.tel.telink.dialog.DialogDefault;
import com.net.two.nine.three.tel.telink.utils.StringUtil;
import com.net.two.nine.three.tel.telink.utils.ViewUtil;
import com.net.two.nine.three.tel.telink.utils.socket.HttpSendTask;
import com.net.two.nine.three.tel.telink.utils.socket.TalkNewMakePacket;
import com.net.two.nine.three.tel.telink.utils.socket.parse.renewal.TalkNewParseBase;

/**
 * 검색용 아이디 등록
 */
public class AddSearchId extends BaseFragmentActivity {

    /**
     * The custom title feature must be requested before setContentView, because Android refuses
     * window features once content is added. titleListener can be passed here even though it is
     * declared lower down, since instance field initializers run at construction, before onCreate.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_a_add_search_id);
        // Only the left title-bar control is shown. Both right controls are passed as hidden, and
        // the title text is the search-ID string.
        LayoutUtil.setTileBar(this, R.layout.title_common,
                R.id.ll_cm_title_bar_left, true, -1,
                R.id.ll_cm_title_bar_right_1, false, -1,
                R.id.ll_cm_title_bar_right_2, false, -1,
                R.id.tv_cm_title_bar_title, getString(R.string.cm_search_id),
                titleListener);
        initView();
    }

    /**
     * The button gets its click listener only through the text watcher. Until the watcher
     * activates it, pressing the button sends nothing from this class.
     */
    private void initView() {
        etAddSearchId = (EditText) findViewById(R.id.et_add_search_id);
        btnAddSearchId = (Button) findViewById(R.id.btn_add_search_id);

        etAddSearchId.addTextChangedListener(inputSearchIdWatcher);
    }

    // 상단 메뉴
    private View.OnClickListener titleListener = new View.OnClickListener() {
        // Only the left title-bar control is handled, and it closes the screen. Any other ID falls
        // through and does nothing.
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

    /**
     * These stay null until initView runs from onCreate, so the watcher and handlers depend on
     * onCreate having completed.
     */
    private EditText etAddSearchId = null;
    private Button btnAddSearchId = null;

    private TextWatcher inputSearchIdWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The button is enabled only when the text is 6 to 16 characters inclusive and
            // checkParameter accepts it under rule 104. For example, 5 characters always
            // deactivates it, while 6 characters that pass the check activate it with onClick. The
            // length test reads s and the check reads the field; both hold the new text at this
            // point.
            if (s.toString().length() >= 6 && s.toString().length() <= 16 &&
                    StringUtil.checkParameter(104, etAddSearchId.getText().toString())) {
                ViewUtil.activateButtonBackGround(AddSearchId.this, btnAddSearchId, null, onClick);
            } else {
                // null is passed as the listener here, whereas the activate call attaches onClick.
                ViewUtil.deactivateButtonBackGround(AddSearchId.this, btnAddSearchId, null, null);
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
                case R.id.btn_add_search_id:
                    // The session ID falls back to an empty string when none is stored, and it is
                    // sent unchanged.
                    SharedPreferences spf = getSharedPreferences("TALK", MODE_PRIVATE);
                    String strSessionId = spf.getString("SESSION_ID", "");
                    // ---- 1122 /// 검색용 아이디 체크
                    String str1122 = TalkNewMakePacket.make1122(strSessionId, etAddSearchId.getText().toString());

                    // The reply comes back to packetResultHandler with what equal to 1122, the
                    // same code given to this task.
                    HttpSendTask task1122 = new HttpSendTask(getProgressDialLog(), packetResultHandler, 1122, false, "POST", AddSearchId.this, 2, playotoSql);
                    task1122.executeTask("http://api1.service.example:9080/message", "1122", "1122", str1122, strSessionId);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * This listener runs only from the confirm dialog shown after a positive 1122 result. Cancel
     * does nothing, so the user stays on this screen and can edit the ID or press the button
     * again.
     */
    private DialogDefault.OnDefaultDialogListener onDefaultDialogListener = new DialogDefault.OnDefaultDialogListener() {
        @Override
        public void onOk(Object arg) {
            SharedPreferences spf = getSharedPreferences("TALK", MODE_PRIVATE);
            String strSessionId = spf.getString("SESSION_ID", "");
            // ---- 1120 /// 검색용 아이디 등록
            String strKeyValue = TalkNewMakePacket.make1120(strSessionId, etAddSearchId.getText().toString());

            HttpSendTask task = new HttpSendTask(getProgressDialLog(), packetResultHandler, 1120, false, "POST", AddSearchId.this, 2, playotoSql);
            task.executeTask("http://api1.service.example:9080/message", "1120", "1120", strKeyValue, strSessionId);
        }

        @Override
        public void onCancel(Object arg) {
        }
    };

    /**
     * The Handler is created with no Looper while the activity is being constructed on the main
     * thread, so handleMessage runs on the UI thread. That lets it show dialogs, toasts and call
     * finish directly.
     */
    private Handler packetResultHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1122: {
                    Bundle bundle = (Bundle) msg.obj;
                    // A missing bundle, a missing body, an unparsable body or an unhandled result
                    // code all end in the same network-check dialog.
                    if (bundle != null && bundle.containsKey("MSG_BODY_DATA")) {
                        String str1122 = bundle.getString("MSG_BODY_DATA");

                        TalkNewParseBase parse = new TalkNewParseBase();
                        if (parse.parse(str1122)) {
                            // Any positive retCode counts as the ID being accepted. For example, 1
                            // opens the confirm dialog, whose OK sends 1120. A code of -505 shows
                            // a reject notice with no follow-up, while 0 and other negative codes
                            // fall through to the network-check dialog.
                            if (parse.retCode > 0L) {
                                LayoutUtil.showDefaultDialog(AddSearchId.this, getString(R.string.search_id_check_pop_ok),
                                        getString(R.string.cm_used), getString(R.string.cm_cancel_btn),
                                        false, onDefaultDialogListener, null);
                            } else if (parse.retCode == -505L) {
                                LayoutUtil.showDefaultDialog(AddSearchId.this, getString(R.string.search_id_check_pop_reject),
                                        getString(R.string.cm_ok_btn), null,
                                        false, null, null);
                            } else {
                                LayoutUtil.showDefaultDialog(AddSearchId.this, getString(R.string.cm_cmt_check_network),
                                        getString(R.string.cm_ok_btn), null,
                                        true, null, null);
                            }
                        } else {
                            LayoutUtil.showDefaultDialog(AddSearchId.this, getString(R.string.cm_cmt_check_network),
                                    getString(R.string.cm_ok_btn), null,
                                    true, null, null);
                        }
                    } else {
                        LayoutUtil.showDefaultDialog(AddSearchId.this, getString(R.string.cm_cmt_check_network),
                                getString(R.string.cm_ok_btn), null,
                                true, null, null);
                    }
                    break;
                }
                case 1120: {
                    Bundle bundle = (Bundle) msg.obj;
                    if (bundle != null && bundle.containsKey("MSG_BODY_DATA")) {
                        String response = bundle.getString("MSG_BODY_DATA");

                        TalkNewParseBase parse = new TalkNewParseBase();
                        if (parse.parse(response)) {
                            // On success the field's current text is stored, a toast is shown and
                            // the screen finishes. The branches below mirror the 1122 case,
                            // including the -505 reject notice.
                            if (parse.retCode > 0L) {
                                // 1120 OK : 검색 아이디 등록 완료
                                SharedPreferences spf = getSharedPreferences("TALK", MODE_PRIVATE);
                                spf.edit().putString("SEARCH_ID", etAddSearchId.getText().toString()).commit();
                                Toast.makeText(AddSearchId.this, getString(R.string.search_id_regist_ok), Toast.LENGTH_LONG).show();
                                finish();
                            } else if (parse.retCode == -505L) {
                                // 1120 응답 -505 : 거부 팝업
                                LayoutUtil.showDefaultDialog(AddSearchId.this, getString(R.string.search_id_check_pop_reject),
                                        getString(R.string.cm_ok_btn), null,
                                        false, null, null);
                            } else {
                                LayoutUtil.showDefaultDialog(AddSearchId.this, getString(R.string.cm_cmt_check_network),
                                        getString(R.string.cm_ok_btn), null,
                                        true, null, null);
                            }
                        } else {
                            LayoutUtil.showDefaultDialog(AddSearchId.this, getString(R.string.cm_cmt_check_network),
                                    getString(R.string.cm_ok_btn), null,
                                    true, null, null);
                        }
                    } else {
                        LayoutUtil.showDefaultDialog(AddSearchId.this, getString(R.string.cm_cmt_check_network),
                                getString(R.string.cm_ok_btn), null,
                                true, null, null);
                    }
                    break;
                }
            }
        }
    };
}
