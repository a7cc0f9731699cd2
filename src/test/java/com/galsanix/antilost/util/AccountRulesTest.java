package com.galsanix.antilost.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The rules that login, register and forgot password rest on. */
public class AccountRulesTest {

	@Test
	public void isMobileTakesElevenDigitMainlandMobiles() {
		for (String ok : new String[] { "13912345678", "15000000000", "18612345678", "19912345678" }) {
			assertTrue(ok, CommonUtils.isMobile(ok));
		}
		for (String bad : new String[] { "", "1391234567", "139123456789", "12912345678", "23912345678",
				"1391234567a", " 13912345678", null }) {
			assertFalse(bad, CommonUtils.isMobile(bad));
		}
	}

	@Test
	public void md5GivesLowercaseHex() {
		assertEquals("e10adc3949ba59abbe56e057f20f883e", MD5Tool.md5("123456"));
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", MD5Tool.md5(""));
	}
}
