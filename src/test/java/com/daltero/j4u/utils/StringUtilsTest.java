/*
 * Checks StringUtils.getString, which replaces each ~ in a template with the next argument in
 * turn, percent-encoding blanks.
 */
package com.daltero.j4u.utils;

import static org.junit.Assert.assertEquals;

import com.daltero.j4u.api.APIConstants;

import org.junit.Test;

/** How request urls are filled in. */
public class StringUtilsTest {

	@Test
	public void placeholdersAreFilledInOrderWithBlanksEncodedAndNullLeftEmpty() {
		assertEquals("a?x=1&y=San%20Francisco&z=", StringUtils.getString("a?x=~&y=~&z=~", new String[] { "1", "San Francisco", null }));
		// Tab and newline are encoded as %20 like a space. The second ~ stays literal because only
		// one argument was given.
		assertEquals("t%20a%20b%20c~", StringUtils.getString("~~", "t a\tb\nc"));
		assertEquals("p7", StringUtils.getString("p~", 7));
		// USER_LOGOUT is built on DEV_SERVER_ID, with one ~ for the activityId.
		assertEquals(APIConstants.DEV_SERVER_ID + "user/logout.json?activityId=5001", StringUtils.getString(APIConstants.USER_LOGOUT, new String[] { "5001" }));
	}
}
