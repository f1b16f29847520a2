/*
 * Plain holder for one contact data row: its contact id, raw contact version, display name and
 * phone number.
 */
package com.net.two.nine.three.tel.telink.utils.contacts;

public class ContactItem {


    public int contactId = 0;
    public String displayName = "";
    public int contactsVersion = 0;
    public String phoneNum = "";

    public ContactItem() {

    }

}
