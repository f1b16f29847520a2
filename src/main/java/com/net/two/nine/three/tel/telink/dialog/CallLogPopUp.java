/*
 * Inline view that lists seven call-history filter labels, taken from string resources, in a
 * ListView. It reports the tapped label and its position to the listener given to setListener.
 */
package com.net.two.nine.three.tel.telink.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.adapter.CallLogPopUpAdapter;

import java.util.ArrayList;

public class CallLogPopUp extends LinearLayout {
	private Context mContext = null;
	
	private ListView lvCallLogSelector = null;
	private ItemClickReturnLintener mListener = null;
	
	public CallLogPopUp(Context context) {
		super(context);
		mContext = context;
		init();
	}
	
	public CallLogPopUp(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}
	
	public void setListener(ItemClickReturnLintener listener) {
		mListener = listener;
	}
	
	private void init() {
		// view 연결
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without attaching, so the root gets layout params from this parent, then added
		// by hand as the only child.
		View v = inflater.inflate(R.layout.activity_call_log_popup, this, false);
		addView(v);
		
		// 리스트 정의
		final ArrayList<String> logList = new ArrayList<String>();
		// The order of these adds fixes the reported positions: 0 is the all-calls label and 6 is
		// the last one added. The adapter gets the same list, so the rows line up with these
		// indices.
		logList.add(mContext.getString(R.string.callhistory_all));
		logList.add(mContext.getString(R.string.callhistory_missed_call));
		logList.add(mContext.getString(R.string.callhistory_outgoing_call));
		logList.add(mContext.getString(R.string.callhistory_incoming_call));
		logList.add(mContext.getString(R.string.callhistory_voice_call));
		logList.add(mContext.getString(R.string.callhistory_data_call));
		logList.add(mContext.getString(R.string.calllog_oto));
		
		// 리스트 설정
		CallLogPopUpAdapter logAdapter = new CallLogPopUpAdapter(mContext, logList);
		lvCallLogSelector = (ListView) findViewById(R.id.lv_call_log_popup);
		lvCallLogSelector.setAdapter(logAdapter);
		
		// 리스너 설정
		lvCallLogSelector.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> aparent, View view, int position, long id) {
				// mListener is called with no check, so setListener must be called before any row
				// can be tapped.
				mListener.onItemClick(logList.get(position), position);
			}
		});
		
	}
	
	/**
	 * Receives the tapped label text and its index in the list.
	 */
	public interface ItemClickReturnLintener {
		abstract void onItemClick(String item, int position);
	}
}
