/*
 * Lets the user reorder and delete emoticon tabs in a drag-sort list. The tabs are loaded once
 * into eItems, and that same list backs the adapter and is changed in place by the drop and delete
 * paths. onPause saves each tab's list position as its order. A delete first asks for
 * confirmation, then sends a 1936 request; mHandler gets the reply and, when the return code is 1,
 * removes the tab and clears its local data. The right title button toggles edit mode, which moves
 * the controller between dragging with fling removal and click removal without dragging.
 */
package com.net.two.nine.three.tel.telink.fragment.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.net.two.nine.three.tel.telink.BaseFragmentActivity;
import com.net.two.nine.three.tel.telink.CalviviaTalkApplication;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.activity.info.LayoutUtil;
import com.net.two.nine.three.tel.telink.adapter.EmoticonSettingAdapter;
import com.net.two.nine.three.tel.telink.db.renewal.EmoticonItemInfo;
import com.net.two.nine.three.tel.telink.db.renewal.EmoticonTabInfo;
import com.net.two.nine.three.tel.telink.dialog.DialogDefault;
import com.net.two.nine.three.tel.telink.utils.socket.HttpSendTask;
import com.net.two.nine.three.tel.telink.utils.socket.TalkNewMakePacket;
import com.net.two.nine.three.tel.telink.utils.socket.parse.renewal.TalkNewParseBase;
import com.net.two.nine.three.tel.telink.utils.view.draglistview.DragSortController;
import com.net.two.nine.three.tel.telink.utils.view.draglistview.DragSortListView;
import com.net.two.nine.three.tel.telink.utils.view.emoticon.EmoticonInfoWraper;

import java.util.ArrayList;
import java.util.List;

public class EmoticonEditActivity extends BaseFragmentActivity {

    private LinearLayout llTitleLeftBtn = null;
    private TextView tvTitleText = null;
    private LinearLayout llTitleRightBtn = null;
    private TextView tvRightBtnText = null;

    /**
     * The same list instance is handed to the adapter in initView, so moves and removals made here
     * are what the adapter shows after notifyDataSetChanged, and its index order is what onPause
     * saves.
     */
    private ArrayList<EmoticonTabInfo> eItems = null;
    private EmoticonSettingAdapter eAdapter = null;

    /**
     * False means rows can be dragged to sort; true means click removal with dragging off. The
     * right button toggles it, and a delete that leaves one tab forces it back to false.
     */
    private boolean isEditMode = false;

    /**
     * These public flags seed buildController, and changeEditMode rewrites them. The starting
     * values allow drag sorting and keep removal off.
     */
    public int dragStartMode = DragSortController.ON_DRAG;
    public boolean removeEnabled = false;
    public int removeMode = DragSortController.FLING_REMOVE;
    public boolean sortEnabled = true;
    public boolean dragEnabled = true;

