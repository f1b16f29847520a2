/*
 * Callback contract for image loading: it reports completion for a view and image id, network
 * errors by code, each decoded bitmap, and download progress as current and total sizes.
 */
package com.net.two.nine.three.tel.telink.utils.cache;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ProgressBar;

public interface ImageLoadingListener {

    public void onLoadingComplete(String imageUrl, View view,
                                  ProgressBar progressBar, String imageId);

    public void onLoadingNetWorkError(int code);

    public void onLoadingBitmap(String url, Bitmap bmpCurrent);

    public void onLoadProgress(final String url, final String imageID, final int curSize, final int total);

}
