/*
 * Lists albums from the app server, opens an album's photos, and imports the user's Facebook
 * pages. onCreate builds the views and starts a background HttpRequest for the album list. Replies
 * arrive in onResponse keyed by an action code (1 album list, 2 album photos, 3 upload notice, 4
 * session check), and each branch posts its field reading and view work to the handler. Tapping
 * the add button runs facebook_login, which authorizes if needed and then runs ShowDialogAsyncTask
 * to read "me" and "me/accounts" and hand the names and ids to Fb_user_First_list.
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
import com.zaltedor.android.scubadive.images.ImagesActivity;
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

public class Business_Fb_Images_Activity extends BaseActivity{

	/**
	 * One task per activity instance; it runs the Graph calls and fills mainPhoto, mainPhotoId and
	 * mainPage.
	 */
	ShowDialogAsyncTask asynkTask;
	private ImageView  btnSearch;
	private ListView lst_user_fb_image;
	private Context context;
	private LayoutInflater inflater;
	View view;
	/**
	 * Album rows shown in the list; index 0 is the fixed "Business" entry added in onResponse, so
	 * list positions match indexes here.
	 */
	private ArrayList<HashMap<String, String>> user_fb_Arry;
	/**
	 * Photos of the last opened album, cleared before each fill and passed to the grid screen as
	 * an Intent extra.
	 */
	private ArrayList<HashMap<String, String>> user_fb_album_img;
	private ArrayList<HashMap<String, String>> user_server_album;
	/**
	 * Pages and the user's own profile collected by ShowDialogAsyncTask, each as an id/name map.
	 */
	private ArrayList<HashMap<String, String>> mainPage;
	/**
	 * Names in the same order as mainPhotoId, so equal indexes describe the same page or profile.
	 */
	private ArrayList<String>mainPhoto=new ArrayList<String>();
	private ArrayList<String>mainPhotoId=new ArrayList<String>();
	private ImageView btnAdd;
	/**
	 * Request parameters shared by both server calls. send_user_album_request clears it, while
	 * send_user_album_photo_request only overwrites keys, so a friendId set earlier is still sent
	 * with later photo requests.
	 */
	private HashMap<String, String> params=new HashMap<String, String>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState, 2);
		init();
		// The request runs on its own thread and reports back through onResponse with action 1.
		send_user_album_request();
		visibilityANDsetText();
		setListener();
		
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				setAdd();
				
			}
		});
	}
	private void init() {
		inflater=LayoutInflater.from(this);
		view = inflater.inflate(R.layout.layout_user_fb_images, getMiddleContent());
		user_fb_Arry = new ArrayList<HashMap<String, String>>();
		user_fb_album_img = new ArrayList<HashMap<String, String>>();
		user_server_album = new ArrayList<HashMap<String,String>>();
		mainPage = new ArrayList<HashMap<String, String>>();
		lst_user_fb_image = (ListView) findViewById(R.id.lst_user_fb_images);
		context = this;
		btnAdd= (ImageView) findViewById(R.id.btnAdd);
		
		btnSearch = (ImageView) findViewById(R.id.btnSearch);
		
		btnSearch.setOnClickListener(this);
		btnAdd.setOnClickListener(this);
		
		asynkTask=new ShowDialogAsyncTask(context);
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
			public void onItemClick(AdapterView<?> adpterVier, View view,
					int postion, long id) {
				// Position 0 is the fixed "Business" row, which opens ImagesActivity instead of
				// requesting album photos.
				if(postion==0)
				{Intent intent=new Intent(Business_Fb_Images_Activity.this, ImagesActivity.class);
				startActivity(intent);
				}
				else
				{
				// Positions map directly onto user_fb_Arry because the adapter shows that same
				// list.
				HashMap<String, String> hm = user_fb_Arry.get(postion);
				String albumId=hm.get("id");
				send_user_album_photo_request(albumId);
				}

			}
		});


	}
	@Override
	public void onClick(View view) {
		// super.onClick runs first for every click; this activity adds handling only for btnAdd.
		super.onClick(view);
		switch (view.getId()) {
		
		case R.id.btnAdd:
			facebook_login();
			break;

		default:
			break;
		}
	}
	/**
	 * Left empty, so the pending button does nothing on this screen.
	 */
	@Override
	protected void setPendingButton() {

	}

	private void send_user_album_request() {

		showProgress(getString(R.string.loading));
		params.clear();
		// The friendId extra is forwarded only when the intent carries extras.
		if(getIntent().getExtras()!=null)
		{
			params.put("friendId", getIntent().getStringExtra("friendId"));
		}
		// Missing preferences fall back to empty strings, which are still sent.
		params.put("userId", SharedPreferenceUtil.getString("id", ""));
		params.put("sessionId", SharedPreferenceUtil.getString("sessionId", ""));
		// Action code 1 routes the reply to the album-list branch of onResponse.
		HttpRequest request = new HttpRequest(getString(R.string.baseurl)+"/getAllAlbumListByUserId", params, 1, this);
		new Thread(request).start();
	}

	private void send_user_album_photo_request(String albumId) {

		showProgress(getString(R.string.loading));
		params.put("userId", SharedPreferenceUtil.getString("id", ""));
		params.put("sessionId", SharedPreferenceUtil.getString("sessionId", ""));
		params.put("albumId", albumId);
		
		// Action code 2 routes the reply to the photo branch, which opens the grid screen.
		HttpRequest request = new HttpRequest(getString(R.string.baseurl)+"/getAllPhotoListByAlbumId" , params,2, this);
		new Thread(request).start();
	}

	/**
	 * Left empty, so the search button does nothing on this screen.
	 */
	@Override
	protected void setSearchButton() {

	}

	@Override
	public void onResponse(String response, int action) {

		// Progress is stopped for every reply, including a null one, before any parsing.
		stopProgress();
		if(response != null) {
			if(action == 1) {
				try {
					// Parsing happens here, but reading fields and touching views is posted to the
					// handler, so the parsed object is captured as final.
					final JSONObject json = new JSONObject(response);
					
					Log.d("json", response);
					handler.post(new Runnable() {

						@Override
						public void run() {
							try {
								// A status other than 1 leaves the list unchanged and shows no
								// message.
								if(json.getInt("status")==1)
								{
									// The fixed first row must stay first: the adapter shows the
									// app logo at position 0, and the click listener opens
									// ImagesActivity for it. For a reply with two albums the list
									// holds three rows: Business, then the two albums in reply
									// order.
									HashMap<String, String> hmTmp = new HashMap<String, String>();
									hmTmp.put("id", "first");
									hmTmp.put("name", "Business");
									hmTmp.put("coverPhoto", "first");
									user_fb_Arry.add(hmTmp);
									JSONArray jarr = json.getJSONArray("message");

									for(int i=0;i<jarr.length();i++)
									{
										JSONObject jObj = jarr.getJSONObject(i);
										HashMap<String, String> hm = new HashMap<String, String>();
										hm.put("id", jObj.getString("id"));
										hm.put("name", jObj.getString("name"));
										hm.put("coverPhoto", jObj.getString("coverPhoto"));
										user_fb_Arry.add(hm);
									}

									// A new adapter is set on each successful reply rather than
									// refreshing an existing one.
									Business_Fb_Image_Adapter fb_image_adapte=new Business_Fb_Image_Adapter(user_fb_Arry, context);
									lst_user_fb_image.setAdapter(fb_image_adapte);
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


			else if(action == 2) {
				try {
					final JSONObject json = new JSONObject(response);
					Log.d("Album", response);

					handler.post(new Runnable() {

						@Override
						public void run() {
							try {
								if(json.getInt("status")==1)
								{
									// Cleared so that only the chosen album's photos are passed
									// on.
									user_fb_album_img.clear();
									JSONArray jarr = json.getJSONArray("message");
									for(int i=0;i<jarr.length();i++)
									{
										JSONObject jObj = jarr.getJSONObject(i);
										HashMap<String, String> hm = new HashMap<String, String>();
										hm.put("id", jObj.getString("id"));
										hm.put("imageName", jObj.getString("imageName"));
										user_fb_album_img.add(hm);
									}

									Intent intent  = new Intent(Business_Fb_Images_Activity.this, user_server_fb_image_grid.class);
									// ArrayList and HashMap are Serializable, so the whole list
									// can travel as one extra.
									intent.putExtra("album", user_fb_album_img);
									startActivity(intent);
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
			else if (action==3) {
				stopProgress();
				try {
					final JSONObject json = new JSONObject(response);

					Log.d("Album", response);

					handler.post(new Runnable() {

						@Override
						public void run() {
							try {
								// Only this exact message text, ignoring case, triggers the toast;
								// any other status-1 message is silent.
								if(json.getInt("status")==1&&json.getString("message").equalsIgnoreCase("Image uploading start."))
								{
									Toast.makeText(context, "Image uploading start.", Toast.LENGTH_SHORT).show();

								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});

				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			} else if (action==4) {
				stopProgress();
				try {
					final JSONObject json = new JSONObject(response);

					Log.d("Session Check", response);

					handler.post(new Runnable() {

						@Override
						public void run() {
							try {
								// Any status other than 1 is treated as an invalid session and
								// shows the dialog that leads to login.
								if(json.getInt("status")!=1)
								{
									alert_dialog();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});

				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
		}
	}


	private void facebook_login() {

		// With a valid session the Graph calls start at once. Otherwise they start after
		// authorization completes. Once the task has started, a further tap does nothing, since
		// the task can run only once.
		if (asynkTask.getStatus() != AsyncTask.Status.PENDING) {
			return;
		}
		if (AlbumListFinal.fb.isSessionValid()) {
			asynkTask.execute();
		}
		else{
			// All permissions are requested in one authorize dialog. The cancel and error
			// callbacks do nothing, which leaves the task pending, so the button can be tapped
			// again.
			AlbumListFinal.fb.authorize(this, new String[] { "user_photos","user_videos","publish_stream","offline_access","user_checkins","friends_checkins","manage_pages"},new Facebook.DialogListener() {
				@Override
				public void onCancel() {}

				@Override
				public void onComplete(Bundle values) {
					asynkTask.execute();
				}

				@Override
				public void onError(DialogError e) {}

				@Override
				public void onFacebookError(FacebookError e) {}
			});
		}
	}

	/**
	 * Runs the two Graph requests off the main thread and returns "done" so onPostExecute can open
	 * the page list. It writes the activity's mainPhoto, mainPhotoId and mainPage lists directly.
	 */
	class ShowDialogAsyncTask extends AsyncTask<Void, Void, String>{
		ProgressDialog prg;
		Context context;
		String    path="";
		public ShowDialogAsyncTask(Context context) {

			this.context=context;

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog uses the context passed to the constructor, which is the activity.
			prg=new ProgressDialog(context);
			prg.setTitle("DownLoading....");
			prg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			prg.show();
		}


		@Override
		protected void onPostExecute(String result) {

			super.onPostExecute(result);

			// doInBackground always returns "done", even after an exception, so the next screen
			// opens with whatever was collected before the failure.
			if(result.equals("done"))
			{

				asynkTask.cancel(true);
				Intent intent=new Intent(Business_Fb_Images_Activity.this,Fb_user_First_list.class);
				intent.putExtra("mainPhoto", mainPhoto);
				intent.putExtra("mainPhotoId", mainPhotoId);
				intent.putExtra("page", mainPage);
				startActivity(intent);
				// finish closes this screen, so going back from Fb_user_First_list does not return
				// here.
				finish();
				prg.dismiss();
			}

		}
		@Override
		protected String doInBackground(Void... params) {

			try {
				// Both requests are blocking network calls, which is why they run in
				// doInBackground.
				String response=AlbumListFinal.fb.request("me");
				Log.d("Facebook-Example", "Response: "+  response.toString());
				String accountsJson=AlbumListFinal.fb.request("me/accounts");
				// The accounts response carries page access tokens, so only its size is logged
				Log.d("Facebook-Example", "Response length: "+  accountsJson.toString().length());
				// Each object in the "data" array is one account entry; its name and id go into
				// all three lists at the same index.
				JSONObject json = Util.parseJson(accountsJson);
				JSONArray jArrData = new JSONArray(json.getString("data"));
				for(int i =0; i < jArrData.length();i++)
				{
					Log.d("Name", jArrData.getJSONObject(i).getString("name"));
					mainPhoto.add(jArrData.getJSONObject(i).getString("name"));
					mainPhotoId.add(jArrData.getJSONObject(i).getString("id"));
					HashMap<String, String> hm=new HashMap<String, String>();
					hm.put("id", jArrData.getJSONObject(i).getString("id"));
					hm.put("name", jArrData.getJSONObject(i).getString("name"));
					mainPage.add(hm);

				}
				// The user's own profile is appended after the pages, so with two pages the lists
				// hold page one, page two, then the user at index 2.
				JSONObject jsObj=Util.parseJson(response);
				HashMap<String, String> hm=new HashMap<String, String>();
				hm.put("id", jsObj.getString("id"));
				hm.put("name", jsObj.getString("name"));
				mainPage.add(hm);
				mainPhoto.add(jsObj.getString("name"));
				mainPhotoId.add(jsObj.getString("id"));
				Log.d("Name1", jsObj.getString("name"));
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

/**
 * Reached only from the action 4 branch of onResponse, through a runnable posted to the handler.
 */
private void alert_dialog() {
	AlertDialog alertDialog = new AlertDialog.Builder(Business_Fb_Images_Activity.this).create();
    
    // Setting Dialog Title
    alertDialog.setTitle("Alert Dialog");
 
    // Setting Dialog Message
    alertDialog.setMessage("Invalid Session");
 
    // Confirming the dialog sends the user back to the login screen
    alertDialog.setButton("", new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
        	Intent intent=new Intent(Business_Fb_Images_Activity.this, LoginActivity.class);
			startActivity(intent);
			finish();
        }
    });
 
    alertDialog.show();
}

@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);
	// Passing the result to the shared client completes the authorize flow started in
	// facebook_login, which can then call its listener's onComplete.
	AlbumListFinal.fb.authorizeCallback(requestCode, resultCode, data);
}
}
