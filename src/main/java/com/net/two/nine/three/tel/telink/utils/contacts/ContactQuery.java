/*
 * Queries the contacts Data table for rows of a given MIME type, projecting the contact id, name,
 * number, version and photo id. The results come back either as a raw Cursor, sorted by contact id
 * or by localized name, or as a list of ContactItem objects with one entry per row. The paged
 * variant fetches rows whose contact id is above a given id and then reloads the last contact in
 * full, so that contact's rows are not split across pages. Exceptions are logged, not thrown, so
 * callers must handle a null or partial result.
 */
package com.net.two.nine.three.tel.telink.utils.contacts;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;

import com.net.two.nine.three.tel.telink.utils.Log;

import java.util.ArrayList;
import java.util.List;

public class ContactQuery {

    /*
     * Query column
     */
    private static final String[] DEFAULT_PROJECTION = new String[]{ContactsContract.Data.CONTACT_ID,
            Phone.DISPLAY_NAME,
            Phone.NUMBER,
            ContactsContract.RawContacts.VERSION,
            Phone.PHOTO_ID};

    /*
     * query type,all contact
     */
    private static final String QUERY_TYPE = Data.MIMETYPE + " = ?";
    /**
     * Ascending contact-id order keeps all rows of one contact together, which the paged query
     * depends on.
     */
    private static final String ORDER_CONTACT_ID = Data.CONTACT_ID + " ASC";
    /**
     * Names are sorted in the device locale's collation order, not by raw character codes.
     */
    private static final String ORDER_DISPLAY_NAME = Phone.DISPLAY_NAME + " COLLATE LOCALIZED";
    private static final String QUERY_TYPE_AND_CONTACTID = Data.MIMETYPE + " = ? AND " + Data.CONTACT_ID + "> ?";
    private static final String QUERY_TYPE_AND_CONTACTID_EQUAL = Data.MIMETYPE + " = ? AND " + Data.CONTACT_ID + " = ?";
    /**
     * The limit is placed in the sort-order string because the query overload used here has no
     * limit argument. The page query appends the count, for example "contact_id ASC limit 0, 50".
     */
    private static final String ORDER_CONTACT_ID_LIMIT = Data.CONTACT_ID + " ASC limit 0, ";

    /**
     * The caller owns the returned cursor and must close it. It is null when the query throws or
     * the provider returns null.
     */
    public static final Cursor queryContactAllCursor(Context context, String contactType) {
        Cursor cur = null;
        try {
            cur = context.getContentResolver().query(Data.CONTENT_URI, DEFAULT_PROJECTION, QUERY_TYPE,
                    new String[]{contactType}, ORDER_CONTACT_ID);

        } catch (Exception e) {
            Log.e("OV_TALK", e.toString(), e);
        }

        return cur;
    }

    public static final Cursor queryContactAllCursorOrderName(Context context, String contactType) {
        Cursor cur = null;
        try {
            cur = context.getContentResolver().query(Data.CONTENT_URI, DEFAULT_PROJECTION, QUERY_TYPE,
                    new String[]{contactType}, ORDER_DISPLAY_NAME);

        } catch (Exception e) {
            Log.e("OV_TALK", e.toString(), e);
        }

        return cur;
    }

    /**
     * A contact with several numbers yields several items. The result is null when the query fails
     * and an empty list when no row matches.
     */
    public static final List<ContactItem> queryContactAll(Context context, String contactType) {
        Cursor cur = null;
        List<ContactItem> contactList = null;
        try {
            cur = context.getContentResolver().query(Data.CONTENT_URI, DEFAULT_PROJECTION, QUERY_TYPE,
                    new String[]{contactType}, ORDER_CONTACT_ID);
            if (cur != null) {
                contactList = new ArrayList<ContactItem>();
                while (cur.moveToNext()) {
                    ContactItem contactsItem = new ContactItem();
                    contactsItem.contactId = cur.getInt(cur.getColumnIndex(Data.CONTACT_ID));
                    contactsItem.contactsVersion = cur.getInt(cur.getColumnIndex(ContactsContract.RawContacts.VERSION));
                    contactsItem.displayName = cur.getString(cur.getColumnIndex(Phone.DISPLAY_NAME));
                    contactsItem.phoneNum = cur.getString(cur.getColumnIndex(Phone.NUMBER));
                    contactList.add(contactsItem);
                }
                cur.close();
            }
        } catch (Exception e) {
            Log.e("OV_TALK", e.toString(), e);
        }

        return contactList;
    }

