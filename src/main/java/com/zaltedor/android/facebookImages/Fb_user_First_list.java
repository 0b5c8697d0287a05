/*
 * Shows the Facebook pages and the user's profile handed in through the intent, and uploads the
 * shared AlbumListFinal.BigImagelinks as a new server album. The three lists mainPhoto,
 * mainPhotoId and page arrive as extras and back the list adapter. They are passed on unchanged
 * when a row opens Fb_main_album_Activity. The add button opens a name dialog, and OK sends a
 * /saveFacebookPic request on a new thread with action 1. onResponse then clears the shared link
 * list according to the server's reply.
 */
package com.zaltedor.android.facebookImages;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.zaltedor.android.diveflag.BaseActivity;
import com.zaltedor.android.diveflag.R;
import com.zaltedor.android.http.HttpRequest;
import com.zaltedor.android.storage.SharedPreferenceUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Fb_user_First_list extends BaseActivity {

	View view;
	private ListView listMainFbList;
	private ImageView btnBack, btnadd;
	private LayoutInflater inflater;
	private Context context;

	/**
	 * Parallel lists that share an index: the name in mainPhoto, the id in mainPhotoId, and a map
	 * holding both in page. They stay empty when the intent carries no extras.
	 */
	private ArrayList<String> mainPhoto = new ArrayList<String>();
	private ArrayList<String> mainPhotoId = new ArrayList<String>();
	private ArrayList<HashMap<String, String>> page = new ArrayList<HashMap<String, String>>();
	private HashMap<String, String> params = new HashMap<String, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, 1);

		init();
		visibilityANDsetText();
		setListener();
		// setAdd is queued through the inherited handler instead of being called inline, so it
		// runs later than the setup steps above.
		handler.post(new Runnable() {

			@Override
			public void run() {
				setAdd();

			}
		});
	}

	private void visibilityANDsetText() {

		setTopModuleName("Facbook Albums");
		setBtnPendingVisibility(false);
		setBtnSearchVisiblity(false);
		setLocationButtonVisibility(false);
		setBtnAddVisiblity(true);
		setBtnBackVisibility(true);
		setBtnFriendListVisibility(true);

	}

	private void init() {

		context = Fb_user_First_list.this;
		inflater = LayoutInflater.from(this);
		btnadd = (ImageView) findViewById(R.id.btnFriendList);
		btnBack = (ImageView) findViewById(R.id.btnBack);

		// The layout is inflated into the middle content area before the list is looked up, since
		// fb_main_list is found only after this inflation.
		view = inflater.inflate(R.layout.layout_user_fb_list,
				getMiddleContent());
		listMainFbList = (ListView) findViewById(R.id.fb_main_list);
		// Without extras no adapter is set and the list stays empty, so no row can be clicked. The
		// casts are unchecked, and an extra of another type fails here with ClassCastException.
		if (getIntent().getExtras() != null) {
			mainPhoto = (ArrayList<String>) getIntent().getExtras()
					.getSerializable("mainPhoto");
			mainPhotoId = (ArrayList<String>) getIntent().getExtras()
					.getSerializable("mainPhotoId");
			page = (ArrayList<HashMap<String, String>>) getIntent().getExtras()
					.getSerializable("page");
			Fb_user_firts_list_adapter main_list_adapter = new Fb_user_firts_list_adapter(
					page, mainPhoto, mainPhotoId, context);
			listMainFbList.setAdapter(main_list_adapter);

		}
		btnadd.setOnClickListener(this);
		btnBack.setOnClickListener(this);
	}

	private void addAlbum() {

		LayoutInflater li = LayoutInflater.from(context);
		View promptsView = li.inflate(R.layout.layout_alert_dialog, null);
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				context);
		alertDialogBuilder.setView(promptsView);
		final EditText userInput = (EditText) promptsView
				.findViewById(R.id.editTextDialogUserInput);
		alertDialogBuilder
				.setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// With no links collected, OK just closes the dialog and nothing is sent.
						// When links exist, an empty album name is still sent.
						if (AlbumListFinal.BigImagelinks.size() > 0) {
							upload_File(userInput.getText().toString());
						}
					}
				})
				.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int id) {
								dialog.cancel();
							}
						});
		AlertDialog alertDialog = alertDialogBuilder.create();

		alertDialog.show();

	}

	private void upload_File(String albumName) {
		showProgress(getString(R.string.loading));
		// Cleared first because params is a field that is reused for every upload. Without this,
		// keys from a longer earlier upload, such as picurl5 after a five-link upload, would be
		// sent again.
		params.clear();
		params.put("userId", SharedPreferenceUtil.getString("id", ""));
		params.put("sessionId", SharedPreferenceUtil.getString("sessionId", ""));
		params.put("albumName", albumName);
		params.put("totalPic", String.valueOf(AlbumListFinal.BigImagelinks
				.size()));
		// Keys are numbered from 1, so three links give totalPic "3" and keys picurl1, picurl2 and
		// picurl3. Each link loses its first eight characters, and a link shorter than that throws
		// StringIndexOutOfBoundsException.
		int i = 0;
		for (String item : AlbumListFinal.BigImagelinks) {
			i++;
			Log.d("url", item.substring(8));
			params.put("picurl" + i, item.substring(8));
		}
		// Action code 1 is the only one onResponse handles. The request runs on its own thread and
		// reports back through onResponse.
		HttpRequest request = new HttpRequest(getString(R.string.baseurl)
				+ "/saveFacebookPic", params, 1, this);
		Thread th = new Thread(request);
		th.start();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {

		case R.id.btnAdd:
			addAlbum();
			break;
		case R.id.btnBack:
			// Starts a new album-list screen and finishes this one.
			Intent i = new Intent(this, User_fb_imagesActivity.class);
			startActivity(i);
			finish();
			break;
		// btnFriendList is the view wired as btnadd in init; it opens the album dialog as btnAdd
		// does.
		case R.id.btnFriendList:
			addAlbum();
			break;

		default:
			break;
		}
	}

	@Override
	protected void setPendingButton() {

	}

	@Override
	protected void setSearchButton() {

	}

	private void setListener() {

		listMainFbList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int
					position, long arg3) {
				// The row position indexes page directly, so the adapter's rows must follow page
				// order. The three lists are forwarded unchanged together with the chosen id.
				String id = page.get(position).get("id");
				Intent intent = new Intent(Fb_user_First_list.this,
						Fb_main_album_Activity.class);
				intent.putExtra("id", id);
				intent.putExtra("mainPhoto", mainPhoto);
				intent.putExtra("mainPhotoId", mainPhotoId);
				intent.putExtra("page", page);
				startActivity(intent);
				finish();
			}
		});
	}

	@Override
	public void onResponse(String data, int action) {
		super.onResponse(data, action);
		stopProgress();
		// Null data and actions other than 1 are ignored apart from stopping progress.
		if (data != null) {
			if (action == 1) {
				stopProgress();
				try {
					// Parsing happens on the calling thread, and only the toast and the list
					// clearing are posted to the handler. A parse failure is only logged and
					// leaves the links in place.
					final JSONObject jsonObject = new JSONObject(data);
					Log.d("Album", data);
					handler.post(new Runnable() {

						@Override
						public void run() {
							try {
								// Status 1 with this exact message (case ignored) shows a toast
								// and clears the links. Status 1 with any other message keeps
								// them, and any other status clears them without a toast.
								if (jsonObject.getInt("status") == 1) {
									if (jsonObject.getString("message")
											.equalsIgnoreCase(
													"Image uploading start.")) {
										Toast.makeText(context,
												"Image uploading start.",
												Toast.LENGTH_SHORT).show();
										AlbumListFinal.BigImagelinks.clear();
									}
								} else {
									AlbumListFinal.BigImagelinks.clear();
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
}
