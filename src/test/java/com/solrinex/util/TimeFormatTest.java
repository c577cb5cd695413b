/*
 * TimeFormat.format must give hh:mm:ss for millisecond durations under a day, e.g. 3,723,000 ms as
 * 01:02:03, and the fallback text from 86,400,000 ms on.
 */
package com.solrinex.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TimeFormatTest {

	@Test
	public void formatsUnderADayElseGivesTheFallback() {
		assertEquals("01:02:03", TimeFormat.format(3723000L, "later"));
		assertEquals("23:59:59", TimeFormat.format(86399999L, "later"));
		assertEquals("later", TimeFormat.format(86400000L, "later"));
	}
}
