/*
 * Callback that receives the zero-based index of a tapped page dot.
 */
package com.zaltedor.android.scubadive.photography;

public interface OnPageChangeListener {
	void onPageChange(int page);
}
