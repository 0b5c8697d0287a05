/*
 * Shows a grid of the current business's photos and lets the user add one from the gallery or the
 * camera, or delete one. Each server call builds a fresh params map from stored session values and
 * runs an HttpRequest or HttpPostRequest on a new thread with an action code (1 list, 2 upload, 3
 * delete). Answers come back through onResponse, which branches on that code. Loading the list
 * builds a new ImagesAdapter for the grid, a finished upload triggers a reload, and a delete
 * response replaces the existing adapter's list. The adapter calls back into removeImages and
 * showImage when a row's delete button or thumbnail is tapped.
 */
package com.zaltedor.android.scubadive.images;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.zaltedor.android.diveflag.BaseActivity;
import com.zaltedor.android.diveflag.R;
import com.zaltedor.android.http.HttpCallback;
import com.zaltedor.android.http.HttpPostRequest;
import com.zaltedor.android.http.HttpRequest;
import com.zaltedor.android.storage.SharedPreferenceUtil;
import com.zaltedor.android.util.Base64;
import com.zaltedor.android.util.NetworkUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImagesActivity extends BaseActivity implements HttpCallback {

	private ImageView btnUpload;
	private GridView gridView;
	/**
	 * Holds what inflate returns; since a parent is passed, that is the parent view itself rather
	 * than the layout's own root.
	 */
	View view;
	private LayoutInflater inflater;
	/**
	 * Reassigned to a new map before every request rather than cleared and refilled.
	 */
	private HashMap<String, String> params = new HashMap<String, String>();
	/**
	 * Set from getPath after a gallery pick; null when the provider offers no file path.
	 */
	private String selectedImagePath = "";
	/**
	 * Request codes that let onActivityResult tell a gallery pick from a camera shot.
	 */
	private static final int SELECT_PICTURE = 100;
	private static final int REQUEST_CAMERA = 200;
	private ImagesAdapter imagesAdapter;
	/**
	 * Grid rows, one map per photo with keys imageId, business_id, user_id, imagecaption,
	 * imagename and created; replaced by a new list on each list or delete response.
	 */
	private ArrayList<HashMap<String, String>> imageList = new ArrayList<HashMap<String, String>>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, 1);
		inflater = LayoutInflater.from(this);
		view = inflater.inflate(R.layout.layout_images, getMiddleContent());
		visibilityANDsetText();
		if(NetworkUtil.isOnline(this))
			sendRequest();
		else
			showToast(R.string.internet_not_available);
		
		
		btnUpload = (ImageView) findViewById(R.id.btnUpload);
		gridView = (GridView) findViewById(R.id.gridview);
		
		btnUpload.setOnClickListener(this);
		// hide the upload icon when businessId is "0"
		
		if (SharedPreferenceUtil.getString("businessId","").equalsIgnoreCase("0")) {
			btnUpload.setVisibility(View.GONE);
		} else {
			btnUpload.setVisibility(View.VISIBLE);
		}
		
		handler.post(new Runnable() {
			@Override
			public void run() {
				
				setAdd();				
			}
		});			
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		   switch (v.getId()) {
           case R.id.btnUpload:
                   getPhoto();
		           break;

           default:
                   break;
           }
		
	}
	@Override
	protected void onResume() {
		super.onResume();
	
	}
	
	
	private void getPhoto() {
		final CharSequence[] items = { "Select Image From Device",
				"Take New Image With camera" };
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Choose Your Option");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {

				// The index follows the order of the items array: 0 is the gallery, 1 is the
				// camera.
				if (item == 0) {
					Intent intent = new Intent();
					intent.setType("image/*");
					intent.setAction(Intent.ACTION_GET_CONTENT);
					startActivityForResult(
							Intent.createChooser(intent, "Select Picture"),
							SELECT_PICTURE);
				} else if (item == 1) {
					// No output Uri is given, so the camera app returns only a small thumbnail
					// Bitmap in the result's "data" extra.
					Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					startActivityForResult(intent, REQUEST_CAMERA);
				}
			}
		});

		final AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println("On Activity Result " + resultCode+ Integer.toString(requestCode));
		// Cancelled or failed picks are ignored for both request codes.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == SELECT_PICTURE) {
				Uri selectedImageUri = data.getData();
				selectedImagePath = getPath(selectedImageUri, this);
				// When getPath gives null, getImageBitmap reads the picked content through the Uri
				// instead.
				final Bitmap bmp = getImageBitmap(selectedImagePath, selectedImageUri);
				if(!(bmp==null)) {
				uploadImage(bmp);
				}
			}
			
			if (requestCode == REQUEST_CAMERA) {
				// The thumbnail from the camera intent above, uploaded as is.
				Bitmap mPicture = (Bitmap) data.getExtras().get("data");
				uploadImage(mPicture);
			}
		}

	}
	
	/**
	 * Turns a content Uri into a file path through the DATA column of the first row, or null when
	 * the provider (a document or cloud one) gives no cursor, no such column or no row. The cursor
	 * belongs to the activity through managedQuery and is not closed here.
	 */
	private String getPath(Uri uri, Activity activity) {
		String[] projection = { MediaStore.MediaColumns.DATA };
		Cursor cursor = activity.managedQuery(uri, projection, null, null,
				null);
		if (cursor == null || cursor.getColumnIndex(MediaStore.MediaColumns.DATA) < 0 || !cursor.moveToFirst())
			return null;
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	/**
	 * Reads the file at path, or the uri's content when there is no path. Returns null if opening
	 * or decoding fails. onActivityResult skips the upload in that case.
	 */
	private Bitmap getImageBitmap(final String path, Uri uri) {

		InputStream in = null;
		Bitmap bMap = null;
		try {

			in = path != null ? new FileInputStream(path) : getContentResolver().openInputStream(uri);
		    // Wraps the stream with an 8-byte buffer that decodeStream reads through.
		    BufferedInputStream buf=new BufferedInputStream(in,8);
			bMap= BitmapFactory.decodeStream(buf);
			// close the input stream
			if (in != null)
				in.close();
			if(buf!=null)
				buf.close();
		} catch (Exception e) {
			System.out.println("error in fetching image..." + e);
		}
		return bMap;
	}

	private void uploadImage(Bitmap bmp) {

		
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 10 has no effect on the bytes produced.
		bmp.compress(Bitmap.CompressFormat.PNG, 10, stream);
		byte[] byte_arr = stream.toByteArray();
		// The Base64 text travels as the "image" form field of the POST.
		final String image_str = Base64.encodeBytes(byte_arr);
		if (NetworkUtil.isOnline(this)) {
			showProgress(getString(R.string.loading));

			params = new HashMap<String, String>();
			params.put("sessionId", SharedPreferenceUtil.getString("sessionId",""));
			params.put("userId", SharedPreferenceUtil.getString("id",""));
			params.put("image", image_str);
			params.put("business_id", SharedPreferenceUtil.getString("businessId",""));
			params.put("imagecaption", "caption2");
			// Action 2 routes the reply to the upload branch of onResponse.
			HttpPostRequest request = new HttpPostRequest(getString(R.string.baseurl)+"/uploadBusinessPhoto", params,2, this);
			Thread thread = new Thread(request);
			thread.start();
		} else
			showToast(getString(R.string.internet_not_available));		
	}
		
	protected void sendRequest() {
		showProgress(getString(R.string.loading));
		params = new HashMap<String, String>();
		params.put("userId", SharedPreferenceUtil.getString("id", ""));
		params.put("sessionId", SharedPreferenceUtil.getString("sessionId", ""));
		params.put("business_id", SharedPreferenceUtil.getString("businessId", ""));
		// Action 1 routes the reply to the branch that builds the grid's adapter.
		HttpRequest request = new HttpRequest(getString(R.string.baseurl)+"/getBusinessPhoto", params,1,this);
		Thread thread = new Thread(request);
		thread.start();	
	}
	
	private void visibilityANDsetText() {
		setTopModuleName("IMAGES");
		setBtnPendingVisibility(false);
		setBtnSearchVisiblity(false);
		setLocationButtonVisibility(false);
	}
	
	@Override
	public void onResponse(String response, int action) {
		// A null response is ignored for every action code.
		if (response != null) {
			if (action == 1) {
				Log.e("1>>>", response);
				try {
					
					JSONObject jsonObject = new JSONObject(response);
					// On status 1 the "message" key holds the photo array; any other status puts
					// text there, shown as a toast.
					if (jsonObject.getInt("status") == 1) {
						// The rows go into a new list with a new adapter around it, as for a
						// delete, so the grid's adapter keeps its rows until the screen's thread
						// swaps it.
						imageList=new ArrayList<HashMap<String,String>>();
                    	JSONArray jsonArray = jsonObject.getJSONArray("message");
						for (int i = 0; i < jsonArray.length(); i++) {
							final HashMap<String, String> data = new HashMap<String, String>();
							JSONObject jObject = jsonArray.getJSONObject(i);
							data.put("imageId", jObject.getString("imageId"));
							data.put("business_id", jObject.getString("business_id"));
							data.put("user_id", jObject.getString("user_id"));
							data.put("imagecaption", jObject.getString("imagecaption"));
							data.put("imagename", jObject.getString("imagename"));
							// The row's created key takes the server's modified value.
							data.put("created", jObject.getString("modified"));
							imageList.add(data);
						}
					
						imagesAdapter = new ImagesAdapter(imageList, this);
						
						handler.post(new Runnable() {
							@Override
							public void run() {
								stopProgress();
								gridView.setAdapter(imagesAdapter);
								gridView.setCacheColorHint(Color.TRANSPARENT);
								
							}
						});
					} else {
						// The failure message is read inside the posted runnable, from the same
						// parsed object.
						handler.post(new Runnable() {
							@Override
							public void run() {
								try {
									stopProgress();
									showToast(jsonObject.getString("message"));
								} catch (JSONException e) {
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
			else if(action==2) {
				Log.e("2>>>>",response);
				stopProgress();
				handler.post(new Runnable() {					
					@Override
					public void run() {
							sendRequest();
					}
				});				
			}
			else if(action==3) {
				try {
					JSONObject jsonObject=new JSONObject(response);
					if(jsonObject.getInt("status")==1) {
						imageList=new ArrayList<HashMap<String,String>>();
						// A delete reply carries the remaining photos under "photos" and a text
						// under "message", shown on both success and failure.
						JSONArray jsonArray = jsonObject.getJSONArray("photos");
						for(int i = 0; i < jsonArray.length(); i++)
						{
							final HashMap<String, String> data = new HashMap<String, String>();
							JSONObject jObject = jsonArray.getJSONObject(i);
							data.put("imageId", jObject.getString("imageId"));
							data.put("business_id", jObject.getString("business_id"));
							data.put("user_id", jObject.getString("user_id"));
							data.put("imagecaption", jObject.getString("imagecaption"));
							data.put("imagename", jObject.getString("imagename"));
							data.put("created", jObject.getString("modified"));
							imageList.add(data);
						}
						
						handler.post(new Runnable() {		
							@Override
							public void run() {
								try {
									stopProgress();
									showToast(jsonObject.getString("message"));
									// Reuses the adapter built by an earlier list load; setList
									// only swaps the reference, so notifyDataSetChanged is what
									// redraws the grid.
									imagesAdapter.setList(imageList);
									imagesAdapter.notifyDataSetChanged();
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
					}else {
						handler.post(new Runnable() {
							@Override
							public void run() {
								try {
									stopProgress();
									showToast(jsonObject.getString("message"));
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
					}
				}catch(JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * No-op, as is setSearchButton; visibilityANDsetText hides both buttons on this screen.
	 */
	@Override
	protected void setPendingButton() {
		
	}
	
	@Override
	protected void setSearchButton() {
		
	}

	protected boolean isRouteDisplayed() {
		return false;
	}
	/**
	 * Called from a grid row's delete button with that row's imageId. Action 3 sends the reply to
	 * the branch that swaps the adapter's list.
	 */
	public void removeImages(String imageId) {
		showProgress(getString(R.string.loading));
		params = new HashMap<String, String>();
		params.put("userId", SharedPreferenceUtil.getString("id", ""));
		params.put("sessionId", SharedPreferenceUtil.getString("sessionId", ""));
		params.put("business_id", SharedPreferenceUtil.getString("businessId", ""));
		params.put("imageId", imageId);
		HttpRequest request = new HttpRequest(getString(R.string.baseurl)+"/deleteBusinessPhoto", params,3,this);
		Thread thread = new Thread(request);
		thread.start();	
	}
	@Override
	public void showImage(String imagename) {
		showFullImage(imagename);		
	}
}
