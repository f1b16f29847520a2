/*
 * Bottom-anchored full-screen dialog that lists groups from the local database so the user can
 * pick one. init binds a GroupSelectAdapter to the shared gListItems list, queries the groups and
 * copies them in through setListData. A tap passes the chosen group to the optional listener and
 * closes the dialog.
 */
package com.net.two.nine.three.tel.telink.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.adapter.GroupSelectAdapter;
import com.net.two.nine.three.tel.telink.db.renewal.GRelationInfo;
import com.net.two.nine.three.tel.telink.db.renewal.PlayOTOSQLiteExecute;
import com.net.two.nine.three.tel.telink.utils.cache.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class DialogGroupSelect extends Dialog {

	public interface OnGroupSelectListener {

		public void onSelected(GRelationInfo gRelationInfo);
	}

	private Context mContext;
	private PlayOTOSQLiteExecute talkSql;
	private ImageLoader thumbImageLoader;
	private OnGroupSelectListener onGroupSelectListener;
	private ListView lvGroupList = null;

	/**
	 * Backing list shared with the adapter. It is refilled in place rather than replaced, so the
	 * adapter keeps reading the same list object.
	 */
	private List<GRelationInfo> gListItems = new ArrayList<GRelationInfo>();

	private GroupSelectAdapter gListAdapter = null;

	public DialogGroupSelect(Context context, ImageLoader thumbImageLoader, OnGroupSelectListener onGroupSelectListener, PlayOTOSQLiteExecute talkSql) {
		super(context, R.style.fill_dialog);
		mContext = context;
		this.thumbImageLoader = thumbImageLoader;
		this.onGroupSelectListener = onGroupSelectListener;
		this.talkSql = talkSql;

		setContentView(R.layout.dialog_group_select);

		Window window = getWindow();
		// Touches outside cancel the dialog; the window fills the screen, slides with the up-down
		// animation and does not dim what lies behind it.
		setCanceledOnTouchOutside(true);

		WindowManager.LayoutParams lpWindow = window.getAttributes();
		lpWindow.width = WindowManager.LayoutParams.FILL_PARENT;
		lpWindow.height = WindowManager.LayoutParams.FILL_PARENT;
		lpWindow.windowAnimations = R.style.dialog_anim_up_down;
		lpWindow.dimAmount = 0f;
		window.setAttributes(lpWindow);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		// Bottom gravity anchors the content to the lower edge of the screen.
		window.setGravity(Gravity.BOTTOM);

		init();
	}

	private void init() {
		lvGroupList = (ListView) this.findViewById(R.id.lv_group_select);
		gListAdapter = new GroupSelectAdapter(mContext, lvGroupList, R.layout.dialog_group_select_list_item, gListItems, thumbImageLoader);
		lvGroupList.setAdapter(gListAdapter);
		lvGroupList.setOnItemClickListener(gListItemClickListener);

		// The query result replaces the list contents in setListData.
		List<GRelationInfo> gRelationList = talkSql.getExecuteGRelation().getGRelationInfoList(2, 2, -1);

		setListData(gRelationList);
	}

	private void setListData(List<GRelationInfo> groupList) {
		// Clears, then copies; a null groupList would throw in addAll after the list has already
		// been emptied.
		gListItems.clear();
		gListItems.addAll(groupList);

		// The refresh is posted to the list view, so the adapter is notified on its message queue
		// after the current work finishes.
		lvGroupList.post(new Runnable() {

			@Override
			public void run() {
				gListAdapter.notifyDataSetChanged();
			}
		});
	}

	private AdapterView.OnItemClickListener gListItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Reads from the adapter's own data, which the click position indexes into.
			List<GRelationInfo> lstvData = gListAdapter.getAdapterData();

			// a missing (null) entry just refreshes the list
			if (lstvData.get(position) instanceof GRelationInfo) {
				GRelationInfo gRelationInfo = lstvData.get(position);

				// The listener is optional; the dialog closes whether or not one is set.
				if (onGroupSelectListener != null) {
					onGroupSelectListener.onSelected(gRelationInfo);
				}

				DialogGroupSelect.this.dismiss();
			} else {
				gListAdapter.notifyDataSetChanged();
			}
		}
	};
}
