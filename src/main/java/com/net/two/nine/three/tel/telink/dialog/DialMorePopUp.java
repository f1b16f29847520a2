/*
 * Inline menu view with four rows, each sending a fixed action code to an
 * OnMorePopUpItemClickListener. If no listener was given, taps do nothing.
 */
package com.net.two.nine.three.tel.telink.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.net.two.nine.three.tel.telink.R;

/**
 * 키패드 다이얼 탭 더보기 버튼 클릭시 나오는 리스트
 * 
 * 
 */
public class DialMorePopUp extends LinearLayout {
	/**
	 * Codes passed to onPopUpItemClick; they run from 1000 to 1003, one per row. For example, the
	 * call-quality row sends 1001.
	 */
	public static final int ACTION_CALL_MODE = 1000;
	public static final int ACTION_CALL_QUALITY = 1001;
	public static final int ACTION_HISTORY = 1002;
	public static final int ACTION_ADD_CONTACT = 1003;

	private Context mContext = null;
	private OnMorePopUpItemClickListener mListener = null;
	
	public DialMorePopUp(Context context, OnMorePopUpItemClickListener listener) {
		super(context);
		mContext = context;
		mListener = listener;
		init();
	}
	
	/**
	 * Used for inflation from XML. The class has no setter for the listener, so rows built this
	 * way never report taps.
	 */
	public DialMorePopUp(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}
	
	private void init() {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.activity_dial_center_more_pop_up, this, false);
		// Inflated without attaching and then added by hand as the only child, so the ids looked
		// up below are found under it.
		this.addView(v);
		
		// Each row checks mListener at tap time, not when the listener is wired.
		findViewById(R.id.ll_dial_center_more_pop_up_call_mode).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onPopUpItemClick(ACTION_CALL_MODE);
				}
			}
		});
		
		findViewById(R.id.ll_dial_center_more_pop_up_call_quality).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onPopUpItemClick(ACTION_CALL_QUALITY);
				}
			}
		});
		
		findViewById(R.id.ll_dial_center_more_pop_up_call_history).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onPopUpItemClick(ACTION_HISTORY);
				}
			}
		});
		
		findViewById(R.id.ll_dial_center_more_pop_up_call_add_contact).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onPopUpItemClick(ACTION_ADD_CONTACT);
				}
			}
		});
	}
	
	public interface OnMorePopUpItemClickListener {
		abstract void onPopUpItemClick(int action);
	}
	
}
