/*
 * Shows an editable business listing form: key attractions, a Yes/No hire toggle, and multi-choice
 * dialogs for activities and certification levels, and posts the edits to the server. onCreate
 * fills the form from SharedPreferenceUtil and, when online, starts two background requests whose
 * replies come back through onResponse as action 1 (activities) and action 2 (certification
 * levels). Once both succeed, setspiner pre-checks the saved choices. The dialogs keep their live
 * selection in currentSelectedActivity and currentSelectedLesson and write comma-joined text to
 * selected_Activity and selected_Lesson. Submitting builds params from intent extras, preferences
 * and the form, and sends it as action 3; a successful reply closes the screen.
 */
package com.zaltedor.android.scubadive.businesslist;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zaltedor.android.diveflag.BaseActivity;
import com.zaltedor.android.diveflag.R;
import com.zaltedor.android.http.HttpPostRequest;
import com.zaltedor.android.http.HttpRequest;
import com.zaltedor.android.storage.SharedPreferenceUtil;
import com.zaltedor.android.util.NetworkUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusinessDetail extends BaseActivity
{
	private Button btnSetBusiness;
	private Button btnSubmit;
	private EditText edtKey;
	/**
	 * Parsed activities keyed by activity_id and activity_type. Index 0 is a placeholder row added
	 * in onResponse, and setspiner matches saved names against every entry, the placeholder
	 * included.
	 */
	private ArrayList<HashMap<String, String>> activityList = new ArrayList<HashMap<String, String>>();
	private ArrayList<HashMap<String, String>> lessondata = new ArrayList<HashMap<String, String>>();
	/**
	 * Plain certification level names in server order. The lesson dialog's items are built from
	 * this list, so the dialog has no items until action 2 succeeds.
	 */
	private ArrayList<String> lesson = new ArrayList<String>();
	/**
	 * Filled by setspiner with one element per comma-separated part of the saved lessons.
	 */
	private ArrayList<String> selectedLesson = new ArrayList<String>();
	private Button spnActivity;
	private Button spnLesson;
	private Button toggleButton;
	/**
	 * The lesson dialog's live selection. It outlives each dialog, so every time the dialog is
	 * built its check marks are recomputed from this list.
	 */
	protected ArrayList<CharSequence> currentSelectedLesson = new ArrayList<CharSequence>();
	/**
	 * Shared by every sendRequest call; each call overwrites the keys it puts.
	 */
	private HashMap<String, String> params = new HashMap<String, String>();
	private ArrayList<String> activity = new ArrayList<String>();
	private ArrayList<String> selectedActivity = new ArrayList<String>();
	protected ArrayList<CharSequence> currentSelectedActivity = new ArrayList<CharSequence>();
	/**
	 * Null until the first toggle in the activity dialog; after that it holds the comma-joined
	 * selection that sendRequest sends.
	 */
	private StringBuilder selected_Activity;
	private StringBuilder selected_Lesson;
	/**
	 * How many of the two lists (activities, certification levels) have reached the screen.
	 */
	private int loadedLists;
	LayoutInflater inflater;
	View view;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState, 1);
		inflater = LayoutInflater.from(this);
		// Inflates into the base activity's middle content area; init's findViewById calls find
		// these views only after this call.
		view = inflater.inflate(R.layout.layout_businessdetail, getMiddleContent());
		visibilityANDsetText();
		init();
		// The two list requests are independent and may finish in either order; the loadedLists
		// counter in onResponse joins them.
		if (NetworkUtil.isOnline(this))
		{
			sendRequestForActivity();
			sendRequestForLesson();
		}
		else
		{
			showToast(getString(R.string.internet_not_available));
		}
		handler.post(new Runnable()
		{
			public void run()
			{

				setAdd();
			}
		});
	}

	private void sendRequestForActivity()
	{
		showProgress(getString(R.string.loading));
		// No params are sent; action code 1 routes the reply to the activity branch of onResponse.
		HttpPostRequest request = new HttpPostRequest(getString(R.string.baseurl) + "/getActivity", null, 1, this);
		new Thread(request).start();
	}

	private void sendRequestForLesson()
	{
		showProgress(getString(R.string.loading));
		// Action code 2 routes the reply to the certification branch of onResponse.
		HttpPostRequest request = new HttpPostRequest(getString(R.string.baseurl) + "/getAllCertificationLevel", null, 2, this);
		new Thread(request).start();
	}

	private void init()
	{
		btnSetBusiness = (Button) findViewById(R.id.btnSetBusinessDescription);
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		edtKey = (EditText) findViewById(R.id.edtKeyAttraction);
		spnActivity = (Button) findViewById(R.id.spnActivity);
		spnLesson = (Button) findViewById(R.id.spnLesson);
		spnLesson.setOnClickListener(this);
		spnActivity.setOnClickListener(this);
		toggleButton = (Button) findViewById(R.id.togglebtn);
		toggleButton.setOnClickListener(this);
		btnSetBusiness.setOnClickListener(this);
		btnSubmit.setOnClickListener(this);
		// setData uses edtKey and toggleButton, so it must stay after they are assigned above.
		setData();
		// Placeholder labels; setspiner replaces them with the saved values once both lists have
		// loaded.
		spnLesson.setText("Select Multiple Level Certificate.");
		spnActivity.setText("Select Multiple Activities.");
	}

	private void setData()
	{

		edtKey.setText(SharedPreferenceUtil.getString("business_keyattractions", ""));
		// Only a saved "1" shows Yes; any other value, including a missing key, shows No.
		// sendRequest maps the label back, sending 1 for Yes and 0 otherwise.
		if (SharedPreferenceUtil.getString("business_hireavaliable", "").equalsIgnoreCase("1"))
		{
			toggleButton.setText("Yes");
		}
		else
		{
			toggleButton.setText("No");
		}
	}

	private void visibilityANDsetText()
	{
	
		setTopModuleName("BUSINESS LISTING");
		setBtnSearchVisiblity(false);
		setLocationButtonVisibility(false);
	}
	
	@Override
	protected void setPendingButton()
	{

	}

	@Override
	protected void setSearchButton()
	{
		
	}

	@Override
	public void onClick(View view)
	{
		super.onClick(view);
		switch (view.getId())
		{

		case R.id.btnSubmit:
				if (NetworkUtil.isOnline(this))
				{
					sendRequest();
				}
				else
				{
					showToast(getString(R.string.internet_not_available));
				}
			break;
		case R.id.spnLesson:

			// Items are rebuilt from lesson on every click, so levels parsed after an earlier
			// opening appear the next time.
			final CharSequence lessonItems[] = lesson.toArray(new CharSequence[lesson.size()]);
			final boolean[] checkedLesson = new boolean[lessonItems.length];
			int count = lessonItems.length;
			// Check marks come from currentSelectedLesson, where setspiner put the saved levels;
			// matching uses equals on the level names.
			for (int i = 0; i < count; i++)
				checkedLesson[i] = currentSelectedLesson.contains(lessonItems[i]);
			DialogInterface.OnMultiChoiceClickListener lessonDialogListener = new DialogInterface.OnMultiChoiceClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which, boolean isChecked)
				{
					// add does not check for an existing entry, and remove drops only the first
					// equal one.
					if (isChecked)
						currentSelectedLesson.add(lessonItems[which]);
					else
						currentSelectedLesson.remove(lessonItems[which]);
					onChangeSelectedLessons();
				}

				private void onChangeSelectedLessons()
				{
					// Text follows click order and each item gets a trailing comma: checking Open
					// Water then Rescue gives "Open Water,Rescue,". Unchecking everything leaves
					// an empty builder, not null, so sendRequest then sends an empty string
					// instead of the saved value.
					StringBuilder stringBuilder = new StringBuilder();
					for (CharSequence item : currentSelectedLesson)
						stringBuilder.append(item + ",");
					Log.e("selected List", "" + stringBuilder);
					selected_Lesson = stringBuilder;
					spnLesson.setText(selected_Lesson);
				}
			};
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Select Level of Certification");
			builder.setMultiChoiceItems(lesson.toArray(new CharSequence[lesson.size()]), checkedLesson, lessonDialogListener);
			AlertDialog dialog = builder.create();
			dialog.show();

			break;
		case R.id.spnActivity:
			// Same flow as the lesson case, over activity and currentSelectedActivity.
			final CharSequence activityItems[] = activity.toArray(new CharSequence[activity.size()]);
			final boolean[] checkedactivity = new boolean[activityItems.length];
			int count1 = activityItems.length;
			for (int i = 0; i < count1; i++)
				checkedactivity[i] = currentSelectedActivity.contains(activityItems[i]);
			DialogInterface.OnMultiChoiceClickListener activityDialogListener = new DialogInterface.OnMultiChoiceClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which, boolean isChecked)
				{
					if (isChecked)
						currentSelectedActivity.add(activityItems[which]);
					else
						currentSelectedActivity.remove(activityItems[which]);
					onChangeSelectedActivities();
				}

				private void onChangeSelectedActivities()
				{
					StringBuilder stringBuilder = new StringBuilder();
					for (CharSequence item : currentSelectedActivity)
						stringBuilder.append(item + ",");
					Log.e("selected activityList", "" + stringBuilder);
					selected_Activity = stringBuilder;
					spnActivity.setText(selected_Activity);
				}
			};
			AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
			builder1.setTitle("Select Activity");
			builder1.setMultiChoiceItems(activity.toArray(new CharSequence[activity.size()]), checkedactivity, activityDialogListener);
			AlertDialog dialog1 = builder1.create();
			dialog1.show();
			break;
		case R.id.togglebtn:
			// Flips the label. The label text is the only hire state: setData sets it and
			// sendRequest reads it.
			if (((Button) view).getText().toString().equalsIgnoreCase("Yes"))
			{
				((Button) view).setText("No");
			}
			else
			{
				((Button) view).setText("Yes");
			}
			break;
		case R.id.btnSetBusinessDescription:
			Intent intent = new Intent(this, BusinessDescriptionActivity.class);
			startActivity(intent);
			break;
		}
	}

	private void sendRequest()
	{

		showProgress(getString(R.string.loading));

		// A value of "1" in any of these extras means the field is left out of the request; every
		// other value is sent as is.
		if (!getIntent().getStringExtra("BusinessName").equalsIgnoreCase("1"))
		{
			params.put("businessName", getIntent().getStringExtra("BusinessName"));
		}
		if (!getIntent().getStringExtra("City").equalsIgnoreCase("1"))
		{
			params.put("city", getIntent().getStringExtra("City"));
		}
		// Country has no "1" check, so the key is always put.
		params.put("country", getIntent().getStringExtra("Country"));
		if (!getIntent().getStringExtra("Street").equalsIgnoreCase("1"))
		{
			params.put("streetaddress", getIntent().getStringExtra("Street"));
		}

		if (!getIntent().getStringExtra("Zipcode").equalsIgnoreCase("1"))
		{
			params.put("zipcode", getIntent().getStringExtra("Zipcode"));
		}

		if (!getIntent().getStringExtra("Phonenum").equalsIgnoreCase("1"))
		{
			params.put("phone", getIntent().getStringExtra("Phonenum"));
		}
		if (!getIntent().getStringExtra("EmailUrl").equalsIgnoreCase("1"))
		{
			params.put("email", getIntent().getStringExtra("EmailUrl"));
		}

		// Coordinates come from preferences, not from the intent extras.
		params.put("latitude", SharedPreferenceUtil.getString("business_latitude", ""));
		params.put("longitude", SharedPreferenceUtil.getString("business_longitude", ""));
		params.put("keyattractions", edtKey.getText().toString());
		if (toggleButton.getText().toString().equalsIgnoreCase("Yes"))
		{
			params.put("hireavaliable", "1");
		}
		else
		{
			params.put("hireavaliable", "0");
		}
		// The business id goes out twice, under businessId here and bid below.
		params.put("businessId", SharedPreferenceUtil.getString("businessId", ""));
		// Sends the comma-joined text built by the selection dialogs, including the trailing
		// comma, or the saved list the button shows when its dialog was not used.
		params.put("lessons", selected_Lesson != null ? "" + selected_Lesson : SharedPreferenceUtil.getString("business_lessons", ""));
		params.put("activity_type", selected_Activity != null ? "" + selected_Activity : SharedPreferenceUtil.getString("business_activity_type", ""));
		params.put("userId", SharedPreferenceUtil.getString("id", ""));
		params.put("sessionId", SharedPreferenceUtil.getString("sessionId", ""));
		params.put("bid", SharedPreferenceUtil.getString("businessId", ""));
		// Uses HttpRequest rather than the HttpPostRequest of the list loads; action 3 routes the
		// reply to the update branch of onResponse.
		HttpRequest request = new HttpRequest(getString(R.string.baseurl) + "/updateBusinessListingDetails", params, 3, this);
		new Thread(request).start();
	}

	@Override
	public void onResponse(String response, int action)
	{
		super.onResponse(response, action);

		// A null response ends handling here; no branch, counter or UI change runs.
		if (response == null)
		{
			return;
		}
		else if (action == 1)
		{
			Log.e("", response);
			JSONObject jsonObject;
			try
			{
				jsonObject = new JSONObject(response);
				if (jsonObject.getInt("status") == 1)
				{
					HashMap<String, String> data = new HashMap<String, String>();
					HashMap<String, String> data1 = new HashMap<String, String>();
					// Placeholder row at position 0 of activityList. It is not added to activity,
					// so the dialog never lists it.
					data1.put("activity_id", "0");
					data1.put("activity_type", "Select Multipe  Activity");
					activityList.add(data1);
					JSONArray jsonArray = jsonObject.getJSONArray("message");
					for (int i = 0; i < jsonArray.length(); i++)
					{
						data = new HashMap<String, String>();
						// activity_id is the array position, since the message array holds only
						// names.
						data.put("activity_id", "" + i);
						data.put("activity_type", "" + jsonArray.getString(i));
						activityList.add(data);
						activity.add(jsonArray.getString(i));
					}
					handler.post(new Runnable()
					{
						@Override
						public void run()
						{
							stopProgress();
							// Pre-selection runs once both lists have arrived, in either order, so
							// saved lessons are matched against the whole lessondata.
							if (++loadedLists == 2)
								setspiner();
						}
					});

				}
				else
				{
					// On a status other than 1 the counter is not advanced, so setspiner never
					// runs on this screen.
					handler.post(new Runnable()
					{
						@Override
						public void run()
						{
							stopProgress();
							try
							{
								showToast(jsonObject.getString("message"));
							}
							catch (JSONException e)
							{
								e.printStackTrace();
							}
						}
					});
				}
			}
			catch (JSONException e2)
			{
				e2.printStackTrace();
			}

		}
		else if (action == 2)
		{
			Log.e("", response);
			HashMap<String, String> data = new HashMap<String, String>();
			HashMap<String, String> data1 = new HashMap<String, String>();
			// Unlike action 1, the placeholder is added before the status check, so it is in
			// lessondata even when the request fails.
			data1.put("certification_id", "0");
			data1.put("certification_level", "Select Multipe Level of Certification");
			lessondata.add(data1);
			JSONObject jsonObject;
			try
			{
				jsonObject = new JSONObject(response);
				if (jsonObject.getInt("status") == 1)
				{
					// Here the array is under "data" and holds objects, while action 1 reads a
					// "message" array of plain strings.
					JSONArray jsonArray = jsonObject.getJSONArray("data");

					for (int i = 0; i < jsonArray.length(); i++)
					{
						data = new HashMap<String, String>();
						JSONObject jObject = jsonArray.getJSONObject(i);
						data.put("certification_id", "" + jObject.getString("certification_id"));
						data.put("certification_level", "" + jObject.getString("certification_level"));
						lessondata.add(data);
						lesson.add(jObject.getString("certification_level"));
					}
					handler.post(new Runnable()
					{
						@Override
						public void run()
						{
							stopProgress();
							if (++loadedLists == 2)
								setspiner();
						}
					});
				}
				else
				{
					// A failed level load closes the screen; the message is read but not shown.
					handler.post(new Runnable()
					{
						@Override
						public void run()
						{
							try
							{
								stopProgress();
								jsonObject.getString("message");
								BusinessDetail.this.finish();
							}
							catch (JSONException e)
							{
								e.printStackTrace();
							}
						}
					});
				}
			}
			catch (JSONException e2)
			{
				e2.printStackTrace();
			}

		}
		else if (action == 3)
		{
			Log.e("", response);
			JSONObject jsonObject;
			try
			{
				jsonObject = new JSONObject(response);
				if (jsonObject.getInt("status") == 1)
				{
					// Success shows the message and closes the screen; failure shows the message
					// and keeps the form open for another submit.
					handler.post(new Runnable()
					{
						@Override
						public void run()
						{
							try
							{
								stopProgress();
								showToast(jsonObject.getString("message"));
								finish();
							}
							catch (JSONException e)
							{
								e.printStackTrace();
							}
						}
					});
				}
				else
				{
					handler.post(new Runnable()
					{
						@Override
						public void run()
						{
							try
							{
								stopProgress();
								showToast(jsonObject.getString("message"));
							}
							catch (JSONException e)
							{
								e.printStackTrace();
							}
						}
					});
				}
			}
			catch (JSONException e2)
			{
				// An unparseable update reply closes the screen without a message.
				stopProgress();
				finish();
				e2.printStackTrace();
			}

		}
	}

	// Pre-selects the saved activity types and certification levels in the choice dialogs
	protected void setspiner()
	{
		// String.split drops trailing empty strings, so a saved "Wreck,Night," yields two names,
		// while an empty saved string yields one empty name.
		String[] storedActivities = SharedPreferenceUtil.getString("business_activity_type", "").split(",");
		String[] storedLessons = SharedPreferenceUtil.getString("business_lessons", "").split(",");
		for (int i = 0; i < storedActivities.length; i++)
		{
			Log.e("activivty1", storedActivities[i]);
			selectedActivity.add(storedActivities[i]);
		}
		for (int i = 0; i < storedLessons.length; i++)
		{
			Log.e("lesson1", storedLessons[i]);
			selectedLesson.add(storedLessons[i]);
		}
		// Although it is called from a handler runnable, setspiner posts again, so the matching
		// runs after the current message finishes.
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				// The literal "null" is treated like an empty value: the button keeps its
				// placeholder text and nothing is pre-checked.
				if (!SharedPreferenceUtil.getString("business_activity_type", "").equalsIgnoreCase("null") && !SharedPreferenceUtil.getString("business_activity_type", "").equalsIgnoreCase(""))
				{
					spnActivity.setText(SharedPreferenceUtil.getString("business_activity_type", ""));
					String business_activity_type[] = SharedPreferenceUtil.getString("business_activity_type", "").split(",");
					// Each saved name is compared case-insensitively with every entry. Each match
					// adds the server's spelling, so the dialog's exact-equality check marks line
					// up. A name saved twice is added twice.
					for (int i = 0; i < activityList.size(); i++)
					{
						for (int j = 0; j < business_activity_type.length; j++)
						{
							if (activityList.get(i).get("activity_type").equalsIgnoreCase(business_activity_type[j]))
							{
								Log.e("default", "" + activityList.get(i).get("activity_type"));
								currentSelectedActivity.add(activityList.get(i).get("activity_type"));
							}
						}
					}
				}
				// Same matching for certification levels, against lessondata, whose placeholder
				// row is also compared.
				if (!SharedPreferenceUtil.getString("business_lessons", "").equalsIgnoreCase("null") && !SharedPreferenceUtil.getString("business_lessons", "").equalsIgnoreCase(""))
				{
					spnLesson.setText(SharedPreferenceUtil.getString("business_lessons", ""));
					String business_lessons[] = SharedPreferenceUtil.getString("business_lessons", "").split(",");
					for (int i = 0; i < lessondata.size(); i++)
					{
						for (int j = 0; j < business_lessons.length; j++)
						{
							if (lessondata.get(i).get("certification_level").equalsIgnoreCase(business_lessons[j]))
							{
								Log.e("default", "" + lessondata.get(i).get("certification_level"));
								currentSelectedLesson.add(lessondata.get(i).get("certification_level"));
							}
						}
					}
				}
			}

		});
	}


}
