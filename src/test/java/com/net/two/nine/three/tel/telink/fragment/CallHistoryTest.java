/*
 * Exercises the Call tab's History and Contacts pages under Robolectric. The test writes two
 * call_log rows straight into the global database and serves two fixed address-book entries
 * through DeviceContacts. It then signs in, opens the synced main screen, and checks several
 * behaviours in turn: the list order, that a tap fills the dial pad, how the free-call icon
 * depends on the phone's call state, and that a long press deletes a row from both the list and
 * the database. rowOf and contactRow turn a phone number or saved name into an adapter position,
 * and child forces a layout so that position maps to a drawn row view.
 */
package com.net.two.nine.three.tel.telink.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.net.two.nine.three.tel.telink.AppHost;
import com.net.two.nine.three.tel.telink.CalviviaTalkApplication;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.activity.freecall.FreeCalling;
import com.net.two.nine.three.tel.telink.db.global.GlobalSQLiteExecute;
import com.net.two.nine.three.tel.telink.db.renewal.FRelationInfo;
import com.net.two.nine.three.tel.telink.dialog.DialogDefault;
import com.net.two.nine.three.tel.telink.fragment.activity.MainFragmentActivity;
import com.net.two.nine.three.tel.telink.info.global.CallLogInfo;
import com.net.two.nine.three.tel.telink.utils.TimeManager;
import com.net.two.nine.three.tel.telink.utils.view.CommonEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import telink.server.Account;
import telink.server.TalkServer;

/** C6 and C7: the call history and the address book on the Call tab's dial screen. */
@RunWith(RobolectricTestRunner.class)
public class CallHistoryTest {

