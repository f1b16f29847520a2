/*
 * Lists the device's contacts that have a usable phone number, lets the user mark them and filter
 * them by search text, and sends them an invitation through the messaging app. Each onResume shows
 * a progress dialog and posts LOAD_CONTACTS to the handler after 200 ms. The handler then queries
 * the contacts on the main thread, rebuilds contactsItems with cleaned numbers, refreshes the
 * adapter and dismisses the dialog. A row tap toggles the item's getIsFavorites value between 1
 * and 2, and the apply button builds an SMS intent from the adapter's getCheckData list.
 */
package com.net.two.nine.three.tel.telink.activity.slide;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.net.two.nine.three.tel.telink.BaseFragmentActivity;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.activity.info.LayoutUtil;
import com.net.two.nine.three.tel.telink.adapter.InviteSMSAdapter;
import com.net.two.nine.three.tel.telink.db.renewal.FRelationInfo;
import com.net.two.nine.three.tel.telink.dialog.DialogProgress;
import com.net.two.nine.three.tel.telink.utils.StringUtil;
import com.net.two.nine.three.tel.telink.utils.contacts.ContactQuery;
import com.net.two.nine.three.tel.telink.utils.view.CommonEditText;

import java.util.ArrayList;

public class InviteSMSActivity extends BaseFragmentActivity {

    /**
     * Message code for the delayed contact load posted from onResume.
     */
    private final int LOAD_CONTACTS = 1001;

    private CommonEditText  		etInviteSMSSearch = null;
    private ImageView               ivListShadow = null;
    private ListView 				lvInviteSMS = null;

    private InviteSMSAdapter        inviteAdapter = null;

    private ArrayList<FRelationInfo> contactsItems = new ArrayList<FRelationInfo>();

    private DialogProgress			dp = null;

    private Button					btnCancel = null;
    private Button					btnApply = null;

