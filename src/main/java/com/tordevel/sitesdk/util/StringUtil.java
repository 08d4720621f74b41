/*
 * Compares two strings where either may be null: two nulls are equal, while null and "" are not.
 */
package com.tordevel.sitesdk.util;

public class StringUtil {
	/**
	 * null-safe equals
	 */
	public static boolean isTheSame(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}
}
