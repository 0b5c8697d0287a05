/*
 * Draws a row of dot images, one per page, passes dot taps to an OnPageChangeListener, and marks
 * the current page by changing images. setTotalPages must run before changePage or setPageTo,
 * because it creates the array they index. The listener must be set before any dot is tapped.
 * changePage uses the grey and green dots, while setPageTo uses the pageup and pagedown images.
 */
package com.zaltedor.android.scubadive.photography;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zaltedor.android.diveflag.R;

public class PageControl extends LinearLayout	{
	private ImageView[] tabimg;
	private Context context;
	private OnPageChangeListener onPageChangeListener;
	private int coutButton;

	public PageControl(Context context)	{
		super(context);
		this.context = context;
		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.BLACK);
	}

	/**
	 * Unlike the other constructor, this one leaves orientation, gravity and background to the
	 * layout attributes.
	 */
	public PageControl(Context context, AttributeSet attrs)	{
		super(context, attrs);
		this.context = context;
	}

	public void setOnPageChangeListener(OnPageChangeListener onPageChangeListener)	{
		this.onPageChangeListener = onPageChangeListener;
	}

	/**
	 * Each call adds another inner row without removing earlier ones and replaces tabimg with the
	 * new images. Dot i is tagged with i, and a click parses the tag back, so the third dot
	 * reports page 2.
	 */
	public void setTotalPages(int totalPages) {
		this.coutButton = totalPages;
		LinearLayout menucategoryview = new LinearLayout(context);
		tabimg = new ImageView[coutButton];
		for ( int i = 0; i < coutButton; i ++ )	{
			tabimg[i] = new ImageView(context);
			tabimg[i].setImageResource(R.drawable.grey_dot);
			tabimg[i].setTag(Integer.valueOf(i));
			tabimg[i].setOnClickListener(new OnClickListener()	{
				@Override
				public void onClick(View v)	{
					int pageNo = Integer.parseInt(v.getTag().toString());
					onPageChangeListener.onPageChange(pageNo);
				}
			});

			tabimg[i].setPadding(7, 0, 7, 0);
			menucategoryview.addView(tabimg[i]);
		}
		addView(menucategoryview);
	}

	// pageNo 0 to n - 1  i.e if coutButton = 3 then max value of pageNo is 2
	public void changePage(int oldPage, int newPage) {
			// An index outside 0 to coutButton - 1 throws. All other dots keep whatever image they
			// had.
			tabimg[oldPage].setImageResource(R.drawable.grey_dot);
			tabimg[newPage].setImageResource(R.drawable.green_dot);
	}
	
	/**
	 * Every dot except newPage gets pageup and newPage gets pagedown. Exceptions are swallowed, so
	 * an out-of-range newPage leaves all dots as pageup, and a call before setTotalPages changes
	 * nothing.
	 */
	public void setPageTo(int newPage) {
		try {
			for ( int i = 0; i < coutButton; i ++ )	{
				if(i != newPage) {
					tabimg[i].setImageResource(R.drawable.pageup);
				}
			}
			tabimg[newPage].setImageResource(R.drawable.pagedown);
		} catch (Exception e) {
		}
	}
}
