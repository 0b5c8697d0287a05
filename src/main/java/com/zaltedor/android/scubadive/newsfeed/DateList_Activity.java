/*
 * Shows a list of news dates, first from the tblDiveNewsDates table and then, when online and the
 * stored feed_presentDate differs from today, from a server request run on its own thread.
 * onResponse parses the returned dates, saves the first one as feed_presentDate, rewrites the
 * table through saveNewsDates and posts a new DateListAdapter to the handler. On an invalid
 * session the list is emptied and the session layout is shown. Tapping a row opens NewsFeed with
 * that row's stored date string as the "currDate" extra.
 */
package com.zaltedor.android.scubadive.newsfeed;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltedor.android.diveflag.BaseActivity;
import com.zaltedor.android.diveflag.R;
import com.zaltedor.android.http.HttpRequest;
import com.zaltedor.android.storage.DatabaseUtil;
import com.zaltedor.android.storage.DbException;
import com.zaltedor.android.storage.SharedPreferenceUtil;
import com.zaltedor.android.util.NetworkUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DateList_Activity extends BaseActivity {
	private View view;
	private LayoutInflater inflater;
	/**
	 * Request parameters, cleared and refilled on each call to sendRequestGetDates.
	 */
	private HashMap<String, String> params = new HashMap<String, String>();
	private ListView listView;
	private LinearLayout layout_sesssion;
	private DateListAdapter dateListAdapter;
	/**
	 * There is no ORDER BY, so the order SQLite returns the rows in decides which date is labelled
	 * Today and which Yesterday.
	 */
	private static final String GETALLDATE = "SELECT * FROM tblDiveNewsDates";
	private ContentValues contentValues;
	private ArrayList<String> dataList = new ArrayList<String>();
	/**
	 * Set on an invalid session so the UI runnable shows layout_session. The next request hides
	 * the layout and clears the flag.
	 */
	private boolean isVisible = false;
	/**
	 * Assigned in the adapter's getView with the date of the last row bound. It is read only by
	 * the print in the click listener.
	 */
	private String dispDate;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, 2);
		inflater = LayoutInflater.from(this);
		mContext = this;
		view = inflater.inflate(R.layout.layout_datelist, getMiddleContent());
		listView = (ListView) findViewById(R.id.datelist);
		setAdd();
		showProgress("Please wait...");
		// Gives today's date in the same yyyy-MM-dd form that is compared against
		// feed_presentDate.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		Date date = new Date();
		layout_sesssion = (LinearLayout) view.findViewById(R.id.layout_session);
		visibilityANDsetText();
		// Read from the table before a request is started. onResponse later reads the server's
		// dates into a new list, which replaces this one on the UI thread.
		dataList = getAllNewsDates();
		Log.e("DATE FROM DB", dataList + "");
		// The server is asked only when online and the cached first date differs from today's date
		// in yyyy-MM-dd form. Otherwise the list comes from the table alone, and offline the
		// cached dates above still show.
		if (NetworkUtil.isOnline(this)) {
			String presentDate = SharedPreferenceUtil.getString("feed_presentDate",
					"");
			Log.e("Present date", presentDate);
			if (!(presentDate.equals(dateFormat.format(date)))) {
				sendRequestGetDates();
			}
		}

		else {
			showToast(getString(R.string.internet_not_available));
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(DateList_Activity.this, NewsFeed.class);
				// Indexes dataList directly. onResponse replaces dataList and the adapter in the
				// same UI runnable, so positions stay in step with what is shown.
				intent.putExtra("currDate", dataList.get(position));
				System.out.println("selsected date..... :" + dispDate);
				startActivity(intent);
			}

		});

		// The first adapter, built on the cached list, is posted to the UI thread, and
		// stopProgress runs there whether or not a request was started.
		handler.post(new Runnable() {

			@Override
			public void run() {
				try {
					dateListAdapter = new DateListAdapter(DateList_Activity.this,
							dataList);
					listView.setAdapter(dateListAdapter);
					stopProgress();

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

	}

	/**
	 * Deletes every row and then inserts one row per date, so the table ends up a copy of the
	 * latest server list. An empty list leaves the table empty. One ContentValues is reused, and
	 * put replaces allDates on each pass.
	 */
	private void saveNewsDates(ArrayList<String> result) {
		contentValues = new ContentValues();
		SQLiteDatabase db = null;
		try {
			db = DatabaseUtil.getDatabaseInstance();
			db.execSQL("DELETE FROM tblDiveNewsDates");
			for (int cnt = 0; cnt < result.size(); cnt++) {
				contentValues.put("allDates", result.get(cnt));
				db.insert("tblDiveNewsDates", null, contentValues);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		db.close();

	}

	/**
	 * Returns the allDates column of every row in cursor order. It returns an empty list when the
	 * table is empty or a DbException is thrown.
	 */
	private ArrayList<String> getAllNewsDates() {
		ArrayList<String> data = new ArrayList<String>();
		try {
			Cursor cursor = DatabaseUtil.getDatabaseInstance().rawQuery(GETALLDATE,
					null);
			while (cursor.moveToNext()) {
				data.add(cursor.getString(cursor.getColumnIndex("allDates")));
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return data;
	}

	private void visibilityANDsetText() {
		setTopModuleName("Dive News Daily");
		setUserTitleBarVisibility(false);
		setBtnSearchVisiblity(false);
		setBtnPendingVisibility(false);
		setLocationButtonVisibility(false);
	}

	/**
	 * Hides the session layout left over from an earlier invalid session. It then sends the stored
	 * id and sessionId. onResponse handles postCode 1, the same code passed here.
	 */
	private void sendRequestGetDates() {

		if (isVisible) {
			layout_sesssion.setVisibility(View.GONE);
			isVisible = false;
		}
		showProgress(getString(R.string.loading));
		params.clear();
		params.put("userId", SharedPreferenceUtil.getString("id", ""));
		params.put("sessionId", SharedPreferenceUtil.getString("sessionId", ""));
		HttpRequest httpRequest = new HttpRequest(
				getString(R.string.newsfeed_datelist), params,
				1, this);
		(new Thread(httpRequest)).start();

	}

	@Override
	public void onResponse(final String response, int postCode) {
		try {
			if (response != null) {
				// A null response, or a postCode other than 1, does nothing, and the progress
				// stays as it is.
				switch (postCode) {
					case 1:
						JSONObject responseData = new JSONObject(response);
						// A new list, made before the session check, so an invalid session leaves
						// an empty list rather than the old dates.
						final ArrayList<String> dates = new ArrayList<String>();
						// The message must match "Invalid Session." exactly. If the message key is
						// missing, getString throws and the catch below stops the progress.
						if (!("Invalid Session.").equals(responseData.getString("message")))
						 {
							JSONArray dateArray = responseData.getJSONArray("result");
							for (int i = 0; i < dateArray.length(); i++) {
								dates.add(dateArray.getString(i));
								// Each pass writes element 0, so feed_presentDate always holds the
								// first returned date. For an empty array nothing is stored, and
								// the next launch asks the server again.
								SharedPreferenceUtil.putValue("feed_presentDate",
										dateArray.getString(0));
								SharedPreferenceUtil.save();
							}

							try {
								saveNewsDates(dates);
							} catch (Exception e) {
								e.printStackTrace();
							}

						} else {
							isVisible = true;
							setUserActivity();

						}

						// The adapter is built on the response thread, but it is attached only
						// inside the UI runnable.
						final DateListAdapter adapter = new DateListAdapter(this, dates);
						handler.post(new Runnable() {

							@Override
							public void run() {
								try {
									dataList = dates;
									dateListAdapter = adapter;
									listView.setAdapter(dateListAdapter);

									if (isVisible)
										layout_sesssion.setVisibility(View.VISIBLE);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});

				}
			}
		} catch (JSONException e) {
			stopProgress();

			e.printStackTrace();
		}
	}

	@Override
	protected void setPendingButton() {

	}

	@Override
	protected void setSearchButton() {

	}

	/**
	 * Wraps the given list without copying it. The constructor casts to ArrayList, so any other
	 * List type throws ClassCastException.
	 */
	public class DateListAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private Context context;
		private ArrayList<String> dataList = new ArrayList<String>();

		public DateListAdapter(Context context, List<String> objects) {
			super();
			this.context = context;
			this.dataList = (ArrayList<String>) objects;
			inflater = LayoutInflater.from(this.context);
		}

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public String getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as its id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A fresh holder is made on every call. It is replaced by the stored tag when
			// convertView is recycled.
			ViewHolder holder = new ViewHolder();
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.layout_datelist_container,
						null);
				holder.txtDate = (TextView) convertView.findViewById(R.id.dateContainer);
				holder.imgArrow = (ImageView) convertView.findViewById(R.id.arrow);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			dispDate = dataList.get(position);
			// Rows 0 and 1 are labelled Today and Yesterday from their position alone, whatever
			// strings they hold. Later rows are parsed as yyyy-MM-dd and shown as full weekday,
			// month name, day and year.
			if (position == 0) {
				holder.txtDate.setText("Today");

			} else if (position == 1) {
				holder.txtDate.setText("Yesterday");


			} else {
				Date date = null;
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
				try {
					date = format.parse(dataList.get(position));
					System.out.println("Before: " + date);
				} catch (ParseException e) {
					e.printStackTrace();
				}

				SimpleDateFormat simpFormat = new SimpleDateFormat(
						"EEEE, MMMM dd, yyyy");
				String strDate = simpFormat.format(date);

				System.out.println("After:" + strDate);

				holder.txtDate.setText(strDate);
			}

			return convertView;

		}

		/**
		 * Keeps the views found once per inflated row, stored as the row's tag.
		 */
		public class ViewHolder {
			TextView txtDate;
			ImageView imgArrow;
		}
	}

}
