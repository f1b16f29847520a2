package com.net.two.nine.three.tel.telink;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The phone's address book in the tests (Robolectric has no contacts provider): raw contacts and
 * their data rows, read back through Data.CONTENT_URI with the contact's id, name and version as
 * the system provider gives them.
 */
public class PhoneContacts extends ContentProvider {

	/**
	 * In memory only, so every provider instance starts with an empty address book.
	 */
	private SQLiteDatabase db;

	/** Registers the provider for the contacts authority of this test's application. */
	public static void install() {
		Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
	}

	/** Adds a contact with one mobile number as a contacts app does: a raw contact, its name, its number. */
	public static long add(String name, String number) {
		ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
		// The raw contact comes first: its id ties the name row and the number row to it.
		long id = ContentUris.parseId(cr.insert(RawContacts.CONTENT_URI, new ContentValues()));
		ContentValues v = new ContentValues();
		v.put(Data.RAW_CONTACT_ID, id);
		v.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
		v.put(StructuredName.DISPLAY_NAME, name);
		cr.insert(Data.CONTENT_URI, v);
		v = new ContentValues();
		v.put(Data.RAW_CONTACT_ID, id);
		v.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
		v.put(Phone.NUMBER, number);
		v.put(Phone.TYPE, Phone.TYPE_MOBILE);
		cr.insert(Data.CONTENT_URI, v);
		return id;
	}

	@Override
	public boolean onCreate() {
		// create(null) opens an in-memory database.
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, version INTEGER DEFAULT 1, display_name TEXT)");
		db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER, mimetype TEXT, data1 TEXT, data2 TEXT)");
		// one contact per raw contact here, so contact_id is the raw contact's id
		db.execSQL("CREATE VIEW view_data AS SELECT d._id AS _id, d.raw_contact_id AS raw_contact_id, r._id AS contact_id, d.mimetype AS mimetype,"
				+ " d.data1 AS data1, d.data2 AS data2, r.display_name AS display_name, r.version AS version, 0 AS photo_id"
				+ " FROM data d JOIN raw_contacts r ON d.raw_contact_id = r._id");
		return true;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (uri.equals(RawContacts.CONTENT_URI))
			return ContentUris.withAppendedId(uri, db.insert("raw_contacts", "display_name", new ContentValues()));
		if (!uri.equals(Data.CONTENT_URI))
			return null;
		String raw = values.getAsString(Data.RAW_CONTACT_ID);
		String mimetype = values.getAsString(Data.MIMETYPE);
		ContentValues row = new ContentValues();
		row.put("raw_contact_id", raw);
		row.put("mimetype", mimetype);
		// The name and the number are both DATA1 and the phone type is DATA2, so one pair of
		// columns holds every kind of row.
		row.put("data1", values.getAsString(Data.DATA1));
		row.put("data2", values.getAsString(Data.DATA2));
		long id = db.insert("data", null, row);
		if (StructuredName.CONTENT_ITEM_TYPE.equals(mimetype))
			db.execSQL("UPDATE raw_contacts SET display_name = ? WHERE _id = ?", new Object[] { values.getAsString(StructuredName.DISPLAY_NAME), raw });
		// Each data row raises the raw contact's version: after add() a contact is at version 3
		// (default 1, plus name, plus number).
		db.execSQL("UPDATE raw_contacts SET version = version + 1 WHERE _id = ?", new Object[] { raw });
		// the system provider's change notice reaches observers of the phone rows; Robolectric
		// matches observers by exact path, so the phone URI is named here
		if (Phone.CONTENT_ITEM_TYPE.equals(mimetype))
			getContext().getContentResolver().notifyChange(Phone.CONTENT_URI, null);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// Only Data.CONTENT_URI is readable; any other URI gives null.
		if (!uri.equals(Data.CONTENT_URI))
			return null;
		// the system's LOCALIZED collation is not in this SQLite
		String order = sortOrder == null ? null : sortOrder.replace("COLLATE LOCALIZED", "COLLATE NOCASE");
		return db.query("view_data", projection, selection, selectionArgs, null, null, order);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}
}
