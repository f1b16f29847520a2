package com.net.two.nine.three.tel.telink.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.media.ExifInterface;
import android.os.Handler;
import android.util.DisplayMetrics;

import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.activity.info.LayoutUtil;
import com.net.two.nine.three.tel.telink.db.renewal.MsgInfo;
import com.net.two.nine.three.tel.telink.define.DefineSocketInfo;
import com.net.two.nine.three.tel.telink.info.ImageSelectInfo;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Download URLs for the file server, and the bitmap work: decoding files at a bounded size,
 * EXIF rotation, resizing, centre crops, round masks, and writing originals and thumbnails.
 */
public class ImageUtil {

	/**
	 * The quality for every JPEG this class writes, originals and thumbnails alike.
	 */
	private static final int JPEG_QUALITY = 90;

	/**
	 * @param type t: 0 user profile, 2 group, 3 message media, 6/7/8/9/10 emoticons
	 * @param isThumb ist: "1" thumbnail, "0" original
	 */
	public static String getDownLoadURL(Context context, String type, String fileId, String isThumb) {
		// The argument order must match DOWN_PATH's four placeholders: type, file id, session id,
		// thumbnail flag.
		return String.format(DefineSocketInfo.DOWN_PATH, type, fileId, getSessionId(context), isThumb);
	}

	/**
	 * Same with the language code, for the emoticon files.
	 */
	public static String getDownLoadURL(Context context, String type, String fileId, String isThumb, String language) {
		return String.format(DefineSocketInfo.DOWN_PATH_LANGUAGE, type, fileId, getSessionId(context), isThumb, language);
	}

	private static String getSessionId(Context context) {
		// Read on each call, so a changed SESSION_ID applies to the next URL at once.
		return context.getSharedPreferences("TALK", Context.MODE_PRIVATE).getString("SESSION_ID", "");
	}

	/**
	 * Largest power of two that still leaves the decoded picture at least width x height.
	 */
	private static int getSampleSize(int oriWidth, int oriHeight, int width, int height) {
		int sampleSize = 1;
		// A zero or negative target means no limit, so the file is decoded at full size.
		if (width <= 0 || height <= 0)
			return sampleSize;
		// Example: 4000x3000 for a 500x500 target reaches 4 (1000x750), since 8 would give
		// 500x375; the same file for a 1080x1920 target stays at 1, because 3000/2 is below 1920.
		while (oriWidth / (sampleSize * 2) >= width && oriHeight / (sampleSize * 2) >= height) {
			sampleSize *= 2;
		}
		return sampleSize;
	}

