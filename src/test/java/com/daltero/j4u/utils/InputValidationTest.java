/*
 * Plain JVM tests of InputValidation's static checks, with no Robolectric runner: email shape, zip
 * shape, and age in whole years from a birth month, year and day passed in that order, with the
 * month in Calendar's zero-based numbering.
 */
package com.daltero.j4u.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.Test;

/** The email and zip formats and the age a date of birth gives (Registration refuses under 18). */
public class InputValidationTest {

	@Test
	public void emailNeedsNameAtDomainWithATopLevelPart() {
		assertTrue(InputValidation.checkEmail("nina.test+ads@mail.example.com"));
		assertFalse(InputValidation.checkEmail("nina@example"));
		assertFalse(InputValidation.checkEmail("nina.example.com"));
		assertFalse(InputValidation.checkEmail("nina @example.com"));
		assertFalse(InputValidation.checkEmail(""));
	}

	@Test
	public void ageCountsABirthdayOnlyFromItsDay() {
		Calendar eighteenToday = Calendar.getInstance();
		eighteenToday.add(Calendar.YEAR, -18);
		// A birth date exactly 18 years before today counts as 18, so the birthday counts on its
		// own day.
		assertEquals(18, InputValidation.calculateAge(eighteenToday.get(Calendar.MONTH),
				eighteenToday.get(Calendar.YEAR), eighteenToday.get(Calendar.DAY_OF_MONTH)));
		// One day later the 18th birthday is tomorrow, so the age drops to 17.
		eighteenToday.add(Calendar.DAY_OF_MONTH, 1);
		assertEquals(17, InputValidation.calculateAge(eighteenToday.get(Calendar.MONTH),
				eighteenToday.get(Calendar.YEAR), eighteenToday.get(Calendar.DAY_OF_MONTH)));
	}

	@Test
	public void zipIsThreeToTenLettersOrDigitsWithInnerSpacesOrHyphens() {
		// Inner blanks and hyphens are allowed, and letters alone pass when there are at least
		// three.
		assertTrue(InputValidation.validateZip("560 001"));
		assertTrue(InputValidation.validateZip("12345-6789"));
		assertTrue(InputValidation.validateZip("VLT"));
		assertFalse(InputValidation.validateZip("12"));
		// A leading hyphen, two characters, or eleven characters are all refused.
		assertFalse(InputValidation.validateZip("-1234"));
		assertFalse(InputValidation.validateZip("12345678901"));
	}
}
