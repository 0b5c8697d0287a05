package com.zaltedor.android.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateUtil {

	/**
	 * Turns a chat timestamp as MessageActivity writes it (yyyy-MM-dd'T'HH:mm:ssZ) into a
	 * readable local date and time. Text in any other form is returned unchanged.
	 */
	public static String getTimeString(String date) {
		try {
			return new SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.US)
					.format(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US)
							.parse(date));
		} catch (ParseException e) {
			return date;
		}
	}
}
