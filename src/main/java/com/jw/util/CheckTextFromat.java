package com.jw.util;

import java.util.regex.Pattern;

/**
 * Checks of what users type.
 */
public class CheckTextFromat {

	/** An 11-digit mainland mobile number: 1, then 3-9, then nine digits. */
	public static boolean checkPhoneNumber(String phone) {
		return Pattern.matches("^1[3-9]\\d{9}$", phone);
	}

	/** Letters and digits only; callers check the length (6-20) first. */
	public static boolean checkPwd(String pwd) {
		return Pattern.matches("^[A-Za-z0-9]+$", pwd);
	}

	/** A year and month as yyyy-MM or yyyy.MM, month 01-12 (e.g. 2015-07 or 2015.07). */
	public static boolean checkYear_Month(String text) {
		return Pattern.matches("^\\d{4}[-.](0[1-9]|1[0-2])$", text);
	}
}
