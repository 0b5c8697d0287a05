/*
 * Callback given to PageControl, receiving the page index to show.
 */
package com.zaltedor.android.scubadive.factofweek;

public interface OnPageChangeListener {

	public void onPageChange(int page);
}
