/*
 * Callback that PageControl calls with a tapped dot's page number.
 */
package com.zaltedor.android.scubadive.dashboard;

public interface OnPageChangeListener {
	public void onPageChange(int currentPage);
}
