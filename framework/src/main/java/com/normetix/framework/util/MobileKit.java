/*
 * Checks whether a string is 11 digits long, starting with 1 and followed by one of the listed
 * two-digit prefixes.
 */
package com.normetix.framework.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MobileKit {
	/**
	 * For example, "13812345678" matches through 3\d, while "14612345678" fails because after 4
	 * only 5, 7 or 9 are allowed.
	 */
	private static final String mobileNumberRule = "1(3\\d|5[0-35-9]|4[579]|7[0135-8]|8\\d)\\d{8}";
	private static Pattern mobileNumberPattern = Pattern.compile("^"+ mobileNumberRule + "$");
	
	public static boolean isValidMobileNumber(String mobile) {
		// A null argument makes matcher() throw.
		Matcher matcher = mobileNumberPattern.matcher(mobile);
		return matcher.matches();
	}
}
