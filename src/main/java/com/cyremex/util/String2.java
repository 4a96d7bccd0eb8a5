package com.cyremex.util;

/**
 * String helpers that replace literal text (no regular expressions).
 */
public class String2 {

/**
 * Replaces every occurrence of the literal text from by to.
 */
public static String replace(String s, String from, String to) {
	return replaceAll(s, from, to);
}
/**
 * Replaces every occurrence of the literal text from by to.
 */
public static String replaceAll(String s, String from, String to) {
	if (s == null || from == null || from.length() == 0) {
		return s;
	}
	StringBuffer result = new StringBuffer(s.length());
	int start = 0;
	int index;
	while ((index = s.indexOf(from, start)) >= 0) {
		result.append(s, start, index).append(to);
		start = index + from.length();
	}
	return result.append(s.substring(start)).toString();
}
/**
 * Replaces the first occurrence of the literal text from by to.
 */
public static String replaceFirst(String s, String from, String to) {
	if (s == null || from == null || from.length() == 0) {
		return s;
	}
	int index = s.indexOf(from);
	if (index < 0) {
		return s;
	}
	return s.substring(0, index) + to + s.substring(index + from.length());
}
}
