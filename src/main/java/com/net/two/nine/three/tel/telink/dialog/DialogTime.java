package com.net.two.nine.three.tel.telink.dialog;

import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.TimePicker;

/**
 * Time picker dialog; OK reports the chosen time as a 24-hour hour and a minute.
 */
public class DialogTime extends TimePickerDialog {

	public interface OnTimeListener {
		void onTime(int dayOfHour, int minute);
	}

	public DialogTime(Context context, int dayOfHour, int minute, final OnTimeListener timeListener) {
		// The last argument false shows a 12-hour picker, but the listener still gets hourOfDay as
		// 0 to 23; a null listener reports nothing.
		super(context, new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				if (timeListener != null)
					timeListener.onTime(hourOfDay, minute);
			}
		}, dayOfHour, minute, false);
	}
}
