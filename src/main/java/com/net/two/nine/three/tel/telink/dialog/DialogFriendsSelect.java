/*
 * Shows a full-screen, bottom-anchored list of friends loaded from the local database and lets the
 * user tick up to MAX_SELECT of them. The choice is reported through OnFriendsSelectListener as
 * one string. Each list tap toggles membership in selected, swaps the row's check icon, enables ok
 * only while something is ticked and refreshes the "(n/20)" title. Ok sends the ticked auth ids
 * joined by "|", the all-friends row sends an empty string, and cancel sends nothing.
 */
package com.net.two.nine.three.tel.telink.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.adapter.FriendSelectAdapter;
import com.net.two.nine.three.tel.telink.db.renewal.FRelationInfo;
import com.net.two.nine.three.tel.telink.db.renewal.PlayOTOSQLiteExecute;
import com.net.two.nine.three.tel.telink.utils.cache.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class DialogFriendsSelect extends Dialog implements View.OnClickListener {

    public interface OnFriendsSelectListener {
        void onSelected(String friends);
    }

    private Context mContext;

    private LinearLayout llAllFriend;
    private ListView lvFriendsList;
    private Button btnCancel;
    private Button btnOk;
    private TextView tvTitle;
    private PlayOTOSQLiteExecute talkSql;

    private ArrayList<FRelationInfo> gListItems = new ArrayList<FRelationInfo>();
    /**
     * Holds the ticked friends in tap order, and getFriendsText keeps that order; membership is
     * tested with contains, that is FRelationInfo.equals.
     */
    private ArrayList<FRelationInfo> selected = new ArrayList<FRelationInfo>();

    private FriendSelectAdapter fListAdapter = null;
    /**
     * Upper bound on ticks; it is also the denominator shown in the title.
     */
    private final int MAX_SELECT = 20;

    private ImageLoader thumbImageLoader;

    private OnFriendsSelectListener onFriendsSelectListener;

    public DialogFriendsSelect(Context context, ImageLoader thumbImageLoader, OnFriendsSelectListener onFriendsSelectListener, PlayOTOSQLiteExecute talkSql) {
        super(context, R.style.fill_dialog);

        this.mContext = context;
        this.thumbImageLoader = thumbImageLoader;
        this.onFriendsSelectListener = onFriendsSelectListener;
        this.talkSql = talkSql;

        setContentView(R.layout.dialog_friends_select);
        Window window = getWindow();

        // outside touched over canceld layer .
        setCanceledOnTouchOutside ( true );

        // The window fills the screen, slides with dialog_anim_up_down and has no dim;
        // FLAG_BLUR_BEHIND is added on top of that.
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.windowAnimations = R.style.dialog_anim_up_down;
        params.dimAmount = 0.0f;

        window.setAttributes(params);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        window.setGravity(Gravity.BOTTOM);

        init();
    }

    private void init() {
        tvTitle = (TextView) findViewById(R.id.tv_friend_select_title);
        llAllFriend = (LinearLayout) findViewById(R.id.ll_friend_select_all);
        llAllFriend.setOnClickListener(this);
        lvFriendsList = (ListView) findViewById(R.id.lv_friend_select);

        btnCancel = (Button) findViewById(R.id.btn_common_bottom_left);
        btnCancel.setText(mContext.getResources().getString(R.string.cm_cancel_btn));
        btnCancel.setOnClickListener(this);

        btnOk = (Button) findViewById(R.id.btn_common_bottom_right);
        btnOk.setText(mContext.getResources().getString(R.string.cm_ok_btn));
        btnOk.setOnClickListener(this);

        // Ok starts disabled because nothing is ticked yet.
        disableButton();

        // for an adapter .
        fListAdapter = new FriendSelectAdapter(mContext, lvFriendsList, R.layout.dialog_friend_select_list_item, gListItems, selected, thumbImageLoader);
        lvFriendsList.setAdapter(fListAdapter);
        lvFriendsList.setOnItemClickListener(gListItemClickListener);

        llAllFriend.setOnClickListener(this);
        // The list is loaded once, at construction; it is not reloaded when the dialog is shown
        // again.
        List<FRelationInfo> friendList = talkSql.getExecuteFRelation().getFRelationInfoList(2, 2, 2, 1);
        setListData(friendList);

        setTitleText();
    }

    private void setTitleText() {
        // Example: 3 friends ticked gives "<page_select_friend> (3/20)".
        tvTitle.setText(String.format("%s (%d/%d)", mContext.getString(R.string.page_select_friend), selected.size(), MAX_SELECT));
    }

    private void disableButton() {
        btnOk.setTextColor(mContext.getResources().getColor(R.color.text_0005));
        btnOk.setClickable(false);
    }

    private void enableButton() {
        btnOk.setTextColor(mContext.getResources().getColor(R.color.common_blue));
        btnOk.setClickable(true);
    }

    /**
     * Refills gListItems in place instead of assigning a new list. It then posts
     * notifyDataSetChanged to the ListView's queue, so the adapter refresh runs on the UI thread
     * after the current pass.
     */
    private void setListData(List<FRelationInfo> friendList) {
        gListItems.clear();
        gListItems.addAll(friendList);
        lvFriendsList.post(new Runnable() {
            @Override
            public void run() {
                fListAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onClick(View v) {
		switch (v.getId()) {
            case R.id.btn_common_bottom_left: // cancel
			dismiss();
			break;
            // Ok closes the dialog first and then delivers the result; the all-friends row does
            // the same two steps in the other order.
            case R.id.btn_common_bottom_right: // ok
                dismiss();
			if(onFriendsSelectListener != null)
                    onFriendsSelectListener.onSelected(getFriendsText());
			break;
		case R.id.ll_friend_select_all://전체선택
			if(onFriendsSelectListener != null)
				onFriendsSelectListener.onSelected("");
            dismiss();
			break;
		}
    }

    /**
     * Example: auth ids "a1" and "b2" ticked in that order give "a1|b2"; one tick gives "a1" with
     * no separator; none gives "".
     */
    private String getFriendsText() {
        int index = selected.size();
        String friends = "";

        for(int i = 0; i < index; i++) {
            if(friends.length() > 0) friends += "|";
            friends += selected.get(i).getAuthId();
        }

        return friends;
    }

    private AdapterView.OnItemClickListener gListItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            FRelationInfo setion = fListAdapter.getAdapterData().get(position);

            if(setion instanceof FRelationInfo) {
                ImageView ivAddFriends = (ImageView)view.findViewById(R.id.iv_friend_select_item_check_box);
                FRelationInfo friendInfo = setion;

                // Tapping a ticked friend always unticks it, even at the limit. A new tick is
                // refused with a toast once 20 are selected, so the 21st tap leaves the count at
                // 20.
                if(selected.contains(friendInfo)) {
                    selected.remove(friendInfo);
                    ivAddFriends.setImageResource(R.drawable.cm_btn_check_box_n);
                } else {
                    if(selected.size() < MAX_SELECT) {
                        ivAddFriends.setImageResource(R.drawable.cm_btn_check_box_p);
                        selected.add(friendInfo);
                    } else {
                        Toast.makeText(mContext, mContext.getString(R.string.page_cmt_select_limited), Toast.LENGTH_SHORT).show();
                    }
                }

                // Button state follows the count after this tap, so unticking the last friend
                // disables ok again.
                if(selected.size() > 0) enableButton();
                else disableButton();

                setTitleText();

                fListAdapter.notifyDataSetChanged();
            }
        }
    };
}
