/*
 * Lets a business create a customer special deal with a title, description, category, start and
 * end dates, and a link flag. onCreate wires the views and, if the device is online, fetches
 * categories from getCategories as action 1, and onResponse fills the category spinner with a
 * leading placeholder entry. The date buttons open DatePickerDialogs through showDialog and
 * onCreateDialog, and the picked date is written back as the button's text. On submit, Validate
 * gates sendRequestForNewDeal, which posts to addSpecialDeal as action 2, and a success reply
 * opens Special_DealActivity and finishes this screen.
 */
package com.zaltedor.android.scubadive.special_deal;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.SimpleAdapter;
import android.widget.Spinner;

import com.zaltedor.android.diveflag.BaseActivity;
import com.zaltedor.android.diveflag.R;
import com.zaltedor.android.http.HttpCallback;
import com.zaltedor.android.http.HttpRequest;
import com.zaltedor.android.storage.SharedPreferenceUtil;
import com.zaltedor.android.util.NetworkUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Customer_SpecialActivity extends BaseActivity implements
		HttpCallback {
	private LayoutInflater inflater;
	View view;
	private Spinner spnCategory;
	private SimpleAdapter categoryAdapter;
	private HashMap<String, String> params = new HashMap<String, String>();
	private ArrayList<HashMap<String, String>> categoryList = new ArrayList<HashMap<String, String>>();
	private EditText edtTitle, edtDescription;
	private Button btnSubmit, btnStartDate, btnEndDate;
	private CheckBox checkBox;
	/**
	 * Holds the date a picker opens on. Both pickers write their chosen date here, so the start
	 * and end pickers share it.
	 */
	private int day, month, year;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, 1);
		inflater = LayoutInflater.from(this);
		view = inflater.inflate(R.layout.layout_customer_special,
				getMiddleContent());
		// init must run before setListener, which attaches listeners to the buttons that init
		// finds.
		init();
		setListener();
		visibilityANDsetText();
		
		if(NetworkUtil.isOnline(this)){
			sendRequest();
		}else{
			showToast(getString(R.string.internet_not_available));
		}

		
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				setAdd();
			}
		});

	}

	private void init() {
		spnCategory = (Spinner) findViewById(R.id.spnCategory);
		edtDescription = (EditText) findViewById(R.id.edtDescription_specialdeal);
		edtTitle = (EditText) findViewById(R.id.edtTitle);
		btnSubmit = (Button) findViewById(R.id.btnSubmit_specialdeal);
		btnStartDate = (Button) findViewById(R.id.btnStartDate);
		btnEndDate = (Button) findViewById(R.id.btnEndDate);
		checkBox = (CheckBox) findViewById(R.id.cheackbox_specialdeal);
		// Seeds day, month and year with today's date for the pickers.
		getDate();
	}

	private void setListener() {
		// Submit clicks go to this activity's onClick, while the date buttons use touch and key
		// listeners instead of click.
		btnSubmit.setOnClickListener(this);
		btnStartDate.setOnTouchListener(Spinner_OnTouch);
		btnStartDate.setOnKeyListener(Spinner_OnKey);
		btnEndDate.setOnTouchListener(Spinner_OnTouchForENDDATE);
		btnEndDate.setOnKeyListener(Spinner_OnKeyFoENDDATE);
	}

	private void visibilityANDsetText() {
		setTopModuleName("CUSTOMER SPECIAL");
		setLocationButtonVisibility(false);
		setBtnSearchVisiblity(false);
		setBtnPendingVisibility(false);
	}

	@Override
	public void onClick(View view) {
		// BaseActivity's handler runs first for its own buttons.
		super.onClick(view);
		switch (view.getId()) {
		case R.id.btnSubmit_specialdeal:
			// When offline, submit does nothing and shows no message.
			if (NetworkUtil.isOnline(this)) {
				if (Validate()) {
					sendRequestForNewDeal();
				}

			}
			break;
		default:
			break;
		}
	}

	private void sendRequestForNewDeal() {
		showProgress(getString(R.string.loading));
		// params still holds the userId from the category request, so it is emptied before the
		// deal fields go in.
		params.clear();
		params.put("sessionId", SharedPreferenceUtil.getString("sessionId", ""));
		params.put("business_id", SharedPreferenceUtil.getString("id", ""));
		params.put("title", edtTitle.getText().toString());
		// Dates are sent as the button text, formatted in updateDate and updateEndDate.
		params.put("start_date", btnStartDate.getText().toString());
		params.put("end_date", btnEndDate.getText().toString());
		params.put("description", edtDescription.getText().toString());
		params.put("status", "0");
		// Validate rejects position 0, the "Select Category" entry, and -1, the position with no
		// adapter, which would make get throw.
		params.put("category_id", categoryList
				.get(spnCategory.getSelectedItemPosition()).get("category_id"));
		// The checkbox is sent as link 1 when checked and 0 otherwise.
		if (checkBox.isChecked()) {
			params.put("link", "1");
		} else {
			params.put("link", "0");
		}
		HttpRequest request = new HttpRequest(getString(R.string.baseurl)
				+ "/addSpecialDeal", params, 2, this);
		new Thread(request).start();
	}

	private boolean Validate() {
		// Checks the title, then the description, then the category, and shows only the first
		// failing message. Since nothing trims the text, spaces alone count as an entry.
		boolean valid = false;
		if (edtTitle.getText().toString().length() < 1) {
			showToast("Please Enter Title");
		} else if (edtDescription.getText().toString().length() < 1) {
			showToast("Please Enter Description");
		} else if (spnCategory.getSelectedItemPosition() < 1) {
			showToast("Please Select Category");
		} else {
			valid = true;
		}
		return valid;
	}

	private View.OnTouchListener Spinner_OnTouch = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {

			// Every touch is consumed, so the button never gets its normal press handling, and the
			// dialog opens only on ACTION_UP, once per tap.
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				showDialog(DATE_DIALOG_ID_FOR_START_DATE);
				break;
			}
			return true;
		}
	};
	/**
	 * These are dialog ids for showDialog, and onCreateDialog builds the matching picker for each.
	 */
	private final int DATE_DIALOG_ID_FOR_START_DATE = 1;

	private View.OnKeyListener Spinner_OnKey = new View.OnKeyListener() {
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			boolean consumed = false;
			// Only the D-pad centre key is consumed, and other keys pass on to the button.
			if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
				showDialog(DATE_DIALOG_ID_FOR_START_DATE);
				consumed = true;
			}
			return consumed;
		}
	};

	private View.OnTouchListener Spinner_OnTouchForENDDATE = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {

			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				showDialog(DATE_DIALOG_ID_FOR_END_DATE);
				break;
			}
			return true;
		}
	};

	private final int DATE_DIALOG_ID_FOR_END_DATE = 2;

	private View.OnKeyListener Spinner_OnKeyFoENDDATE = new View.OnKeyListener() {
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			boolean consumed = false;
			if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
				showDialog(DATE_DIALOG_ID_FOR_END_DATE);
				consumed = true;
			}
			return consumed;
		}
	};

	@Override
	protected Dialog onCreateDialog(int id) {
		// showDialog builds each id's dialog here once and then reuses it, so a picker opens on
		// whatever day, month and year held when it was first shown. Any other id returns null.
		Dialog dialog = null;

		switch (id) {
		case DATE_DIALOG_ID_FOR_START_DATE:
			dialog = new DatePickerDialog(this, startDate, year, month, day);
			break;

		case DATE_DIALOG_ID_FOR_END_DATE:
			dialog = new DatePickerDialog(this, endDate, year, month, day);
			break;
		}
		return dialog;
	}

	private void getDate() {
		Calendar cal = Calendar.getInstance();
		year = cal.get(Calendar.YEAR);
		month = cal.get(Calendar.MONTH);
		day = cal.get(Calendar.DAY_OF_MONTH);
	}

	private DatePickerDialog.OnDateSetListener startDate = new DatePickerDialog.OnDateSetListener() {

		public void onDateSet(DatePicker view, int year, int month, int day) {
			// The picked date is written into the shared fields before formatting, because
			// updateDate reads it from there.
			Customer_SpecialActivity.this.year = year;
			Customer_SpecialActivity.this.month = month;
			Customer_SpecialActivity.this.day = day;
			updateDate();
		}

	};
	private StringBuilder startdate, end_date;

	protected void updateDate() {
		// DatePicker months start at 0, so one is added: day 5 with month index 2 gives 5-3-
		// followed by the year.
		startdate = new StringBuilder().append(day).append('-')
				.append(month + 1).append('-').append(year);
		btnStartDate.setText(startdate.toString());
	}

	private DatePickerDialog.OnDateSetListener endDate = new DatePickerDialog.OnDateSetListener() {

		public void onDateSet(DatePicker view, int year, int month, int day) {
			Customer_SpecialActivity.this.year = year;
			Customer_SpecialActivity.this.month = month;
			Customer_SpecialActivity.this.day = day;
			updateEndDate();
		}

	};

	protected void updateEndDate() {
		end_date = new StringBuilder().append(day).append('-')
				.append(month + 1).append('-').append(year);
		btnEndDate.setText(end_date.toString());
	}

	private void sendRequest() {
		showProgress(getString(R.string.loading));
		// params is still empty at this point, so it carries only userId and sessionId.
		params.put("userId", SharedPreferenceUtil.getString("id", ""));
		params.put("sessionId", SharedPreferenceUtil.getString("sessionId", ""));
		HttpRequest request = new HttpRequest(getString(R.string.baseurl)
				+ "/getCategories", params, 1, this);
		new Thread(request).start();

	}

	@Override
	public void onResponse(String response, int action) {
		// Progress is stopped for both actions before the reply is examined.
		stopProgress();
		if (response != null) {
			// Action 1 is the category reply and action 2 the new-deal reply, matching the codes
			// given to HttpRequest.
			if (action == 1) {
				Log.e("", response);
				try {
					JSONObject jsonObject = new JSONObject(response);
					if (jsonObject.getInt("status") == 1) {
						// placeholder entry shown first in the spinner
						HashMap<String, String> data1 = new HashMap<String, String>();
						data1.put("category_id", "0");
						data1.put("category_name", "Select Category");
						categoryList.add(data1);
						JSONArray jsonArray = jsonObject
								.getJSONArray("message");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jObject = jsonArray.getJSONObject(i);
							HashMap<String, String> data = new HashMap<String, String>();
							data.put("category_id",
									jObject.getString("category_id"));
							data.put("category_name",
									jObject.getString("category_name"));
							categoryList.add(data);
						}
						// The spinner shows each entry's category_name in txt_title, and
						// sendRequestForNewDeal later reads category_id from the same position.
						categoryAdapter = new SimpleAdapter(this, categoryList,
								R.layout.listitem_spinner, new String[] { "category_name" },
								new int[] { R.id.txt_title });
						// Setting the adapter changes a view, so it is posted through handler.
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								spnCategory.setAdapter(categoryAdapter);
							}
						});
						
					} else {
						// On a status other than 1, the reply is parsed again inside the posted
						// runnable and its message shown as a toast.
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								try {
									JSONObject jsonObject=new JSONObject(response);
									showToast(jsonObject.getString("message"));
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else if (action==2) {
				Log.e("", response);
				try {
					// The reply is parsed here, but the status check and follow-up run in the
					// posted runnable because they show toasts and start an activity.
					final JSONObject jsonObject = new JSONObject(response);
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							try {
								if (jsonObject.getInt("status") == 1) {
									stopProgress();
									showToast("Special Deal Added Successfully.");
									Intent intent=new Intent(Customer_SpecialActivity.this, Special_DealActivity.class);
									// The addspecialdeal extra is set to true for
									// Special_DealActivity, and this screen is finished so Back
									// does not return to the filled form.
									intent.putExtra("addspecialdeal", true);
									startActivity(intent);
									finish();
								} else {
									showToast(jsonObject.getString("message"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected void setPendingButton() {

	}

	@Override
	protected void setSearchButton() {

	}

}
