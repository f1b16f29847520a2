// Stand-in for the GPUImage library's jp.co.cyberagent.android.gpuimage.GPUImageFilter: the base filter;
// it leaves the picture as it is.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageFilter {
    public GPUImageFilter() {
    }
}
