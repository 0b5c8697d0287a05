/*
 * Loads one day's set of photographs from a server and shows each one as a page in a swipeable
 * pager, with its image, shooting details and links. onCreate sends a request on a background
 * thread, and onResponse parses the JSON "result" array into dataList and the static imageUrlList,
 * which stay index-aligned. Through handler, it then calls getPhotographyControl to fix pageCount
 * and wire up the page indicator, and only after that gives the pager the adapter. The adapter
 * builds each page on demand, turns the upload date into a relative label and shows a once-per-day
 * dialog. saveBitmap writes bitmaps to external storage, naming each file after the matching entry
 * in imageUrlList.
 */
package com.zaltedor.android.scubadive.photography;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.Spannable;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.zaltedor.android.diveflag.BaseActivity;
import com.zaltedor.android.diveflag.R;
import com.zaltedor.android.glide.Glide;
import com.zaltedor.android.http.HttpRequest;
import com.zaltedor.android.scubadive.newsfeed.WebLInkActivity;
import com.zaltedor.android.storage.SharedPreferenceUtil;
import com.zaltedor.android.util.NetworkUtil;
import com.zaltedor.android.util.URLSpanNoUnderline;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * handler, mContext, showToast, showProgress, stopProgress and showFullImage come from the
 * superclass. Request results arrive through the overridden onResponse.
 */
public class Photography extends BaseActivity {

