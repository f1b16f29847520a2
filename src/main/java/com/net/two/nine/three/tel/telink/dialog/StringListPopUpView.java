/*
 * Popup list of strings shown through FriendsListPopUpAdapter; a tap is reported to an
 * ItemClickReturnLintener as the item text and its position. setListData swaps in a new list and
 * adapter. setMaxHeight posts a height cap so that the list does not run past the bottom of the
 * screen below a target view. ImageConfigPopUpView reuses this file's listener interface.
 */
package com.net.two.nine.three.tel.telink.dialog;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.adapter.FriendsListPopUpAdapter;

import java.util.ArrayList;

public class StringListPopUpView extends RelativeLayout {
    private Context mContext = null;
    private LinearLayout llRootView = null;
    private ListView lvFriendsListMode = null;
    private FriendsListPopUpAdapter modeAdapter = null;
    private ItemClickReturnLintener mListener = null;
    private ArrayList<String> stringList = new ArrayList<>();

    public StringListPopUpView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public StringListPopUpView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public StringListPopUpView(Context context, AttributeSet attrs,
                               int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();
    }

    public void setListener(ItemClickReturnLintener listener) {
        mListener = listener;
    }

    public void setListData(ArrayList<String> arr) {
        stringList = arr;
        modeAdapter = new FriendsListPopUpAdapter(mContext, stringList);
        lvFriendsListMode.setAdapter(modeAdapter);
    }

    // Limits the popup height to the space between the target view and the bottom of the screen
    public void setMaxHeight(final View target, final Window window) {
        // Posting defers the work until after layout, when the target's screen position and the
        // window's visible frame can be read.
        llRootView.post(new Runnable() {
            @Override
            public void run() {
                // With a null target nothing changes and the root keeps its XML height.
                if (mContext != null && target != null) {
                    WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
                    int displayHeight = wm.getDefaultDisplay().getHeight();
                    int[] locTarget = new int[2];
                    target.getLocationOnScreen(locTarget);

                    Rect rectgle = new Rect();
                    window.getDecorView().getWindowVisibleDisplayFrame(rectgle);

                    // The top of the visible display frame is taken as the status bar height.
                    int statusBarHeight = rectgle.top;
                    // Uses the target's top edge; for example, display 1920, target top 400 and
                    // status bar 72 give 1920 - 400 - 72 - 50 = 1398 pixels.
                    final int maxHeight = displayHeight - locTarget[1] - statusBarHeight - 50;

                    // New params replace the root's existing ones, so any rules the XML set on it
                    // are dropped, and the width becomes WRAP_CONTENT.
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, maxHeight);
                    llRootView.setLayoutParams(params);
                }
            }
        });
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        addView(inflater.inflate(R.layout.activity_friendslist_center_mode_popup,
                this, false));
        llRootView = (LinearLayout) findViewById(R.id.ll_friendslist_mode_popup);
        lvFriendsListMode = (ListView) findViewById(R.id.lv_friendslist_mode_popup);
        lvFriendsListMode
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> aparent, View view,
                                            int position, long id) {
                        // The position indexes the same list handed to the adapter in setListData.
                        mListener.onItemClick(stringList.get(position), position);
                    }
                });
    }

    /**
     * Receives the tapped item's text and its position in the list.
     */
    public interface ItemClickReturnLintener {
        public void onItemClick(String item, int position);
    }
}
