// Stand-in for the Facebook SDK's FacebookError: an unchecked error for a Graph reply that
// carries an "error" object.
package com.facebook.android;

public class FacebookError extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public FacebookError(String message) {
		super(message);
	}
}
