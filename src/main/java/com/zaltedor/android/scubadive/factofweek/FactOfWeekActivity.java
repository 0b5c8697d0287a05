/*
 * Shows the pages for one dive animal as a swipeable pager. onCreate sends a request with the
 * diveAnimalId extra on its own Thread. onResponse parses the JSON array into dataList, then posts
 * work to the handler that sets pageCount, wires the PageControl dots and the ViewPager to follow
 * each other, and only then attaches the adapter. The inner adapter reads each page's text and
 * image from the shared dataList and sizes itself from pageCount, so both must be filled before
 * the adapter is set.
 */
package com.zaltedor.android.scubadive.factofweek;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;

import com.zaltedor.android.diveflag.BaseActivity;
import com.zaltedor.android.diveflag.R;
import com.zaltedor.android.glide.Glide;
import com.zaltedor.android.http.HttpCallback;
import com.zaltedor.android.http.HttpRequest;
import com.zaltedor.android.storage.SharedPreferenceUtil;
import com.zaltedor.android.util.NetworkUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FactOfWeekActivity extends BaseActivity implements HttpCallback {
	
	/**
	 * Shared across requests; cleared before each fill.
	 */
	private HashMap<String, String> params = new HashMap<String, String>();
	/**
	 * Filled by onResponse and handed by reference to the adapter, which reads pages from it by
	 * position.
	 */
	private ArrayList<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();

	private FactOfWeekPagerAdapter factOfWeekAdapter;

	private ViewPager helpPager;
	private PageControl pageControl;

	/**
	 * Set from dataList.size() in getFactOfWeekControl; the adapter's getCount returns it, so it
	 * stays 0 until a successful response.
	 */
	private int pageCount;
	private int width;
	private int height;

	private LayoutInflater inflater;

	View view;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, 1);
		inflater = LayoutInflater.from(this);
		view = inflater.inflate(R.layout.layout_factofweek, getMiddleContent());
		visibilityANDsetText();

		// When offline, only a toast is shown and no pages load.
		if (NetworkUtil.isOnline(this)) {
			sendRequestGetFactOfWeek();
		} else {
			showToast(getString(R.string.internet_not_available));
		}

		handler.post(new Runnable() {

			@Override
			public void run() {
				// Screen size plus 50 pixels on each axis; for example, a 1080x1920 display gives
				// 1130 by 1970.
				DisplayMetrics display = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(display);
				width = display.widthPixels + 50;
				height = display.heightPixels + 50;
			}
		});
		handler.post(new Runnable() {
			@Override
			public void run() {
				setAdd();
			}
		});
	}

	/**
	 * Method for sending Server Request to get Fact Of Week Data.
	 * 
	 * parameter :
	 * 
	 * sessionId userId diveAnimalId
	 * 
	 * 
	 */
	private void sendRequestGetFactOfWeek() {
		showProgress(getString(R.string.loading));
		// Cleared so that no key from an earlier call remains in the reused map.
		params.clear();
		params.put("sessionId", SharedPreferenceUtil.getString("sessionId", ""));
		params.put("userId", SharedPreferenceUtil.getString("id", ""));
		// Taken from the intent that opened this screen, where FactOfWeek_SecondTier_List put the
		// tapped row's id.
		params.put("diveAnimalId",
				getIntent().getStringExtra("diveAnimalId"));

		// Action 1 tags this request; onResponse handles no other action.
		HttpRequest request = new HttpRequest(getString(R.string.baseurl)
				+ "/getDiveAnimalPage", params, 1, this);
		new Thread(request).start();
	}

	private void visibilityANDsetText() {
		setBtnSearchVisiblity(false);
		setBtnPendingVisibility(false);
	}

	/**
	 * Pager adapter showing one fact page per item of the server response.
	 * 
	 */
	private class FactOfWeekPagerAdapter extends PagerAdapter {
		private Context context;
		/**
		 * Replaced in the constructor by the activity's own list, so anything added there shows up
		 * here.
		 */
		private ArrayList<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();

		public FactOfWeekPagerAdapter(FactOfWeekActivity context,
				ArrayList<HashMap<String, String>> dataList) {
			this.context = context;
			this.dataList = dataList;
		}

		public int getCount() {
			// Returns the activity's pageCount, not dataList.size(), so the count changes only
			// when getFactOfWeekControl runs.
			return pageCount;
		}

		public Object instantiateItem(View collection, final int position) {
			View view = inflater.inflate(R.layout.factgriditem, null);
			ImageView helpmoduleimg = (ImageView) view
					.findViewById(R.id.helpmoduleimg);
			TextView helpmoduletxt = (TextView) view
					.findViewById(R.id.txtTitle);
			ScrollView scroolView = (ScrollView) view.findViewById(R.id.sc); 
			// An empty description hides the whole scroll area; otherwise the text goes into the
			// title view inside it.
			if (dataList.get(position).get("pageDescription").equalsIgnoreCase("")) {

				scroolView.setVisibility(View.GONE);

			} else {
				helpmoduletxt.setText(dataList.get(position).get(
						"pageDescription"));
			}
			
			
			// The image URL is the fact_imgurl string resource followed by the page's pageImage
			// value.
			String imgUrrl = getString(R.string.fact_imgurl) + dataList.get(position).get(
					"pageImage");
			Log.d("fact_image", getString(R.string.fact_imgurl) +  dataList.get(position).get(
					"pageImage"));
			Glide.load(imgUrrl).placeholder(R.drawable.defaultphoto_for_list).into(
					helpmoduleimg);
			((ViewPager) collection).addView(view, 0);
			// The top title is set to this page's name each time a page is built.
			setTopModuleName(dataList.get(position).get("description"));

			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Tapping a page opens the same image URL in full size.
					showFullImage(getString(R.string.fact_imgurl) + dataList.get(position).get("pageImage"));
				}
			});

			return view;
		}

		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView((View) arg2);

		}

		@Override
		public void finishUpdate(View arg0) {

		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == ((View) arg1);
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {

		}

		@Override
		public Parcelable saveState() {
			// No pager state is kept, so restoreState has nothing to read.
			return null;
		}

		@Override
		public void startUpdate(View arg0) {

		}

	}

	@Override
	protected void setPendingButton() {
	}

	@Override
	protected void setSearchButton() {
	}

	@Override
	public void onResponse(String response, int action) {
		// A null response or any other action is ignored.
		if (response != null && action == 1) {

			try {
				final JSONObject jsonObject = new JSONObject(response);

				// Status 1 means the pages are under "message"; any other status carries an error
				// text under that same key.
				if (jsonObject.getInt("status") == 1) {

					dataList.clear();

					JSONArray jsonArray = jsonObject.getJSONArray("message");

					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jObject = jsonArray.getJSONObject(i);
						HashMap<String, String> data = new HashMap<String, String>();
						data.put("pageId", jObject.getString("pageId"));
						data.put("pageDescription",
								jObject.getString("pageDescription"));
						data.put("pageImage", jObject.getString("pageImage"));
						// The server's diveAnimalId is stored under diveManualId, and name under
						// description, which instantiateItem uses as the title.
						data.put("diveManualId",
								jObject.getString("diveAnimalId"));
						data.put("active", jObject.getString("active"));
						data.put("description", jObject.getString("name"));

						dataList.add(data);
					}
					
					factOfWeekAdapter = new FactOfWeekPagerAdapter(
							FactOfWeekActivity.this, dataList);

					// getFactOfWeekControl must run before setAdapter: it sets pageCount, which
					// getCount returns, and looks up helpPager, which is null until then.
					handler.post(new Runnable() {

						@Override
						public void run() {
							getFactOfWeekControl();
							stopProgress();
							helpPager.setAdapter(factOfWeekAdapter);
						}
					});
				} else {

					handler.post(new Runnable() {

						@Override
						public void run() {
							try {
								stopProgress();

								// The error text is read inside the posted runnable, which needs
								// its own try.
								showToast(jsonObject.getString("message"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
				}
			} catch (JSONException e) {
				// On malformed JSON the progress stops directly here, not through the handler, and
				// no message is shown.
				stopProgress();
				e.printStackTrace();
			}

		}
	}

	private void getFactOfWeekControl() {

		// For example, a response with three pages gives pageCount 3 and dots for pages 0 to 2.
		pageCount = dataList.size();
		pageControl = (PageControl) findViewById(R.id.pageControl);
		helpPager = (ViewPager) findViewById(R.id.dashboardpager);
		// Choosing a dot marks it and moves the pager there with a smooth scroll.
		pageControl.setOnPageChangeListener(new OnPageChangeListener() {

			public void onPageChange(int currentPage) {
				pageControl.setPageTo(currentPage);
				helpPager.setCurrentItem(currentPage, true);

			}
		});

		pageControl.setTotalPages(pageCount);
		pageControl.setPageTo(0);
		TableRow.LayoutParams param = new TableRow.LayoutParams();
		param.weight = 1.0f;

		// Swiping the pager marks the matching dot, so dots and pager stay in step both ways.
		helpPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				pageControl.setPageTo(position);

			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

}
