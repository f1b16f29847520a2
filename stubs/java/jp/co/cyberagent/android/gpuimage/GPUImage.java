// Stand-in for the GPUImage library's jp.co.cyberagent.android.gpuimage.GPUImage (no OpenGL filtering here):
// only the scale types and the save listener the app uses.
package jp.co.cyberagent.android.gpuimage;

import android.net.Uri;

public class GPUImage {
    public enum ScaleType {
        CENTER_INSIDE,
        CENTER_CROP
    }

    public interface OnPictureSavedListener {
        void onPictureSaved(Uri uri);
    }

    /**
     * This stub cannot be constructed, unlike GPUImage, whose public constructor takes a Context.
     */
    private GPUImage() {
    }
}
