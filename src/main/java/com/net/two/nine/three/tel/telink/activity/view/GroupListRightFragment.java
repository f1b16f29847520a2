/*
 * Shows a panel with two tappable rows, create group and block list, plus a badge that shows a
 * stored block count, and passes row taps to one registered OnGroupRightListener. The count can be
 * set before or after the views exist. setBadgeCount keeps it in blockListCount, and initLayout,
 * run from onActivityCreated, copies the kept value into the badge once the views are found. Both
 * rows share one click listener that picks the callback by view id, and with no listener
 * registered a tap does nothing.
 */
package com.net.two.nine.three.tel.telink.activity.view;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.net.two.nine.three.tel.telink.R;

public class GroupListRightFragment extends BaseFragment {
    private LinearLayout llCreateGroup = null;
    private LinearLayout llBlockGroup = null;

    private TextView tvBlockGroupBadge = null;

    /**
     * Holds the latest count even while the badge view is still null, so the first layout pass can
     * display it.
     */
    private int blockListCount = 0;

    private OnGroupRightListener onGroupRightListener = null;

    public GroupListRightFragment() {
    }

    public GroupListRightFragment(int layout) {
        // Keeps the given layout resource id in the field inherited from BaseFragment.
        this.layout = layout;
    }

    /**
     * Always stores the value first. If the badge already exists, the text change is posted to the
     * badge's message queue so it runs on the main thread. The runnable reads blockListCount when
     * it runs, not when it is posted, so after two quick calls with 3 and then 5 the badge shows
     * 5.
     */
    public void setBadgeCount(int block) {
        this.blockListCount = block;

        if (this.tvBlockGroupBadge != null) {
            tvBlockGroupBadge.post(new Runnable() {
                @Override
                public void run() {
                    tvBlockGroupBadge.setText(String.valueOf(blockListCount));
                }
            });
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The super call has to come first. The lookups in initLayout rely on getView(), which is
        // set by this point in the fragment lifecycle.
        super.onActivityCreated(savedInstanceState);

        initLayout();
    }

    private void initLayout() {
        llCreateGroup = (LinearLayout) getView().findViewById(R.id.ll_create_group);
        llBlockGroup = (LinearLayout) getView().findViewById(R.id.ll_block_group);
        tvBlockGroupBadge = (TextView) getView().findViewById(R.id.tv_block_group_badge);

        // Shows whatever setBadgeCount stored before the views existed, or 0 if it was never
        // called.
        tvBlockGroupBadge.setText(String.valueOf(blockListCount));

        llCreateGroup.setOnClickListener(iconClickListener);
        llBlockGroup.setOnClickListener(iconClickListener);
    }

    public void setOnGroupRightListener(OnGroupRightListener onGroupRightListener) {
        this.onGroupRightListener = onGroupRightListener;
    }

    public interface OnGroupRightListener {
        void onCreateGroupClick();

        void onBlockGroupClick();

        void onAlertGroupClick();
    }

    private View.OnClickListener iconClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the two row ids are handled, so clicks from any other view are ignored.
            switch (v.getId()) {
                case R.id.ll_create_group:
                    // create group
                    if (onGroupRightListener != null) {
                        onGroupRightListener.onCreateGroupClick();
                    }
                    break;

                case R.id.ll_block_group:
                    // block list.
                    if (onGroupRightListener != null) {
                        onGroupRightListener.onBlockGroupClick();
                    }
                    break;
            }

        }
    };

}
