/*
 * Lists the albums of a Facebook page and opens the chosen one in Fb_Grid_activity. init reads the
 * page id and the carried navigation state from the intent extras and, only when extras exist,
 * starts ShowDialogAsyncTask. On the worker thread, AlbumData fills facebookAlbumUrl with one map
 * per album, holding "id", "name" and "url". onPostExecute binds that list through
 * Fb_main_Album_adapter. A row tap passes the album id, name, page id and carried state to the
 * grid screen, and the back button passes the carried state to Fb_user_First_list.
 */
package com.zaltedor.android.facebookImages;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.zaltedor.android.diveflag.BaseActivity;
import com.zaltedor.android.diveflag.R;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fb_main_album_Activity extends BaseActivity{
	private ListView listFbAlbum;
	private LayoutInflater inflater;
	View view;
	ShowDialogAsyncTask asynkTask;
	ShowDialogAsyncTask1 asynkTask1;
	/**
	 * Filled on the worker thread by AlbumData and read by the adapter and the click listener;
	 * index i is row i of the list.
	 */
	private ArrayList<HashMap<String, String>> facebookAlbumUrl;
	private Context context;
	private String pageId;
	private ImageView btnBack;
	/**
	 * Rebound to a new map for each album in AlbumData, so the entries of facebookAlbumUrl are
	 * distinct objects.
	 */
	HashMap<String, String> hm;
	private ArrayList<String> mainPhoto = new ArrayList<String>();
	private ArrayList<String> mainPhotoId = new ArrayList<String>();
	 private ArrayList<HashMap<String, String>> page = new ArrayList<HashMap<String,String>>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, 1);
		init();
		visibilityANDsetText();
		setListener();
		handler.post(new Runnable() {

			@Override
			public void run() {
				setAdd();
			}
		});
	}

	private void setListener() {
		listFbAlbum.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adpterVier, View view, int postion, long rowId) {
				 // The position indexes facebookAlbumUrl directly, because the adapter shows one
				 // row per entry in the same order.
				 HashMap<String, String> hm = facebookAlbumUrl.get(postion);
				String id = hm.get("id");
				String name = hm.get("name");
				Intent intent = new Intent(Fb_main_album_Activity.this, Fb_Grid_activity.class);
				intent.putExtra("albumId", id);
				// Rows exist only after init found extras and started the task, so getExtras is
				// non-null whenever a row can be tapped.
				pageId = getIntent().getExtras().getString("id");
				intent.putExtra("id", pageId);
				intent.putExtra("name", name);
				intent.putExtra("mainPhoto", mainPhoto);
				intent.putExtra("mainPhotoId", mainPhotoId);
				intent.putExtra("page", page);
				startActivity(intent);
				// Finishing here means the grid's back button rebuilds this screen from the extras
				// it sends back.
				finish();

			}
		});

	}

	
	private void init(){
		facebookAlbumUrl = new ArrayList<HashMap<String, String>>();
		context = this;
		// The task is created first but executed only when extras are present; without extras no
		// spinner shows and the list stays empty.
		asynkTask = new ShowDialogAsyncTask(context);
		inflater = LayoutInflater.from(this);
		view = inflater.inflate(R.layout.layout_fb_album, getMiddleContent());
		listFbAlbum = (ListView) findViewById(R.id.list_Fb_album);
		btnBack = (ImageView) findViewById(R.id.btnBack);
		if(getIntent().getExtras() != null){
			pageId = getIntent().getExtras().getString("id");
			page = (ArrayList<HashMap<String, String>>) getIntent().getExtras().getSerializable("page");
			mainPhoto = (ArrayList<String>) getIntent().getExtras().getSerializable("mainPhoto");
			mainPhotoId = (ArrayList<String>) getIntent().getExtras().getSerializable("mainPhotoId");
			executeAsyncTask(asynkTask);
		}
		btnBack.setOnClickListener(this);
	}

	 @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	    public static <T> void executeAsyncTask(AsyncTask<T, ?, ?> task, T... params) {
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
	            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
	        else
	            task.execute(params);
	    }
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btnBack:
			// Returns only the carried photo lists and page data; the page id is not sent back.
			Intent intent = new Intent(Fb_main_album_Activity.this,Fb_user_First_list.class);
			intent.putExtra("mainPhoto", mainPhoto);
			intent.putExtra("mainPhotoId", mainPhotoId);
			intent.putExtra("page", page);
			startActivity(intent);
			finish();
			break;
		}

	}

    /**
     * Makes one request for the album list, plus one per album inside getCoverPhoto, all on the
     * worker thread. Albums are added in response order. An album without "cover_photo" (an empty
     * one) gets no cover URL.
     */
    private void AlbumData(){
		// Any exception ends the loop, leaving the albums added so far. With 5 albums and the
		// third lacking "name", getString throws and the list holds two albums.
		try {
			String response  = AlbumListFinal.fb.request(pageId+"/albums");
			Log.d("Facebook-Example", "Response: " + response
					.toString());
			JSONObject json = Util.parseJson(response);
			JSONArray jArrData = new JSONArray();
			jArrData = json.getJSONArray("data");
		
				for (int i = 0; i < jArrData.length(); i++) {
				
					hm = new HashMap<String, String>();
					hm.put("id", jArrData.getJSONObject(i).getString(
							"id"));
					hm.put("name", jArrData.getJSONObject(i).getString(
							"name"));
					String coverPhotoId = jArrData.getJSONObject(i).optString(
							"cover_photo", null);
					// getCoverPhoto can also return null when its request or parsing fails, so
					// "url" may be null even when a cover id exists.
					hm.put("url", coverPhotoId == null ? null : getCoverPhoto(coverPhotoId));
					facebookAlbumUrl.add(hm);
				
				}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}catch (FacebookError e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }

	private void visibilityANDsetText() {
		setTopModuleName("Facbook Albums");
		setBtnPendingVisibility(false);
		setBtnSearchVisiblity(false);
		setLocationButtonVisibility(false);
	}

	@Override
	protected void setPendingButton() {

	}

	@Override
	protected void setSearchButton() {

	}

	// Returns the source of the last image entry of the cover photo
	private String getCoverPhoto(String albumId) {
		String response = null;
		String source = null;
		try {
			// Called with the cover photo id taken from AlbumData, not an album id; this is one
			// blocking request per album.
			response = AlbumListFinal.fb.request(albumId + "/");
			Log.d("Facebook-Example", "Response: " + response.toString());
			JSONObject json = Util.parseJson(response);
			JSONArray jArrData = new JSONArray();
			jArrData = json.getJSONArray("images");
			// With 4 images, len is 4, so index 3 is used. If the array is empty, the request
			// fails or parsing fails, null is returned.
			int len = jArrData.length();
			if (len > 0) {
				source = jArrData.getJSONObject(len - 1).getString("source");
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}catch (FacebookError e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return source;
	}

	/**
	 * Shows a spinner, runs AlbumData off the UI thread, then dismisses the spinner and binds the
	 * list.
	 */
	class ShowDialogAsyncTask extends AsyncTask<Void,Void,String>{
		Context context;
		String path = "";
		ProgressDialog prg;
		public ShowDialogAsyncTask(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			prg = new ProgressDialog(context);
			prg.setTitle("DownLoading....");
			prg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			prg.show();
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Always true, because doInBackground returns "done" even when AlbumData caught an
			// exception.
			if(result.equals("done")){
				asynkTask.cancel(true);
				prg.dismiss();
				Fb_main_Album_adapter adapter = new Fb_main_Album_adapter(facebookAlbumUrl, context);
				listFbAlbum.setAdapter(adapter);
			}
		}

		@Override
		protected String doInBackground(Void... params) {
			// facebookAlbumUrl is filled here before any adapter holds it; it is given to the list
			// only in onPostExecute.
			AlbumData();
			return "done";
		}
		
		
	}
	
	class ShowDialogAsyncTask1 extends AsyncTask<Void,Void,String>{
		Context context;
		String path = "";
		ProgressDialog prg;
		public ShowDialogAsyncTask1(String path,Context context) {
			this.context = context;
			this.path = path;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			prg = new ProgressDialog(context);
			prg.setTitle("DownLoading....");
			prg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(result.equals("done")){
				asynkTask1.cancel(true);
			}
		}

		@Override
		protected String doInBackground(Void... params) {
			
			return "done";
		}
		
		
	}
	

}
