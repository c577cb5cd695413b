/*
 * Turns a millisecond duration into an HH:MM:SS string when it is under one day, and otherwise
 * returns the caller's fallback text unchanged.
 */
package com.solrinex.util;

public class TimeFormat {
	private TimeFormat() {}

	private static void doubleDigit(StringBuffer strTime, long i) {
		strTime.insert(0, i);
		if(i < 10) { strTime.insert(0,'0'); }
	}

	public static String format(long time, String strLessThan24hrs) {
		long ms, rs, rm, rh, rd;
		ms = time/1000;
		rs=ms % 60;
		ms=ms / 60;
		rm=ms % 60;
		ms=ms / 60;
		rh=ms % 24;
		rd=ms / 24;
		if(rd == 0) {
			StringBuffer strTime = new StringBuffer();
			// Fields are prepended right to left, so seconds go in first; 3725000 ms gives
			// "01:02:05".
			doubleDigit(strTime, rs);
			strTime.insert(0, ':');
			doubleDigit(strTime, rm);
			strTime.insert(0, ':');
			doubleDigit(strTime, rh);
			strLessThan24hrs = strTime.toString();
		}
		return strLessThan24hrs;
	}
}