	@Test
	public void historyAndContactsFillTheDialPad() throws Exception {
		TalkServer server = AppHost.server();
		AppHost.phoneIn("jp");
		// Registered before the main screen is made, so queries the screen sends to the contacts
		// authority are answered by DeviceContacts and its two rows.
		Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
		Account me = server.addPhoneAccount("9012341301", "JP", "History Owner");
		Account friend = server.addPhoneAccount("9012341377", "JPN", "Dial Friend");
		AppHost.signIn(me);
		CalviviaTalkApplication app = (CalviviaTalkApplication) RuntimeEnvironment.getApplication();

		// the rows two calls wrote: a phone call to the US, and a free call to the friend
		GlobalSQLiteExecute globalSql = app.getGlobalSql();
		// The US row has an empty fId and callType 2. The friend's row carries the friend's userId
		// and callType 3, and the later free-call intent reads that userId back. The friend's row
		// is committed second, so its timestamp is not earlier, and the newest-first order puts it
		// above the US row.
		globalSql.commitCallLogInfo(row("", "2025550143", "2025550143", "USA", 2));
		globalSql.commitCallLogInfo(row(friend.userId, "Dial Friend", "9012341377", "JPN", 3));

		AppHost.bindTalkService();
		MainFragmentActivity main = AppHost.mainAfterSync();

		// the Call tab, History: both rows, newest first
		AppHost.tap(main.findViewById(R.id.rl_main_menu_dial));
		ViewPager pager = (ViewPager) main.findViewById(R.id.vp_main_menu_pager);
		// Waits on both the page index and the presence of the history tab view, so the
		// findViewById that follows has a view to tap.
		AppHost.waitFor("the Call tab", 10000, () -> pager.getCurrentItem() == MainFragmentActivity.FRAGMENT_CALL && main.findViewById(R.id.tv_dial_tab_history) != null);
		AppHost.tap(main.findViewById(R.id.tv_dial_tab_history));
		ListView list = (ListView) main.findViewById(R.id.lv_list);
		// Positions are adapter positions, header rows included. A smaller index means drawn
		// higher, which is what the newest-first check on the next line compares.
		AppHost.waitFor("the history rows", 10000, () -> rowOf(list, "2025550143") >= 0 && rowOf(list, "9012341377") >= 0);
		assertTrue(rowOf(list, "9012341377") < rowOf(list, "2025550143"));
		// The empty-list placeholder must be gone once rows exist.
		assertEquals(View.GONE, main.findViewById(R.id.tv_no_item).getVisibility());
		assertTrue(AppHost.shownTexts(list).contains("Dial Friend"));

		// a tap fills the dial pad with the country's code and the number
		int us = rowOf(list, "2025550143");
		// child lays the list out first, so a real row view goes with the click. The position
		// doubles as the id.
		list.performItemClick(child(list, us), us, us);
		EditText number = (EditText) main.findViewById(R.id.et_dial_center_input_number);
		// The row stored "2025550143" with country USA, and the dial pad shows "1" + "2025550143"
		// = "12025550143": the number with that country's calling code in front.
		assertEquals("12025550143", number.getText().toString());
		assertTrue(main.findViewById(R.id.ll_dial).isShown());

		// a GSM call is up: the free-call icon refuses
		TelephonyManager tm = (TelephonyManager) main.getSystemService(Context.TELEPHONY_SERVICE);
		// The main screen is made the top task, and the looper is idled after the state change, so
		// anything listening for call-state changes has run before the icon is tapped.
		AppHost.topTask(new ComponentName(main, MainFragmentActivity.class));
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		shadowOf(Looper.getMainLooper()).idle();
		// Closes the dial pad that the row tap opened, before the history row's mode icon is used.
		AppHost.tap(main.findViewById(R.id.iv_dial_close));
		View mode = child(list, rowOf(list, "9012341377")).findViewById(R.id.iv_call_log_item_mode);
		mode.performClick();
		DialogDefault busy = AppHost.dialog();
		assertEquals(main.getString(R.string.cannot_perform_msg), AppHost.dialogText(busy));
		busy.findViewById(R.id.btn_ok).performClick();
		// After OK on the refusal dialog, nothing has been started: no FreeCalling screen opens
		// while the call state is off-hook.
		assertEquals(null, shadowOf(main).getNextStartedActivity());

		// the phone idle again: the icon redials the friend as a free call
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
		// The same icon view is clicked again. The extras S, DISPLAY_NUMBER and DISPLAY_CTR match
		// the friend row's fId, phoneNumber and nationUniqueId.
		mode.performClick();
		Intent call = shadowOf(main).getNextStartedActivity();
		assertEquals(FreeCalling.class.getName(), call.getComponent().getClassName());
		assertEquals(friend.userId, call.getStringExtra("S"));
		assertEquals("9012341377", call.getStringExtra("DISPLAY_NUMBER"));
		assertEquals("JPN", call.getStringExtra("DISPLAY_CTR"));

		// a long press asks, OK deletes the row from call_log and the list
		int seq = ((CallLogInfo) list.getAdapter().getItem(us)).seqId;
		// The seqId is read before the delete, because the row and its adapter item are gone
		// afterwards.
		assertTrue(child(list, us).performLongClick());
		DialogDefault ask = AppHost.dialog();
		assertEquals(main.getString(R.string.call_log_delete_select), AppHost.dialogText(ask));
		ask.findViewById(R.id.btn_ok).performClick();
		AppHost.waitFor("the row to go", 10000, () -> rowOf(list, "2025550143") < 0);
		// No remaining row may keep the deleted seqId, and a size of 1 shows that only the
		// friend's row is left.
		for (CallLogInfo c : globalSql.getCallLogInfo())
			assertFalse(c.seqId == seq);
		assertEquals(1, globalSql.getCallLogInfo().size());

		// Contacts: the address book, searched by name; a tap fills the dial pad
		AppHost.tap(main.findViewById(R.id.tv_dial_tab_contact));
		// The Contacts page reuses the same ListView as History. contactRow matches saved names,
		// which here are DeviceContacts' display names.
		AppHost.waitFor("the contact rows", 10000, () -> contactRow(list, "Plain Contact") >= 0 && contactRow(list, "Dial Friend") >= 0);
		// the friend's free-call icon calls the friend
		AppHost.tap(child(list, contactRow(list, "Dial Friend")).findViewById(R.id.iv_contacts_item_free_call));
		// The contact "Dial Friend" (090-1234-1377) is linked to the account whose number is
		// 9012341377, so its free-call icon sends that account's userId as S.
		Intent free = shadowOf(main).getNextStartedActivity();
		assertEquals(FreeCalling.class.getName(), free.getComponent().getClassName());
		assertEquals(friend.userId, free.getStringExtra("S"));
		((CommonEditText) main.findViewById(R.id.et_list_search)).setText("plain");
		// The lowercase query "plain" still keeps "Plain Contact", so the search ignores case.
		// Waiting for the friend's row to disappear shows the filter has been applied.
		AppHost.waitFor("the search", 10000, () -> contactRow(list, "Dial Friend") < 0);
		int plain = contactRow(list, "Plain Contact");
		assertTrue(plain >= 0);
		list.performItemClick(child(list, plain), plain, plain);
		// "03-5555-0000" becomes "81" + "0355550000" = "810355550000": separators are dropped, the
		// leading 0 is kept, and the country code goes in front.
		assertEquals("810355550000", number.getText().toString());
		assertTrue(main.findViewById(R.id.ll_dial).isShown());
		assertTrue(((TextView) main.findViewById(R.id.tv_country_desc)).getText().toString().startsWith("Tokyo"));
	}

