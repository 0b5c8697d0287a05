/*
 * Shows the photos of one Facebook album as a grid whose cells can all be ticked or unticked at
 * once. init reads the album id and the navigation state (page, mainPhoto, mainPhotoId, id) from
 * the intent extras, inflates the layout and starts ShowDialogAsyncTask. On a worker thread, that
 * task requests the album's photo list and then each photo, filling links and tmpBigLinks;
 * onPostExecute hands both lists to Fb_Grid_Activity_adapter. The check-all button adds
 * tmpBigLinks to the shared AlbumListFinal.BigImagelinks list or removes them from it. The back
 * button returns the carried navigation state to Fb_main_album_Activity so it can rebuild its
 * list.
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
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltedor.android.diveflag.BaseActivity;
import com.zaltedor.android.diveflag.R;
import com.zaltedor.android.storage.SharedPreferenceUtil;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fb_Grid_activity extends BaseActivity{
	/**
	 * Loader task built in init with the album id as its path; its own onPostExecute calls cancel
	 * on it once the grid is bound.
	 */
	ShowDialogAsyncTask asynk ;
	View view;
	private LayoutInflater inflater;
	private TextView txtUserName;
	private ImageView btnImage;
	GridView gridFb;
	/**
	 * Album id, used as the Graph request path; sendId is the page id, kept only to hand back on
	 * the back button.
	 */
	private String id;
	private String albumName;
	private String sendId;
	/**
	 * First image source of each photo, in photo order, parallel to links; both start empty in
	 * init and are filled on the worker thread before onPostExecute reads them.
	 */
	public ArrayList<String> tmpBigLinks;
	private ArrayList<String> links ;
	private Context context;
	private ImageView btnBack;
	/**
	 * mainPhoto, mainPhotoId and page are not used here; they are received from the caller and
	 * passed back unchanged when going back.
	 */
	private ArrayList<String> mainPhoto = new ArrayList<String>();
	private ArrayList<String> mainPhotoId = new ArrayList<String>();
	 private ArrayList<HashMap<String, String>> page = new ArrayList<HashMap<String,String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, 1);
		init();
		visibilityANDsetText();
		handler.post(new Runnable() {
			@Override
			public void run() {
				setAdd();
			}
		});

	}

	private void init() {
		context = this;
        setUserTitleBarVisibility(false);

		// This block must run before the task below is built, because the task captures id as
		// its request path.
		if(getIntent().getExtras() != null){
			// Unchecked casts of the serialized extras. Without extras, page and the two photo
			// lists keep their empty defaults, and id, sendId and albumName stay null.
			page = (ArrayList<HashMap<String, String>>) getIntent().getExtras().getSerializable("page");
			mainPhoto = (ArrayList<String>) getIntent().getExtras().getSerializable("mainPhoto");
			mainPhotoId = (ArrayList<String>) getIntent().getExtras().getSerializable("mainPhotoId");
			id  = getIntent().getExtras().getString("albumId");
			sendId = getIntent().getExtras().getString("id");
			albumName = getIntent().getExtras().getString("name");
		}
		tmpBigLinks = new ArrayList<String>();
		links = new ArrayList<String>();
		
		inflater = LayoutInflater.from(this);
		// Passing getMiddleContent() as root attaches the layout to it, which is what lets the
		// findViewById calls below find the grid and the buttons.
		view = inflater.inflate(R.layout.layout_fb_grid_view, getMiddleContent());
		txtUserName = (TextView) findViewById(R.id.txtFbUserName);
		btnImage = (ImageView) findViewById(R.id.btnfbCkeck);
		// Greeting built from the stored first and last names; a missing name falls back to an
		// empty string.
		String username  = "Welcome,"+ SharedPreferenceUtil.getString("firstname","")+" "
				+SharedPreferenceUtil.getString("lastname","");
		txtUserName.setText(username);
		gridFb = (GridView) findViewById(R.id.fb_grid);
		asynk = new ShowDialogAsyncTask(context,id);
		btnBack = (ImageView) findViewById(R.id.btnBack);
		executeAsyncTask(asynk);
		setListener();
	}

	 @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	    public static <T> void executeAsyncTask(AsyncTask<T, ?, ?> task, T... params) {
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
	            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
	        else
	            task.execute(params);
	    }

	
	private void setListener(){
		btnImage.setOnClickListener(this);
		btnBack.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btnBack:
			// Sends back the extras that Fb_main_album_Activity.init reads, then finishes so this
			// grid is not left on the back stack.
			Intent intent = new Intent(Fb_Grid_activity.this,Fb_main_album_Activity.class);
			intent.putExtra("id", sendId);
			intent.putExtra("mainPhoto", mainPhoto);
			intent.putExtra("mainPhotoId", mainPhotoId);
			intent.putExtra("page", page);
			startActivity(intent);
			finish();
			break;
		case R.id.btnfbCkeck:
			// checkAllState tracks the toggle: 0 checks every cell and shows not_selected_image, 1
			// unchecks them and shows selected_image.
			if(checkAllState == 0){
				btnImage.setImageResource(R.drawable.not_selected_image);
				CheckAll();
			}else{
				btnImage.setImageResource(R.drawable.selected_image);
				uncheck();
			}
			break;
		}
		
	}
	
	// 0 when the grid is unchecked, 1 after all items were checked
	int checkAllState = 0;
	/**
	 * Each attached cell is cast to RelativeLayout, and only direct children whose class name is
	 * exactly android.widget.CheckBox are ticked, so a CheckBox subclass would not match.
	 */
	private void CheckAll(){
		// getChildCount counts only the cells currently attached to the grid, so the links of the
		// cells off screen are added after the loop; the adapter ticks them when they are shown.
		for(int position=0; position< gridFb.getChildCount(); position++){
			RelativeLayout obj = (RelativeLayout) gridFb.getChildAt(position);
	
			for (int j = 0; j < obj.getChildCount(); j++) {
				View v = obj.getChildAt(j);
				Class vclass = v.getClass();
				String className = vclass.getName();
				if (className.equals("android.widget.CheckBox")) {
	                 CheckBox check = (CheckBox) v;
				     check.setChecked(true);
				 } 
			  }
		}
		// Skips links already present, so nothing is duplicated: with BigImagelinks [a] and
		// tmpBigLinks [a, b], the result is [a, b].
		for (String link : tmpBigLinks) {
			if (!AlbumListFinal.BigImagelinks.contains(link)) {
				AlbumListFinal.BigImagelinks.add(link);
			}
		}
		checkAllState = 1;
	}
	
	private void uncheck(){
		for(int position= 0; position< gridFb.getChildCount(); position++){
			RelativeLayout obj = (RelativeLayout) gridFb.getChildAt(position);
	
			for (int j = 0; j < obj.getChildCount(); j++) {
				View v = obj.getChildAt(j);
				Class vclass = v.getClass();
				String className = vclass.getName();
				if (className.equals("android.widget.CheckBox")) {
	                 CheckBox check = (CheckBox) v;
				     check.setChecked(false);
				 } 
			  }
		}
		// removeAll drops every entry equal to any link of this album, including links that were
		// ticked one by one before check-all.
		AlbumListFinal.BigImagelinks.removeAll(tmpBigLinks);
		checkAllState = 0;
	}
	

	
	/**
	 * The title is the album name from the extras; the pending, search, location and add buttons
	 * are hidden.
	 */
	private void visibilityANDsetText(){
		setTopModuleName(albumName);
		setBtnPendingVisibility(false);
		setBtnSearchVisiblity(false);
		setLocationButtonVisibility(false);
		setBtnAddVisiblity(false);
	}
	
	@Override
	protected void setPendingButton() {

	}

	@Override
	protected void setSearchButton() {

	}

	/**
	 * Blocking Graph request for the album's photo list. It runs only from doInBackground. On a
	 * URL or IO error the stack trace is printed and the initial empty respones is returned.
	 */
	private String getAlbumData(String id) {
		 String respones = "";
		 try {
			 respones = AlbumListFinal.fb.request(id+"/photos/");
			 Log.d("Facebook-Example", "Response: " + respones
					.toString());
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		 return respones;
	}

	// For every photo of the album, stores the first image source as the big link and the last one as the grid link
	private void parseJson(String response) {
		try {
			// One more blocking request is made per photo. Any exception ends the whole loop, so
			// the lists keep only the photos already parsed: with 3 photos and an IOException on
			// the second, each list holds one link.
			JSONObject json = Util.parseJson(response);
			JSONArray jArrData = new JSONArray();
			jArrData = json.getJSONArray("data");
			for (int i = 0; i < jArrData.length(); i++) {
				String imageId = jArrData.getJSONObject(i).getString("id");
				System.out.println("Album Id : " + imageId);
				String imgeResponse = AlbumListFinal.fb.request(imageId + "/");
				JSONObject imageData = Util.parseJson(imgeResponse);
				JSONArray jsImageArr = new JSONArray();
				jsImageArr = imageData.getJSONArray("images");
				// With a single image entry, j = 0 is both first and last, so the same source goes
				// into both lists. A photo with no entries adds to neither list, which keeps
				// positions in links and tmpBigLinks aligned.
				if (jsImageArr.length() > 0) {
					for (int j = 0; j < jsImageArr.length(); j++) {
						if(j==0){
							tmpBigLinks.add(jsImageArr.getJSONObject(j).getString("source"));
						}
						if (j == jsImageArr.length() - 1) {
							System.out.println("Final Link : "	+ jsImageArr.getJSONObject(j).getString("source"));
							links.add(jsImageArr.getJSONObject(j).getString("source"));
						}
					}
				}
			}
		} catch (FacebookError e1) {
			e1.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * onPreExecute shows a spinner on the UI thread, doInBackground fetches and parses off it, and
	 * onPostExecute dismisses the spinner and binds the grid.
	 */
	class ShowDialogAsyncTask extends AsyncTask<Void,Void,String>{
		Context context;
		String path = "";
		ProgressDialog prg;
		public ShowDialogAsyncTask(Context context, String path) {
			this.context = context;
			this.path = path;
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
			// doInBackground always returns "done", so this branch runs after every load, even
			// when requests failed and the lists are empty.
			if(result.equals("done")){
				asynk.cancel(true);
				prg.dismiss();
				Fb_Grid_Activity_adapter adapter = new Fb_Grid_Activity_adapter(links, tmpBigLinks, context);
				gridFb.setAdapter(adapter);
			}
		}

		@Override
		protected String doInBackground(Void... params) {
			// path is the album id captured when init built the task.
			String responce = getAlbumData(path);
			parseJson(responce);
			return "done";
		}
		
		
	}

}
