/*
 * Checks GlobalParseVersion.parse: a full version-check reply returns true and fills the app
 * version, forced-update flag and notice fields; an empty reply or a non-object reply returns
 * false.
 */
package com.net.two.nine.three.tel.telink.utils.socket.parse.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GlobalParseVersionTest {

	@Test
	public void versionCheckReplyGivesAppVersionAndNotice() {
		GlobalParseVersion parse = new GlobalParseVersion();
		assertTrue(parse.parse("{\"result\":{\"ref_code\":1},\"data_app\":{\"app_version\":\"2.1.0\",\"complusion_update_yn\":\"Y\","
				+ "\"contents\":\"fixes\",\"release\":\"5\"},\"data_emer\":{\"title\":\"Notice\",\"seq_no\":\"7\"}}"));
		assertEquals("2.1.0", parse.appVer);
		assertEquals("Y", parse.appComplusion);
		assertTrue(parse.isEmergency);
		assertEquals("Notice", parse.emerTitle);
	}

	@Test
	public void emptyOrMalformedReplyFails() {
		assertFalse(new GlobalParseVersion().parse(""));
		// A JSON array is refused although it is valid JSON.
		assertFalse(new GlobalParseVersion().parse("[1]"));
	}
}
