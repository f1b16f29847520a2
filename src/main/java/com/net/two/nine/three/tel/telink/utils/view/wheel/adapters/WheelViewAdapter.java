package com.net.two.nine.three.tel.telink.utils.view.wheel.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wheel view adapter interface.
 */
public interface WheelViewAdapter {

	/**
	 * Register an observer that is called when changes happen to the data used by this adapter.
	 *
	 * @param observer the observer to be registered
	 */
	void registerDataSetObserver(DataSetObserver observer);

	/**
	 * Unregister an observer that has previously been registered.
	 * @param observer the previously registered observer
	 */
	void unregisterDataSetObserver(DataSetObserver observer);

	/**
	 * Gets items count
	 * @return the count of wheel items
	 */
	int getItemsCount();

	/**
	 * Get a View that displays the data at the specified position in the data set. 
	 * You can either create a View manually or inflate it from an XML layout file. 
	 * When the View is inflated, the parent View (GridView, ListView...) will apply layout
	 * parameters using this parent.
	 * 
	 * @param index the item index
	 * @param convertView the old view to reuse if possible. Note: You should check that
	 *        this view is non-null and of an appropriate type before using. If it is not 
	 *        possible to convert this view to display the correct data, this method can
	 *        create a new view.
	 * @param parent the parent that this view will eventually be attached to
	 * @return the wheel item View.
	 */
	View getItem(int index, View convertView, ViewGroup parent);

	/**
	 * Gets a View that displays an empty wheel item placed before the first or after
	 * the last wheel item.
	 * @param convertView the old view to reuse if possible. Note: You should check that
	 *        this view is non-null and of an appropriate type before using. If it is not
	 *        possible to convert this view to display the correct data, this method can
	 *        create a new view.
	 * @param parent the parent that this view will eventually be attached to
	 * @return the empty item View.
	 */
	View getEmptyItem(View convertView, ViewGroup parent);
}
