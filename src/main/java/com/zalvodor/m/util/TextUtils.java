package com.zalvodor.m.util;

import java.io.OutputStream;

/**
 * String and stream helpers
 */
public class TextUtils {

	/**
	 * @param s
	 * @param def
	 * @return s as a number, or def when s is null or not a number
	 */
	public static int parseInt(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		}catch(Exception e) {
			return def;
		}
	}

	public static boolean isEmpty(String s) {
		return s==null || s.length()==0;
	}

	/**
	 * Splits a size such as "320x240" at separator
	 * @param size
	 * @param separator
	 * @return the parts as numbers, 0 for a part that is not one
	 */
	public static int[] parseSize(String size, char separator) {
		int count = 1;
		for(int i=size.indexOf(separator);i>=0;i=size.indexOf(separator, i+1))count++;
		int[] parts = new int[count];
		int start = 0;
		for(int i=0;i<count;i++) {
			int end = size.indexOf(separator, start);
			if(end<0)end = size.length();
			parts[i] = parseInt(size.substring(start, end), 0);
			start = end+1;
		}
		return parts;
	}

	/**
	 * Closes the stream, if any, ignoring errors
	 * @param out
	 */
	public static void closeQuietly(OutputStream out) {
		try {
			if(out!=null)out.close();
		}catch(Exception e) {}
	}

	/**
	 * Prints an error with the place it happened
	 * @param e
	 * @param where
	 */
	public static void logError(Exception e, String where) {
		System.err.println(where+": "+e);
	}
}
