package com.net.two.nine.three.tel.telink.utils.camera;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Builds the photo filters by type and sets their strength in percent.
 * Every type is built as the base GPUImageFilter, the only filter class in use here, so the image
 * passes through unchanged and there is no strength to set.
 */
public class GPUImageFilterTools {

	public enum FilterType {
		BRIGHTNESS, SEPIA, CONTRAST, GRAYSCALE, GAMMA, INVERT, TONE_CURVE, VIGNETTE
	}

	public static GPUImageFilter createFilterForType(Context context, FilterType type) {
		return new GPUImageFilter();
	}

	public static class FilterAdjuster {

		public FilterAdjuster(GPUImageFilter filter) {
		}

		/** The base filter has no strength, so there is nothing to set. */
		public void adjust(int percentage) {
		}
	}
}
