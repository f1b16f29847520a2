package com.net.two.nine.three.tel.telink.utils.view.wheel;

/**
 * Wheel adapter interface
 */
public interface WheelAdapter {

	/**
	 * Gets items count
	 * @return the count of wheel items
	 */
	public int getItemsCount();

	/**
	 * Gets a wheel item by index.
	 *
	 * @param index the item index
	 * @return the wheel item text or empty string if index is incorrect
	 */
	public String getItem(int index);

	/**
	 * Gets first max-length wheel item length
	 * @return the maximum wheel item length
	 */
	public int getMaximumLength();
}