    /**
     * Created in a field initializer, so this Handler is bound to the looper of the thread
     * constructing the activity, and handleMessage runs the contact query there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOAD_CONTACTS:
                    // This is the ContactsContract item type for phone number rows, and it is what
                    // the contact query is asked for.
                    final String INVIATE_SMS_MIME_TYPE = "vnd.android.cursor.item/phone_v2";

                    // Cleared before every load so that each onResume rebuilds the list instead of
                    // appending to it; since new items are created, earlier marks are dropped too.
                    contactsItems.clear();

                    Cursor cur = ContactQuery.queryContactAllCursorOrderName(InviteSMSActivity.this, INVIATE_SMS_MIME_TYPE);
                    if (cur != null) {
                        String number = "";
                        while (cur.moveToNext()) {

                            FRelationInfo item = new FRelationInfo();

                            item.setUserName(cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)));
                            // Dashes are stripped first, then getNumberAndPlusOtherTrim keeps only
                            // digits and plus signs; a null number becomes an empty string. For
                            // example, (555) 012-3456 becomes 5550123456, ten characters, and is
                            // kept. By contrast, *123 becomes 123 and is skipped, because only
                            // results longer than 3 characters are added.
                            number = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA1));
                            if (number != null) {
                                number = number.replaceAll("-", "");
                            }
                            number = getNumberAndPlusOtherTrim(number);

                            if (number.length() > 3) {
                                item.setDisplayPhoneNumber(number);
                                contactsItems.add(item);
                            }
                        }

                        // The adapter is refreshed only when a cursor came back, but the dialog
                        // below is dismissed either way.
                        if (inviteAdapter != null) {
                            inviteAdapter.notifyDataSetChanged();
                        }
                    }
                    if (dp != null) {
                        dp.dismiss();
                    }
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_invite_sms);
        LayoutUtil.setTileBar(this, R.layout.title_common,
                R.id.ll_cm_title_bar_left, true, -1,
                R.id.ll_cm_title_bar_right_1, false, -1,
                R.id.ll_cm_title_bar_right_2, false, -1,
                R.id.tv_cm_title_bar_title, this.getString(R.string.cm_invite_friends), titleListener);
        initLayout();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (dp == null) {
            dp = new DialogProgress(this);
        }
        dp.show();
        // The delay means the load runs at least 200 ms later on the handler's thread, after this
        // callback has returned and the dialog's show call has been made.
        handler.sendEmptyMessageDelayed(LOAD_CONTACTS, 200);

    }

    @Override
    protected void onPause() {
        super.onPause();

        // Dismisses the dialog if the user leaves before the load finishes; a LOAD_CONTACTS
        // message already queued is not removed here and still runs the load.
        if (dp != null) {
            if (dp.isShowing()) {
                dp.dismiss();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Shared by the title bar and the two bottom buttons: the left title button and the cancel
     * button both close the screen, and the apply button sends the invitation.
     */
    private View.OnClickListener titleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_cm_title_bar_left:
                    finish();
                    break;
                case R.id.btn_common_bottom_left:
                    finish();
                    break;
                case R.id.btn_common_bottom_right:
                    sendInviteSMS();
                    break;
                default:
                    break;
            }
        }
    };

    private void initLayout() {

        etInviteSMSSearch = (CommonEditText)findViewById(R.id.et_invite_sms_search);
        ivListShadow = (ImageView)findViewById(R.id.iv_listview_shadow);
        lvInviteSMS = (ListView)findViewById(R.id.lv_invite_sms);
        btnCancel = (Button)findViewById(R.id.btn_common_bottom_left);
        btnApply = (Button)findViewById(R.id.btn_common_bottom_right);

        btnCancel.setText(getString(R.string.cm_cancel_btn));
        btnApply.setText(getString(R.string.cm_apply_btn));

        btnCancel.setOnClickListener(titleListener);
        btnApply.setOnClickListener(titleListener);

        etInviteSMSSearch.addTextChangedListener(textChangedListener);
        etInviteSMSSearch.setFocusChangedListener(focusChangeListener);

        lvInviteSMS.setOnItemClickListener(listItemClickListener);
        lvInviteSMS.setOnScrollListener(scrollListener);

        initData();
    }

    private void initData() {

        // The adapter is given contactsItems, the list the handler later clears and refills before
        // calling notifyDataSetChanged.
        inviteAdapter = new InviteSMSAdapter(this, contactsItems);
        lvInviteSMS.setAdapter(inviteAdapter);
    }

    private void sendInviteSMS() {

        if (inviteAdapter != null) {

            ArrayList<FRelationInfo> list = inviteAdapter.getCheckData();

            // With nothing marked, one Toast is created lazily and then reused, so repeated taps
            // update the same Toast object.
            if (list.size() == 0) {
                if (errToast == null) {
                    errToast = Toast.makeText(this, getString(R.string.invite_friend_select_least_one), Toast.LENGTH_SHORT);
                }
                errToast.setText(getString(R.string.invite_friend_select_least_one));
                errToast.show();
            }else {

                SharedPreferences spf = getSharedPreferences("TALK", MODE_PRIVATE);

                // The saved MY_PROFILE_NAME, or an empty string, is passed twice to the format
                // string, and the invitation link is appended on a new line.
                String strInviteMessage = String.format(getString(R.string.cm_invite_msg_sns),
                        spf.getString("MY_PROFILE_NAME",""),
                        spf.getString("MY_PROFILE_NAME",""));

                strInviteMessage = strInviteMessage + "\n" + "http://invite.example:8886/land.jsp";

                String receiverStr = "";
                String SMS_DELIMETER = "; ";

                // Recipients are joined with a semicolon and space, or with a comma and space when
                // Build.MANUFACTURER equals the name checked here, ignoring case.
                if (Build.MANUFACTURER.equalsIgnoreCase("Samsung"))
                {
                    SMS_DELIMETER = ", ";
                }

                try {
                    for (int i=0;i<list.size();i++) {
                        receiverStr += list.get(i).getDisplayPhoneNumber();
                        // The delimiter goes between numbers only, never after the last: three
                        // numbers A, B and C give A; B; C with the default delimiter.
                        if (list.size() != (i+1)) {
                            receiverStr += SMS_DELIMETER;
                        }
                    }

                    // ACTION_VIEW with the address and sms_body extras and the mms-sms type asks
                    // the messaging app to open prefilled. If no activity handles it,
                    // startActivity throws and the catch shows the failure toast instead.
                    Intent smsIntent = new Intent(android.content.Intent.ACTION_VIEW);
                    smsIntent.putExtra("address", receiverStr);
                    smsIntent.putExtra("sms_body", strInviteMessage);
                    smsIntent.setType("vnd.android-dir/mms-sms");
                    startActivity(smsIntent);
                } catch (Exception e) {
                    Toast.makeText(this, getString(R.string.invite_sms_failed), Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }

            }

        }

    }

    private void searchFItems(final String searchString) {

        // An empty search gives the adapter the full contactsItems list back. Otherwise an item
        // matches when its phone number contains the text, when its saved name contains it exactly
        // or ignoring case, or when the saved name passed through StringUtil.convertToChosung
        // contains it. The first test that passes adds the item once, and the filtered list holds
        // the same item objects as contactsItems.
        if (searchString.length() > 0) {
            ArrayList<FRelationInfo> searchItem = new ArrayList<FRelationInfo>();

            int index = contactsItems.size();
            for (int i=0;i<index;i++) {
                final FRelationInfo friendInfo = contactsItems.get(i);
                if (friendInfo.getDisplayPhoneNumber().indexOf(searchString) != -1) {
                    searchItem.add(friendInfo);
                } else if (friendInfo.getSaveName().indexOf(searchString) != -1) {
                    searchItem.add(friendInfo);
                } else if (friendInfo.getSaveName().toLowerCase().indexOf(searchString.toLowerCase()) != -1) {
                    searchItem.add(friendInfo);
                } else if (StringUtil.convertToChosung(friendInfo.getSaveName()).indexOf(searchString) != -1) {
                    searchItem.add(friendInfo);
                }else if ((friendInfo.getIsInAddress() == 1) &&
                        (friendInfo.getDisplayPhoneNumber().indexOf(searchString) != -1)){
                    searchItem.add(friendInfo);
                }
            }
            inviteAdapter.setAdapterData(searchItem);
        } else {
            inviteAdapter.setAdapterData(contactsItems);
        }
    }

    private View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus == true) {
                etInviteSMSSearch.setBackgroundResource(R.drawable.cm_stroke_blue_l_r_u);
            }else {
                etInviteSMSSearch.setBackgroundResource(R.drawable.cm_stroke_gray_l_r_u);
            }
        }
    };

    private TextWatcher textChangedListener = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Every text change reruns the filter over the full list, so deleting characters
            // widens the results again.
            searchFItems(s.toString());
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private ListView.OnItemClickListener listItemClickListener = new ListView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // position indexes the adapter's current data, which may be the filtered list. Because
            // that list shares objects with contactsItems, the toggle still shows once the search
            // is cleared.
            if (inviteAdapter != null) {
                ArrayList<FRelationInfo> list = inviteAdapter.getAdapterData();
                FRelationInfo item = list.get(position);

                // getIsFavorites acts as a two-state mark here: 2 becomes 1, and every other value
                // becomes 2.
                if (item.getIsFavorites() == 2) {
                    item.setIsFavorites(1);
                } else {
                    item.setIsFavorites(2);
                }
                inviteAdapter.notifyDataSetChanged();
            }
        }
    };

    private ListView.OnScrollListener scrollListener = new ListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // The shadow over the list is hidden while row 0 is visible and shown once the list
            // has scrolled past it.
            if (ivListShadow != null) {
                if (firstVisibleItem == 0) {
                    ivListShadow.setVisibility(ImageView.GONE);
                }else {
                    ivListShadow.setVisibility(ImageView.VISIBLE);
                }
            }
        }
    };

    private Toast errToast = null;

    /**
     * Walks the string one character at a time and keeps only the digits 0 to 9 and the plus sign,
     * in their original order, so spaces, brackets, dots and letters are dropped. For example, +1
     * (555) 012 becomes +1555012. A null input returns an empty string, and so does an input with
     * no digits.
     */
    private String getNumberAndPlusOtherTrim(final String phoneNumber) {

        String convNumber = "";

        if (phoneNumber == null) {
            return convNumber;
        }

        String tempNumber = "";
        for (int i=0;i<phoneNumber.length();i++) {
            tempNumber = phoneNumber.substring(i,i+1);

            // Each one-character substring is compared with the eleven kept characters in turn;
            // anything that equals none of them is skipped.
            if (tempNumber.equals("1")) {
                convNumber += tempNumber;
            }else if (tempNumber.equals("2")) {
                convNumber += tempNumber;
            }else if (tempNumber.equals("3")) {
                convNumber += tempNumber;
            }else if (tempNumber.equals("4")) {
                convNumber += tempNumber;
            }else if (tempNumber.equals("5")) {
                convNumber += tempNumber;
            }else if (tempNumber.equals("6")) {
                convNumber += tempNumber;
            }else if (tempNumber.equals("7")) {
                convNumber += tempNumber;
            }else if (tempNumber.equals("8")) {
                convNumber += tempNumber;
            }else if (tempNumber.equals("9")) {
                convNumber += tempNumber;
            }else if (tempNumber.equals("+")) {
                convNumber += tempNumber;
            }else if (tempNumber.equals("0")) {
                convNumber += tempNumber;
            }

        }
        return convNumber;
    }

}
