package com.lantafen.bean;

public class StringUtils {
	/**
	 * Drops spaces, tabs, CR and LF, e.g. " suc\tcess\r\n" becomes "success"; null stays null.
	 */
	public String replaceBlank(String str) {
		if (str == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(str.length());
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			// Only these four characters are dropped; other whitespace, such as form feed, stays.
			if (c != ' ' && c != '\t' && c != '\r' && c != '\n') {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
