// Stands in for the SIP stack's Contact header (org.zoolu.sip.header.ContactHeader).
package org.zoolu.sip.header;

public class ContactHeader extends EndPointHeader {

	public ContactHeader(String value) {
		super("Contact", value);
	}
}
