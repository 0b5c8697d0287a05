package com.zaltedor.android.diveflag;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * Holds the slide-out menu and the screen side by side in one horizontal row. The sizes come from
 * the SizeCallback once the first layout is known; the user cannot swipe it, so only the menu
 * button scrolls it.
 */
public class MyHorizontalScrollView extends HorizontalScrollView {

	public MyHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Adds the children at once, so their views can be found right after this call, and sizes them
	 * and scrolls to child scrollToViewIdx on the first global layout.
	 */
	public void initViews(final View[] children, final int scrollToViewIdx,
			final SizeCallback sizeCallback) {
		final LinearLayout parent = new LinearLayout(getContext());
		parent.setOrientation(LinearLayout.HORIZONTAL);
		addView(parent);
		for (int i = 0; i < children.length; i++) {
			parent.addView(children[i]);
		}
		getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						getViewTreeObserver().removeOnGlobalLayoutListener(this);
						sizeCallback.onGlobalLayout();
						int[] dims = new int[2];
						int scrollToViewPos = 0;
						for (int i = 0; i < children.length; i++) {
							sizeCallback.getViewSize(i, getMeasuredWidth(),
									getMeasuredHeight(), dims);
							children[i].setLayoutParams(new LinearLayout.LayoutParams(
									dims[0], dims[1]));
							if (i < scrollToViewIdx) {
								scrollToViewPos += dims[0];
							}
						}
						final int x = scrollToViewPos;
						// Posted so the scroll runs after the new sizes are laid out.
						post(new Runnable() {
							@Override
							public void run() {
								scrollTo(x, 0);
							}
						});
					}
				});
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return false;
	}

	public interface SizeCallback {
		void onGlobalLayout();

		void getViewSize(int idx, int w, int h, int[] dims);
	}
}
