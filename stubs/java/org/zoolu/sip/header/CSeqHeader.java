// Stands in for the SIP stack's CSeq header (org.zoolu.sip.header.CSeqHeader): "number METHOD".
package org.zoolu.sip.header;

public class CSeqHeader extends Header {

	public CSeqHeader(String value) {
		super("CSeq", value);
	}

	public long getSequenceNumber() {
		return Long.parseLong(value.split("\\s+")[0]);
	}

	public String getMethod() {
		String[] parts = value.split("\\s+");
		return parts.length > 1 ? parts[1] : "";
	}
}
