/*
 * Drives one Robolectric scenario against the in-process TalkServer, from issuing my QR code to
 * reading a friend's. An account with an empty qrCode signs in, and the My info QR row leads to
 * the generate screen, which gets a code, stores it in the TALK preferences and draws it. The test
 * decodes the drawn bitmap with ZXing, then reissues the code through the share menu and a confirm
 * dialog. It then feeds the reader screen two pictures made by picture(): one without a code,
 * which must show the error dialog, and the friend's link, which must open the friend search.
 * Every next screen is built by hand from the intent its predecessor's shadow captured, so the
 * steps must run in this order.
 */
package com.net.two.nine.three.tel.telink.fragment.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.net.two.nine.three.tel.telink.AppHost;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.dialog.DialogDefault;
import com.net.two.nine.three.tel.telink.dialog.DialogQRReadError;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import telink.server.Account;
import telink.server.TalkServer;

/** My QR code from My info (1045 issues and reissues it), and reading a friend's QR picture (1225 qr_code). */
@RunWith(RobolectricTestRunner.class)
public class QRCodeTest {

	@Test
	public void showReissueAndReadQRCode() throws Exception {
		TalkServer server = AppHost.server();
		AppHost.phoneIn("jp");
		TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		// The shadow TelephonyManager gets its SIM operator values before any screen is built, so
		// every screen created afterwards reads them.
		shadowOf(tm).setSimOperator("44010");
		shadowOf(tm).setSimOperatorName("NTT DOCOMO");
		Account friend = server.addAccount("qr-friend@mail.test", "friend-pw1", "QR Friend");
		Account me = server.addAccount("qr-me@mail.test", "my-pw123", "QR Me");
		me.qrCode = "";
		AppHost.signIn(me);
		AppHost.bindTalkService();

		// no code stored: opening the QR row issues one (1045) and shows it
		Activity myInfo = Robolectric.buildActivity(MyInfoMainActivity.class).setup().get();
		AppHost.tap(myInfo.findViewById(R.id.ll_my_info_qr_code));
		Intent next = shadowOf(myInfo).getNextStartedActivity();
		assertEquals(QRCodeGenerateActivity.class.getName(), next.getComponent().getClassName());
		Activity generate = Robolectric.buildActivity(QRCodeGenerateActivity.class, next).setup().get();
		SharedPreferences talk = generate.getSharedPreferences("TALK", Activity.MODE_PRIVATE);
		// Polls the shown state for up to 10000 ms, because the issuing request completes off the
		// test thread.
		AppHost.waitFor("my QR code", 10000, generate.findViewById(R.id.rl_qr_code_generate_body)::isShown);
		// me.qrCode is the server-side field, so the server has set it by the time the body is
		// shown.
		String first = me.qrCode;
		assertFalse(first.isEmpty());
		assertEquals(first, talk.getString("MY_PROFILE_QR_CODE", null));
		assertEquals(generate.getString(R.string.my_qr_code_reissue_succ), ShadowToast.getTextOfLatestToast());
		// The drawn picture holds a URL, and only its q query parameter has to equal the issued
		// code; the cast assumes the image view holds a BitmapDrawable.
		assertEquals(first, Uri.parse(read(((BitmapDrawable) ((ImageView) generate.findViewById(R.id.iv_my_qr_code)).getDrawable()).getBitmap())).getQueryParameter("q"));

		// share menu > Reissue, confirmed: a new code
		AppHost.tap(generate.findViewById(R.id.ll_cm_title_bar_right_2));
		// The menu's views exist only after the queued layout pass runs, so without this idle the
		// lookup on the next line finds nothing.
		shadowOf(Looper.getMainLooper()).idle(); // the menu's layout pass
		// The latest dialog is the menu at this point; once the row is tapped, the confirm dialog
		// becomes the latest one.
		AppHost.tap(ShadowDialog.getLatestDialog().findViewById(R.id.ll_re_my_qrcode));
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(confirm instanceof DialogDefault && confirm.isShowing());
		confirm.findViewById(R.id.btn_ok).performClick();
		// first is compared with the stored value until it changes, since the reissue answer
		// arrives asynchronously.
		AppHost.waitFor("the new QR code", 10000, () -> !first.equals(talk.getString("MY_PROFILE_QR_CODE", null)));
		assertNotEquals(first, me.qrCode);
		assertEquals(me.qrCode, talk.getString("MY_PROFILE_QR_CODE", null));

		// the reader: a picture with no QR code in it
		AppHost.tap(generate.findViewById(R.id.btn_qr_code_reader));
		next = shadowOf(generate).getNextStartedActivity();
		assertEquals(QRCodeReaderActivity.class.getName(), next.getComponent().getClassName());
		Activity reader = Robolectric.buildActivity(QRCodeReaderActivity.class, next).setup().get();
		reader.findViewById(R.id.scr_btn_qr_pick_image).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(reader).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		// The blank picture is all white, so ZXing finds no finder pattern and the reader takes
		// its error path.
		shadowOf(reader).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture(reader, "blank.png", null)));
		Dialog error = ShadowDialog.getLatestDialog();
		assertTrue(error instanceof DialogQRReadError && error.isShowing());
		// Runs the pending main-looper tasks before the close button is tapped.
		shadowOf(Looper.getMainLooper()).idle();
		AppHost.tap(error.findViewById(R.id.btn_qr_error_close));

		// the friend's QR code: the search screen finds the friend (1225 qr_code)
		String link = "http://pay.callserver.example:8886/land.jsp?q=" + friend.qrCode;
		reader.findViewById(R.id.scr_btn_qr_pick_image).performClick();
		pick = shadowOf(reader).getNextStartedActivityForResult();
		shadowOf(reader).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture(reader, "friend.png", link)));
		// A readable code starts the search screen directly, with no dialog before it.
		next = shadowOf(reader).getNextStartedActivity();
		assertEquals(FriendsSearchActivity.class.getName(), next.getComponent().getClassName());
		Activity search = Robolectric.buildActivity(FriendsSearchActivity.class, next).setup().get();
		// The result row is shown only after the search request has answered.
		AppHost.waitFor("the friend found", 10000, search.findViewById(R.id.rl_friend_search_result)::isShown);
		assertEquals("QR Friend", ((TextView) search.findViewById(R.id.tv_friend_result_nick_name)).getText().toString());
		assertEquals(search.getString(R.string.renewal_add_friends), ((TextView) search.findViewById(R.id.btn_friend_result_left)).getText().toString());
	}

	/** A PNG in the app's cache: the QR code of the text, or a blank square when it is null. */
	private static Uri picture(Activity a, String name, String text) throws Exception {
		// The loop sets every one of the 300 × 300 pixels, so the image's starting content never
		// shows through.
		BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
		// m.get(x, y) true means a dark module; with null text, m stays null and every pixel is
		// written white (0xFFFFFF).
		BitMatrix m = text == null ? null : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
		for (int x = 0; x < 300; x++)
			for (int y = 0; y < 300; y++)
				image.setRGB(x, y, m != null && m.get(x, y) ? 0x000000 : 0xFFFFFF);
		// The PNG goes to the activity's cache directory under the given name, so the two pictures
		// do not overwrite each other.
		File f = new File(a.getCacheDir(), name);
		ImageIO.write(image, "png", f);
		return Uri.fromFile(f);
	}

	private static String read(Bitmap b) throws Exception {
		// getPixels fills ARGB ints row by row with the width as stride, so a 300 × 300 bitmap
		// gives 90000 entries.
		int[] pixels = new int[b.getWidth() * b.getHeight()];
		b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		// HybridBinarizer thresholds the luminance before decoding; if no code is found, decode
		// throws and the test fails.
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels)))).getText();
	}
}