	/** A call_log row as the calls write it (Call.saveCallLogAndShowToast, FreeCallingMapper). */
	private static CallLogInfo row(String fId, String name, String number, String country, int callType) {
		// One instant feeds date, time and nanoTime, so the three fields of the row agree.
		long now = System.currentTimeMillis();
		CallLogInfo c = new CallLogInfo();
		c.fId = fId;
		c.userName = name;
		c.callingType = CallLogInfo.CALLING_TYPE_OUTGOING;
		c.callType = callType;
		c.phoneNumber = number;
		c.nationUniqueId = country;
		c.date = TimeManager.timeLongToString(RuntimeEnvironment.getApplication(), now, "yyyy-MM-dd");
		c.time = TimeManager.timeLongToString(RuntimeEnvironment.getApplication(), now, "HH:mm:ss");
		c.nanoTime = TimeManager.milliTimeToNanoTime(now);
		return c;
	}

	/**
	 * Returns the first position whose item is a non-header CallLogInfo with the given number, or
	 * -1 if there is none. The waitFor conditions use -1 to mean the row is absent.
	 */
	private static int rowOf(ListView list, String number) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object o = list.getAdapter().getItem(i);
			if (o instanceof CallLogInfo && ((CallLogInfo) o).getIsHeader() != 1 && number.equals(((CallLogInfo) o).phoneNumber))
				return i;
		}
		return -1;
	}

	/**
	 * Same search as rowOf, but over FRelationInfo items matched by saved name.
	 */
	private static int contactRow(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object o = list.getAdapter().getItem(i);
			if (o instanceof FRelationInfo && ((FRelationInfo) o).getIsHeader() != 1 && name.equals(((FRelationInfo) o).getSaveName()))
				return i;
		}
		return -1;
	}

	/** The row's view, laid out as the screen shows it. */
	private static View child(ListView list, int position) {
		// Measuring and laying out at exactly 480 by 4000 makes the ListView create child views.
		// The tall height keeps these few rows on screen, so getChildAt(position - first visible)
		// finds them.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** The address book: the friend's number and a number of no member. */
	public static class DeviceContacts extends ContentProvider {
		@Override
		public boolean onCreate() {
			// Returning true reports the provider as loaded, so Robolectric can serve queries from
			// it.
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			// Projection, selection and sort order are ignored: every query gets these five
			// columns and the same two rows, in this order.
			MatrixCursor c = new MatrixCursor(new String[] { Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER, ContactsContract.RawContacts.VERSION, Phone.PHOTO_ID });
			c.addRow(new Object[] { 1, "Dial Friend", "090-1234-1377", 1, 0 });
			c.addRow(new Object[] { 2, "Plain Contact", "03-5555-0000", 1, 0 });
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		/**
		 * Writes are not supported: insert returns null, and delete and update report 0 rows.
		 */
		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}
}
