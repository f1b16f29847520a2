/*
 * Wheel adapter over an inclusive integer range, so item index i shows the number minValue + i as
 * text. Item views are either plain TextViews or inflated from a layout resource. The text goes
 * into a TextView found by id, or into the root view when no id is set. Observers are held in a
 * DataSetObservable.
 */
package com.net.two.nine.three.tel.telink.utils.view.wheel.adapters;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Wheel adapter for the whole numbers minValue..maxValue; index 0 is minValue.
 */
public class NumericWheelAdapter implements WheelViewAdapter {

	private Context context;
	private int minValue;
	private int maxValue;
	private int itemResourceId = 0;
	private int itemTextResourceId = 0;
	private DataSetObservable observable = new DataSetObservable();

	public NumericWheelAdapter(Context context, int minValue, int maxValue) {
		this.context = context;
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	/** Layout of one item; 0 uses a plain TextView. */
	public void setItemResource(int itemResourceId) {
		this.itemResourceId = itemResourceId;
	}

	/** Id of the TextView inside the item layout; 0 means the layout itself is the TextView. */
	public void setItemTextResource(int itemTextResourceId) {
		this.itemTextResourceId = itemTextResourceId;
	}

	/** The number at index as text, or null outside the range. */
	public CharSequence getItemText(int index) {
		if (index >= 0 && index < getItemsCount()) {
			// e.g. minValue 2000 and index 5 give "2005".
			return Integer.toString(minValue + index);
		}
		return null;
	}

	@Override
	public int getItemsCount() {
		// Inclusive count, e.g. 1..12 gives 12; when maxValue is below minValue it is zero or
		// less, and every index is then out of range.
		return maxValue - minValue + 1;
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		if (index < 0 || index >= getItemsCount())
			return null;
		// A passed view is used as it is, so it must have the same shape as createView's output
		// for getTextView to find its text.
		if (convertView == null)
			convertView = createView(parent);
		TextView tv = getTextView(convertView);
		if (tv != null)
			tv.setText(getItemText(index));
		return convertView;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = createView(parent);
		TextView tv = getTextView(convertView);
		// The same kind of view as a real item with its text cleared, so the wheel's rows past
		// either end look like items.
		if (tv != null)
			tv.setText("");
		return convertView;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		observable.registerObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		observable.unregisterObserver(observer);
	}

	private View createView(ViewGroup parent) {
		if (itemResourceId == 0)
			return new TextView(context);
		// Inflating against the parent without attaching gives layout params of the parent's type,
		// while the caller adds the view itself.
		return LayoutInflater.from(context).inflate(itemResourceId, parent, false);
	}

	private TextView getTextView(View view) {
		if (itemTextResourceId == 0)
			return view instanceof TextView ? (TextView) view : null;
		return (TextView) view.findViewById(itemTextResourceId);
	}
}
