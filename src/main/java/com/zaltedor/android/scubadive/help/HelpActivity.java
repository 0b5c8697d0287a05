/*
 * Shows a swipeable help screen whose pages pair a title with a description taken from string
 * arrays, chosen by the stored usertype: "1" loads the business arrays with 12 pages, and any
 * other value loads the diver arrays with 17. onCreate inflates the help layout into the base
 * activity's middle area and sets up the title bar. It then builds the PageControl dot row and the
 * ViewPager. The two stay in step: tapping a dot moves the pager, and swiping the pager highlights
 * the matching dot.
 */
package com.zaltedor.android.scubadive.help;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.zaltedor.android.diveflag.BaseActivity;
import com.zaltedor.android.diveflag.R;
import com.zaltedor.android.storage.SharedPreferenceUtil;

/*************************************************************************************************************************************
 * Contains Diver/Business help slider.
 * Every help title and description can be seen in slider.
 ***************************************************************************************************************************************/
public class HelpActivity extends BaseActivity {

	private ViewPager helpPager;
	private HelpPagerAdapter helpAdapter;
	private LayoutInflater inflater;
	private String helpmoduleNames[];
	private String helpmoduleDesc[];
	private String business_helpmoduleNames[];
	private String business_helpmoduleDesc[];
	/**
	 * Hard-coded page total. getCount returns it, and the adapter indexes the name and description
	 * arrays with positions below it, so each array needs at least this many entries.
	 */
	private int pageCount;
	private PageControl pageControl;
	private Context context;
	View view;

