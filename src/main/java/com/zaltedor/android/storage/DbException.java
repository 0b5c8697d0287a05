package com.zaltedor.android.storage;

/**
 * Thrown when the app database cannot be opened or created.
 */
public class DbException extends Exception {

	private static final long serialVersionUID = 1L;

	public DbException(Throwable cause) {
		super(cause);
	}
}
