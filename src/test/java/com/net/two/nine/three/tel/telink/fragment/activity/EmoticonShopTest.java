/*
 * Walks the emoticon shop and the emoticon library under Robolectric against a local TalkServer,
 * its file server and a prepaid pin. The main test opens settings as from MORE and checks the new
 * list, the categories and the search. It then shows a priced package refused with no credit and
 * bought once credit is granted, and a free package whose failed item download can be retried.
 * Last come purchase history, drag reordering and deletion, checked on the server account and in
 * the device's emoticon table. The private helpers find rows by their shown text and feed
 * list-local touch events to a ListView.
 */
package com.net.two.nine.three.tel.telink.fragment.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.net.two.nine.three.tel.telink.AppHost;
import com.net.two.nine.three.tel.telink.CalviviaTalkApplication;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.db.renewal.EmoticonTabInfo;
import com.net.two.nine.three.tel.telink.db.renewal.ExecuteEmoticon;
import com.net.two.nine.three.tel.telink.utils.FileIOUtil;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import telink.server.Account;
import telink.server.FileServer;
import telink.server.PhoneCallPackets;
import telink.server.TalkServer;

/**
 * The emoticon shop from MORE: the new packages (1932), the categories (1930), search (1938), a priced package
 * refused without credit (1936 -561) and bought with it, a free one got; then the library:
 * purchase history, reorder by dragging, delete (1936 event_type 1).
 */
@RunWith(RobolectricTestRunner.class)
public class EmoticonShopTest {

