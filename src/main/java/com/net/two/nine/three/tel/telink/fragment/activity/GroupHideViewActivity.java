/*
 * Lists the groups flagged as hidden and lets the user clear that flag one group at a time. On
 * every resume, DataLoadTask reads group relations off the UI thread. It keeps rows whose super,
 * invite and hide flags are 2, 2 and 1, then copies them into lItems, the list the adapter
 * displays. A click on a row's hide button writes 2 as that group's hide flag, so the row no
 * longer passes the loader's filter. It then drops the row locally and toggles between the list
 * and the empty-state text.
 */
package com.net.two.nine.three.tel.telink.fragment.activity;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.net.two.nine.three.tel.telink.BaseFragmentActivity;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.activity.info.LayoutUtil;
import com.net.two.nine.three.tel.telink.adapter.FGListAdapter;
import com.net.two.nine.three.tel.telink.db.renewal.FRelationInfo;
import com.net.two.nine.three.tel.telink.db.renewal.GRelationInfo;

import java.util.ArrayList;
import java.util.List;

public class GroupHideViewActivity extends BaseFragmentActivity implements View.OnClickListener {

	private ListView lvHide		= null;
	private TextView tvNoItems	= null;
	private FGListAdapter listAdapter = null;

	/**
	 * The same instance is handed to the adapter in initLayout, and the loader and click handler
	 * only change its contents before notifying. Reassigning the field would leave the adapter
	 * showing a stale list.
	 */
	private ArrayList<FRelationInfo> lItems	= new ArrayList<FRelationInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_group_hide_view);
		LayoutUtil.setTileBar(this, R.layout.title_common, R.id.ll_cm_title_bar_left, true, -1, R.id.ll_cm_title_bar_right_1, false, -1, R.id.ll_cm_title_bar_right_2, false, -1, R.id.tv_cm_title_bar_title, getString(R.string.s_group_hide_list_202), this);

		initLayout();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on each return to the screen, so flag changes made elsewhere show up without
		// restarting the activity.
		new DataLoadTask().executeTask();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_grouplist_body_hide) {
			// The row's button carries its FRelationInfo as its tag; the group id comes from its
			// groupInfo.
			FRelationInfo info = (FRelationInfo)v.getTag();
			if (getProgressDialLog() != null) getProgressDialLog().show();
			Toast.makeText(this, getString(R.string.s_group_set_dis_hide_202), Toast.LENGTH_SHORT).show();
			playotoSql.getExecuteGRelation().updateIsHide(true, info.groupInfo.getGroupId(), 2);
			// Removes the entry from the in-memory list instead of re-querying, so the screen
			// updates at once.
			lItems.remove(info);
			if (lItems.size() > 0) {
				tvNoItems.setVisibility(View.GONE);
				lvHide.setVisibility(View.VISIBLE);
				if (listAdapter != null) listAdapter.notifyDataSetChanged();
			} else {
				tvNoItems.setVisibility(View.VISIBLE);
				lvHide.setVisibility(View.GONE);
			}
			if (getProgressDialLog() != null && getProgressDialLog().isShowing()) getProgressDialLog().dismiss();
			Toast.makeText(this, getString(R.string.s_group_set_dis_hide_202), Toast.LENGTH_SHORT).show();

		} else if (v.getId() == R.id.ll_cm_title_bar_left) {
			finish();
		}
	}

	private void initLayout() {
		lvHide = (ListView)findViewById(R.id.lv_group_hide_list);
		tvNoItems = (TextView)findViewById(R.id.tv_no_item);

		listAdapter = new FGListAdapter(this, lvHide, lItems, userThumbLoader, this);
		listAdapter.setHideMode(true);
		lvHide.setAdapter(listAdapter);
	}

	private class DataLoadTask extends AsyncTask<Void, Void, Void> {
		private ArrayList<FRelationInfo> tempItems = new ArrayList<FRelationInfo>();

		@SuppressLint("InlinedApi")
		public final void executeTask(Void... params) {
			// executeOnExecutor exists only from Honeycomb on; the thread pool lets this load run
			// alongside other AsyncTasks instead of waiting on the default serial executor.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				super.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
			} else {
				super.execute(params);
			}
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// The loop below re-checks all three flags on each returned row, so only rows with
			// super 2, invite 2 and hide 1 are shown whatever the query returns.
			List<GRelationInfo> grList = playotoSql.getExecuteGRelation().getGRelationInfoList(2, 2, -1);
			for (GRelationInfo grItem : grList) {
				if (grItem.getIsSuper() == 2 && grItem.getIsInvite() == 2 && grItem.getIsHide() == 1) {
					tempItems.add(grItem.getFriendListItem());
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {
			// The list is replaced on the UI thread from tempItems, which is filled off-thread, so
			// the adapter's list never changes in the middle of a background read.
			lItems.clear();
			lItems.addAll(tempItems);
			if (lItems.size() > 0) {
				tvNoItems.setVisibility(View.GONE);
				lvHide.setVisibility(View.VISIBLE);
				if (listAdapter != null) listAdapter.notifyDataSetChanged();
			} else {
				tvNoItems.setVisibility(View.VISIBLE);
				lvHide.setVisibility(View.GONE);
			}
		}
	}
}
