/*
 * Displays the user's QR code and lets them share, save or reissue it. On each resume it reads a
 * stored code from the "TALK" preferences; if none is stored, it sends request 1045 to the server,
 * and mHandler takes the reply, stores the new code and renders it. Rendering runs in
 * MakeQRImageTask, which encodes a landing address plus the code into a bitmap on a worker thread
 * and then swaps the progress layout for the image. The share, email and save options all read
 * back the bitmap the ImageView currently holds, write it to one JPEG on external storage, and
 * then either open a send chooser or start a media scan.
 */
package com.net.two.nine.three.tel.telink.fragment.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.net.two.nine.three.tel.telink.BaseFragmentActivity;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.activity.info.LayoutUtil;
import com.net.two.nine.three.tel.telink.dialog.DialogDefault;
import com.net.two.nine.three.tel.telink.dialog.DialogProgress;
import com.net.two.nine.three.tel.telink.dialog.QRCodeSharedPopup;
import com.net.two.nine.three.tel.telink.utils.Log;
import com.net.two.nine.three.tel.telink.utils.ovpop.OVPopUp;
import com.net.two.nine.three.tel.telink.utils.socket.HttpSendTask;
import com.net.two.nine.three.tel.telink.utils.socket.TalkNewMakePacket;
import com.net.two.nine.three.tel.telink.utils.socket.parse.renewal.TalkNewParseMyInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;

public class QRCodeGenerateActivity extends BaseFragmentActivity {

	private RelativeLayout rlProgress = null;
	private RelativeLayout rlbody = null;
	private ImageView ivMyQr = null;
	/**
	 * Rebuilt on every tap of the share button; onPopupListener closes whichever instance is
	 * showing before it acts on the choice.
	 */
	private OVPopUp qrSharedPop = null;
	
