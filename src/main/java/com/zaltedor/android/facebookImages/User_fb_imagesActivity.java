/*
 * Lists the albums the server returns for the signed-in user, or with a friendId when the intent
 * has extras, and opens a photo grid for a tapped album. Server calls run HttpRequest on new
 * threads with an action code: 1 for albums, 2 for an album's photos and 4 for the session check.
 * onResponse parses the JSON and then posts UI work to the inherited handler. The add button signs
 * in through the shared AlbumListFinal.fb and runs ShowDialogAsyncTask, which fills mainPhoto,
 * mainPhotoId and mainPage from the Graph API and hands them to Fb_user_First_list. The params map
 * is shared across requests.
 */
package com.zaltedor.android.facebookImages;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.zaltedor.android.diveflag.BaseActivity;
import com.zaltedor.android.diveflag.R;
import com.zaltedor.android.http.HttpRequest;
import com.zaltedor.android.scubadive.login.LoginActivity;
import com.zaltedor.android.storage.SharedPreferenceUtil;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class User_fb_imagesActivity extends BaseActivity {

	View view;
	private ImageView btnSearch, btnAdd;
	private LayoutInflater inflater;
	private Context context;

	private ListView lst_user_fb_image;
	/**
	 * user_fb_Arry backs the album list and is indexed by row position. user_fb_album_img holds
	 * the photos of the last tapped album, and mainPage pairs each page or profile id with its
	 * name.
	 */
	private ArrayList<HashMap<String, String>> user_fb_Arry, user_fb_album_img, user_server_album, mainPage;

	ShowDialogAsyncTask asynkTask;
	/**
	 * Filled on the task's background thread in step with mainPage: index i of mainPhoto and
	 * mainPhotoId describes the same entry as index i of mainPage.
	 */
	private ArrayList<String> mainPhoto = new ArrayList<String>();
	private ArrayList<String> mainPhotoId = new ArrayList<String>();
	private HashMap<String, String> params = new HashMap<String, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, 1);
		// init must run first because it creates the lists and finds the list view that the album
		// reply fills.
		init();
		send_user_album_request();
		visibilityANDsetText();
		setListener();
	}

	private void init() {

		inflater = LayoutInflater.from(this);
		view = inflater.inflate(R.layout.layout_user_fb_images, getMiddleContent());
		user_fb_Arry = new ArrayList<HashMap<String, String>>();
		user_fb_album_img = new ArrayList<HashMap<String, String>>();
		user_server_album = new ArrayList<HashMap<String, String>>();
		mainPage = new ArrayList<HashMap<String, String>>();
		lst_user_fb_image = (ListView) findViewById(R.id.lst_user_fb_images);
		context = User_fb_imagesActivity.this;
		btnAdd = (ImageView) findViewById(R.id.btnAdd);
		btnSearch = (ImageView) findViewById(R.id.btnSearch);

		btnSearch.setOnClickListener(this);
		btnAdd.setOnClickListener(this);

		asynkTask = new ShowDialogAsyncTask(context);

	}

	private void visibilityANDsetText() {

		setTopModuleName("Facbook Albums");
		setBtnPendingVisibility(false);
		setBtnSearchVisiblity(false);
		setLocationButtonVisibility(false);
		setBtnAddVisiblity(true);

	}

	private void setListener() {
		lst_user_fb_image.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adpterVier, View View, int postion, long arg3) {
				// The row position indexes user_fb_Arry, which matches the rows because the
				// adapter is built over that same list.
				String id = user_fb_Arry.get(postion).get("id");
				send_user_album_photo_request(id);
			}

		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btnAdd:
			facebook_login();
			break;

		default:
			break;
		}
	}

	@Override
	protected void setPendingButton() {

	}

	private void send_user_album_request() {
		showProgress(getString(R.string.loading));
		// Cleared so keys from an earlier request do not carry over. friendId is added only when
		// extras exist; otherwise only userId and sessionId are sent.
		params.clear();

		if (getIntent().getExtras() != null) {
			params.put("friendId", getIntent().getStringExtra("friendId"));
		}

		params.put("userId", SharedPreferenceUtil.getString("id", ""));
		params.put("sessionId", SharedPreferenceUtil.getString("sessionId", ""));
		HttpRequest request = new HttpRequest(getString(R.string.baseurl) + "/getAllAlbumListByUserId", params, 1, this);
		Thread th = new Thread(request);
		th.start();
	}

	private void send_user_album_photo_request(String id) {
		showProgress(getString(R.string.loading));

		// params is not cleared here, so a friendId put by the album request is sent as well.
		// albumId is overwritten on each tap, and action 2 routes the reply to the photo branch of
		// onResponse.
		params.put("userId", SharedPreferenceUtil.getString("id", ""));
		params.put("sessionId", SharedPreferenceUtil.getString("sessionId", ""));
		params.put("albumId", id);
		HttpRequest request = new HttpRequest(getString(R.string.baseurl) + "/getAllPhotoListByAlbumId", params, 2, this);
		Thread th = new Thread(request);
		th.start();
	}

	@Override
	protected void setSearchButton() {

	}

	@Override
	public void onResponse(String data, int action) {

		// Progress stops for every reply, including null data, which is otherwise ignored.
		stopProgress();
		if (data != null) {
			if (action == 1) {

				try {
					// The JSON is parsed on the calling thread, and a parse error is only logged.
					// The list update is posted to the handler.
					final JSONObject jsonObject = new JSONObject(data);
					Log.d("json", data);
					handler.post(new Runnable() {

						@Override
						public void run() {
							try {
								if (jsonObject.getInt("status") == 1) {
									// Rows are appended without clearing user_fb_Arry, so each
									// status-1 reply adds to the list, and a new adapter over that
									// same list is then set. Any other status leaves the list as
									// it was.
									JSONArray jsonArrayAlbum = jsonObject.getJSONArray("message");
									for (int i = 0; i < jsonArrayAlbum.length(); i++) {
										JSONObject jObj = jsonArrayAlbum.getJSONObject(i);
										HashMap<String, String> hm = new HashMap<String, String>();
										hm.put("id", jObj.getString("id"));
										hm.put("name", jObj.getString("name"));
										hm.put("coverPhoto", jObj.getString("coverPhoto"));
										user_fb_Arry.add(hm);
									}
									User_fb_image_adapter fbImageAdapter = new User_fb_image_adapter(user_fb_Arry, context);
									lst_user_fb_image.setAdapter(fbImageAdapter);
								}

							}

							catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});

				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (action == 2) {
				try {
					final JSONObject jsonObject = new JSONObject(data);
					Log.d("Album", data);
					handler.post(new Runnable() {

						@Override
						public void run() {
							try {
								if (jsonObject.getInt("status") == 1) {
									// Cleared first so the grid gets only this album's photos.
									// Each photo map carries id and imageName, and the list goes
									// to user_server_fb_image_grid as a Serializable extra. Any
									// other status opens nothing.
									user_fb_album_img.clear();
									JSONArray jsonArrayAlbum = jsonObject.getJSONArray("message");
									for (int i = 0; i < jsonArrayAlbum.length(); i++) {
										JSONObject jObj = jsonArrayAlbum.getJSONObject(i);
										HashMap<String, String> hm = new HashMap<String, String>();
										hm.put("id", jObj.getString("id"));
										hm.put("imageName", jObj.getString("imageName"));
										user_fb_album_img.add(hm);
									}
									Intent i = new Intent(User_fb_imagesActivity.this, user_server_fb_image_grid.class);
									i.putExtra("album", user_fb_album_img);
									startActivity(i);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else if (action == 3) {
				stopProgress();
				try {
					final JSONObject jsonObject = new JSONObject(data);
					Log.d("Album", data);
					handler.post(new Runnable() {

						@Override
						public void run() {
							try {
								if (jsonObject.getInt("status") == 1) {
									// Only status 1 with this exact message (case ignored) shows
									// the toast; all other replies pass without notice.
									if (jsonObject.getString("message").equalsIgnoreCase("Image uploading start.")) {
										Toast.makeText(context, "Image uploading start.", Toast.LENGTH_SHORT).show();
									}
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (action == 4) {
				stopProgress();
				try {
					final JSONObject jsonObject = new JSONObject(data);
					Log.d("Session Check", data);
					handler.post(new Runnable() {

						@Override
						public void run() {
							try {
								// Any status other than 1 shows the invalid-session dialog, which
								// leads to the login screen.
								if (jsonObject.getInt("status") != 1) {
									alert_dialog();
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

	/**
	 * One instance is created in init. An AsyncTask can run only once, so facebook_login starts it
	 * only while it is still pending.
	 */
	class ShowDialogAsyncTask extends AsyncTask<Void, Void, String> {
		ProgressDialog prg;
		String path = "";
		Context context;

		public ShowDialogAsyncTask(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			// The dialog is created before the background work starts and is dismissed in
			// onPostExecute after the next screen has been started.
			prg = new ProgressDialog(context);
			prg.setTitle("DownLoading....");
			prg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			prg.show();

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// doInBackground returns "done" on both of its return paths, so this branch also runs
			// after one of the caught exceptions. In that case the next screen gets whatever
			// entries were gathered before the failure.
			if (result.equals("done")) {

				asynkTask.cancel(true);
				Intent i = new Intent(User_fb_imagesActivity.this, Fb_user_First_list.class);
				i.putExtra("mainPhoto", mainPhoto);
				i.putExtra("mainPhotoId", mainPhotoId);
				i.putExtra("page", mainPage);
				startActivity(i);
				finish();
				prg.dismiss();
			}

		}

		@Override
		protected String doInBackground(Void... params) {

			try {
				// Both Graph requests are made before anything is parsed, so if either one throws,
				// all three lists stay unchanged.
				String json = AlbumListFinal.fb.request("me");
				Log.d("Facebook-Example", "Response: " + json.toString());

				String accountsJson = AlbumListFinal.fb.request("me/accounts");
				Log.d("Facebook-Example", "Response: " + accountsJson.toString());

				JSONObject json_obj = Util.parseJson(accountsJson);
				JSONArray jArrData = new JSONArray(json_obj.getString("data"));
				// Each page in the accounts data array adds its name, its id and a map of both at
				// the same index of the three lists. For example, two pages give entries 0 and 1,
				// and the profile added below becomes entry 2.
				for (int i = 0; i < jArrData.length(); i++) {
					Log.d("Name", jArrData.getJSONObject(i).getString("name"));
					mainPhoto.add(jArrData.getJSONObject(i).getString("name"));
					mainPhotoId.add(jArrData.getJSONObject(i).getString("id"));
					HashMap<String, String> hm = new HashMap<String, String>();
					hm.put("id", jArrData.getJSONObject(i).getString("id"));
					hm.put("name", jArrData.getJSONObject(i).getString("name"));
					mainPage.add(hm);
				}

				// The user's own profile is appended last, after all pages. A JSON error here
				// leaves the pages already added but no profile entry.
				json_obj = Util.parseJson(json);
				HashMap<String, String> hm = new HashMap<String, String>();
				hm.put("id", json_obj.getString("id"));
				hm.put("name", json_obj.getString("name"));
				mainPage.add(hm);
				mainPhoto.add(json_obj.getString("name"));
				mainPhotoId.add(json_obj.getString("id"));
				Log.d("Name1", json_obj.getString("name"));
				return "done";
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return "done";
		}
	}

	private void facebook_login() {
		// With a valid session the fetch starts at once. Otherwise it starts only from onComplete;
		// errors and cancel leave the screen unchanged. Once the task has started, a further tap
		// does nothing, since the task can run only once.
		if (asynkTask.getStatus() != AsyncTask.Status.PENDING) {
			return;
		}
		if (AlbumListFinal.fb.isSessionValid()) {
			asynkTask.execute();
		} else {
			// Sign-in runs from this activity, so its result comes back through onActivityResult.
			// Only onComplete acts on the outcome.
			AlbumListFinal.fb.authorize(this, new String[] { "user_photos", "user_videos", "publish_stream", "offline_access", "user_checkins",
					"friends_checkins", "manage_pages" }, new Facebook.DialogListener() {

				@Override
				public void onFacebookError(FacebookError arg0) {
				}

				@Override
				public void onError(DialogError arg0) {
				}

				@Override
				public void onComplete(Bundle arg0) {
					asynkTask.execute();
				}

				@Override
				public void onCancel() {
				}
			});
		}
	}

	private void check_session() {
		// Uses action 4, so the reply goes to the session branch of onResponse. params is cleared
		// first and carries only userId and sessionId.
		params.clear();
		params.put("userId", SharedPreferenceUtil.getString("id", ""));
		params.put("sessionId", SharedPreferenceUtil.getString("sessionId", ""));
		HttpRequest request = new HttpRequest(getString(R.string.baseurl) + "/logout", params, 4, this);
		Thread th = new Thread(request);
		th.start();
	}

	private void alert_dialog() {
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle("Alert Dialog");
		alertDialog.setMessage("Invalid Session");
		// Tapping the button opens LoginActivity and finishes this screen.
		alertDialog.setButton("", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent i = new Intent(User_fb_imagesActivity.this, LoginActivity.class);
				startActivity(i);
				finish();
			}
		});
		alertDialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards the activity result to the shared Facebook object so that the sign-in started
		// by authorize in facebook_login can finish and call its listener.
		AlbumListFinal.fb.authorizeCallback(requestCode, resultCode, data);
	}
}
