/*
 * Date picker dialog with three numeric wheels for year, month and day, which hands the chosen
 * date to an OnDayListener when OK is pressed. The constructor fills the year and month wheels and
 * posts their first selections. It then calls updateDays(int), which builds the day wheel for the
 * selected year and month. After the first day is set, the shared change listener is attached to
 * the year and month wheels, so each later change rebuilds the day wheel through
 * updateDays(WheelView, WheelView, WheelView). Months go in and come out as 1 to 12, while wheel
 * positions are zero-based.
 */
package com.net.two.nine.three.tel.telink.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;

import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.utils.view.wheel.OnWheelChangedListener;
import com.net.two.nine.three.tel.telink.utils.view.wheel.WheelView;
import com.net.two.nine.three.tel.telink.utils.view.wheel.adapters.NumericWheelAdapter;

import java.util.Calendar;

public class DialogDay extends Dialog implements View.OnClickListener {

	private WheelView wvYear = null;
	private WheelView wvMonth = null;
	private WheelView wvDay = null;

	private Context context = null;
    public interface OnDayListener {
        void onDay(int mYear, int mMonth, int mDay);
    }
	private OnDayListener dayListener = null;

	private NumericWheelAdapter yearAdapter = null;
	private NumericWheelAdapter monthAdapter = null;
	private NumericWheelAdapter dayAdapter = null;
	/**
	 * 휠뷰가 변화되였을때의 리벤트
	 */
	private OnWheelChangedListener listener
								= new OnWheelChangedListener() {

		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {

			updateDays(wvYear, wvMonth, wvDay);
		}

	};
	/**
	 * 날짜선택 Dialog 생성자
	 * @param context
	 */
	public DialogDay(Context context, int mYear, int mMonth, int mDay, OnDayListener dayListener, boolean isFuture) {
		super(context);
		
		this.context = context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		setContentView(R.layout.dialog_day);

		findViewById(R.id.btn_cancel).setOnClickListener(this);
		findViewById(R.id.btn_ok).setOnClickListener(this);

		this.dayListener = dayListener;

		final Calendar calendar = Calendar.getInstance();

		// Without isFuture the years run from 1900 to the current year; with it they run from the
		// current year to mYear + 10.
		int startYear = 1900;

		if(isFuture) {

			startYear = calendar.get(Calendar.YEAR);
		}

		int endYear = isFuture ? (mYear + 10) : calendar.get(Calendar.YEAR);

		// Wheel index of mYear, counted from the first year; for example, a start year S and mYear
		// S + 90 give index 90.
		int curYear = mYear-startYear;

		wvYear = (WheelView)findViewById(R.id.year);
		yearAdapter = new NumericWheelAdapter(context, startYear, endYear);
		yearAdapter.setItemResource(R.layout.wheel_text_item);
		yearAdapter.setItemTextResource(R.id.text);
		wvYear.setViewAdapter(yearAdapter);
		// The selection is posted, so it takes effect on a later pass of the message queue rather
		// than inside the constructor.
		wvYear.post(new Runnable() {
			@Override
			public void run() {
				wvYear.setCurrentItem(curYear);
			}
		});

		wvMonth = (WheelView)findViewById(R.id.month);
		monthAdapter = new NumericWheelAdapter(context, 1, 12);
		monthAdapter.setItemResource(R.layout.wheel_text_item);
		monthAdapter.setItemTextResource(R.id.text);
		wvMonth.setViewAdapter(monthAdapter);
		wvMonth.post(new Runnable() {

			@Override
			public void run() {
				//초기월 설정
				wvMonth.setCurrentItem(mMonth - 1);

			}
		});

		wvDay = (WheelView)findViewById(R.id.day);
		// Builds the day wheel and selects mDay, which is 1-based.
		updateDays(mDay);
	}

	/**
	 * 휠뷰의 days 갱신
	 */
	void updateDays(final int d) {

		// This runs synchronously in the constructor, while the year and month wheels may still be
		// at their first items because their selections were only posted; the posted block below
		// recomputes from the wheels once they are set.
		Calendar calendar = Calendar.getInstance();
		// The day is set to 1 before the year and month, so a current day such as 31 cannot make
		// the lenient Calendar roll into the next month when a shorter month is set.
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.YEAR, Integer.parseInt(yearAdapter.getItemText(wvYear.getCurrentItem()).toString()));
		calendar.set(Calendar.MONTH, wvMonth.getCurrentItem());

		//지정된 년과 월에 최대가능 day수
		int daysCount = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

		dayAdapter = new NumericWheelAdapter(context, 1, daysCount);
		dayAdapter.setItemResource(R.layout.wheel_text_item);
		dayAdapter.setItemTextResource(R.id.text);
		wvDay.setViewAdapter(dayAdapter);
		wvDay.post(new Runnable() {
			
			@Override
			public void run() {
				// mDay is 1-based and wheel items are 0-based, so day 1 is index 0.
				wvDay.setCurrentItem(d-1);
				updateDays(wvYear, wvMonth, wvDay);

				// The change listener is attached only after the first selections in this posted
				// block have been applied.
				wvYear.addChangingListener(listener);
				wvMonth.addChangingListener(listener);
			}
		});
	}

	/**
	 * Rebuilds the day wheel for the year and month selected on the given wheels and keeps the
	 * current day, clamped to the new month's length.
	 */
	void updateDays(final WheelView year, WheelView month, WheelView day) {

		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.YEAR, Integer.parseInt(yearAdapter.getItemText(year.getCurrentItem()).toString()));
		calendar.set(Calendar.MONTH, month.getCurrentItem());

		//지정된 년과 월에 최대가능 day수
		int daysCount = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

		dayAdapter = new NumericWheelAdapter(context, 1, daysCount);
		dayAdapter.setItemResource(R.layout.wheel_text_item);
		dayAdapter.setItemTextResource(R.id.text);
		day.setViewAdapter(dayAdapter);

		//선택된 일
		final int curDay = Math.min(daysCount, day.getCurrentItem() + 1);

		wvDay.post(new Runnable() {

			@Override
			public void run() {
				wvDay.setCurrentItem(curDay-1);
			}
		});
	}

	@Override
	public void onClick(View v) {
		
		switch(v.getId()){
			case R.id.btn_cancel:
				dismiss();
				break;
			case R.id.btn_ok:
				if(dayListener != null) {
					// All three values are parsed back from the adapters' item texts, so the year
					// is the real year and the month is 1 to 12.
					dayListener.onDay(Integer.parseInt(yearAdapter.getItemText(wvYear.getCurrentItem()).toString()),
							Integer.parseInt(monthAdapter.getItemText(wvMonth.getCurrentItem()).toString()),
							Integer.parseInt(dayAdapter.getItemText(wvDay.getCurrentItem()).toString()));
				}
				dismiss();
				break;
		}
	}
}
