/*
 * Static checks: two precompiled patterns, each matched against the whole string, and an age
 * computed from today's calendar date.
 */
package com.daltero.j4u.utils;

import java.util.Calendar;
import java.util.regex.Pattern;

/**
 * Format checks of the login and registration fields, and the age for a date of birth.
 */
public class InputValidation {

	private static final Pattern EMAIL_PATTERN = Pattern
			.compile("[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}");
	/**
	 * 3 to 10 characters, letters or digits, with spaces and hyphens allowed between them, as in
	 * "560 001" or "12345-6789".
	 */
	private static final Pattern ZIP_PATTERN = Pattern
			.compile("[A-Za-z0-9][A-Za-z0-9 -]{1,8}[A-Za-z0-9]");

	public static boolean checkEmail(String email) {
		return EMAIL_PATTERN.matcher(email).matches();
	}

	/**
	 * Full years from the given date to today. month is zero-based, as DatePicker gives it; a
	 * birthday later this year does not count yet.
	 */
	public static int calculateAge(int month, int year, int day) {
		Calendar today = Calendar.getInstance();
		int age = today.get(Calendar.YEAR) - year;
		int thisMonth = today.get(Calendar.MONTH);
		if (thisMonth < month
				|| (thisMonth == month && today.get(Calendar.DAY_OF_MONTH) < day)) {
			// Example: a birthday in month 5 on day 20, checked on day 10 of month 5, has not come
			// yet, so the year difference drops by one.
			age--;
		}
		return age;
	}

	public static boolean validateZip(String zip) {
		return ZIP_PATTERN.matcher(zip).matches();
	}
}
