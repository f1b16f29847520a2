/*
 * Lets the user pick an image through the system content picker, then decodes and scans it for a
 * QR code. loadBitmap shrinks the image by powers of two, and readQRCode binarizes its pixels for
 * ZXing's QRCodeReader. onActivityResult ties the two together, opens the search and finishes this
 * screen.
 */
package com.net.two.nine.three.tel.telink.fragment.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.net.two.nine.three.tel.telink.BaseFragmentActivity;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.activity.info.LayoutUtil;
import com.net.two.nine.three.tel.telink.dialog.DialogQRReadError;
import com.net.two.nine.three.tel.telink.utils.Log;

import java.io.InputStream;

/**
 * Reads a friend's QR code from a picked image. The code made by QRCodeGenerateActivity is a link
 * whose q parameter is the QR code; it goes to FriendsSearchActivity as INTENT_SEARCH_QRCODE,
 * which searches for the friend. An unreadable image shows DialogQRReadError.
 */
public class QRCodeReaderActivity extends BaseFragmentActivity {

	/**
	 * Request code for the image pick; results with any other code are ignored.
	 */
	private static final int REQUEST_PICK_IMAGE = 1;
	/** Longest side the picked image is decoded at. */
	private static final int MAX_SIDE = 1024;

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ll_cm_title_bar_left:
				finish();
				break;
			case R.id.scr_btn_qr_pick_image:
				Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
				pick.setType("image/*");
				startActivityForResult(pick, REQUEST_PICK_IMAGE);
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.scr_qrcode_reader);
		LayoutUtil.setTileBar(this, R.layout.title_common, R.id.ll_cm_title_bar_left, true, -1, R.id.ll_cm_title_bar_right_1, false, -1,
				R.id.ll_cm_title_bar_right_2, false, -1, R.id.tv_cm_title_bar_title, getString(R.string.cm_friend_add), onClickListener);

		findViewById(R.id.scr_btn_qr_pick_image).setOnClickListener(onClickListener);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or a result without a Uri leaves the screen open with nothing shown.
		if (requestCode != REQUEST_PICK_IMAGE || resultCode != RESULT_OK || data == null || data.getData() == null)
			return;

		// A failed load yields a null bitmap, which readQRCode also turns into null, so both cases
		// end in the error dialog.
		String qrCode = readQRCode(loadBitmap(data.getData()));
		if (TextUtils.isEmpty(qrCode)) {
			new DialogQRReadError(this, null).show();
			return;
		}

		Intent search = new Intent(this, FriendsSearchActivity.class);
		search.putExtra(FriendsSearchActivity.INTENT_SEARCH_QRCODE, qrCode);
		// If a search screen is already in the task, the screens above it are cleared and it
		// receives the code through onNewIntent instead of a new instance.
		search.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(search);
		finish();
	}

	private Bitmap loadBitmap(Uri uri) {
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// The first pass reads only the dimensions and consumes the stream, so a second stream
			// is opened for the real decode.
			opts.inJustDecodeBounds = true;
			InputStream is = getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(is, null, opts);
			is.close();

			opts.inJustDecodeBounds = false;
			opts.inSampleSize = 1;
			// Doubles until the longer side divided by the sample size fits in MAX_SIDE. For
			// example, 4000x3000 goes 1, 2, 4, since 4000/2 = 2000 is still above 1024 but 4000/4
			// = 1000 is not.
			while (Math.max(opts.outWidth, opts.outHeight) / opts.inSampleSize > MAX_SIDE)
				opts.inSampleSize *= 2;
			is = getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(is, null, opts);
			is.close();
			return bitmap;
		} catch (Exception e) {
			Log.e("OV_TALK", e.toString(), e);
			return null;
		}
	}

	/** The q parameter of the link in the image's QR code, or null if there is none. */
	private static String readQRCode(Bitmap bitmap) {
		if (bitmap == null)
			return null;
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		try {
			Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))));
			// getQueryParameter gives null when the link has no q parameter. Decode failures, such
			// as no code being found, land in the catch and also give null.
			return Uri.parse(result.getText()).getQueryParameter("q");
		} catch (Exception e) {
			return null;
		}
	}
}