    /**
     * Paging by id: pass the last contactId seen as queryId to fetch the next queryCount rows with
     * a larger id. A page may hold more than queryCount rows, so that every row of its last
     * contact is included.
     */
    public static final List<ContactItem> queryContactAll(Context context, String contactType, int queryId, int queryCount) {
        Cursor cur = null;
        List<ContactItem> contactList = null;
        try {
            cur = context.getContentResolver().query(Data.CONTENT_URI, DEFAULT_PROJECTION, QUERY_TYPE_AND_CONTACTID,
                    new String[]{contactType, String.valueOf(queryId)}, ORDER_CONTACT_ID_LIMIT + queryCount);

            if (cur != null) {
                contactList = new ArrayList<ContactItem>();
                while (cur.moveToNext()) {
                    ContactItem contactsItem = new ContactItem();
                    contactsItem.contactId = cur.getInt(cur.getColumnIndex(Data.CONTACT_ID));
                    contactsItem.contactsVersion = cur.getInt(cur.getColumnIndex(ContactsContract.RawContacts.VERSION));
                    contactsItem.displayName = cur.getString(cur.getColumnIndex(Phone.DISPLAY_NAME));
                    contactsItem.phoneNum = cur.getString(cur.getColumnIndex(Phone.NUMBER));
                    contactList.add(contactsItem);
                }
                cur.close();
                int size = contactList.size();
                // Only a full page can have its last contact cut off by the limit, because a
                // shorter page has already reached the end of the matching rows.
                if (size > 0 && size >= queryCount) {
                    long lastId = contactList.get(size - 1).contactId;
                    // All rows of lastId are fetched again without a limit, so the page ends on a
                    // complete contact.
                    cur = context.getContentResolver().query(Data.CONTENT_URI, DEFAULT_PROJECTION, QUERY_TYPE_AND_CONTACTID_EQUAL,
                            new String[]{contactType, String.valueOf(lastId)}, ORDER_CONTACT_ID);
                    // If this second cursor is null, the page is returned as first fetched,
                    // possibly with its last contact incomplete.
                    if (cur != null) {
                        // The trailing rows of lastId are dropped before the full set is appended.
                        // For example, with queryCount 3 and page ids [5,7,7] where contact 7 has
                        // three rows, the page becomes [5], then [5,7,7,7], which is more than
                        // queryCount. The caller then passes 7 as the next queryId.
                        while (!contactList.isEmpty() && contactList.get(contactList.size() - 1).contactId == lastId) {
                            contactList.remove(contactList.size() - 1);
                        }
                        while (cur.moveToNext()) {
                            ContactItem contactsItem = new ContactItem();
                            contactsItem.contactId = cur.getInt(cur.getColumnIndex(Data.CONTACT_ID));
                            contactsItem.contactsVersion = cur.getInt(cur.getColumnIndex(ContactsContract.RawContacts.VERSION));
                            contactsItem.displayName = cur.getString(cur.getColumnIndex(Phone.DISPLAY_NAME));
                            contactsItem.phoneNum = cur.getString(cur.getColumnIndex(Phone.NUMBER));
                            contactList.add(contactsItem);
                        }
                        cur.close();
                    }
                }
            }
        } catch (Exception e) {
            // When an exception is thrown after the list was created, the rows read so far are
            // returned.
            Log.e("OV_TALK", e.toString(), e);
        }

        return contactList;
    }

}
