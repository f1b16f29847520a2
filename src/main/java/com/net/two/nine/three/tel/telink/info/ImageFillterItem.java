/*
 * Mutable state for one photo filter use: the photo path, a GPUImage filter and GPUImageView, an
 * int named persent, and iFilter, which defaults to 0.
 */
package com.net.two.nine.three.tel.telink.info;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class ImageFillterItem {
	
	/**
	 * Filter codes run from 0 to 9, and the iFilter default of 0 equals FILTER_ORIGINAL.
	 */
	public static final int FILTER_ORIGINAL			= 0;
	public static final int FILTER_SEPIA			= 1;
	public static final int FILTER_BRIGHTNESS		= 2;
	public static final int FILTER_CONTRAST			= 3;
	public static final int FILTER_GRAYSCALE		= 4;
	public static final int FILTER_GAMMA			= 5;
	public static final int FILTER_INVERT			= 6;
	public static final int FILTER_LOOKUP_AMATORKA	= 7;
	public static final int FILTER_TONE_CURVE		= 8;
	public static final int FILTER_VIGNETTE			= 9;
	
	public String strPhotoPath	= "";
	public GPUImageFilter gpuFilter	= null;
	public int persent	= 0;
	public GPUImageView mGPUImageView	= null;
	public int iFilter	= 0;

}
