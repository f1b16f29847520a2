package com.net.two.nine.three.tel.telink.utils.view.viewpagerindicator;

/**
 * Title pagers must implement this interface to receive icon resource IDs.
 */
public interface IconPagerAdapter {
    /**
     * Get icon representing the page at {@code index} in the adapter.
     */
    int getIconResId(int index);

    // From PagerAdapter
    int getCount();
}
