// Stand-in for the Facebook SDK's DialogError: the login dialog's error. The stand-in signs in
// at once and never raises it.
package com.facebook.android;

public class DialogError extends Throwable {

	private static final long serialVersionUID = 1L;

	public DialogError(String message) {
		super(message);
	}
}
