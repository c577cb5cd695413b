/*
 * Fills '~' placeholders in a template from left to right, one argument each, turning whitespace
 * in each argument into %20.
 */
package com.daltero.j4u.utils;

public class StringUtils {

	public static final char STR_INVALID_CHAR = '~';

	public static String getString(String str, String[] parm) {
		for (int i = 0; i < parm.length; i++) {
			str = getString(str, parm[i]);
		}
		return str;
	}

	public static String getString(String str, String parm) {
		// A template with no '~' gives index -1 and substring throws; e.g. "a~b" with "x y" gives
		// "ax%20yb".
		int index = str.indexOf(STR_INVALID_CHAR);
		String beg = str.substring(0, index);
		String end = str.substring(index + 1, str.length());

		return beg + ((parm == null) ? "" : removeSpaces(parm)) + end;
	}

	public static String getString(String str, int parm) {
		return getString(str, String.valueOf(parm));
	}

	public static String removeSpaces(String str) {
		return str.replaceAll("\\s", "%20");
	}
}
