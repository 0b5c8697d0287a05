/*
 * Callback through which PageControl reports a tapped dot's page index.
 */
package com.zaltedor.android.scubadive.help;

public interface OnPageChangeListener {
	public void onPageChange(int page) ;
}