	@Test
	public void buyDownloadReorderDelete() throws Exception {
		TalkServer server = AppHost.server();
		AppHost.phoneIn("jp");
		Account me = server.addAccount("stamp-shop@mail.test", "shop-pass1", "Stamp Buyer");
		AppHost.signIn(me);
		AppHost.bindTalkService();
		// The device emoticon table, read at the end to check the library order and what a delete
		// leaves behind.
		ExecuteEmoticon db = ((CalviviaTalkApplication) RuntimeEnvironment.getApplication()).getPlayotoSql().getExecuteEmoticon();

		// MORE -> emoticon settings -> shop: the new ones
		Intent fromMore = new Intent(RuntimeEnvironment.getApplication(), EmoticonSettingActivity.class).putExtra("INTENT_IS_MORE_CALL", true);
		Activity settings = Robolectric.buildActivity(EmoticonSettingActivity.class, fromMore).setup().get();
		ListView settingList = (ListView) settings.findViewById(R.id.lv_emoticon_setting_list);
		click(settingList, settings.getString(R.string.cm_stamp_shop));
		EmoticonDownLoadList shop = AppHost.next(settings, EmoticonDownLoadList.class);
		ListView newList = (ListView) shop.findViewById(R.id.lv_emoticon_download_list);
		// Waits for one new package, then checks the rest of the list: Round Friends shown, Star
		// Lights absent, since Star Lights is only reached through search below.
		AppHost.waitFor("the new packages", 10000, () -> AppHost.shownTexts(newList).contains("Square Gang"));
		assertTrue(AppHost.shownTexts(newList).contains("Round Friends"));
		assertFalse(AppHost.shownTexts(newList).contains("Star Lights"));

		// the categories with their counts
		AppHost.tap(shop.findViewById(R.id.tv_emoticon_category_list));
		ListView catgList = (ListView) shop.findViewById(R.id.lv_emoticon_category_list);
		// The row texts are joined so the check matches a category name wherever it sits within a
		// row's combined texts.
		AppHost.waitFor("the categories", 10000, () -> String.join(" ", AppHost.shownTexts(catgList)).contains("Corners"));
		assertTrue(String.join(" ", AppHost.shownTexts(catgList)).contains("Rounds"));
		// Switching back to the new-packages tab puts newList's rows on screen again for the
		// clicks that follow.
		AppHost.tap(shop.findViewById(R.id.tv_emoticon_new_list));

		// search by name (1938)
		AppHost.tap(shop.findViewById(R.id.ll_cm_title_bar_right_1));
		EmoticonSearchCategList search = AppHost.next(shop, EmoticonSearchCategList.class);
		((EditText) search.findViewById(R.id.et_emoticon_sc_search).findViewById(R.id.et_common_edit_text)).setText("star");
		AppHost.tap(search.findViewById(R.id.btn_emoticon_sc_search));
		AppHost.waitFor("the search result", 10000, () -> AppHost.shownTexts(search.findViewById(R.id.lv_emoticon_sc_list)).contains("Star Lights"));
		assertFalse(AppHost.shownTexts(search.findViewById(R.id.lv_emoticon_sc_list)).contains("Square Gang"));
		// Finishing the search screen returns the flow to the shop for the next click on newList.
		search.finish();

		// a priced package: its detail (1934), then 1936 refused for want of credit
		click(newList, "Square Gang");
		EmoticonDownLoadDetail detail = AppHost.next(shop, EmoticonDownLoadDetail.class);
		AppHost.waitFor("the detail", 10000, () -> "Square Gang".equals(text(detail, R.id.tv_emoticon_download_detail_name)));
		// The detail's state line shows the price as "C 30", and the confirm text below must end
		// with the same string.
		assertEquals("C 30", text(detail, R.id.tv_emoticon_download_detail_state));
		assertEquals("Block Studio", text(detail, R.id.tv_emoticon_download_detail_author_name));
		AppHost.tap(detail.findViewById(R.id.btn_emoticon_download_detail_download));
		Dialog confirm = AppHost.dialog();
		assertTrue(AppHost.dialogText(confirm).endsWith("C 30"));
		confirm.findViewById(R.id.btn_ok).performClick();
		// waitDialog waits for a dialog other than confirm, which here is the no-credit reply.
		Dialog noCredit = AppHost.waitDialog("the -561 reply", confirm);
		assertEquals(detail.getString(R.string.cm_p_no_credit_error), AppHost.dialogText(noCredit));
		// The refused purchase leaves the server account with no emoticons recorded.
		assertTrue(me.emoticons.isEmpty());
		// its OK goes to charging, as the logged-in email ID allows
		noCredit.findViewById(R.id.btn_ok).performClick();
		assertEquals(ChargeCreditActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

		// with credit the purchase goes through and the items come over 9500
		PhoneCallPackets.Pin pin = PhoneCallPackets.grantPin(server, me.userId, "ADVANCE", "Prepaid", "100", 0, 30);
		AppHost.tap(detail.findViewById(R.id.btn_emoticon_download_detail_download));
		Dialog confirm2 = AppHost.dialog();
		confirm2.findViewById(R.id.btn_ok).performClick();
		// The detail screen finishes once the package has downloaded, so isFinishing is the
		// completion signal.
		AppHost.waitFor("the package downloaded", 10000, detail::isFinishing);
		assertEquals(70.0, Double.parseDouble(pin.credit), 0.001);
		// After a purchase the server maps the package id to "1"; after the delete further down
		// the same id maps to "2".
		assertEquals("1", me.emoticons.get("E1002"));
		String cache = FileIOUtil.getDefaultDiskCachePath(detail, "emoticon");
		// Each of the three items must be cached both as itself and as a _thumb file, each with
		// non-zero length.
		for (String item : new String[] { "E1002_01", "E1002_02", "E1002_03" }) {
			assertTrue(item, new File(cache, item).length() > 0);
			assertTrue(item, new File(cache, item + "_thumb").length() > 0);
		}

		// a free package: no confirm, no credit spent; an item the server lacks fails the download, which can be tried again
		click(newList, "Round Friends");
		EmoticonDownLoadDetail free = AppHost.next(shop, EmoticonDownLoadDetail.class);
		AppHost.waitFor("the free detail", 10000, () -> "Round Friends".equals(text(free, R.id.tv_emoticon_download_detail_name)));
		FileServer files = FileServer.of(server);
		// Both stored variants of the second item are kept before it is removed, so they can be
		// put back for the retry.
		byte[] ori = files.get("7", "E1001_02", "0"), thumb = files.get("7", "E1001_02", "1");
		files.remove("7", "E1001_02");
		View freeDownload = free.findViewById(R.id.btn_emoticon_download_detail_download);
		// The toast count is read before the tap, so the wait accepts only a new toast and not an
		// older one with the same text.
		int toasts = ShadowToast.shownToastCount();
		AppHost.tap(freeDownload);
		AppHost.waitFor("the failed download", 10000, () -> ShadowToast.shownToastCount() > toasts
				&& free.getString(R.string.cm_cmt_check_network).equals(ShadowToast.getTextOfLatestToast()));
		// Idling the main looper runs UI work posted after the failure before the button's
		// visibility is checked.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// The download button is visible again and the screen stays open, which is what lets the
		// same tap retry.
		assertEquals(View.VISIBLE, freeDownload.getVisibility());
		assertFalse(free.isFinishing());
		files.put("7", "E1001_02", "0", ori);
		files.put("7", "E1001_02", "1", thumb);
		AppHost.tap(freeDownload);
		AppHost.waitFor("the free package downloaded", 10000, free::isFinishing);
		assertEquals("1", me.emoticons.get("E1001"));
		// Credit is unchanged at 70, so the free package spent nothing, and the device table now
		// holds two packages.
		assertEquals(70.0, Double.parseDouble(pin.credit), 0.001);
		assertEquals(2, db.getEmoticons(true).size());

		// purchase history: the priced one only
		click(settingList, settings.getString(R.string.stamp_purchased_history));
		Activity bought = AppHost.next(settings, EmoticonBuyList.class);
		List<String> boughtTexts = AppHost.shownTexts(bought.findViewById(R.id.lv_emoticon_buy_list));
		assertTrue(boughtTexts.contains("Square Gang"));
		assertFalse(boughtTexts.contains("Round Friends"));
		// The date prefix has a trailing space, so a row must start with today's local date
		// followed by a space.
		String today = new java.text.SimpleDateFormat("yyyy-MM-dd ").format(new java.util.Date());
		assertTrue(boughtTexts.toString(), boughtTexts.stream().anyMatch(t -> t.startsWith(today)));

		// library: drag Round Friends to the top, leave; then delete Square Gang
		click(settingList, settings.getString(R.string.stamp_edit));
		// The edit screen is built from the intent settings just started, with its controller kept
		// for the pause and resume below.
		ActivityController<EmoticonEditActivity> editCtl = Robolectric.buildActivity(EmoticonEditActivity.class,
				shadowOf(settings).getNextStartedActivity()).setup();
		ListView lib = (ListView) editCtl.get().findViewById(R.id.lv_dslv);
		// Dragging Round Friends onto Square Gang's row moves it above.
		drag(lib, row(lib, "Round Friends"), row(lib, "Square Gang"));
		// The order is read only after pause; the assertions expect the new order, E1001 then
		// E1002, in the database by then.
		editCtl.pause();
		assertEquals("E1001", db.getEmoticons(true).get(0).getTabId());
		assertEquals("E1002", db.getEmoticons(true).get(1).getTabId());
		editCtl.resume();

		EmoticonEditActivity edit = editCtl.get();
		// The title bar's right button is tapped before a row's tv_del can be clicked, and the
		// looper is idled so the rows redraw first.
		AppHost.tap(edit.findViewById(R.id.ll_title_bar_right_btn));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		row(lib, "Square Gang").findViewById(R.id.tv_del).performClick();
		Dialog ask = AppHost.dialog();
		ask.findViewById(R.id.btn_ok).performClick();
		AppHost.waitFor("the package deleted", 10000, () -> !AppHost.shownTexts(lib).contains("Square Gang"));
		// The delete flips the server flag to "2", and the package drops out of
		// getEmoticons(true). Its row remains findable with isFavorite 2.
		assertEquals("2", me.emoticons.get("E1002"));
		List<EmoticonTabInfo> left = db.getEmoticons(true);
		assertEquals(1, left.size());
		assertEquals("E1001", left.get(0).getTabId());
		assertEquals(2, db.searchEmoticonTabInfo("E1002").getIsFavorite());
	}

	/** A search, then the word cleared and search tapped again: a tap where the old row was opens nothing and does not throw. */
	@Test
	public void searchAgainWithTheWordCleared() throws Exception {
		TalkServer server = AppHost.server();
		AppHost.phoneIn("jp");
		Account me = server.addAccount("stamp-search@mail.test", "shop-pass1", "Stamp Searcher");
		AppHost.signIn(me);
		EmoticonSearchCategList search = Robolectric.buildActivity(EmoticonSearchCategList.class).setup().get();
		EditText word = (EditText) search.findViewById(R.id.et_emoticon_sc_search).findViewById(R.id.et_common_edit_text);
		ListView list = (ListView) search.findViewById(R.id.lv_emoticon_sc_list);
		word.setText("star");
		AppHost.tap(search.findViewById(R.id.btn_emoticon_sc_search));
		AppHost.waitFor("the search result", 10000, () -> AppHost.shownTexts(list).contains("Star Lights"));
		View star = row(list, "Star Lights");
		// The row's centre in window coordinates is the row's offset inside the list plus the
		// list's window position plus half the row size, worked out before the list is emptied.
		int[] at = new int[2];
		list.getLocationInWindow(at);
		float x = star.getLeft() + at[0] + star.getWidth() / 2f, y = star.getTop() + at[1] + star.getHeight() / 2f;
		// An empty word searched again clears the results; idling lets the list redraw before the
		// finger lands where Star Lights was.
		word.setText("");
		AppHost.tap(search.findViewById(R.id.btn_emoticon_sc_search));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// a finger where the row was: nothing to open
		long t = SystemClock.uptimeMillis();
		touch(list, t, MotionEvent.ACTION_DOWN, x, y, at);
		touch(list, t, MotionEvent.ACTION_UP, x, y, at);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// No activity was started by the tap, and reaching this line means the touch did not
		// throw.
		assertNull(shadowOf(search).getNextStartedActivity());
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Taps the row of a list that shows the text. */
	private static void click(ListView list, String text) {
		// performItemClick takes the row, its adapter position and its item id, like a real tap on
		// the row.
		View r = row(list, text);
		int pos = list.getPositionForView(r);
		list.performItemClick(r, pos, list.getItemIdAtPosition(pos));
	}

	private static View row(ListView list, String text) {
		// The looper is idled first so pending adapter and layout changes are on screen. Only
		// laid-out children are searched, so a row scrolled out of view is reported as missing.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		for (int i = 0; i < list.getChildCount(); i++)
			if (AppHost.shownTexts(list.getChildAt(i)).contains(text))
				return list.getChildAt(i);
		// The error lists every text shown, to show what the list held instead.
		throw new AssertionError("no row " + text + " in " + AppHost.shownTexts(list));
	}

	/** A finger on the row's move handle, dragged onto the other row and lifted. */
	private static void drag(ListView list, View from, View onto) {
		View handle = from.findViewById(R.id.iv_move);
		int[] h = new int[2], l = new int[2];
		handle.getLocationInWindow(h);
		list.getLocationInWindow(l);
		// Start point is the handle's centre and end point the middle of the target row, both in
		// window coordinates. For example, a handle at y 100 and a target at y 300 give MOVE
		// events at 200 and then 300 before UP.
		float x = h[0] + handle.getWidth() / 2f, y = h[1] + handle.getHeight() / 2f;
		float toY = onto.getTop() + l[1] + onto.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		touch(list, t, MotionEvent.ACTION_DOWN, x, y, l);
		// A halfway MOVE before the final one lets the list see a gradual drag rather than a jump
		// to the target.
		touch(list, t, MotionEvent.ACTION_MOVE, x, y + (toY - y) / 2, l);
		touch(list, t, MotionEvent.ACTION_MOVE, x, toY, l);
		touch(list, t, MotionEvent.ACTION_UP, x, toY, l);
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private static void touch(ListView list, long down, int action, float x, float y, int[] at) {
		// The event is built in window coordinates and then shifted by the list's window position,
		// so the list receives the list-local coordinates dispatchTouchEvent expects. Every event
		// of one gesture shares the down time passed in.
		MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
		e.offsetLocation(-at[0], -at[1]);
		list.dispatchTouchEvent(e);
		// recycle returns the event to MotionEvent's pool once the list has handled it.
		e.recycle();
	}
}
