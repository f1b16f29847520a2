/*
 * Shows a four-digit passcode pad that either sets a new code or checks an entered code against
 * the saved one. Every digit key and the backspace key share one click listener. The listener
 * passes the key's tag to inputNumber, which edits the current entry and lights or greys the
 * matching dot. With the edit extra set, the code must be typed twice; it is saved in the "COMMON"
 * preferences under "LOCK_PASSWORD" only when both entries match. Without the extra, the entry is
 * compared with that saved value and the screen closes on a match.
 */
package com.net.two.nine.three.tel.telink.fragment.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.net.two.nine.three.tel.telink.BaseFragmentActivity;
import com.net.two.nine.three.tel.telink.R;

public class LockInputActivity extends BaseFragmentActivity {

	/**
	 * Boolean intent extra: true selects set-up mode, and a missing extra means unlock mode.
	 */
	public static final String EXTRA_IS_EDIT = "EXTRA_IS_EDIT";
	
	private TextView tvTitle = null;
	private TextView tvInputState = null;
	
	/**
	 * Indexed by entry position: slot i is lit once digit i is typed and greyed again on backspace
	 * or reset.
	 */
	private LinearLayout[] llLenght = null;
	private ImageView[] ivLenght = null;
	
	private LinearLayout llDial0 = null;
	private LinearLayout llDial1 = null;
	private LinearLayout llDial2 = null;
	private LinearLayout llDial3 = null;
	private LinearLayout llDial4 = null;
	private LinearLayout llDial5 = null;
	private LinearLayout llDial6 = null;
	private LinearLayout llDial7 = null;
	private LinearLayout llDial8 = null;
	private LinearLayout llDial9 = null;
	private LinearLayout llDialBack = null;	
	
	/**
	 * Holds the first set-up entry, or the unlock attempt. secondPassword holds only the set-up
	 * confirmation. Each keystroke changes just one of them, chosen by isAgain.
	 */
	private String firstPassword = "";
	private String secondPassword = "";
	
	/**
	 * Number of digits in the entry now being typed, from 0 to MAX_PWD_LENGHT; it always equals
	 * the length of the string being built.
	 */
	private int iPosition = 0;

	private boolean isAgain = false;
	
	private final int MAX_PWD_LENGHT = 4;

	private Vibrator vib;
	
	private boolean isEdit = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		// The no-title feature has to be requested before setContentView adds the layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_lock_input);

		isEdit = getIntent().getBooleanExtra(EXTRA_IS_EDIT, false);
		
