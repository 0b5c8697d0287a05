/*
 * Checks the whole string against Android's stock e-mail address pattern.
 */
package com.zaltedor.android.util;

import android.util.Patterns;

public class ValidationUtil {

	public static boolean isEmailvalid(String email) {
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}
}
