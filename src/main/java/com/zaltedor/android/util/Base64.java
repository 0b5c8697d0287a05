package com.zaltedor.android.util;

public class Base64 {

	/**
	 * @return standard padded Base64 on one line, with no line breaks
	 */
	public static String encodeBytes(byte[] source) {
		return java.util.Base64.getEncoder().encodeToString(source);
	}
}
