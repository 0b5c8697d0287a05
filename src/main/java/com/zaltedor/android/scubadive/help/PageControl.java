/*
 * Page indicator for the help screen: a row of dot images, one per help page, whose taps are
 * forwarded to an OnPageChangeListener as a page index. setTotalPages must be called before
 * changePage or setPageTo, since both index the image array it creates. The current page shows the
 * pagedown image and all others show pageup.
 */
package com.zaltedor.android.scubadive.help;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zaltedor.android.diveflag.R;

public class PageControl extends LinearLayout {
	/**
	 * Dot count from the last setTotalPages call; setPageTo loops up to it.
	 */
	private int coutButton;
    private ImageView[] tabimg;
    private Context context;
private OnPageChangeListener onPageChangeListener;

    /**
     * Only this constructor applies horizontal, centered, black styling; the attribute-based one
     * relies on the layout's attributes.
     */
    public PageControl(Context c) {
        super(c);
        this.context = c;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
		setBackgroundColor(Color.BLACK);

    }

    public PageControl(Context c, AttributeSet attrs) {
        super(c, attrs);
        this.context = c;
    }
    
    public void setOnPageChangeListener(OnPageChangeListener onPageChangeListener) {
    	this.onPageChangeListener=onPageChangeListener;
    }

    /**
     * Used to set up the number of pages represented by this PagerControl
     * @param countButton number of pages
     */
    public void setTotalPages(int countButton) {

        this.coutButton = countButton;

        LinearLayout l = new LinearLayout(context);

        tabimg = new ImageView[coutButton];
        for(int i=0;i<coutButton;i++){
            tabimg[i]=new ImageView(context);
            tabimg[i].setImageResource(R.drawable.pageup);
            tabimg[i].setTag(i);
            tabimg[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag holds the Integer index, so tapping the fifth dot parses "4" and
                    // reports page 4.
                    int pageNo=Integer.parseInt(v.getTag().toString());
                	onPageChangeListener.onPageChange(pageNo);
                }
            });
            tabimg[i].setPadding(7, 0, 7, 0);
            l.addView(tabimg[i]);
        }
        this.addView(l);
    }

    /**
     * Indicates which page is the current active page and causes the PageControl to update it's display based on the
     * value you provide.
     *
     */
    public void changePage(int oldPage, int newPage) {
        tabimg[oldPage].setImageResource(R.drawable.pageup);
        tabimg[newPage].setImageResource(R.drawable.pagedown);
    }
    /**
     * Resets every other dot to pageup, then marks newPage with pagedown. For 17 dots and newPage
     * 17, all seventeen end up pageup before the last index throws and is swallowed.
     */
    public void setPageTo(int newPage) {
	    try
	    {        
	    	for(int i=0;i<coutButton;i++){
	    		if(i!=newPage) {
	    			tabimg[i].setImageResource(R.drawable.pageup);
	    		}
	    	}
	        tabimg[newPage].setImageResource(R.drawable.pagedown);
	    } catch (Exception e) {
	    	
	    }
    }

}
