/*
 * Shows a list of photo dates, first from the local tblPhotoDates table and then from the server
 * when the device is online and the saved "presentDate" differs from today. onCreate builds the
 * screen, loads the cached dates and may start sendRequestGetDates. Both onCreate and onResponse
 * hand the list to a new DateListAdapter through handler. onResponse parses the reply, stores it
 * with savePhotoDates and swaps it in as the new list. Tapping a row opens Photography with that
 * row's date string. dataList is shared by the click listener and the current adapter, and
 * onResponse replaces it together with the adapter.
 */
package com.zaltedor.android.scubadive.photography;

import android.annotation.SuppressLint;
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

	private ListView listView;
	private DateListAdapter dateListAdapter;
	private LayoutInflater inflater;
	private String dispDate;
	private View view;

	/**
	 * Only the "allDates" column is read back, in getAllphotoDates.
	 */
	private static final String GETALLDATE = "SELECT * FROM tblPhotoDates";

	private LinearLayout layout_sesssion;
	private ContentValues contentValues;

	private HashMap<String, String> params = new HashMap<String, String>();
	private ArrayList<String> dataList = new ArrayList<String>();
	/**
	 * Set when the server reports an invalid session, so the posted runnable in onResponse shows
	 * layout_session. sendRequestGetDates hides the panel again and clears the flag.
	 */
	private boolean isVisible = false;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, 2);

		inflater = LayoutInflater.from(this);
		mContext = this;
		
		view = inflater.inflate(R.layout.layout_datelist, getMiddleContent());
		listView = (ListView) findViewById(R.id.datelist);
		showProgress("Please wait...");

		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		Date date = new Date();
		Log.e("System format Date", dateFormat.format(date));

		layout_sesssion = (LinearLayout) view.findViewById(R.id.layout_session);

		setAdd();
		visibilityANDsetText();

		// This reads whatever the last save left, before any reply arrives. onResponse later
		// reads the server's dates into a new list, which replaces this one on the UI thread.
		dataList = getAllphotoDates();
		Log.e("DATE FROM DB", "" + dataList);

		if (NetworkUtil.isOnline(this)) {

			String presentDate = SharedPreferenceUtil.getString(
					"presentDate", "");
			Log.e("Present date", presentDate);

			// A request goes out only when the saved presentDate differs from today's yyyy-MM-dd
			// string. presentDate is written from the first element of a reply, so a reply whose
			// first date is today stops further requests until the day changes.
			if (!presentDate.equals(dateFormat.format(date))) {
				sendRequestGetDates();
			}
		} else {
			// Offline, no request is made and the cached list from the table is all that is shown.
			showToast(getString(R.string.internet_not_available));
		}

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long arg3) {
				Intent intent = new Intent(DateList_Activity.this,
						Photography.class);
				// The date comes from the activity's dataList, which is the same list held by the
				// current adapter, so the position matches the row tapped.
				intent.putExtra("currDate", dataList.get(position));
				System.out.println("selsected date..... :" + dispDate);
				startActivity(intent);
			}
		});

		// The runnable reads dataList when it runs, not when it is posted. Its stopProgress closes
		// the dialog opened at the top of onCreate.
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
	 * Replaces the whole table: every row is deleted, then one row is inserted per value. A single
	 * ContentValues is reused, with its "allDates" key overwritten on each pass. An empty list
	 * leaves the table empty. After a DbException, rows already deleted stay deleted, and the
	 * database is still closed if it was obtained.
	 */
	private void savePhotoDates(ArrayList<String> values) {
		contentValues = new ContentValues();
		SQLiteDatabase db = null;
		try {
			db = DatabaseUtil.getDatabaseInstance();
			db.execSQL("DELETE FROM tblPhotoDates");

			for (int cnt = 0; cnt < values.size(); cnt++) {
				contentValues.put("allDates",
						values.get(cnt));
				db.insert("tblPhotoDates", null,
						contentValues);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		if (db != null) {
			db.close();
		}

	}

	/**
	 * Collects every row's allDates in cursor order. On a DbException it returns whatever was read
	 * so far, possibly an empty list.
	 */
	private ArrayList<String> getAllphotoDates() {
		ArrayList<String> data = new ArrayList<String>();
		try {
			Cursor cursor = DatabaseUtil.getDatabaseInstance().rawQuery(
					GETALLDATE, null);
			while (cursor.moveToNext()) {
				data.add(cursor.getString(cursor
						.getColumnIndex("allDates")));
			}

			return data;
		} catch (DbException e) {
			e.printStackTrace();
		}

		return data;
	}

	/**
	 * set visibilities and texts..
	 */
	private void visibilityANDsetText() {
		setTopModuleName("PHOTOGRAPHY");
		setUserTitleBarVisibility(false);
		setBtnSearchVisiblity(false);
		setBtnPendingVisibility(false);
		setLocationButtonVisibility(false);
	}

	/**
	 * Sends userId and sessionId from shared preferences with action code 1, which onResponse
	 * checks before parsing. The request runs on its own thread, and onResponse passes its UI
	 * changes through handler.
	 */
	private void sendRequestGetDates() {

		if (isVisible) {
			layout_sesssion.setVisibility(View.GONE);
			isVisible = false;
		}

		showProgress(getString(R.string.loading));
		params.clear();
		params.put("userId",
				SharedPreferenceUtil.getString("id", ""));
		params.put("sessionId",
				SharedPreferenceUtil.getString("sessionId", ""));
		final HttpRequest request = new HttpRequest(
				getString(R.string.photography_datelist), params,
				1, this);

		new Thread(request).start();
	}

	@Override
	protected void setPendingButton() {
	}

	@Override
	protected void setSearchButton() {
	}

	@Override
	public void onResponse(String response, int action) {

		try {
			if (response != null && action == 1) {
				JSONObject jsonObject = new JSONObject(response);
				JSONArray jsonArray;
				final ArrayList<String> dates = new ArrayList<String>();
				
				// On "Invalid Session." the new list stays empty, and the session panel is shown
				// once the adapter is reset.
				if (!"Invalid Session.".equals(jsonObject.getString("message"))) {

					// Any message other than "Invalid Session." requires a "result" array. If it
					// is missing, the JSONException is caught below and the current list is kept.
					jsonArray = jsonObject.getJSONArray("result");

					for (int i = 0; i < jsonArray.length(); i++) {
						dates.add(jsonArray.getString(i));
						// presentDate is rewritten with element 0 and saved once per date in the
						// loop. With an empty array nothing is saved, so the next launch asks the
						// server again.
						SharedPreferenceUtil.putValue("presentDate",
								jsonArray.getString(0));
						SharedPreferenceUtil.save();
					}

					try {
						savePhotoDates(dates);
					} catch (Exception e) {
						e.printStackTrace();
					}
					

				} else {
					setUserActivity();
					isVisible = true;
				}

				// The runnable swaps dataList and the adapter in the same step, so click positions
				// keep matching the rows shown.
				final DateListAdapter adapter = new DateListAdapter(DateList_Activity.this,
						dates);
				handler.post(new Runnable() {
					public void run() {
						try {
							dataList = dates;
							dateListAdapter = adapter;
							listView.setAdapter(dateListAdapter);
							if (isVisible) {
								layout_sesssion.setVisibility(View.VISIBLE);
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

	@SuppressWarnings("rawtypes")
	public class DateListAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private Context context;
		private ArrayList<String> dataList = new ArrayList<String>();

		public DateListAdapter(Context context, List<String> objects) {
			this.context = context;
			this.dataList = (ArrayList) objects;
			inflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return dataList.size();
		}

		public String getItem(int position) {
			return dataList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("SimpleDateFormat")
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// A fresh holder is built on every call but discarded when a recycled view arrives;
			// the tagged holder on that view is used instead.
			ViewHolder holder = new ViewHolder();

			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.layout_datelist_container, null);
				holder.txtDate = (TextView) convertView
						.findViewById(R.id.dateContainer);
				holder.imgArrow = (ImageView) convertView
						.findViewById(R.id.arrow);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// dispDate keeps the last row bound, and the click listener only prints it.
			dispDate = dataList.get(position);

			// The first two labels depend on position alone, so the date strings of those rows are
			// not displayed.
			if (position == 0) {
				holder.txtDate.setText("Today");
			} else if (position == 1) {
				holder.txtDate.setText("Yesterday");
			} else {
				// Any other yyyy-MM-dd string is parsed and reformatted as "EEEE, MMMM dd, yyyy",
				// giving the full weekday, the month name, a two-digit day and the year.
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

		public class ViewHolder {
			TextView txtDate;
			ImageView imgArrow;
		}
	}
}
