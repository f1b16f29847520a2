/*
 * Right-hand menu of the dial screen. It inflates activity_dial_right by default and registers
 * itself as the click handler for ten menu rows. Each tap forwards only the row's view id to
 * BaseFragment's mListener, so the host activity decides what each row does by comparing that id.
 */
package com.net.two.nine.three.tel.telink.activity.view;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.net.two.nine.three.tel.telink.R;

public class DialRightFragment extends BaseFragment implements View.OnClickListener {
	private LinearLayout llMyInfo;
	private LinearLayout llButCredit;
	private LinearLayout llHistory;
	private LinearLayout llCallMode;
	private LinearLayout llQuality;
	private LinearLayout llNotice;
	private LinearLayout llQNA;
	private LinearLayout llAddContacts;
	private LinearLayout llCompare;
	private LinearLayout llBellSound;
	
	/**
	 * 전화걸기 오른쪽 메뉴 프래그먼트
	 */
	public DialRightFragment() {
		// Giving the layout here means a framework-created instance already has a non-zero id, so
		// BaseFragment's saved-state restore is skipped.
		super(R.layout.activity_dial_right);
	}
	
	public DialRightFragment(int layout) {
		super(layout);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Called after onCreateView has set result, which initLayout needs for its lookups.
		initLayout();
	}
	
	/**
	 * Each of the ten ids must exist in the layout. A missing one leaves its field null, and the
	 * following setOnClickListener call throws.
	 */
	private void initLayout() {
		llMyInfo = (LinearLayout) result.findViewById(R.id.ll_dial_right_my_info);
		llButCredit = (LinearLayout) result.findViewById(R.id.ll_dial_right_buy_credit);
		llHistory = (LinearLayout) result.findViewById(R.id.ll_dial_right_History);
		llCallMode = (LinearLayout) result.findViewById(R.id.ll_dial_right_call_mode);
		llQuality = (LinearLayout) result.findViewById(R.id.ll_dial_right_call_quality);
		llNotice = (LinearLayout) result.findViewById(R.id.ll_dial_right_notice);
		llQNA = (LinearLayout) result.findViewById(R.id.ll_dial_right_q_n_a);
		llAddContacts = (LinearLayout) result.findViewById(R.id.ll_dial_right_add_contacts);
		llCompare = (LinearLayout) result.findViewById(R.id.ll_dial_right_compare);
		llBellSound = (LinearLayout) result.findViewById(R.id.ll_dial_right_bell_sound);
		
		llMyInfo.setOnClickListener(this);
		llButCredit.setOnClickListener(this);
		llHistory.setOnClickListener(this);
		llCallMode.setOnClickListener(this);
		llQuality.setOnClickListener(this);
		llNotice.setOnClickListener(this);
		llQNA.setOnClickListener(this);
		llAddContacts.setOnClickListener(this);
		llCompare.setOnClickListener(this);
		llBellSound.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// Passes the raw view id, such as R.id.ll_dial_right_notice, to the host. When no listener
		// is set the tap is dropped.
		if (mListener != null)
			mListener.onFragmentClickListener(v.getId());
	}
}
