/*
 * Row of page dots. setTotalPages creates one tappable image per page, and a tap reports that
 * page's number to the registered OnPageChangeListener. setPageTo and changePage swap images so
 * the current page shows pagedown and the others pageup.
 */
package com.zaltedor.android.scubadive.dashboard;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zaltedor.android.diveflag.R;

public class PageControl extends LinearLayout {
    private OnPageChangeListener onPageChangeListener;    
    private ImageView[]tabimg;
    private int coutButton;
    private Context context;
    
    public PageControl(Context context) {
        super(context);
        this.context = context;
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.BLACK);
        
    }
    
    /**
     * Used for XML inflation; unlike the other constructor it sets no orientation, gravity or
     * background.
     */
    public PageControl(Context context, AttributeSet attrs) {
    	super(context, attrs);
		this.context = context;
	}
    
    public void setOnPageChangeListener(OnPageChangeListener onPageChangeListener) {
        this.onPageChangeListener = onPageChangeListener;
    }
    
    /**
     * Must run before setPageTo or changePage, since it creates the image array they index; each
     * dot's tag is its zero-based page number.
     */
    public void setTotalPages(int totalPages) {
    	coutButton=totalPages;
    	LinearLayout menucategoryview=new LinearLayout(context);
    	tabimg = new ImageView[coutButton];
		for(int i=0;i<coutButton;i++)
		{
			tabimg[i]=new ImageView(context);
			tabimg[i].setImageResource(R.drawable.pageup);
			tabimg[i].setTag(i);
			tabimg[i].setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int pageNo=Integer.parseInt(v.getTag().toString());
					// A tap needs a listener to have been set.
					onPageChangeListener.onPageChange(pageNo);
				}
			});
			tabimg[i].setPadding(7, 0, 7, 0);
			menucategoryview.addView(tabimg[i]);
		}
		addView(menucategoryview);
		
    }

    /**
     * Only the two given dots change, so oldPage must be the dot currently marked.
     */
    public void changePage(int oldPage, int newPage) {
    	tabimg[oldPage].setImageResource(R.drawable.pageup);
    	tabimg[newPage].setImageResource(R.drawable.pagedown);
    }
    
    public void setPageTo(int newPage){
    	// Any exception, such as a page outside 0 to totalPages-1 or a call before setTotalPages,
    	// is caught and ignored.
    	try{
    		for(int i=0;i<coutButton;i++)
    		{
    			if(i!=newPage)
    			tabimg[i].setImageResource(R.drawable.pageup);
    		}
    		tabimg[newPage].setImageResource(R.drawable.pagedown);
		}catch (Exception e) {
			
		}
    }   
    
}