	/**
	 * Label of the most recently instantiated page: "Today", "Yesterday", a long date, or "NA".
	 */
	private String date;
	/**
	 * First holds the requested date from the intent extra. instantiateItem later overwrites it
	 * with each page's modifiedAt in yyyy-MM-dd form.
	 */
	private String currDate;
	private com.zaltedor.android.scubadive.factofweek.PageControl pageControl;
	private ViewPager helpPager;
	/**
	 * Set only in getPhotographyControl, from dataList.size(). The adapter's getCount returns this
	 * field, not the list size.
	 */
	private  int pageCount;
	private PhotographyPagerAdapter photographyAdapter;
	private LayoutInflater inflater;
	/**
	 * Screen width in pixels, filled in by the runnable posted in onCreate. It reads 0 until that
	 * runnable has run.
	 */
	public static int width;
	private TextView txtChangeDate;
	/**
	 * Entry i is the image URL for row i of dataList. Both are cleared and refilled together in
	 * onResponse.
	 */
	public static ArrayList<String> imageUrlList = new ArrayList<String>();
	public static Bitmap[] fiveBitmap = new Bitmap[500];
	public static boolean saved = true;
	public static int formFullImage = 0;
	public static int imageURLpos = 0;
	private View app;
	/**
	 * Reassigned by every instantiateItem call, so it points at the frame of whichever page was
	 * built last, which may be a neighbour of the visible one.
	 */
	public static FrameLayout progress_layout;
	/**
	 * Reused for each request and cleared before it is refilled.
	 */
	private HashMap<String, String> params = new HashMap<String, String>();
	/**
	 * One map per result row, keyed by the JSON field names. The adapter shares this same list
	 * object.
	 */
	private ArrayList<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();
	private boolean isChecked = true;
	private LinearLayout layout_Notfound;
	/**
	 * Set when the not-found layout should appear after this load, that is on an empty result or
	 * an "Invalid Session." message. Cleared by the next request.
	 */
	private boolean isVisible = false;
	private View view;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, 1);
		inflater = LayoutInflater.from(this);
		mContext = this;
		// Because a parent is passed, inflate attaches the layout to it and returns that parent.
		// So view is the middle-content container, and later lookups through view search all of
		// it.
		view = inflater.inflate(R.layout.layout_photography,getMiddleContent());
		setAdd();
		Log.e("in OnCreate", "" + saved);
		txtChangeDate = (TextView) findViewById(R.id.txtChangeDate);
		visibilityANDsetText();

		layout_Notfound = (LinearLayout) view.findViewById(R.id.layout_notfound);

		txtChangeDate.setOnClickListener(this);

		// When offline, no request is sent, so the pager never receives an adapter on this visit.
		if (NetworkUtil.isOnline(this)) {
			// A missing extra gives null, which goes into the request params unchanged.
			currDate = getIntent().getStringExtra("currDate");
			sendRequestGetPhotographs(currDate);
		} else {
			showToast(getString(R.string.internet_not_available));
		}
		// Posting defers the measurement until after onCreate returns.
		handler.post(new Runnable() {
			@Override
			public void run() {
				DisplayMetrics displaymetrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
				width = displaymetrics.widthPixels;
			}
		});

	}

	@Override
	public void onClick(View v) {
		// The superclass's click handling runs first; this switch reacts only to the change-date
		// control.
		super.onClick(v);
		switch (v.getId()) {
			case R.id.txtChangeDate:
				if (saved == false){
					saved = true;
				}
				// The progress shown here is dismissed in onStop. onStop also finishes this
				// activity, so the date list replaces this screen rather than stacking on it.
				showProgress(getString(R.string.loading));
				Intent intent = new Intent(this, DateList_Activity.class);
				startActivity(intent);
				txtChangeDate.setVisibility(View.GONE);
				break;

			default:
				break;
		}

	}

	/**
	 * Sends userId and sessionId from shared preferences (empty string when absent) plus the date.
	 * Action code 1 is the only one onResponse handles.
	 */
	private void sendRequestGetPhotographs(String fDate) {
		// Hides the not-found layout left visible after an empty or "Invalid Session." response
		// before loading again.
		if(isVisible){
			layout_Notfound.setVisibility(View.GONE);
			isVisible = false;
		}

		showProgress(getString(R.string.loading));
		params.clear();
		params.put("userId", SharedPreferenceUtil.getString("id", ""));
		params.put("sessionId",
				SharedPreferenceUtil.getString("sessionId", ""));
		params.put("date", fDate);

		HttpRequest request = new HttpRequest(
				getString(R.string.scubashooterData), params, 1, this);
		// The request runs off the UI thread; the results come back through onResponse.
		new Thread(request).start();

	}
	/**
	 * Sets up the title bar for this screen and shows the change-date control again, since onClick
	 * hides it.
	 */
	private void visibilityANDsetText() {
		setTopModuleName("PHOTOGRAPHY");
		setUserTitleBarVisibility(false);
		setBtnSearchVisiblity(false);
		setBtnPendingVisibility(false);
		setLocationButtonVisibility(false);
		txtChangeDate.setVisibility(View.VISIBLE);
	}

	/**
	 * Empty on purpose: this screen has no search action.
	 */
	@Override
	protected void setSearchButton() {
	}

	/**
	 * Empty on purpose: this screen has no pending action.
	 */
	@Override
	protected void setPendingButton() {
	}


	/**
	 * Builds a fresh page view for each position, with no view recycling. Page content comes from
	 * dataList and imageUrlList at the same index.
	 */
	private class PhotographyPagerAdapter extends PagerAdapter {
		/**
		 * Maps each row key to the label shown beside its value. For example, "url" is shown as
		 * "Bibliography".
		 */
		HashMap<String, String> data = new HashMap<String, String>();
		private Context context;
		private ArrayList<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();

		/**
		 * Keeps the caller's list itself, so rows added or cleared later are seen here.
		 */
		public PhotographyPagerAdapter(Context context, ArrayList<HashMap<String, String>> dataList) {
			this.context = context;
			this.dataList = dataList;
			data.put("modifiedAt", "Upload Date");
			data.put("c_scentificname", "Scentific Name");
			data.put("c_commonname", "Common Name");
			data.put("c_location", "Location");
			data.put("c_diving", "Diving Center");
			data.put("c_lens", "Lens");
			data.put("c_housing", "Housing");
			data.put("c_strobes", "Strobes");
			data.put("c_date", "Date Shot");
			data.put("c_make", "Camera Make");
			data.put("c_camera", "Camera Model");
			data.put("c_whitebalance", "White Balance");
			data.put("c_exposuretime", "Exposure Time");
			data.put("c_aperturefnumber", "Aperture FNumber");
			data.put("c_isospeedrating", "ISO Speed Rating");
			data.put("c_focallength", "Focal Length");
			data.put("c_settings", "Settings");
			data.put("c_remark", "Remark");
			data.put("url", "Bibliography");
			data.put("facebookPage", "Facebook");
			data.put("facebookGroup","Facebook Group");
			data.put("facebookEditor","Editor's Choice");
		}

		@Override
		public int getCount() {
			// Matches dataList only after getPhotographyControl has run for the current data.
			return	pageCount;
		}

		@Override
		public Object instantiateItem(View container, final int position) {
			// Inflated without a parent, then added to the pager below.
			View view = inflater.inflate(R.layout.photographs, null);
			final ImageView helpmoduleimg = (ImageView) view
					.findViewById(R.id.helpmoduleimg);

			progress_layout = (FrameLayout) view
					.findViewById(R.id.progress_layout);


			//for replacing null value with NA and REMOVE blankvalues in textviews
			HashMap<String, String> map = dataList.get(position);
			// setValue writes "NA" into the shared row map itself. Later pages built for the same
			// position therefore read "NA", not the blank value.
			Iterator it = map.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry mapEntry = (Map.Entry) it.next();
				String value = (String) mapEntry.getValue();
				// if value in in null or empty ,remove it and replace with "NA"
				if(value.equals("") || value.equals("null")){
					map.remove(value);
					mapEntry.setValue("NA");
				}
			}


			// parse reads the yyyy-MM-dd prefix and ignores anything after it, so a modifiedAt
			// carrying a time after the date still parses.
			SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
			SimpleDateFormat parseFormat = new SimpleDateFormat("yyyy-MM-dd");
			SimpleDateFormat longFormat = new SimpleDateFormat("EEEE, MMMM dd, yyyy");
			Date orgDate = null;
			date = "";

			// If parsing fails, orgDate stays null and the date label falls through to "NA".
			try {
				orgDate = parseFormat.parse(dataList.get(position).get("modifiedAt"));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			String currentDate = dayFormat.format(new Date());
			// currDate and date are activity fields, so every instantiated page overwrites them
			// with its own modifiedAt. Whichever page was built last decides their value. A
			// modifiedAt that does not parse (NA) shows as NA.
			currDate = orgDate == null ? "NA" : dayFormat.format(orgDate);

			// Yesterday is derived by subtracting one calendar day from now, formatted the same
			// way as currentDate.
			Calendar cal = Calendar.getInstance();
			cal.setTime(new Date());
			cal.add(Calendar.DATE, -1);
			Date prevDate = cal.getTime();
			String previousDate = dayFormat.format(prevDate);

			// A row dated the device's current day shows "Today", and one dated the day before
			// shows "Yesterday". Any other row shows the weekday, month name, two-digit day and
			// year.
			if (currentDate.equals(currDate)) {
				date = "Today";
			} else if (previousDate.equals(currDate)) {
				date = "Yesterday";
			} else {
				date = orgDate == null ? "NA" : longFormat.format(orgDate);
			}

			((TextView) view.findViewById(R.id.field_c_upload_date)).setText(data.get("modifiedAt"));
			((TextView) view.findViewById(R.id.name_c_upload_date)).setText(date);

			((TextView) view.findViewById(R.id.field_c_scentificname)).setText(data.get("c_scentificname"));
			((TextView) view.findViewById(R.id.name_c_scentificname)).setText(dataList.get(position).get("c_scentificname"));
			((TextView) view.findViewById(R.id.field_c_commonname)).setText(data.get("c_commonname"));
			((TextView) view.findViewById(R.id.name_c_commonname)).setText(dataList.get(position).get("c_commonname"));
			((TextView) view.findViewById(R.id.field_c_location)).setText(data.get("c_location"));
			((TextView) view.findViewById(R.id.name_c_location)).setText(dataList.get(position).get("c_location"));
			((TextView) view.findViewById(R.id.field_c_diving)).setText(data.get("c_diving"));
			((TextView) view.findViewById(R.id.name_c_diving)).setText(dataList.get(position).get("c_diving"));
			((TextView) view.findViewById(R.id.field_c_lens)).setText(data.get("c_lens"));
			((TextView) view.findViewById(R.id.name_c_lens)).setText(dataList.get(position).get("c_lens"));
			((TextView) view.findViewById(R.id.field_c_housing)).setText(data.get("c_housing"));
			((TextView) view.findViewById(R.id.name_c_housing)).setText(dataList.get(position).get("c_housing"));
			((TextView) view.findViewById(R.id.field_c_strobes)).setText(data.get("c_strobes"));
			((TextView) view.findViewById(R.id.name_c_strobes)).setText(dataList.get(position).get("c_strobes"));
			((TextView) view.findViewById(R.id.field_c_date)).setText(data.get("c_date"));
			((TextView) view.findViewById(R.id.name_c_date)).setText(dataList.get(position).get("c_date"));
			((TextView) view.findViewById(R.id.field_c_make)).setText(data.get("c_make"));
			((TextView) view.findViewById(R.id.name_c_make)).setText(dataList.get(position).get("c_make"));
			((TextView) view.findViewById(R.id.field_c_camera)).setText(data.get("c_camera"));
			((TextView) view.findViewById(R.id.name_c_camera)).setText(dataList.get(position).get("c_camera"));
			((TextView) view.findViewById(R.id.field_c_whitebalance)).setText(data.get("c_whitebalance"));
			((TextView) view.findViewById(R.id.name_c_whitebalance)).setText(dataList.get(position).get("c_whitebalance"));
			((TextView) view.findViewById(R.id.field_c_exposuretime)).setText(data.get("c_exposuretime"));
			((TextView) view.findViewById(R.id.name_c_exposuretime)).setText(dataList.get(position).get("c_exposuretime"));
			((TextView) view.findViewById(R.id.field_c_aperturefnumber)).setText(data.get("c_aperturefnumber"));
			((TextView) view.findViewById(R.id.name_c_aperturefnumber)).setText(dataList.get(position).get("c_aperturefnumber"));
			((TextView) view.findViewById(R.id.field_c_isospeedrating)).setText(data.get("c_isospeedrating"));
			((TextView) view.findViewById(R.id.name_c_isospeedrating)).setText(dataList.get(position).get("c_isospeedrating"));
			((TextView) view.findViewById(R.id.field_c_focallength)).setText(data.get("c_focallength"));
			((TextView) view.findViewById(R.id.name_c_focallength)).setText(dataList.get(position).get("c_focallength"));
			((TextView) view.findViewById(R.id.field_c_settings)).setText(data.get("c_settings"));
			((TextView) view.findViewById(R.id.name_c_settings)).setText(dataList.get(position).get("c_settings"));
			((TextView) view.findViewById(R.id.field_c_remark)).setText(data.get("c_remark"));
			((TextView) view.findViewById(R.id.name_c_remark)).setText(dataList.get(position).get("c_remark"));


			((TextView) view.findViewById(R.id.name_c_remark)).setTag(position);

			((TextView) view.findViewById(R.id.field_c_url)).setText(data.get("url"));
			((TextView) view.findViewById(R.id.name_c_url)).setText(dataList.get(position).get("url"));
			((TextView) view.findViewById(R.id.name_c_url)).setTag(position);
			((TextView) view.findViewById(R.id.name_c_url)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The tag holds this page's position, so the handler reads the url of the row
					// that owns this view.
					int pos = (Integer) v.getTag();
					Intent intent = new Intent(Photography.this, WebLInkActivity.class);
					intent.putExtra("bloglink",dataList.get(pos).get("url"));
					intent.putExtra("module_title", "PHOTOGRAPHY" );
					startActivity(intent);
				}
			});

			((TextView) view.findViewById(R.id.name_c_url)).setTextColor(Color.BLACK);
			// Swaps any link spans in the text for non-underlined ones. The cast requires the
			// TextView to hold Spannable text.
			removeUnderlines((Spannable) ((TextView) view.findViewById(R.id.name_c_url)).getText());

			((TextView) view.findViewById(R.id.field_c_fbScuba)).setText(data.get("facebookPage"));
			((TextView) view.findViewById(R.id.name_c_fbScuba)).setTextColor(Color.BLACK);
			((TextView) view.findViewById(R.id.name_c_fbScuba)).setText(dataList.get(position).get("facebookPage"));
			removeUnderlines((Spannable) ((TextView) view.findViewById(R.id.name_c_fbScuba)).getText());
			((TextView) view.findViewById(R.id.name_c_fbScuba)).setTag(position);
			((TextView) view.findViewById(R.id.name_c_fbScuba)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int pos = (Integer) v.getTag();
					Intent intent = new Intent(Photography.this, WebLInkActivity.class);
					// The target is a fixed address, not taken from the row.
					intent.putExtra("bloglink","https://www.facebook.com/Scubashooters");
					intent.putExtra("module_title", "PHOTOGRAPHY" );
					startActivity(intent);
				}
			});
			((TextView) view.findViewById(R.id.field_c_fbGroupScuba)).setText(data.get("facebookGroup"));
			((TextView) view.findViewById(R.id.name_c_fbGroupScuba)).setTextColor(Color.BLACK);
			((TextView) view.findViewById(R.id.name_c_fbGroupScuba)).setText(dataList.get(position).get("facebookGroup"));
			removeUnderlines((Spannable) ((TextView) view.findViewById(R.id.name_c_fbGroupScuba)).getText());
			((TextView) view.findViewById(R.id.name_c_fbGroupScuba)).setTag(position);
			((TextView) view.findViewById(R.id.name_c_fbGroupScuba)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int pos = (Integer) v.getTag();
					Intent intent = new Intent(Photography.this, WebLInkActivity.class);
					intent.putExtra("bloglink","https://"+dataList.get(pos).get("facebookGroup"));
					intent.putExtra("module_title", "PHOTOGRAPHY" );
					startActivity(intent);
				}
			});

			((TextView) view.findViewById(R.id.field_c_Scubalink)).setText(data.get("facebookEditor"));
			((TextView) view.findViewById(R.id.name_c_fb)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Photography.this, WebLInkActivity.class);
					intent.putExtra("module_title", "PHOTOGRAPHY" );
					// The same fixed editor's-choice address is used for every page.
					intent.putExtra("bloglink","http://www.scubashooters.net/index.php?s=scuba-diving&act=display&qd=editor");
					startActivity(intent);
				}
			});

			// Html.fromHtml on this plain text yields styled text with no link spans; the click
			// listener above does the navigation.
			String str_links = "Click here to view more";
			((TextView) view.findViewById(R.id.name_c_fb)).setText(Html.fromHtml(str_links));

			// load image from url in imageview
			Glide.load(imageUrlList.get(position))
					.placeholder(R.drawable.loadingimg)
					.into(helpmoduleimg);
			Log.e("in InstatniateItem",""+saved);

			// CENTER_CROP fills the ImageView and trims whatever overflows.
			helpmoduleimg.setScaleType(ImageView.ScaleType.CENTER_CROP);
			((ViewPager) container).addView(view, 0);

			// Date of the last shown dialog. The default "currentdate" never equals a yyyy-MM-dd
			// string, so the first "Today" set always qualifies.
			String curentdatecheck = SharedPreferenceUtil.getString("currentdate", "currentdate");

			// notify once per day, when the fifth photo of today's set is shown
			if (!curentdatecheck.equalsIgnoreCase(currentDate) && date.equalsIgnoreCase("Today") && position == 4) {
				// The date is stored before the dialog is shown, so rebuilding page 4 later the
				// same day does not show the dialog again.
				SharedPreferenceUtil.putValue("currentdate", currentDate);
				SharedPreferenceUtil.save();


				// Clears the loading indicator before the dialog appears over the page.
				stopProgress();
				// context is the activity passed in from onResponse, and a dialog needs an
				// activity context to be shown.
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
				alertDialog.setTitle("Photography");
				alertDialog.setMessage(date+"'s Top 5 Photos Has been Downloaded to the Dive Flag App Album on This Device");

				// The listener does nothing; the button's default dismissal closes the dialog.
				alertDialog.setNegativeButton("Close", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				alertDialog.show();
			}
			// Tapping anywhere on the page opens the full image for this position's URL.
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showFullImage(imageUrlList.get(position));

				}
			});

			return view;
		}

		/**
		 * Each URLSpan is removed and replaced by a URLSpanNoUnderline with the same URL over the
		 * same range. getSpans returns an array, so changing spans inside the loop does not
		 * disturb the iteration.
		 */
		public void removeUnderlines(Spannable text) {
			URLSpan[] spans = text.getSpans(0, text.length(), URLSpan.class);

			for (URLSpan span : spans) {
				int start = text.getSpanStart(span);
				int end = text.getSpanEnd(span);
				text.removeSpan(span);
				span = new URLSpanNoUnderline(span.getURL());
				text.setSpan(span, start, end, 0);
			}
		}

		@Override
		public void destroyItem(View container, int position, Object view) {
			((ViewPager) container).removeView((View) view);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself, so identity comparison is enough.
			return view == ((View) object);
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved; restoreState ignores whatever it is given.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}



	/**
	 * Creates a single DiveFlag folder under external storage and writes each bitmap as a PNG,
	 * where the quality argument has no effect. The file name is the last path segment of the URL
	 * at the same index, so a URL ending in "/abc.jpg" gives a file named abc.jpg. imageUrlList
	 * needs at least bitmaps.length entries. If the folder cannot be created, nothing is written.
	 */
	public static void saveBitmap(Bitmap[] bitmaps) {
		File folder = new File(Environment.getExternalStorageDirectory()
				+ "/DiveFlag");
		boolean success = true;
		if (!folder.exists()) {
			success = folder.mkdir();
		}

		if (success) {


			for (int cnt = 0; cnt < bitmaps.length; cnt++) {
				String[] strUrl = imageUrlList.get(cnt).split("/");
				String imageName = strUrl[strUrl.length - 1];

				Bitmap bitmap = bitmaps[cnt];
				File imagePath = new File(folder + "/" + imageName);
				FileOutputStream fos;
				try {
					fos = new FileOutputStream(imagePath);
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
					fos.flush();
					fos.close();
				} catch (FileNotFoundException e) {
					// A failed write is logged and the loop moves on to the next bitmap.
					Log.e("GREC", e.getMessage(), e);
				} catch (IOException e) {
					Log.e("GREC", e.getMessage(), e);
				}
			}
		}
	}


	@Override
	protected void onStop() {
		super.onStop();
		stopProgress();
		finish();
	}


	@Override
	public void onResponse(String response, int action) {
		try {
			// A null response or any other action code is ignored, and the loading indicator stays
			// up.
			if (response != null && action == 1) {
				final JSONObject jsonObject = new JSONObject(response);
				JSONArray jsonArray;
				// Both lists are cleared together so that their indexes stay aligned.
				dataList.clear();
				imageUrlList.clear();
				// A missing "result" array throws JSONException, which stops the progress
				// indicator and leaves the pager as it was.
				jsonArray = jsonObject.getJSONArray("result");

				if(jsonArray.length() > 0)
				{
					for (int i = 0; i < jsonArray.length(); i++) {

						JSONObject jObject = jsonArray.getJSONObject(i);
						HashMap<String, String> data = new HashMap<String, String>();
						// getString throws when a field is absent, which aborts the parse after
						// the lists have already been cleared.
						data.put("c_date", jObject.getString("c_date"));
						data.put("c_scentificname", jObject
								.getString("c_scentificname"));
						data.put("c_commonname",
								jObject.getString("c_commonname"));
						data.put("c_location", jObject.getString("c_location"));
						data.put("c_diving", jObject.getString("c_diving"));
						data.put("c_lens", jObject.getString("c_lens"));
						data.put("c_housing", jObject.getString("c_housing"));
						data.put("c_strobes", jObject.getString("c_strobes"));
						data.put("c_make", jObject.getString("c_make"));
						data.put("c_camera", jObject.getString("c_camera"));
						data.put("c_whitebalance",
								jObject.getString("c_whitebalance"));
						data.put("c_exposuretime",
								jObject.getString("c_exposuretime"));
						data.put("c_aperturefnumber",
								jObject.getString("c_aperturefnumber"));
						data.put("c_isospeedrating",
								jObject.getString("c_isospeedrating"));
						data.put("c_focallength",
								jObject.getString("c_focallength"));
						data.put("c_settings", jObject.getString("c_settings"));
						data.put("c_remark", jObject.getString("c_remark"));
						// Stored but not shown; the adapter's Upload Date row reads modifiedAt.
						data.put("upload_date",
								jObject.getString("upload_date"));
						data.put("modifiedAt", jObject.getString("modifiedAt"));
						data.put("url", jObject.getString("url"));
						data.put("facebookGroup", jObject.getString("facebookGroup"));
						data.put("facebookPage", jObject.getString("facebookPage"));
						data.put("facebookEditor", jObject.getString("facebookEditor"));
						// Appended in the same iteration as dataList.add, so imageUrlList index i
						// always belongs to row i. The URL is the image base string resource plus
						// image_name.
						imageUrlList.add(getString(R.string.scubashooter_image)
								+ jObject.getString("image_name"));
						dataList.add(data);

						// The adapter holds the same dataList reference, not a copy. Only the
						// instance from the last iteration is kept, and it sees every row. With an
						// empty result no adapter is built, so the pager gets whatever
						// photographyAdapter held before while pageCount becomes 0.
						photographyAdapter = new PhotographyPagerAdapter(this, dataList);

					}

				} else {
					// An empty array is flagged so the not-found layout is shown once the pager is
					// updated.
					isVisible = true;
				}
				// Checked even when rows were returned. The response must carry "message", because
				// getString throws otherwise and the pager update below is then skipped.
				if("Invalid Session.".equals(jsonObject.getString("message"))) {
					isVisible = true;
					setUserActivity();
				}
				handler.post(new Runnable() {

					@Override
					public void run() {
						try {
							// The order matters here. getCount returns pageCount, which
							// getPhotographyControl sets from dataList.size(), so it must run
							// before setAdapter.
							getPhotographyControl();
							helpPager.setAdapter(photographyAdapter);
							stopProgress();
							// The not-found layout appears only when this load flagged it.
							if(isVisible) {
								layout_Notfound.setVisibility(View.VISIBLE);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		} catch (JSONException e) {
			stopProgress();
			e.printStackTrace();
		}
	}

	private void getPhotographyControl() {

		// For example, 5 rows give 5 pages, and the indicator is set to 5 pages starting at 0.
		pageCount = dataList.size();
		pageControl = (com.zaltedor.android.scubadive.factofweek.PageControl) findViewById(R.id.pageControl);
		// Clears the indicator children left over from an earlier load.
		pageControl.removeAllViews();

		helpPager = (ViewPager) findViewById(R.id.dashboardpager);
		// Two listeners keep the indicator and the pager in step: choosing a page on the indicator
		// scrolls the pager smoothly, and swiping the pager moves the indicator.
		pageControl.setOnPageChangeListener(new com.zaltedor.android.scubadive.factofweek.OnPageChangeListener() {
			@Override
			public void onPageChange(int currentPage) {
				pageControl.setPageTo(currentPage);
				helpPager.setCurrentItem(currentPage, true);

			}
		});
		pageControl.setTotalPages(pageCount);
		pageControl.setPageTo(0);
		TableRow.LayoutParams params = new TableRow.LayoutParams();
		params.weight = 1;

		helpPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				pageControl.setPageTo(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
									   int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});


	}


}
