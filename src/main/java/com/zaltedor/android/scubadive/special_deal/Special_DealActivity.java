/*
 * Shows special deals in one of two modes, chosen by the stored "usertype". Business users
 * (usertype "1") see their own deals: a tap opens the details, a long press asks to delete, and an
 * add button opens a form. Other users get a search form with a location field and a category
 * spinner that opens a result list. Both modes first fetch categories, and onResponse tells the
 * replies apart by action code: 1 for deals, 2 for categories and 3 for a delete. Its view changes
 * are posted through handler.
 */
package com.zaltedor.android.scubadive.special_deal;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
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

public class Special_DealActivity extends BaseActivity implements HttpCallback {
	LayoutInflater inflater;
	View view;
	private ListView listView;
	private SpecialDealAdapter adapter;
	/**
	 * Shared by every request builder, which fills it just before starting a request thread.
	 */
	private HashMap<String, String> params = new HashMap<String, String>();
	/**
	 * One map per deal, filled from action 1 or 3 replies. A row's list position is its index
	 * here, which the click and long-click handlers rely on.
	 */
	private ArrayList<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();
	/**
	 * After a successful load, entry 0 is the "All" choice with id "0", followed by the server's
	 * categories in order. Spinner positions index this list directly.
	 */
	private ArrayList<HashMap<String, String>> categoryList = new ArrayList<HashMap<String, String>>();
	private EditText edtLocation;
	private Spinner spnCategory;
	private Button btnSearch;
	private SimpleAdapter categoryAdapter;
	/**
	 * False until the first onResume has run, so onResume can tell a later return from the first
	 * showing.
	 */
	private boolean resumedBefore;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, 2);
		inflater = LayoutInflater.from(this);

		handler.post(new Runnable() {

			@Override
			public void run() {

				setAdd();
			}
		});

		// A missing preference reads as "", so it falls to the search mode. The compare ignores
		// case.
		if (SharedPreferenceUtil.getString("usertype", "").equalsIgnoreCase("1")) {
			view = inflater.inflate(R.layout.layout_special_deal, getMiddleContent());

			// The category reply drives the rest of this mode: it chains the deal request, whose
			// reply binds an adapter to listView.
			if (NetworkUtil.isOnline(this)) {
				sendRequestForCategory();
			} else {
				showToast(getString(R.string.internet_not_available));
			}

			listView = (ListView) findViewById(R.id.listview);
			listView.setCacheColorHint(Color.TRANSPARENT);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Closes any progress still showing before leaving for the detail screen.
					stopProgress();
					Intent intent = new Intent(Special_DealActivity.this, SpecialDeal_DetailActivity.class);
					// Extras reuse the row map's keys. The position indexes dataList because the
					// adapter was built from that same list.
					intent.putExtra("title", dataList.get(position).get("title"));
					intent.putExtra("description", dataList.get(position).get("description"));
					intent.putExtra("start_date", dataList.get(position).get("start_date"));
					intent.putExtra("end_date", dataList.get(position).get("end_date"));
					intent.putExtra("category_id", dataList.get(position).get("category_id"));
					intent.putExtra("link", dataList.get(position).get("link"));
					startActivity(intent);
				}
			});

			listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
					AlertDialog(position);
					// Consumed, so the long press does not also open the deal.
					return true;
				}
			});

			setTopModuleName("SPECIAL DEAL");
			setLocationButtonVisibility(false);
			setBtnSearchVisiblity(false);
			setBtnPendingVisibility(false);
			// Only business mode shows the add button, which onClick routes to
			// Customer_SpecialActivity.
			setBtnAddVisiblity(true);
		} else {
			view = inflater.inflate(R.layout.layout_special_deal_dver, getMiddleContent());

			if (NetworkUtil.isOnline(this)) {
				sendRequestForCategory();
			} else {
				showToast(getString(R.string.internet_not_available));
			}
			// casting
			edtLocation = (EditText) findViewById(R.id.edtLocation);
			spnCategory = (Spinner) findViewById(R.id.spnCategory);
			btnSearch = (Button) findViewById(R.id.btnSearch_specialdeal);

			// on button click
			btnSearch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					if (NetworkUtil.isOnline(Special_DealActivity.this)) {
						// Until the category reply has filled categoryList, a click does nothing
						// and shows no message.
						if (categoryList.size() > 0) {
							stopProgress();
							Intent intent = new Intent(Special_DealActivity.this, DiverSpecialdealList.class);
							Log.e("", categoryList.get(spnCategory.getSelectedItemPosition()).get("category_id") + "");
							intent.putExtra("category", categoryList.get(spnCategory.getSelectedItemPosition()).get("category_id"));
							// The location is sent exactly as typed and may be empty.
							intent.putExtra("location", edtLocation.getText().toString());

							startActivity(intent);
						}
					} else {
						showToast(getString(R.string.internet_not_available));
					}
				}
			});

			setTopModuleName("SEARCH SPECIAL DEAL");
			setLocationButtonVisibility(false);
			setBtnSearchVisiblity(false);
			setBtnPendingVisibility(false);
		}

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Only btnAdd is handled here. Other ids are left to the base class, which is called
		// first.
		switch (v.getId()) {
		case R.id.btnAdd:
			startActivity(new Intent(this, Customer_SpecialActivity.class));
			break;

		default:
			break;
		}
	}

	private void sendRequestForCategory() {
		// The progress is stopped by whichever reply ends the chain: action 2 for search users, or
		// action 1 for business users.
		showProgress(getString(R.string.loading));
		params.clear();
		params.put("userId", SharedPreferenceUtil.getString("id", ""));
		params.put("sessionId", SharedPreferenceUtil.getString("sessionId", ""));
		// Action code 2 sends the reply to the category branch of onResponse.
		HttpRequest request = new HttpRequest(getString(R.string.baseurl) + "/getCategories", params, 2, this);
		new Thread(request).start();
	}

	/**
	 * Shows no progress of its own, because it is only called while the category or delete
	 * progress is still up. Its reply comes back as action 1.
	 */
	private void sendRequest() {
		params.clear();

		params.put("business_id", SharedPreferenceUtil.getString("id", ""));
		params.put("sessionId", SharedPreferenceUtil.getString("sessionId", ""));

		HttpRequest request = new HttpRequest(getString(R.string.baseurl) + "/getAllBusinessDeals", params, 1, this);
		new Thread(request).start();
	}

	protected boolean isRouteDisplayed() {
		return false;
	}

	/**
	 * Left empty. Both modes hide the search button in onCreate.
	 */
	@Override
	protected void setSearchButton() {

	}

	/**
	 * Left empty. Both modes hide the pending button in onCreate.
	 */
	@Override
	protected void setPendingButton() {

	}

	/**
	 * Does nothing when the response is null. Otherwise a status of 1 means success, and any other
	 * status shows the server's "message" as a toast. A missing field throws JSONException, which
	 * is caught and only printed.
	 */
	@Override
	public void onResponse(String response, int action) {
		if (response != null) {
			JSONObject jObject;
			if (action == 1) {
				try {
					jObject = new JSONObject(response);
					if (jObject.getInt("status") == 1) {
						dataList.clear();
						JSONArray jsonArray = jObject.getJSONArray("data");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							HashMap<String, String> data = new HashMap<String, String>();
							data.put("special_deal_id", jsonObject.getString("special_deal_id"));
							data.put("business_id", jsonObject.getString("business_id"));
							data.put("category_id", jsonObject.getString("category_id"));
							// The name is that of the categoryList entry with the deal's category_id.
							for (int c = 0; c < categoryList.size(); c++)
								if (categoryList.get(c).get("category_id").equals(jsonObject.getString("category_id")))
									data.put("category_name", categoryList.get(c).get("category_name"));
							data.put("title", jsonObject.getString("title"));
							data.put("description", jsonObject.getString("description"));
							data.put("link", jsonObject.getString("link"));
							data.put("start_date", jsonObject.getString("start_date"));
							data.put("end_date", jsonObject.getString("end_date"));
							data.put("status", jsonObject.getString("status"));
							data.put("creation_date", jsonObject.getString("creation_date"));
							dataList.add(data);
						}
						// A new adapter is built on each load and bound to listView through
						// handler, together with stopping the progress.
						adapter = new SpecialDealAdapter(this, dataList);
						handler.post(new Runnable() {

							@Override
							public void run() {
								stopProgress();
								listView.setAdapter(adapter);
							}
						});

					} else {
						handler.post(new Runnable() {

							@Override
							public void run() {
								try {
									stopProgress();
									showToast(jObject.getString("message"));
								} catch (JSONException e) {
									e.printStackTrace();
								}

							}
						});
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (action == 2) {
				Log.e("", "" + response);
				try {
					jObject = new JSONObject(response);
					if (jObject.getInt("status") == 1) {
						// Prepends an "All" choice with id 0, so spinner position 0 sends category
						// "0" to the search screen. A reload replaces the earlier list.
						categoryList.clear();
						HashMap<String, String> data = new HashMap<String, String>();
						data.put("category_id", "0");
						data.put("category_name", "All");
						categoryList.add(data);
						JSONArray jsonArray = jObject.getJSONArray("message");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jObject1 = jsonArray.getJSONObject(i);
							data = new HashMap<String, String>();
							data.put("category_id", jObject1.getString("category_id"));
							data.put("category_name", jObject1.getString("category_name"));
							categoryList.add(data);
						}

						// Business users need categories before deals, because action 1 resolves
						// names from categoryList. The deal request is chained here, and the
						// progress shown for categories stays up until action 1 stops it.
						if (SharedPreferenceUtil.getString("usertype", "").equalsIgnoreCase("1")) {
							sendRequest();
						} else {

							// Binds each category's "category_name" to the spinner row's
							// txt_title.
							categoryAdapter = new SimpleAdapter(this, categoryList, R.layout.listitem_spinner, new String[] { "category_name" }, new int[] { R.id.txt_title });

							handler.post(new Runnable() {

								@Override
								public void run() {
									stopProgress();
									spnCategory.setAdapter(categoryAdapter);

								}
							});
						}

					} else {
						handler.post(new Runnable() {

							@Override
							public void run() {
								try {
									stopProgress();
									JSONObject jObject = new JSONObject(response);
									showToast(jObject.getString("message"));
								} catch (JSONException e) {
									e.printStackTrace();
								}

							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (action == 3) {
				try {
					jObject = new JSONObject(response);

					if (jObject.getInt("status") == 1) {
						stopProgress();
						handler.post(new Runnable() {

							@Override
							public void run() {
								try {
									showToast(jObject.getString("message"));
								} catch (JSONException e) {
									e.printStackTrace();
								}

							}
						});

						// Only an accepted delete replaces the rows; a refused one keeps them.
						dataList.clear();
						JSONArray jsonArray = jObject.getJSONArray("data");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							HashMap<String, String> data = new HashMap<String, String>();
							data.put("special_deal_id", jsonObject.getString("special_deal_id"));
							data.put("business_id", jsonObject.getString("business_id"));
							data.put("category_id", jsonObject.getString("category_id"));
							data.put("title", jsonObject.getString("title"));
							data.put("description", jsonObject.getString("description"));
							data.put("link", jsonObject.getString("link"));
							data.put("start_date", jsonObject.getString("start_date"));
							data.put("end_date", jsonObject.getString("end_date"));
							data.put("status", jsonObject.getString("status"));
							data.put("creation_date", jsonObject.getString("creation_date"));
							dataList.add(data);
						}

						// Rows from the delete reply carry no category_name. So business users
						// fetch the list again through action 1, which rebuilds dataList with the
						// names and binds a new adapter.
						if (SharedPreferenceUtil.getString("usertype", "").equalsIgnoreCase("1")) {
							sendRequest();

						}

						handler.post(new Runnable() {

							@Override
							public void run() {
								// The adapter exists here because a delete can only start from a
								// long press on a row, and rows appear only after action 1 has set
								// the adapter.
								adapter.setList(dataList);
								adapter.notifyDataSetChanged();

							}
						});
					} else {
						handler.post(new Runnable() {

							@Override
							public void run() {
								try {
									stopProgress();
									adapter.setList(dataList);
									adapter.notifyDataSetChanged();
									showToast(jObject.getString("message"));
								} catch (JSONException e) {
									e.printStackTrace();
								}

							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
					stopProgress();
				}
			}
		}
	}

	/**
	 * Asks for confirmation before deleting the deal at the given row. CANCEL only closes the
	 * dialog. OK sends removeBusinessDeal as action 3, whose reply replaces the rows and, for
	 * business users, reloads the list.
	 */
	private void AlertDialog(final int position) {

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle("Are you sure want to this delete.");
		alertDialog.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				showProgress(R.string.loading);
				// The row position is the one captured at the long press. It is read from dataList
				// when OK is pressed.
				params.put("special_deal_id", dataList.get(position).get("special_deal_id"));
				params.put("business_id", SharedPreferenceUtil.getString("id", ""));
				params.put("sessionId", SharedPreferenceUtil.getString("sessionId", ""));
				HttpRequest request = new HttpRequest(getString(R.string.baseurl) + "/removeBusinessDeal", params, 3, Special_DealActivity.this);
				new Thread(request).start();
			}
		});
		alertDialog.show();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Categories are reloaded only when this activity was started with addspecialdeal set to
		// true, and not on the first resume, right after onCreate's own load.
		if (getIntent().getBooleanExtra("addspecialdeal", false) && resumedBefore) {
			sendRequestForCategory();
		}
		resumedBefore = true;
	}

}