	/**
	 * This method will override onCreate method and inflate the custom view
	 * into it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Both branches make the same call with 1, so login state does not change the setup here.
		if (!SharedPreferenceUtil.getBoolean("login",false)) {
			super.onCreate(savedInstanceState, 1);
		} else {
			super.onCreate(savedInstanceState, 1);
		}
		inflater = LayoutInflater.from(this);
		view = inflater.inflate(R.layout.help, getMiddleContent());
		context = this;
		setVisililtyAndText();
		// Read again under the same key in instantiateItem. The two reads must agree, because only
		// the arrays of the branch taken here are loaded and the other pair stays null.
		if (SharedPreferenceUtil.getString("usertype","").equalsIgnoreCase("1")) {
			businessHelpControl();
		} else {
			diverhelpControl();
		}
		// setAdd goes through handler.post instead of being called directly, so it runs after
		// onCreate has returned.
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				setAdd();
				
			}
		});
	}

	private void businessHelpControl() {
		business_helpmoduleNames = getResources().getStringArray(
				R.array.business_help_modulenames);
		business_helpmoduleDesc = getResources().getStringArray(
				R.array.business_help_moduledisc);
		pageCount = 12;
		pageControl = (PageControl) findViewById(R.id.pageControl);
		// The listener reads helpPager only when a dot is tapped, and by then helpPager has been
		// assigned below. setCurrentItem also fires onPageSelected, so setPageTo runs a second
		// time with the same page, which changes nothing.
		pageControl.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageChange(int page) {
				pageControl.setPageTo(page);
				helpPager.setCurrentItem(page, true);

			}
		});
		pageControl.setTotalPages(pageCount);
		// Highlights the first dot to match the pager's starting page, 0.
		pageControl.setPageTo(0);
		TableRow.LayoutParams p = new TableRow.LayoutParams();
		p.weight = 1.0f;
		helpAdapter = new HelpPagerAdapter();
		helpPager = (ViewPager) findViewById(R.id.dashboardpager);
		helpPager.setAdapter(helpAdapter);
		// Swipes arrive here, and the dot row follows the newly selected page. The scroll
		// callbacks are left empty.
		helpPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int page) {
				pageControl.setPageTo(page);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}

	private void setVisililtyAndText() {
		// Any extras in the launching intent, whatever they contain, switch the title from HELP to
		// FAQ.
		if (getIntent().getExtras() != null) {
			setActionMiddileBarName("FAQ");
		} else {
			setActionMiddileBarName("HELP");
		}
		setBtnSearchVisiblity(false);
		setBtnPendingVisibility(false);
		setBtnHelpEnable(false);
		setUserTitleBarVisibility(false);
		setModuleTitleBarVisibility(false);
		setLocationButtonVisibility(false);
		// Both branches disable the power and rate buttons, only in a different order.
		if (!SharedPreferenceUtil.getBoolean("login",false)) {
			setBtnPowerEnable(false);
			setBtnRateEnable(false);
		} else {
			setBtnRateEnable(false);
			setBtnPowerEnable(false);
		}
	}

	private void diverhelpControl() {
		helpmoduleNames = getResources().getStringArray(R.array.divermodulenames);
		helpmoduleDesc = getResources().getStringArray(R.array.divermoduledisc);
		// Diver help has 17 pages; the rest of the wiring matches businessHelpControl.
		pageCount = 17;
		pageControl = (PageControl) findViewById(R.id.pageControl);
		pageControl.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageChange(int page) {
				pageControl.setPageTo(page);
				helpPager.setCurrentItem(page, true);

			}
		});
		pageControl.setTotalPages(pageCount);
		pageControl.setPageTo(0);
		TableRow.LayoutParams p = new TableRow.LayoutParams();
		p.weight = 1.0f;
		helpAdapter = new HelpPagerAdapter();
		helpPager = (ViewPager) findViewById(R.id.dashboardpager);
		helpPager.setAdapter(helpAdapter);
		helpPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int page) {
				pageControl.setPageTo(page);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	/**
	 * Creates page views on demand and removes them when the pager discards them. The view
	 * returned by instantiateItem doubles as its key object.
	 */
	private class HelpPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pageCount;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// For each position, inflates helpgriditem and fills its title and body from the
			// arrays at that index. It wraps the result in a vertical LinearLayout that fills the
			// pager, adds it to the container and returns it. For usertype "1" and position 3, the
			// title is business_helpmoduleNames[3].
			if (SharedPreferenceUtil.getString("usertype","").equalsIgnoreCase("1")) {
				final LinearLayout lyaout = new LinearLayout(context);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.FILL_PARENT, 1.0f);
				lyaout.setLayoutParams(lp);
				lyaout.setOrientation(LinearLayout.VERTICAL);
				View view = inflater.inflate(R.layout.helpgriditem, null);
				TextView helpmodulenametxt = (TextView) view
						.findViewById(R.id.helpmoduletext);
				TextView helpmodulenameTitle = (TextView) view
						.findViewById(R.id.txtTitle);
				Log.d("Text", business_helpmoduleNames[position]);
				helpmodulenametxt.setText(business_helpmoduleDesc[position]);
				helpmodulenameTitle.setText(business_helpmoduleNames[position]);
				lyaout.addView(view);
				((ViewPager) container).addView(lyaout, 0);
				return lyaout;
			} else {
				final LinearLayout lyaout = new LinearLayout(context);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.FILL_PARENT, 1.0f);
				lyaout.setLayoutParams(lp);
				lyaout.setOrientation(LinearLayout.VERTICAL);
				View view = inflater.inflate(R.layout.helpgriditem, null);
				TextView helpmodulenametxt = (TextView) view
						.findViewById(R.id.helpmoduletext);
				TextView helpmodulenameTitle = (TextView) view
						.findViewById(R.id.txtTitle);
				helpmodulenametxt.setText(helpmoduleDesc[position]);
				helpmodulenameTitle.setText(helpmoduleNames[position]);
				lyaout.addView(view);
				((ViewPager) container).addView(lyaout, 0);
				return lyaout;

			}
		}

		@Override
		public void destroyItem(View container, int position, Object view) {
			((ViewPager) container).removeView((View) view);
		}

		/**
		 * Identity comparison works because instantiateItem returns the very view it added to the
		 * pager.
		 */
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == (View) object;
		}

		@Override
		public void finishUpdate(View arg0) {

		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {

		}

		/**
		 * Returning null saves no adapter state, and restoreState ignores whatever it receives.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {

		}

	}

	/**
	 * Empty overrides of base activity hooks: this screen handles no responses and sets up no
	 * search or pending button.
	 */
	@Override
	public void onResponse(String response, int action) {

	}

	@Override
	protected void setSearchButton() {

	}

	@Override
	protected void setPendingButton() {

	}

	protected boolean isRouteDisplayed() {
		return false;
	}

}