	private View.OnClickListener titleBtnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ll_cm_title_bar_left :
				finish();
				break;
			case R.id.ll_cm_title_bar_right_2 :
				// The popup width comes from a dimension resource, so it scales with screen
				// density instead of being a fixed pixel count.
				int width = (int) getResources().getDimension(R.dimen.dimen_media_edit_bg);
				qrSharedPop = new OVPopUp(QRCodeGenerateActivity.this, null,
						new QRCodeSharedPopup(QRCodeGenerateActivity.this, onPopupListener), 
						width, getWindow());
				qrSharedPop.setDirectionOption(800107);
				qrSharedPop.openPopup(v);
				break;
			}
		}
	};
	
	/**
	 * Maps the popup choices: 0 shares the image, 1 sends it by email, 2 saves it, and 3 asks to
	 * confirm a reissue. Any other value only closes the popup.
	 */
	private QRCodeSharedPopup.OnPopupListener onPopupListener = new QRCodeSharedPopup.OnPopupListener() {
		@Override
		public void onClick(int optParam) {
			if (qrSharedPop != null && qrSharedPop.isShowing()) {
				qrSharedPop.popupClose();
			}
			switch (optParam) {
			case 0 :
				sendSharedorEmail(false);
				break;
			case 1 :
				sendSharedorEmail(true);
				break;
			case 2 :
				saveMyQRCode();
				break;
			case 3 :
				LayoutUtil.showDefaultDialog(
						QRCodeGenerateActivity.this, 
						getString(R.string.cm_title_re_qrcode) + "\n" +  
								getString(R.string.my_qr_code_reissue_pop), 
						getString(R.string.cm_ok_btn), 
						getString(R.string.cm_cancel_btn), 
						false, onddListener, null);
				break;
			}
		}
	};
	
	
	/**
	 * Confirming a reissue passes null so that sendResetQRCode loads the preferences itself.
	 * Cancelling leaves the current code in place.
	 */
	private DialogDefault.OnDefaultDialogListener onddListener = new DialogDefault.OnDefaultDialogListener() {
		@Override
		public void onOk(Object key) {
			sendResetQRCode(null);
		}
		@Override
		public void onCancel(Object key) {}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, and Android rejects it if called
		// afterwards.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_qrcode_generate);
		
		LayoutUtil.setTileBar(this, 
				R.layout.title_common, 
				R.id.ll_cm_title_bar_left, 
				true, 
				-1, 
				R.id.ll_cm_title_bar_right_1, 
				false, 
				-1, 
				R.id.ll_cm_title_bar_right_2, 
				true, 
				R.drawable.cm_ico_navi_share, 
				R.id.tv_cm_title_bar_title, 
				getString(R.string.my_qr_code), 
				titleBtnClick);
		
		initLayout();
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the foreground, so the progress view reappears and the image is
		// regenerated each time.
		getMyQRCode();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private void initLayout() {
		rlProgress	= (RelativeLayout) findViewById(R.id.rl_qr_code_generate_progress);
		rlbody		= (RelativeLayout) findViewById(R.id.rl_qr_code_generate_body);
		ivMyQr		= (ImageView) findViewById(R.id.iv_my_qr_code);
		
		findViewById(R.id.btn_qr_code_reader).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The reader is started and this screen is finished, so Back from the reader does
				// not return here.
				startActivity(new Intent(QRCodeGenerateActivity.this, QRCodeReaderActivity.class));
				finish();
			}
		});
	}
	
	private void makeMyQRcode(String myQRCode) {
		// A new task is built for each render because an AsyncTask instance can be executed only
		// once.
		MakeQRImageTask makeTask = new MakeQRImageTask(myQRCode);
		makeTask.executeTask();
	}

	/**
	 * The optional preferences argument lets getMyQRCode reuse the instance it already opened. A
	 * missing session id is sent as an empty string. The task is tagged 1045, which is the value
	 * mHandler switches on for the reply.
	 */
	private void sendResetQRCode(SharedPreferences spf) {
		if (null == spf) {
			spf	= getSharedPreferences(
					"TALK",
					Context.MODE_PRIVATE);
		}
		String sessionId = spf.getString("SESSION_ID", "");
		
		String data = TalkNewMakePacket.make1045(sessionId);
		HttpSendTask http1045 = new HttpSendTask(getProgressDialLog(), mHandler, 1045, false, "POST", this, 2, playotoSql);
		http1045.executeTask("http://api1.callserver.example:9080/message", "1045",  "1045", data, sessionId);
	}
	
	private void getMyQRCode() {
		// The body stays hidden until a render succeeds or the server reply produces a code.
		rlProgress.setVisibility(View.VISIBLE);
		rlbody.setVisibility(View.GONE);
		
		SharedPreferences spf	= getSharedPreferences(
				"TALK",
				Context.MODE_PRIVATE);
		String myQRCode = spf.getString("MY_PROFILE_QR_CODE", "");
		// With no stored code a new one is requested from the server; otherwise the stored code is
		// rendered locally with no network call.
		if (TextUtils.isEmpty(myQRCode)) {
			sendResetQRCode(spf);
		} else {
			makeMyQRcode(myQRCode);
		}
	}

	private class MakeQRImageTask extends AsyncTask<Void, Void, Bitmap> {
		private String qrCode = null;
		public MakeQRImageTask(String qrCode) {
			this.qrCode = qrCode;
		}
		@SuppressLint("InlinedApi")
		public final void executeTask(Void... params) {
			// From Honeycomb on, the default execute() uses a serial executor, so the thread pool
			// is named explicitly to let renders run in parallel with other tasks.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				super.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
			} else {
				super.execute(params);
			}
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected Bitmap doInBackground(Void... params) {
            Bitmap qrBm = null;
			try {
	            String myUrl = "http://pay.callserver.example:8886/land.jsp?q=" + qrCode;
	            QRCodeWriter qrCodeWriter = new QRCodeWriter();
	            BitMatrix bMix = qrCodeWriter.encode(myUrl, BarcodeFormat.QR_CODE, 200, 200);
	            
	            qrBm = makeBitmap(bMix);
	            if (null == qrBm) {
	            	qrBm = null;
	            }
			} catch (Exception e) {
			}
            return qrBm;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			// On a null result the progress layout stays visible and the body stays hidden.
			if (null != result) { 
				rlProgress.setVisibility(View.GONE);
				rlbody.setVisibility(View.VISIBLE);
				ivMyQr.setImageBitmap(result);
			}
		}
	}
	
	/**
	 * Paints each cell of the matrix onto an ARGB_8888 bitmap of the same size. Set cells get
	 * 0xFF000000 (opaque black) and clear cells get 0xFFFFFFFF (opaque white). For the 200x200
	 * request that is 40,000 setPixel calls.
	 */
	private Bitmap makeBitmap(BitMatrix matrix) {
		int qrcodeColor = 0xFFFFFFFF;
		int backgroundColor = 0xFF000000;
		int width	= matrix.getWidth();
	    int height	= matrix.getHeight();
	    Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < width; x++) {
	        for (int y = 0; y < height; y++) {
	        	image.setPixel(x, y, matrix.get(x, y) ? backgroundColor : qrcodeColor);
	        }
	    }
		return image;
	}
	
	private String getSavePath() {
		// The path is a Telink folder at the root of external storage, and the folder is created
		// with mkdir if it is missing.
		String strOut = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Telink/";
		File out = new File(strOut);
		if (!out.exists()) {
			out.mkdir();
		}
		// The file name is fixed, so each save or share overwrites the previous image.
		return strOut + "telink_my_qrcode.jpg";
	}
	
	
	/**
	 * Returns true only after the compressed bitmap is written. A null drawable or bitmap shows a
	 * save-failed toast and returns false. Any exception, including a failed cast to
	 * BitmapDrawable or an I/O error, is only logged and returns false without a toast.
	 */
	private boolean writeBitmapToFile() {
		try {
			String savePath = getSavePath();
			BitmapDrawable bd = (BitmapDrawable) ivMyQr.getDrawable();
			if (null == bd) {
				Toast.makeText(this, getString(R.string.save_fail), Toast.LENGTH_SHORT).show();
				return false;
			}
			Bitmap qrBm = bd.getBitmap();
			if (null == qrBm) {
				Toast.makeText(this, getString(R.string.save_fail), Toast.LENGTH_SHORT).show();
				return false;
			}
			FileOutputStream fos = new FileOutputStream(new File(savePath));
			// Quality 100 gives JPEG's lowest compression.
			qrBm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.close();
			return true;
		} catch (Exception e) {
			Log.e("OV_TALK", e.toString(), e);
		}
		return false;
	}
	
	private void sendSharedorEmail(boolean isEmail) {
		// The share intent is built only if the file was written, because EXTRA_STREAM points at
		// that file.
		if (writeBitmapToFile()) {
			Uri bmpUri = Uri.parse("file://" + getSavePath());
			SharedPreferences spf 	= getSharedPreferences(
					"TALK",
					Context.MODE_PRIVATE);
			String nickName			= spf.getString("MY_PROFILE_NAME", "");
			// Two resource strings and the landing address are joined into one format string, and
			// String.format fills its specifiers with the stored nickname.
			String textBody1	= String.format(getString(R.string.my_qr_code_shared_desc1
						) + "\n\n" + getString(R.string.my_qr_code_shared_install
						) + "http://pay.callserver.example:8886/land.jsp", nickName);
			String textBody2	= String.format("\n\n" + getString(R.string.my_qr_code_shared_desc2), nickName);
			String type			= null;
			String selMenuTitle	= null;
			// Both types still attach the image stream; the choice changes which apps the chooser
			// offers.
			if (isEmail) {
				type			= "text/plain";
				selMenuTitle	= "Choose Email Client";
			} else {
				type			= "image/*";
				selMenuTitle	= "Choose Shared Client";
			}
			Intent it = new Intent(Intent.ACTION_SEND);
			it.setType(type);
			it.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.my_qr_code_shared_title));
			it.putExtra(Intent.EXTRA_TEXT, textBody1 + textBody2);
			it.putExtra(Intent.EXTRA_STREAM, bmpUri);
			startActivity(Intent.createChooser(it, selMenuTitle));
		}
	}
	
	private void saveMyQRCode() {
		// The write is synchronous on the main thread, so the dialog is shown and dismissed within
		// this same call.
		DialogProgress dp = new DialogProgress(this);
		dp.setCancelable(false);
		dp.setCanceledOnTouchOutside(false);
		dp.show();
		if (!writeBitmapToFile()) {
			dp.dismiss();
		} else {
			Toast.makeText(this, getString(R.string.save_done), Toast.LENGTH_SHORT).show();
			// msc must be assigned before connect, because the connection callback calls
			// msc.scanFile.
			msc = new MediaScannerConnection(this, mscClient);
			msc.connect();
			dp.dismiss();
		}
	}
	
	private MediaScannerConnection msc = null;
	private MediaScannerConnection.MediaScannerConnectionClient mscClient = new MediaScannerConnection.MediaScannerConnectionClient() {
			@Override
			public void onMediaScannerConnected() {
				// Scans every .jpg in the Telink folder, not just the file saved now. listFiles
				// returns null if the folder is missing or unreadable, and then nothing is
				// scanned.
				File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + 
						"/Telink");
				File[] fileNames = file.listFiles(new FilenameFilter() {
					@Override
					public boolean accept(File dir, String filename) {
						return filename.endsWith(".jpg");
					}
				});
				if (null == fileNames) {
					return;
				}
				for(int i = 0; i < fileNames.length; i++)
				{
					msc.scanFile(fileNames[i].getAbsolutePath(), null);
				}
			}
			
			@Override
			public void onScanCompleted(String path, Uri uri) {}
	};
	
	/**
	 * Handles the reply to request 1045. A bundle with MSG_BODY_DATA is parsed, and a positive
	 * retCode with a non-empty code counts as success. For example, retCode -517 and -507 each
	 * show their own toast, while 0 or any other non-positive value shows the network-check
	 * dialog. A reply with no body shows the same dialog.
	 */
	private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1045: {
                	Bundle b = (Bundle) msg.obj;
                    if (null != b && b.containsKey("MSG_BODY_DATA")) {
                    	String bodyData = b.getString("MSG_BODY_DATA");
                    	TalkNewParseMyInfo parse = new TalkNewParseMyInfo();
                    	parse.parse(bodyData);
                    	if (0 < parse.retCode) {
                    		if (!TextUtils.isEmpty(parse.qrCode)) {
                    			// The new code is rendered and then saved, so the next onResume
                    			// finds it stored and sends no request.
                    			makeMyQRcode(parse.qrCode);
                    			SharedPreferences spf = getSharedPreferences(
                    					"TALK", Context.MODE_PRIVATE);
                    			spf.edit().putString("MY_PROFILE_QR_CODE", parse.qrCode).commit();
                    			Toast.makeText(QRCodeGenerateActivity.this, 
                    					getString(R.string.my_qr_code_reissue_succ), 
                    					Toast.LENGTH_SHORT).show();
                    		}
                    	} else {
                    		if (parse.retCode == -517L) {
                    			Toast.makeText(QRCodeGenerateActivity.this, 
                    					getString(R.string.membership_leave_p_password_wrong_msg), 
                    					Toast.LENGTH_SHORT).show();
                    		} else if (parse.retCode == -507L) {
                    			Toast.makeText(QRCodeGenerateActivity.this, 
                    					getString(R.string.find_password_p_no_id),
                    					Toast.LENGTH_SHORT).show();
                    		} else {
                    			LayoutUtil.showDefaultDialog(QRCodeGenerateActivity.this,
                    					getString(R.string.cm_cmt_check_network), 
                    					getString(R.string.cm_ok_btn), 
                    					null, true, null, null);
                    		}
                    	}
                    } else {
                    	LayoutUtil.showDefaultDialog(QRCodeGenerateActivity.this,
            					getString(R.string.cm_cmt_check_network), 
            					getString(R.string.cm_ok_btn), 
            					null, true, null, null);
                    }
                    break;
                }
            }
        }
	};
}
