/*
 * Shows one special deal read-only: the title, description, start and end dates and a link flag
 * come from the launching intent, and the submit button is hidden. Meanwhile it fetches the
 * category list from the server. onResponse with request id 1 builds a spinner list headed by a
 * "Select Category" placeholder, binds it through the handler, and selects the row matching the
 * intent's category. A status other than 1 only shows the server's message.
 */
package com.zaltedor.android.scubadive.special_deal;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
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
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpecialDeal_DetailActivity extends BaseActivity implements HttpCallback {

	private LayoutInflater inflater;
	private Spinner spnCategory;
	private SimpleAdapter categoryAdapter;
	private EditText edtDescription, edtTitle;
	private Button btnSubmit, btnStartDate, btnEndDate;
	private CheckBox checkBox;
	private HashMap<String, String> params;
	/**
	 * Spinner rows, each mapping category_id and category_name; after a successful response, index
	 * 0 holds the placeholder with id "0".
	 */
	private ArrayList<HashMap<String, String>> categoryList;
	View view;

	public SpecialDeal_DetailActivity() {
		params = new HashMap<String, String>();
		categoryList = new ArrayList<HashMap<String, String>>();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, 1);
		inflater = LayoutInflater.from(SpecialDeal_DetailActivity.this);
		view = inflater.inflate(R.layout.layout_special_detail, getMiddleContent());

		visibilityANDsetText();

		handler.post(new Runnable() {

			@Override
			public void run() {
				setAdd();
			}
		});

		// Offline, no categories load, so the spinner has no adapter while the other fields are
		// still filled from the intent.
		if (NetworkUtil.isOnline(SpecialDeal_DetailActivity.this)) {
			sendRequest();
		} else {
			showToast(getString(R.string.internet_not_available));
		}

		spnCategory = (Spinner) findViewById(R.id.spnCategory);
		edtDescription = (EditText) findViewById(R.id.edtDescription_specialdeal);
		edtTitle = (EditText) findViewById(R.id.edtTitle);
		btnSubmit = (Button) findViewById(R.id.btnSubmit_specialdeal);

		btnStartDate = (Button) findViewById(R.id.btnStartDate);
		btnEndDate = (Button) findViewById(R.id.btnEndDate);

		checkBox = (CheckBox) findViewById(R.id.cheackbox_specialdeal);

		// These fields are filled straight from intent extras, not from the server response.
		edtDescription.setText(getIntent().getStringExtra("description"));
		edtTitle.setText(getIntent().getStringExtra("title"));
		btnStartDate.setText(getIntent().getStringExtra("start_date"));
		btnEndDate.setText(getIntent().getStringExtra("end_date"));
		// The checkbox is disabled so it only displays the link flag; "1" in any letter case
		// checks it, anything else leaves it unchecked, with the same drawable either way.
		checkBox.setEnabled(false);

		if (getIntent().getStringExtra("link").equalsIgnoreCase("1")) {
			checkBox.setChecked(true);
			checkBox.setButtonDrawable(R.drawable.checkboxstyle);
		} else {
			checkBox.setChecked(false);
			checkBox.setButtonDrawable(R.drawable.checkboxstyle);
		}
		btnSubmit.setVisibility(View.GONE);
	}

	private void visibilityANDsetText() {
		setTopModuleName("CUSTOMER SPECIAL");
		setLocationButtonVisibility(false);
		setBtnSearchVisiblity(false);
		setBtnPendingVisibility(false);
	}

	private void sendRequest() {
		showProgress(getString(R.string.loading));
		// Unlike the list screen, params is not cleared here; only these two keys are ever put, so
		// each call overwrites them.
		params.put("userId", SharedPreferenceUtil.getString("id", ""));
		params.put("sessionId", SharedPreferenceUtil.getString("sessionId", ""));
		HttpRequest request = new HttpRequest(getString(R.string.baseurl) + "/getCategories", params,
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
	public void onResponse(final String response, int requestId) {
		// The base class sees every response first, then request id 1 is handled here.
		super.onResponse(response, requestId);
		if (response != null) {

			switch (requestId) {
				case 1:
					Log.e("", response);
					try {
						JSONObject jsonObject = new JSONObject(response);
						if (jsonObject.getInt("status") == 1) {
							HashMap<String, String> template = new HashMap<String, String>();
							template.put("category_id", "0");
							template.put("category_name", "Select Category");
							categoryList.add(template);

							// Categories are read from the message array, not data; the same key
							// holds the error text when status is not 1.
							JSONArray jsonArray = jsonObject.getJSONArray("message");
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jObject = jsonArray.getJSONObject(i);
								HashMap<String, String> data = new HashMap<String, String>();
								data.put("category_id", jObject.getString("category_id"));
								data.put("category_name", jObject.getString("category_name"));
								categoryList.add(data);
							}
							// Only category_name is shown per row; two server categories give
							// three spinner rows, the placeholder at 0 and the categories at 1 and
							// 2.
							categoryAdapter = new SimpleAdapter(this, categoryList,
									R.layout.listitem_spinner, new String[] { "category_name" },
									new int[] { R.id.txt_title });

							handler.post(new Runnable() {

								@Override
								public void run() {
									stopProgress();
									spnCategory.setAdapter(categoryAdapter);
									// Selects the row whose id is the category_id extra.
									for (int i = 0; i < categoryList.size(); i++)
										if (categoryList.get(i).get("category_id").equals(getIntent().getStringExtra("category_id")))
											spnCategory.setSelection(i);
								}
							});

						} else {
							handler.post(new Runnable() {

								@Override
								public void run() {
									try {
										// On a status other than 1 this screen stays open, unlike
										// the list screen, which finishes.
										JSONObject jsonObject = new JSONObject(response);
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
					break;
			}
		}
	}

}
