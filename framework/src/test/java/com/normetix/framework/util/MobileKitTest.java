/*
 * Checks MobileKit.isValidMobileNumber. One eleven-digit sample from each accepted prefix group
 * passes, while prefixes 154 and 120, ten or twelve digits, and a comma in place of a digit all
 * fail.
 */
package com.normetix.framework.util;

import static org.junit.Assert.*;

import org.junit.Test;

public class MobileKitTest {

	@Test
	public void acceptsEachPrefixGroup() {
		for (String mobile : new String[] { "13812345678", "15012345678", "14712345678", "17612345678", "18912345678" }) {
			assertTrue(mobile, MobileKit.isValidMobileNumber(mobile));
		}
	}

	@Test
	public void rejectsWrongPrefixAndLength() {
		assertFalse(MobileKit.isValidMobileNumber("15412345678"));
		assertFalse(MobileKit.isValidMobileNumber("12012345678"));
		assertFalse(MobileKit.isValidMobileNumber("1381234567"));
		assertFalse(MobileKit.isValidMobileNumber("138123456789"));
		assertFalse(MobileKit.isValidMobileNumber("15,12345678"));
	}
}