    private DragSortListView mDslv;
    private DragSortController mController;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emoticon_edit);

        // The tabs are read only here; onResume does not reload them.
        eItems = playotoSql.getExecuteEmoticon().getEmoticons(true);

        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();

        int i;
        // Each tab's index becomes its stored order. For example, dragging the tab at index 2 to
        // index 0 saves it as 0, and the former tabs 0 and 1 become 1 and 2. This runs on every
        // pause, including the one before finish.
        for (i = 0; i < eItems.size(); i++) {
            // update db
            playotoSql.getExecuteEmoticon().updateEmoticonOrder(eItems.get(i).getTabId(), i);
            ((CalviviaTalkApplication) getApplication()).resetEmoticons();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_title_bar_left_btn:
                    finish();
                    break;
                case R.id.ll_title_bar_right_btn:
                    // A click is ignored before the adapter exists or when at most one tab is
                    // left, so edit mode is never entered with a single tab.
                    if (eAdapter == null || eItems.size() <= 1) {
                    } else {
                        isEditMode = isEditMode ? false : true;
                        changeEditMode();
                    }
                    break;
                // Delete buttons in the rows reach this listener through the adapter. The row's
                // tab is read from the view tag and passed as the dialog key to
                // actionEmoDialogListener.
                case R.id.tv_del:
                    EmoticonTabInfo item = (EmoticonTabInfo) v.getTag();
                    LayoutUtil.showDefaultDialog(EmoticonEditActivity.this, getString(R.string.delete_emoticon),
                            getString(R.string.cm_delete_btn), getString(R.string.cm_cancel_btn), true, actionEmoDialogListener, item);
                    break;
            }
        }
    };

    private DragSortListView.DropListener onDrop =
            new DragSortListView.DropListener() {

                @Override
                public void drop(int from, int to) {
                    // When from equals to, nothing changes. For [A,B,C] and drop(0,2), removing A
                    // gives [B,C] and inserting at 2 gives [B,C,A]. The refresh is posted to the
                    // list view so it runs after the drop callback returns.
                    if (from != to) {
                        EmoticonTabInfo item = (EmoticonTabInfo) eAdapter.getItem(from);
                        eItems.remove(item);
                        eItems.add(to, item);

                        mDslv.post(new Runnable() {
                            @Override
                            public void run() {
                                eAdapter.notifyDataSetChanged();
                            }
                        });
                    }

                }
            };

    /**
     * This holds the tab confirmed in onOk until the 1936 reply arrives. A second confirmation
     * before that reply replaces it.
     */
    private EmoticonTabInfo delEmoInfo = null;
    private DragSortListView.RemoveListener onRemove =
            new DragSortListView.RemoveListener() {
                @Override
                public void remove(final int which) {
                    // The dialog is posted through mHandler so it opens after the list's remove
                    // callback returns. The row stays in eItems until the server confirms.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            EmoticonTabInfo item = (EmoticonTabInfo) eAdapter.getItem(which);
                            // the base emoticon tab cannot be deleted
                            if (!"EMOCITON_BASE".equals(item.getTabId())) {
                                LayoutUtil.showDefaultDialog(EmoticonEditActivity.this, getString(R.string.delete_emoticon),
                                        getString(R.string.cm_delete_btn), getString(R.string.cm_cancel_btn), true, actionEmoDialogListener, item);
                            }
                        }
                    });
                }
            };

    private DialogDefault.OnDefaultDialogListener actionEmoDialogListener = new DialogDefault.OnDefaultDialogListener() {
        @Override
        public void onOk(Object key) {
            // The key is the tab attached when the dialog was shown, by either the delete button
            // or a removal in the list.
            delEmoInfo = (EmoticonTabInfo) key;
            // If no session is stored, an empty string is sent.
            String sessionId = getSharedPreferences("TALK", MODE_PRIVATE).getString("SESSION_ID", "");
            String data = TalkNewMakePacket.make1936(sessionId, delEmoInfo.getTabId(), String.valueOf(1));
            // Passing mHandler and 1936 sends the reply to the 1936 case of handleMessage.
            HttpSendTask http1936 = new HttpSendTask(getProgressDialLog(), mHandler, 1936, false, "POST",
                    EmoticonEditActivity.this, 2, playotoSql);
            http1936.executeTask("http://api.messaging.example:9080/message", "1936", "1936", data, sessionId);
        }
        @Override
        public void onCancel(Object key) {
            // Redrawing restores the row's normal look after a cancelled removal; eItems is left
            // unchanged.
            eAdapter.notifyDataSetChanged();
        }
    };

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // msg.obj must be a Bundle holding MSG_BODY_DATA. A missing bundle or key, or a body
            // that fails to parse, shows the network check dialog.
            switch (msg.what) {
                case 1936:
                    Bundle b = (Bundle) msg.obj;
                    if (b == null || !b.containsKey("MSG_BODY_DATA")) {
                        LayoutUtil.showDefaultDialog(EmoticonEditActivity.this, getString(R.string.cm_cmt_check_network),
                                getString(R.string.cm_ok_btn), null, false, null, null);
                        return;
                    }

                    String bodyData = b.getString("MSG_BODY_DATA");
                    TalkNewParseBase parse = new TalkNewParseBase();
                    if (false == parse.parse(bodyData)) {
                        LayoutUtil.showDefaultDialog(EmoticonEditActivity.this, getString(R.string.cm_cmt_check_network),
                                getString(R.string.cm_ok_btn), null, false, null, null);
                    } else {
                        // Only return code 1 counts as success. Any other code is shown after the
                        // message in parentheses; for example, code 5 gives "...(5)".
                        if (parse.retCode == 1L) {

                            // The tab is removed and the list redrawn first, then its stored data
                            // is cleared.
                            eItems.remove(delEmoInfo);
                            eAdapter.notifyDataSetChanged();

                            EmoticonInfoWraper emoWraper = emoticonResource.getEmoticonWraper(delEmoInfo.getTabId());
                            // When the wrapper or its item list is null, history deletion is
                            // skipped and the favorite update still runs.
                            if (emoWraper != null) {
                                List<EmoticonItemInfo> emoticons = emoWraper.getAllEmoticonItems();
                                if (emoticons != null) {
                                    for (EmoticonItemInfo emo : emoticons) {
                                        playotoSql.getExecuteEmoticon().deleteHistoryInfo(true, emo.getEmoId());
                                    }
                                }
                            }

                            playotoSql.getExecuteEmoticon().updateEmoticonFavorite(delEmoInfo.getTabId(), 2);
                            CalviviaTalkApplication application = (CalviviaTalkApplication) getApplication();
                            application.resetEmoticons();

                            // With one tab left the toggle would refuse to enter edit mode, so the
                            // screen leaves it here.
                            if (eItems.size() == 1) {
                                isEditMode = false;
                                changeEditMode();
                            }
                        } else {
                            LayoutUtil.showDefaultDialog(EmoticonEditActivity.this, getString(R.string.cm_cmt_check_network) + "(" + parse.retCode + ")",
                                    getString(R.string.cm_ok_btn), null, false, null, null);
                        }
                    }
                    break;
            }
        }
    };

    /**
     * The controller is built before the listeners are attached. The adapter comes last and
     * receives onClickListener so its delete buttons reach the tv_del case.
     */
    private void initView() {
        llTitleLeftBtn = (LinearLayout) findViewById(R.id.ll_title_bar_left_btn);
        tvTitleText = (TextView) findViewById(R.id.tv_title_bar_title);
        llTitleRightBtn = (LinearLayout) findViewById(R.id.ll_title_bar_right_btn);
        tvRightBtnText = (TextView) findViewById(R.id.tv_title_bar_btn_text);

        mDslv = (DragSortListView) findViewById(R.id.lv_dslv);
        mController = buildController(mDslv);

        // The controller serves as both the float view manager and the touch listener, so drags
        // and removals both go through it.
        mDslv.setFloatViewManager(mController);
        mDslv.setOnTouchListener(mController);
        mDslv.setDragEnabled(dragEnabled);

        mDslv.setDropListener(onDrop);
        mDslv.setRemoveListener(onRemove);

        llTitleLeftBtn.setOnClickListener(onClickListener);
        llTitleRightBtn.setOnClickListener(onClickListener);

        tvTitleText.setText(getString(R.string.cm_setting));
        tvRightBtnText.setText(getString(R.string.stamp_edit));

        // The adapter shows the same eItems list that the listeners change.
        eAdapter = new EmoticonSettingAdapter(this, eItems, emoticonResource.emoticonImageLoader, onClickListener);
        mDslv.setAdapter(eAdapter);
    }

    /**
     * The mode flags are set first, then pushed to the adapter, the controller and the list. The
     * controller is registered again so the list uses the new removal settings.
     */
    private void changeEditMode() {
        if (isEditMode) {
            // Edit mode uses click removal and turns dragging off; leaving it restores dragging
            // with fling removal.
            tvRightBtnText.setText(getString(R.string.cm_done_btn));
            removeMode = DragSortController.CLICK_REMOVE;

            removeEnabled = true;
            dragEnabled = false;
        } else {
            tvRightBtnText.setText(getString(R.string.stamp_edit));
            removeMode = DragSortController.FLING_REMOVE;

            removeEnabled = false;
            dragEnabled = true;
        }

        eAdapter.setIsEdit(isEditMode);
        eAdapter.notifyDataSetChanged();

        mController.setRemoveMode(removeMode);
        mController.setRemoveEnabled(removeEnabled);
        mDslv.setDragEnabled(dragEnabled);

        mDslv.setFloatViewManager(mController);
        mDslv.setOnTouchListener(mController);
    }

    /**
     * Drags start from the row view with id iv_move. The remaining settings come from the public
     * flags, so calling this after changeEditMode would carry the current mode.
     */
    public DragSortController buildController(DragSortListView dslv) {
        DragSortController controller = new DragSortController(dslv);
        controller.setDragHandleId(R.id.iv_move);
        controller.setRemoveEnabled(removeEnabled);
        controller.setSortEnabled(sortEnabled);
        controller.setDragInitMode(dragStartMode);
        controller.setRemoveMode(removeMode);

        return controller;
    }


}