	/**
	 * Decodes the file at no less than width x height (a power-of-two sample size); null when the
	 * file is missing or not a picture.
	 */
	public static Bitmap getFileToBitmap(String path, int width, int height) {
		if (path == null || !new File(path).exists())
			return null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			// Bounds only. A file that is not a picture leaves the sizes at -1, so the sample
			// stays 1 and the real decode returns null.
			BitmapFactory.decodeFile(path, options);
			options.inSampleSize = getSampleSize(options.outWidth, options.outHeight, width, height);
			options.inJustDecodeBounds = false;
			return BitmapFactory.decodeFile(path, options);
		} catch (OutOfMemoryError e) {
			Log.e("OV_TALK", e.toString());
			return null;
		}
	}

	public static Bitmap getFileToBitmap(String dirPath, String fileName, int width, int height) {
		return getFileToBitmap(new File(dirPath, fileName).getAbsolutePath(), width, height);
	}

	/**
	 * Rotation in degrees (0, 90, 180 or 270) written in the picture's EXIF data.
	 */
	public static int getExifOrientation(String path) {
		int degree = 0;
		try {
			ExifInterface exif = new ExifInterface(path);
			// Flipped and transposed orientations are not mapped and count as 0 degrees.
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (Exception e) {
			Log.e("OV_TALK", e.toString(), e);
		}
		return degree;
	}

	/**
	 * Returns a rotated copy and recycles the given bitmap; with 0 degrees, or when memory runs
	 * out, the given bitmap comes back unchanged.
	 */
	public static Bitmap getRotatedBitmap(Bitmap bitmap, int degrees) {
		if (bitmap == null || degrees % 360 == 0)
			return bitmap;
		try {
			Matrix matrix = new Matrix();
			matrix.setRotate(degrees, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
			Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			// createBitmap may return the same object when nothing changes; recycling it then
			// would destroy the result.
			if (rotated != bitmap)
				bitmap.recycle();
			return rotated;
		} catch (OutOfMemoryError e) {
			Log.e("OV_TALK", e.toString());
			// On running out of memory the unrotated picture is kept, so the result may be
			// sideways but is never missing.
			return bitmap;
		}
	}

	/**
	 * Scales keeping the aspect ratio so the shorter side (isShortSide) or the longer side becomes
	 * size pixels.
	 */
	public static Bitmap resize(Bitmap bitmap, int size, boolean isShortSide) {
		if (bitmap == null)
			return null;
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int side = isShortSide ? Math.min(width, height) : Math.max(width, height);
		// A side of 0 returns early, which also avoids dividing by zero.
		if (side == size || side == 0)
			return bitmap;
		// For example, 4000x3000 with size 1024 on the longer side gives scale 0.256 and 1024x768.
		// The input is not recycled; when a new bitmap is returned, the caller owns both.
		float scale = (float) size / side;
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(width * scale)), Math.max(1, Math.round(height * scale)), true);
	}

	/**
	 * The middle width x height part (or less, for a smaller bitmap).
	 */
	public static Bitmap cropCenterBitmap(Bitmap bitmap, int width, int height) {
		if (bitmap == null)
			return null;
		int w = Math.min(width, bitmap.getWidth());
		int h = Math.min(height, bitmap.getHeight());
		// With nothing to cut, the same object comes back, so callers must compare before
		// recycling the input.
		if (w == bitmap.getWidth() && h == bitmap.getHeight())
			return bitmap;
		// The offsets centre the window; for example, 300x200 cropped to 100x100 starts at (100,
		// 50).
		return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - w) / 2, (bitmap.getHeight() - h) / 2, w, h);
	}

	public static Bitmap getMaskedBitmap(Resources res, Bitmap bitmap) {
		return getMaskedBitmap(res, bitmap, false);
	}

	/**
	 * Round profile picture: the centre square of the bitmap inside a circle, transparent around
	 * it.
	 *
	 * @param isRecycle recycles the given bitmap (only for one the caller no longer uses, not a
	 *            cached one)
	 */
	public static Bitmap getMaskedBitmap(Resources res, Bitmap bitmap, boolean isRecycle) {
		if (bitmap == null || bitmap.isRecycled())
			return bitmap;
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		// SRC_IN keeps the picture only where the circle was drawn, which leaves the corners
		// transparent, so the circle must be drawn first.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// A non-square bitmap is centred and its overflow falls outside the canvas; for example,
		// 300x200 is drawn at (-50, 0).
		canvas.drawBitmap(bitmap, (size - bitmap.getWidth()) / 2f, (size - bitmap.getHeight()) / 2f, paint);
		if (isRecycle)
			bitmap.recycle();
		return output;
	}

	/**
	 * Decodes inPath no larger than needed for the screen, turned upright by its EXIF data, and
	 * writes it to outPath as JPEG (inPath and outPath may be the same file). On running out of
	 * memory it retries at a coarser sample size. Returns the bitmap, or null on failure.
	 */
	public static Bitmap safeDecodeBitmapFile(Context context, String inPath, String outPath, Handler handler) {
		if (inPath == null || !new File(inPath).exists())
			return null;
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(inPath, options);
		// Sampled only as far as the picture still covers the screen's pixel width and height.
		options.inSampleSize = getSampleSize(options.outWidth, options.outHeight, metrics.widthPixels, metrics.heightPixels);
		options.inJustDecodeBounds = false;

		Bitmap bitmap = null;
		// At most four decodes, each running out of memory doubling the sample size (s, 2s, 4s,
		// 8s); if the fourth also fails, the method returns null.
		for (int i = 0; i < 4 && bitmap == null; i++) {
			try {
				bitmap = BitmapFactory.decodeFile(inPath, options);
				// A null decode is not a memory problem, so it is not retried.
				if (bitmap == null)
					return null;
			} catch (OutOfMemoryError e) {
				options.inSampleSize *= 2;
			}
		}
		if (bitmap == null)
			return null;

		// Rotated before saving so the written JPEG is upright by itself; the orientation is read
		// from inPath before outPath, possibly the same file, is overwritten.
		bitmap = getRotatedBitmap(bitmap, getExifOrientation(inPath));
		if (!saveBitmap(bitmap, outPath, handler, context)) {
			bitmap.recycle();
			return null;
		}
		return bitmap;
	}

	/**
	 * Original picture for sending: the file is copied as it is.
	 */
	public static boolean getIamgeOriginal(String inPath, String outPath, Handler handler, Context context) {
		return getIamgeOriginal(inPath, outPath, -1, handler, context);
	}

	/**
	 * Picture for sending with the longer side at most maxSize (-1: the file is copied as it is).
	 * A larger picture is scaled down, turned upright and written as JPEG.
	 */
	public static boolean getIamgeOriginal(String inPath, String outPath, int maxSize, Handler handler, Context context) {
		// maxSize 0 or below means no limit, the same as -1.
		if (maxSize <= 0)
			return FileIOUtil.copyFile(inPath, outPath, handler, context);

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(inPath, options);
		// The file is not a decodable picture, so nothing is copied.
		if (options.outWidth <= 0 || options.outHeight <= 0)
			return false;
		// Already small enough, so the bytes are copied unchanged, keeping the original quality
		// and metadata.
		if (Math.max(options.outWidth, options.outHeight) <= maxSize)
			return FileIOUtil.copyFile(inPath, outPath, handler, context);

		// Sampled to at least maxSize on both sides, then resize brings the longer side to exactly
		// maxSize; for example, 4000x3000 with 1024 decodes at 2000x1500 and is resized to
		// 1024x768.
		Bitmap bitmap = getFileToBitmap(inPath, maxSize, maxSize);
		if (bitmap == null)
			return false;
		Bitmap scaled = resize(bitmap, maxSize, false);
		if (scaled != bitmap)
			bitmap.recycle();
		// Rotating after scaling keeps the longer side at maxSize; only the orientation changes.
		scaled = getRotatedBitmap(scaled, getExifOrientation(inPath));
		boolean result = saveBitmap(scaled, outPath, handler, context);
		// The caller gets only the boolean, so the bitmap is always recycled here.
		scaled.recycle();
		return result;
	}

	public static boolean getIamgeThumbNail(String inPath, String outPath, Handler handler, Context context, int width, int height) {
		return makeThumbNail(inPath, outPath, handler, context, width, height, null) != null;
	}

	/**
	 * Also stores the thumbnail's size and the upright original's size in the message (they go
	 * into the 1300 packet).
	 */
	public static boolean getIamgeThumbNail(String inPath, String outPath, Handler handler, Context context, int width, int height, MsgInfo msgInfo) {
		// makeThumbNail fills oriSize from the bounds read, before any sampling or scaling.
		int[] oriSize = new int[2];
		Bitmap thumb = makeThumbNail(inPath, outPath, handler, context, width, height, oriSize);
		if (thumb == null)
			return false;
		if (msgInfo != null) {
			msgInfo.setThumbWidth(String.valueOf(thumb.getWidth()));
			msgInfo.setThumbHeight(String.valueOf(thumb.getHeight()));
			msgInfo.setOriWidth(String.valueOf(oriSize[0]));
			msgInfo.setOriHeight(String.valueOf(oriSize[1]));
		}
		thumb.recycle();
		return true;
	}

	/**
	 * Also stores the thumbnail's size in the selection.
	 */
	public static boolean getIamgeThumbNail(String inPath, String outPath, Handler handler, Context context, int width, int height, ImageSelectInfo selectInfo) {
		Bitmap thumb = makeThumbNail(inPath, outPath, handler, context, width, height, null);
		if (thumb == null)
			return false;
		if (selectInfo != null) {
			selectInfo.setThumbWidth(String.valueOf(thumb.getWidth()));
			selectInfo.setThumbHeight(String.valueOf(thumb.getHeight()));
		}
		thumb.recycle();
		return true;
	}

	/**
	 * Thumbnail inside width x height (a smaller picture keeps its size), upright, written to
	 * outPath as JPEG. oriSize, when given, receives the upright original's width and height.
	 */
	private static Bitmap makeThumbNail(String inPath, String outPath, Handler handler, Context context, int width, int height, int[] oriSize) {
		if (inPath == null || !new File(inPath).exists())
			return null;
		int degree = getExifOrientation(inPath);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(inPath, options);
		if (oriSize != null) {
			// For 90 or 270 degrees width and height swap, so oriSize describes the picture as
			// shown; for example, a 4000x3000 file turned 90 degrees gives 3000x4000.
			boolean isTurned = degree == 90 || degree == 270;
			oriSize[0] = isTurned ? options.outHeight : options.outWidth;
			oriSize[1] = isTurned ? options.outWidth : options.outHeight;
		}

		// The sample is chosen against the box before rotation; the exact fit is done below, after
		// the picture is turned upright.
		Bitmap bitmap = getFileToBitmap(inPath, width, height);
		if (bitmap == null)
			return null;
		bitmap = getRotatedBitmap(bitmap, degree);
		// The picture is fitted inside the box keeping its ratio; for example, 1000x750 into
		// 200x200 gives scale 0.2 and 200x150. A scale of 1 or more leaves it as it is, so small
		// pictures are not enlarged.
		float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
		if (scale < 1f) {
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
					Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
			// The same guard as in getRotatedBitmap, against recycling the result itself.
			if (scaled != bitmap)
				bitmap.recycle();
			bitmap = scaled;
		}
		if (!saveBitmap(bitmap, outPath, handler, context)) {
			bitmap.recycle();
			return null;
		}
		return bitmap;
	}

	/**
	 * Writes JPEG; on a full disk a storage dialog is posted through handler, as FileIOUtil.copyFile
	 * does.
	 */
	private static boolean saveBitmap(Bitmap bitmap, String outPath, Handler handler, final Context context) {
		FileOutputStream out = null;
		try {
			File f = new File(outPath);
			// Missing folders are created; if mkdirs fails, the FileOutputStream below throws and
			// the catch handles it.
			if (f.getParentFile() != null && !f.getParentFile().exists())
				f.getParentFile().mkdirs();
			out = new FileOutputStream(f);
			// compress returns false when encoding fails; that false goes back to the caller
			// without a dialog.
			return bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
		} catch (Exception e) {
			Log.e("OV_TALK", e.toString(), e);
			if (FileIOUtil.checkSdCardWriteException(e) && handler != null && context != null) {
				// The dialog is posted so that it runs on the handler's thread, not on the thread
				// writing the file.
				handler.post(new Runnable() {
					public void run() {
						LayoutUtil.showDefaultDialog(context, context.getString(R.string.exception_not_enough_storage), context.getString(R.string.cm_ok_btn), null, false, null, null);
					}
				});
			}
			return false;
		} finally {
			// Close errors are ignored; the return value is already decided by then.
			try {
				if (out != null)
					out.close();
			} catch (Exception e) {
			}
		}
	}
}