		initLayout();
		
	}
	
	private void initLayout() {
		
		tvTitle = (TextView)findViewById(R.id.tv_lock_input_title);
		tvInputState = (TextView)findViewById(R.id.tv_lock_input_state);

		llLenght = new LinearLayout[MAX_PWD_LENGHT];
		ivLenght = new ImageView[MAX_PWD_LENGHT];
		llLenght[0] = (LinearLayout)findViewById(R.id.ll_lock_input_lengh_dot_1);
		llLenght[1] = (LinearLayout)findViewById(R.id.ll_lock_input_lengh_dot_2);
		llLenght[2] = (LinearLayout)findViewById(R.id.ll_lock_input_lengh_dot_3);
		llLenght[3] = (LinearLayout)findViewById(R.id.ll_lock_input_lengh_dot_4);

		ivLenght[0] = (ImageView)findViewById(R.id.iv_lock_input_lengh_dot_1);
		ivLenght[1] = (ImageView)findViewById(R.id.iv_lock_input_lengh_dot_2);
		ivLenght[2] = (ImageView)findViewById(R.id.iv_lock_input_lengh_dot_3);
		ivLenght[3] = (ImageView)findViewById(R.id.iv_lock_input_lengh_dot_4);

		llDial0 = (LinearLayout)findViewById(R.id.ll_lock_dial_0);
		llDial1 = (LinearLayout)findViewById(R.id.ll_lock_dial_1);
		llDial2 = (LinearLayout)findViewById(R.id.ll_lock_dial_2);
		llDial3 = (LinearLayout)findViewById(R.id.ll_lock_dial_3);
		llDial4 = (LinearLayout)findViewById(R.id.ll_lock_dial_4);
		llDial5 = (LinearLayout)findViewById(R.id.ll_lock_dial_5);
		llDial6 = (LinearLayout)findViewById(R.id.ll_lock_dial_6);
		llDial7 = (LinearLayout)findViewById(R.id.ll_lock_dial_7);
		llDial8 = (LinearLayout)findViewById(R.id.ll_lock_dial_8);
		llDial9 = (LinearLayout)findViewById(R.id.ll_lock_dial_9);
		llDialBack = (LinearLayout)findViewById(R.id.ll_lock_dial_back);
		
		vib = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
		
		llDial0.setOnClickListener(dialListener);
		llDial1.setOnClickListener(dialListener);
		llDial2.setOnClickListener(dialListener);
		llDial3.setOnClickListener(dialListener);
		llDial4.setOnClickListener(dialListener);
		llDial5.setOnClickListener(dialListener);
		llDial6.setOnClickListener(dialListener);
		llDial7.setOnClickListener(dialListener);
		llDial8.setOnClickListener(dialListener);
		llDial9.setOnClickListener(dialListener);
		llDialBack.setOnClickListener(dialListener);
		
		// These tags are the only values inputNumber receives, and "b" marks backspace.
		llDial0.setTag(new String("0"));
		llDial1.setTag(new String("1"));
		llDial2.setTag(new String("2"));
		llDial3.setTag(new String("3"));
		llDial4.setTag(new String("4"));
		llDial5.setTag(new String("5"));
		llDial6.setTag(new String("6"));
		llDial7.setTag(new String("7"));
		llDial8.setTag(new String("8"));
		llDial9.setTag(new String("9"));
		llDialBack.setTag(new String("b"));
		
		if(isEdit) {
			
			tvTitle.setText(getString(R.string.lock_title_passcode_setting));
			tvInputState.setText(getString(R.string.lock_cmt_passcode_setting_msg));
			
		} else {
			
			tvTitle.setText(getString(R.string.cm_app_lock));
			tvInputState.setText(getString(R.string.lock_cmt_input_passcode_msg));
			
		}
		
	}
	
	View.OnClickListener dialListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			inputNumber((String)v.getTag());
		}
		
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean isReturn = false;

		// Reacting only when the repeat count is 0 stops a held back key from firing the action
		// more than once.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			goHomeOrFinish();
			isReturn = true;
		} else {
			isReturn = super.onKeyDown(keyCode, event);
		}

		return isReturn;
	}
	
	public void goHomeOrFinish() {
		
		// In unlock mode the task is sent to the background rather than finished, so the lock
		// screen is not dismissed without a correct code.
		if(!isEdit) {
			
			moveTaskToBack(true);
			
		} else {
			
			finish();
			
		}
		
	}
	
	private void inputNumber(String tag) {
		
		// Once four digits are in, further taps are ignored until setDefaultLeghtUI resets the
		// position; after a successful finish the position stays at 4.
		if(tag == null || iPosition >= MAX_PWD_LENGHT) {
			return;
		}

		// "b" is the backspace key
		if(tag.equals("b")) {
			
			// Backspace at position 0 does nothing, so the substring below never runs on an empty
			// string.
			if(iPosition > 0) {
				
				iPosition--;

				ivLenght[iPosition].setImageResource(R.drawable.shape_circle_grey);
				llLenght[iPosition].setBackgroundResource(R.drawable.cm_stroke_gray_l_r_u);
				
				if(!isAgain) {

					firstPassword = firstPassword.substring(0, firstPassword.length() - 1);
					
				} else {
					
					secondPassword = secondPassword.substring(0, secondPassword.length() - 1);
					
				}
				
			}
			
		} else {
			
			ivLenght[iPosition].setImageResource(R.drawable.shape_circle_black);
			llLenght[iPosition].setBackgroundResource(R.drawable.cm_stroke_blue_l_r_u);
			
			if(!isAgain) {

				firstPassword += tag;
				
			} else {
				
				secondPassword += tag;
				
			}
			
			iPosition += 1;
			
		}

		// Example in set-up mode: typing 1234 switches to the confirmation step and clears the
		// dots while firstPassword keeps "1234". Typing 1234 again saves it. Typing 1235 instead
		// clears both entries and returns to the first step.
		if(iPosition == MAX_PWD_LENGHT) {

			if(isEdit) {
				
				if(isAgain) {
					
					if(firstPassword.equals(secondPassword)) {
						
						SharedPreferences spf = getSharedPreferences("COMMON", MODE_PRIVATE);
						
						// commit writes synchronously, so the new code is stored before the
						// activity finishes.
						spf.edit().putString("LOCK_PASSWORD", firstPassword).commit();
						
						finish();
						
					} else {
						
						
						tvInputState.setTextColor(getResources().getColor(R.color.view_0001));
						tvInputState.setText(getString(R.string.membership_leave_p_password_wrong_msg));
						
						setDefaultLeghtUI();
						
						firstPassword = "";
						secondPassword = "";
						isAgain = false;
						
						// Vibrates for 1000 ms to signal the mismatch.
						vib.vibrate(1000);
						
					}
					
					
				} else {
					
					tvInputState.setTextColor(getResources().getColor(R.color.text_0000));
					tvInputState.setText(getString(R.string.lock_cmt_lock_again_msg));
					setDefaultLeghtUI();
					isAgain = true;
					
				}
				
			} else {

				SharedPreferences spf = getSharedPreferences("COMMON", MODE_PRIVATE);
				// With no saved code the default is "", which a four-digit entry never equals.
				String password = spf.getString("LOCK_PASSWORD", "");
				
				if(password.equals(firstPassword)) {
					
					finish();
					
				} else {
				
					tvInputState.setTextColor(Color.RED);
					tvInputState.setText(getString(R.string.membership_leave_p_password_wrong_msg));
					
					setDefaultLeghtUI();
					
					// Only the first entry is cleared because unlock mode never fills
					// secondPassword.
					firstPassword = "";
					
					vib.vibrate(1000);
					
				}
			}

		}
		
	}
	
	/**
	 * Resets the position to 0 and greys all four dots but leaves both strings alone. The
	 * confirmation step relies on this to keep the first entry, and the mismatch paths clear the
	 * strings themselves.
	 */
	private void setDefaultLeghtUI() {
		
		iPosition = 0;
		
		ivLenght[0].setImageResource(R.drawable.shape_circle_grey);
		ivLenght[1].setImageResource(R.drawable.shape_circle_grey);
		ivLenght[2].setImageResource(R.drawable.shape_circle_grey);
		ivLenght[3].setImageResource(R.drawable.shape_circle_grey);
		
		llLenght[0].setBackgroundResource(R.drawable.cm_stroke_gray_l_r_u);
		llLenght[1].setBackgroundResource(R.drawable.cm_stroke_gray_l_r_u);
		llLenght[2].setBackgroundResource(R.drawable.cm_stroke_gray_l_r_u);
		llLenght[3].setBackgroundResource(R.drawable.cm_stroke_gray_l_r_u);
		
	}
	
}
