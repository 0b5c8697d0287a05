/*
 * Shows the diver's dashboard: module icons placed nine to a page in three rows of three, inside a
 * ViewPager with a PageControl row of dots that tracks the current page. onCreate inflates the
 * dashboard layout into the base activity's middle area and hides header-bar controls, including
 * the back button. DashboardControl then reads the module drawable names, labels, activity class
 * names and icon count from resources, and connects pager and dots in both directions. The adapter
 * builds each page's grid on request and launches the activity whose class name sits at the tapped
 * icon's index. onResume rebuilds the welcome text from saved first and last names.
 */
package com.zaltedor.android.scubadive.dashboard;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.zaltedor.android.diveflag.BaseActivity;
import com.zaltedor.android.diveflag.R;
import com.zaltedor.android.storage.SharedPreferenceUtil;

public class Diver_DashboardActivity extends BaseActivity {
	View view;
    private ViewPager dashboardPager;
    private DashboardPagerAdapter dashboardAdapter;
    private String[] moduleNames;
    private String[] moduleActivity;
    private String[] moduleImages;    
    private LayoutInflater inflater;
    private PageControl pageControl;
    private int pageCount,totalIconCount;
    /**
     * Shared cell index; instantiateItem rewrites it for each cell, so outside that method it just
     * holds the last cell computed.
     */
    private int index=0;   
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState,2);
        inflater=LayoutInflater.from(this);
        // Passing a non-null root attaches the inflated layout to the middle content, so
        // findViewById on the activity can reach pageControl and dashboardpager afterwards.
        view= inflater.inflate(R.layout.dashboard,getMiddleContent());

        setVisililtyAndText();
        // Needs the inflated layout, since it looks up views by id.
        DashboardControl();        

    }

    /**Used to change the visibility and text in the header bar of respective buttons.**/
    private void setVisililtyAndText()
    {
		setBtnSearchVisiblity(false);
		setBtnPendingVisibility(false);
    	setBtnRateEnable(false);
    	setLocationButtonVisibility(false);
		setModuleTitleBarVisibility(false);
		setUserTitleBarVisibility(false);
		// Set the visiblity of back button
		setBtnBackVisibility(false);
		
    }
 
    
    private void DashboardControl(){

    	// Image names, labels and class names line up by position, and every cell index below
    	// totalIconCount reads all three, so none may be shorter than that count.
    	moduleImages=getResources().getStringArray(R.array.moduleimages);
        moduleNames=getResources().getStringArray(R.array.modulenames);
        moduleActivity=getResources().getStringArray(R.array.moduleactivity);
        
        /**Count for total modules in Dashboard*/
        totalIconCount=Integer.parseInt(this.getResources().getString(R.string.iconCount));
        
        // Whole pages needed for nine icons each: 18 icons give (17/9)+1 = 2 pages and 19 give
        // (18/9)+1 = 3; an icon count of 0 still yields one page, because -1/9 truncates to 0.
        pageCount=((totalIconCount-1)/9)+1;
        pageControl=(PageControl)findViewById(R.id.pageControl);
        // Tapping a dot marks it and scrolls the pager smoothly to that page, after which the
        // pager's onPageSelected marks the same dot again.
        pageControl.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageChange(int currentPage) {
				pageControl.setPageTo(currentPage);
				dashboardPager.setCurrentItem(currentPage, true);
			}
        });
        pageControl.setPageTo(0);
        pageControl.setTotalPages(pageCount);
        final TableRow.LayoutParams leftSideParams = new TableRow.LayoutParams();
        leftSideParams.weight = 1;
        dashboardAdapter = new DashboardPagerAdapter();
        dashboardPager = (ViewPager) findViewById(R.id.dashboardpager);
        dashboardPager.setAdapter(dashboardAdapter);
        // When a swipe selects a page, the dot with that number is marked; the scroll-state and
        // scroll-offset callbacks are left empty.
        dashboardPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int arg0) {
				pageControl.setPageTo(arg0);
			}
        });
	}
    
    /**
     * Each page's key object is its inflated grid view; isViewFromObject matches that key by
     * identity, and destroyItem removes the same view.
     */
    private class DashboardPagerAdapter extends PagerAdapter {

    	@Override
    	public int getCount() {
    		return pageCount;
    	}
    	/**
    	 * A single listener for all icons; the tag set in instantiateItem gives the position in
    	 * moduleActivity to launch.
    	 */
    	View.OnClickListener clickListener=new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				stopProgress();
				Intent i=new Intent();
	        	// With CLEAR_TOP, an already running instance of the target in this task is
	        	// brought forward and the activities stacked above it are closed.
	        	i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);		
	        	Log.d("first", "DashboardActivity.this.getPackageName()");
	        	// Logs the class name the tapped icon resolves to, under the tag second.
	        	Log.d("second",moduleActivity[Integer.parseInt(v.getTag().toString())]);
	        	// The class name from the array is resolved inside this app's own package.
	        	i.setClassName(Diver_DashboardActivity.this.getPackageName(),moduleActivity[Integer.parseInt(v.getTag().toString())]);
	        	startActivity(i);
			}
    	};

    	@Override
    	public Object instantiateItem(View collection, int position) {
 
    		View dashgrid = inflater.inflate(R.layout.dashgrid, null);
    		TableRow[] tableRow=new TableRow[3];
    		tableRow[0]=(TableRow)dashgrid.findViewById(R.id.tableRow1);
    		tableRow[1]=(TableRow)dashgrid.findViewById(R.id.tableRow2);
    		tableRow[2]=(TableRow)dashgrid.findViewById(R.id.tableRow3);
    		// Row i and column j (1 to 3) give cell index position*9 + i*3 + j - 1, so each page
    		// covers nine consecutive modules.
    		for(int i=0;i<=2;i++)
    		{
    			for(int j=1;j<4;j++)
    			{
    				
    				// Example: page 2, row 0, column j=1 gives 18+0+1 = 19, minus one is 18, the
    				// first module of the third page.
    				index=(position*9)+(i*3)+j;
    				index=index-1;
	    			final TableRow.LayoutParams leftSideParams = new TableRow.LayoutParams();
	    			leftSideParams.weight = 1;
	    			View view=inflater.inflate(R.layout.dashboardgriditem, null);
	    			view.setLayoutParams(leftSideParams);
	    			ImageView moduleimg=(ImageView)view.findViewById(R.id.moduleimg);
	    			TextView modulenametxt=(TextView)view.findViewById(R.id.modulenametxt);
	    			
	    			// Cells at or past totalIconCount are added but INVISIBLE, so they still take
	    			// their space in the row; with 10 modules, page 1 fills only its first cell,
	    			// index 9.
	    			if(index<totalIconCount)
		    		{
		    			// The drawable is found by the name in the array; getIdentifier gives 0 if
		    			// that name has no drawable.
		    			int imageid=getResources().getIdentifier(moduleImages[index], "drawable", getPackageName());
			    		moduleimg.setImageResource(imageid);
			    		modulenametxt.setText(moduleNames[index]);
			    		// Stores the index that the click listener parses back from the tag.
			    		moduleimg.setTag(index);
			    		moduleimg.setOnClickListener(clickListener);
		    		}
	    			else view.setVisibility(View.INVISIBLE);
	    			tableRow[i].addView(view);
    			}
    		}
    		
    		
    		((ViewPager) collection).addView(dashgrid, 0);
    		return dashgrid;
    	}
    	 
    	/**
    	 * Detaches the page's grid when the pager lets that page go.
    	 */
    	@Override
    	public void destroyItem(View collection, int position, Object view) {
    		((ViewPager) collection).removeView((View) view);
    	}
 
    	@Override
    	public boolean isViewFromObject(View view, Object object) {
    		return view == ((View)object);
    	}
 
    	@Override
    	public void finishUpdate(View arg0) {}
    	/**
    	 * No pager state is kept: saveState returns null and restoreState ignores its input.
    	 */
    	@Override
    	public void restoreState(Parcelable arg0, ClassLoader arg1) {}
    	@Override
    	public Parcelable saveState() {return null;}
    	@Override
    	public void startUpdate(View arg0) {}
    	
    	
    }

    /**
     * This function will be called when user click the pending button of the header bar. 
     */
    protected void setPendingButton() {
                
    }

    /**
     *  This function will be called when user click the search button of the header bar. 
     */
    protected void setSearchButton() {
           
    }

    /**
     * Called on every return to the screen, so names saved in preferences since the last visit
     * show up; an absent name defaults to an empty string.
     */
    public void onResume() {
        super.onResume();
        stopProgress();
        setUserName("Welcome, "+SharedPreferenceUtil.getString("firstname", "")+" "+SharedPreferenceUtil.getString("lastname", ""));
    }
    

    /**
     * The respons from the service method  will be received in this function.
     * @param response The responsed json string value  will be received in this parameter.
     * @param action  The service method number used to identify which response is ursed to this fuction.   
     */
	@Override
	public void onResponse(String response, int action) {}
	
	/**
	 * For the back key, returns false and skips the base class's onKeyDown; all other keys go to
	 * the base class.
	 */
	@Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	    	switch(keyCode){	
		        case KeyEvent.KEYCODE_BACK:
		        	return false;
	    	}
	    	return super.onKeyDown(keyCode, event);
	    }
}
