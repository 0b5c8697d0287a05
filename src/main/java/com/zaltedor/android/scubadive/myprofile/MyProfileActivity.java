/*
 * Shows and edits the signed-in user's profile, filling its fields from SharedPreferenceUtil
 * values and handing the edited values on to MyProfileNextActivity. Two server calls run on new
 * threads: the online-status request with action 1, sent on open and on each toggle change, and
 * the photo upload with action 3, sent after a gallery pick or camera shot. Their replies are told
 * apart by those action codes in onResponse, which parses the JSON and posts UI and preference
 * changes through handler. Both requests build their parameters in the shared params field.
 */
package com.zaltedor.android.scubadive.myprofile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.MediaStore.MediaColumns;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zaltedor.android.diveflag.BaseActivity;
import com.zaltedor.android.diveflag.R;
import com.zaltedor.android.facebookImages.User_fb_imagesActivity;
import com.zaltedor.android.glide.Glide;
import com.zaltedor.android.http.HttpPostRequest;
import com.zaltedor.android.http.HttpRequest;
import com.zaltedor.android.storage.SharedPreferenceUtil;
import com.zaltedor.android.util.Base64;
import com.zaltedor.android.util.NetworkUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MyProfileActivity extends BaseActivity{
	
	
	LayoutInflater inflater;
	/**
	 * Holds what inflate returns; with a non-null root that is the getMiddleContent() container
	 * itself, so the findViewById calls in init search the whole middle area.
	 */
	View view;
	private ToggleButton toggleButton;
	private CheckBox chk_receivemail;
	private ImageView btnFbAlbum;
	private Button btnNext;
	private EditText edtFirstName, edtLastName, edtUserName, edtPassword,
	edtEmail, edtAboutMe;
	private RelativeLayout layout;
	/**
	 * Request codes that getPhoto passes to startActivityForResult and onActivityResult uses to
	 * tell a gallery pick from a camera shot.
	 */
	private static final int SELECT_PICTURE = 100;
	private static final int REQUEST_CAMERA = 200;
	private ImageView imageView;
	private TextView txtUsername;
	/**
	 * Shared by both request builders: sendRequestForLoginStatus clears and refills it, while
	 * sendRequestupdateProfile swaps in a new map.
	 */
	private HashMap<String, String> params = new HashMap<String, String>();
	private String selectedImagePath = "";
	/**
	 * Base64 text of the last photo sent, set in uploadImage.
	 */
	private String image_str = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState, 2);
		inflater = LayoutInflater.from(this);
		view = inflater.inflate(R.layout.layout_userprofile, getMiddleContent());
		visibilityANDsetText();
		// init must run before setListener, which registers listeners on the views that init looks
		// up.
		init();
		setListener();
		if (NetworkUtil.isOnline(this)) {

			sendRequestForLoginStatus();

		} else {

			showToast(getString(R.string.internet_not_available));

		}


		handler.post(new Runnable() {


			@Override
			public void run() {


				setAdd();

			}
		});

	}

	private void sendRequestForLoginStatus() {

		// Clearing first drops any image entry left by an earlier upload, so only these three
		// fields are sent.
		params.clear();

		params.put("userId",SharedPreferenceUtil.getString("id", ""));
		params.put("sessionId",SharedPreferenceUtil.getString("sessionId", ""));
		// The status is read back from preferences, so the toggle listener must store loginstatus
		// before calling here.
		params.put("status",SharedPreferenceUtil.getString("loginstatus", ""));

		// Action code 1 is the value onResponse checks to handle this reply as a status update.
		HttpRequest httpRequest = new HttpRequest(getString(R.string.baseurl)+"/"+"changeLoginStatus", params, 1, MyProfileActivity.this);
		Thread thread = new Thread(httpRequest);
		thread.start();

	}


	private void visibilityANDsetText() {

		setTopModuleName("MY PROFILE");
		setLocationButtonVisibility(false);
		setBtnSearchVisiblity(false);
		setBtnPendingVisibility(false);
	}

	private void init() {

		toggleButton=(ToggleButton)view.findViewById(R.id.togglebutton);
		layout = (RelativeLayout) view
				.findViewById(R.id.ll_profile);
		layout.setVisibility(View.VISIBLE);

		imageView = (ImageView)view.findViewById(R.id.image);
		txtUsername = (TextView) view.findViewById(R.id.txtUsername_reg);
		edtFirstName = (EditText) view.findViewById(R.id.edtFirst_Name);
		edtLastName = (EditText) view.findViewById(R.id.edtLast_Name);
		edtUserName = (EditText) view.findViewById(R.id.edtUser_Name);
		edtPassword = (EditText) view.findViewById(R.id.edtPassowrd_reg);
		edtEmail = (EditText) view.findViewById(R.id.edt_Email);
		edtAboutMe = (EditText) view.findViewById(R.id.edtAbout_me);
		btnNext = (Button)view.findViewById(R.id.btn_Registration);
		btnFbAlbum = (ImageView)view.findViewById(R.id.btnFbAlbum);
		edtUserName.setEnabled(false);
		chk_receivemail = (CheckBox) view
				.findViewById(R.id.chk_receive_email);
		setData();
	}
	@Override
	protected void onResume() {
		super.onResume();
		stopProgress();

	}
	private void setData() {

		// A stored literal "null" text is skipped so the field is not filled with that word; a
		// missing value comes back as the empty default and leaves the field blank.
		if (SharedPreferenceUtil.getString("firstname","")!=null && !SharedPreferenceUtil.getString("firstname","").equalsIgnoreCase("null")) 
		edtFirstName.setText(SharedPreferenceUtil.getString("firstname",""));
		if (SharedPreferenceUtil.getString("lastname","")!=null && !SharedPreferenceUtil.getString("lastname","").equalsIgnoreCase("null"))
			edtLastName.setText(SharedPreferenceUtil.getString("lastname",""));
		edtEmail.setText(SharedPreferenceUtil.getString(
				"email", ""));
		edtAboutMe.setText(SharedPreferenceUtil.getString(
				"aboutme", ""));
		edtPassword.setText(SharedPreferenceUtil.getString(
				"password", ""));
		edtUserName.setText(SharedPreferenceUtil.getString(
				"username", ""));
		// The header joins first and last name with a space, so firstname A and lastname B show "A
		// B".
		if (SharedPreferenceUtil.getString("firstname","")!=null && !SharedPreferenceUtil.getString("firstname","").equalsIgnoreCase("null")){
			txtUsername.setText(SharedPreferenceUtil.getString("firstname","")
					+" "+ SharedPreferenceUtil.getString("lastname",""));
		}
		// Only the stored text "1", in any case, checks the box; "0", an empty or a missing value
		// unchecks it.
		if(SharedPreferenceUtil
				.getString("wanttoreceiveemail", "")
				.equalsIgnoreCase("1"))

			chk_receivemail.setChecked(true);
		else
			chk_receivemail.setChecked(false);

		Log.e("profile_image", getString(R.string.profile_imgurl) + SharedPreferenceUtil.getString(
				"profile_image", ""));
		// The URL is the profile_imgurl string with the stored file name appended; with no stored
		// name only the base string is requested.
		Glide.load(getString(R.string.profile_imgurl) + SharedPreferenceUtil.getString(
				"profile_image", "")).placeholder(R.drawable.defaultphoto_registrationscreen)
				.into(imageView);

	}

	private void setListener() {
		btnNext.setOnClickListener(this);
		imageView.setOnClickListener(this);
		btnFbAlbum.setOnClickListener(this);

		toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				// This listener also runs when onResponse calls setChecked and the state changes,
				// so a server reply that flips the toggle saves that status and sends one more
				// request.
				if (toggleButton.isChecked()) {

					// The status is saved before the network check, so an offline change still
					// lands in preferences and is sent by the next onCreate.
					SharedPreferenceUtil.putValue("loginstatus", "1");
					SharedPreferenceUtil.save();

					if (NetworkUtil.isOnline(MyProfileActivity.this)) {

						sendRequestForLoginStatus();
					} else {
						showToast(getString(R.string.internet_not_available));
					}

				}

				else {

					SharedPreferenceUtil.putValue("loginstatus", "0");
					SharedPreferenceUtil.save();
					if (NetworkUtil.isOnline(MyProfileActivity.this)) {

						sendRequestForLoginStatus();
					} else {
						showToast(getString(R.string.internet_not_available));
					}
				}

			}
		});
		
	}


	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch(v.getId()){

		case R.id.btnFbAlbum:

			Intent intent = new Intent(this, User_fb_imagesActivity.class);
			startActivity(intent);
			break;

		case R.id.btn_Registration:

			String receiveremail;
			// Turned into the "1" or "0" form that setData reads back for wanttoreceiveemail.
			receiveremail="0";
			if (chk_receivemail.isChecked()) {

				receiveremail = "1";
				
			}
			// The screen moves on only when every required field has text; otherwise Validate has
			// already shown a toast.
			if (Validate()) {
				stopProgress();
				intent = new Intent(MyProfileActivity.this, MyProfileNextActivity.class);
				intent.putExtra("firstname", edtFirstName.getText().toString());
				intent.putExtra("lastname", edtLastName.getText().toString());
				intent.putExtra("username", edtUserName.getText().toString());
				intent.putExtra("password", edtPassword.getText().toString());
				intent.putExtra("email", edtEmail.getText().toString());
				// About me is trimmed before it is passed and saved, while the other fields go on
				// as typed.
				intent.putExtra("aboutme", edtAboutMe.getText().toString().trim());
				SharedPreferenceUtil.putValue("aboutme", edtAboutMe.getText().toString().trim());
				intent.putExtra("receiveremail",receiveremail);
				startActivity(intent);
				// finish removes this screen, so going back from the next one does not return
				// here.
				finish();
			}
			break;
		case R.id.image:

			getPhoto();

			break;

		}
	}


	private void getPhoto() {
		final CharSequence[] items = { "Select Image From Device",
		"Take New Image With camera" };

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Choose Your Option");
		builder.setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int item) {
				// The index follows the items array: 0 opens a content picker for any image type,
				// 1 opens the camera.
				if (item == 0) {
					Intent intent = new Intent();
					intent.setType("image/*");
					intent.setAction(Intent.ACTION_GET_CONTENT);
					startActivityForResult(
							Intent.createChooser(intent, "Select Picture"),
							SELECT_PICTURE);

				} else if (item == 1) {
					Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					startActivityForResult(intent, REQUEST_CAMERA);

				}

			}
		});
		AlertDialog alert = builder.create();
		alert.show();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println("On Activity Result " + resultCode
				+ Integer.toString(requestCode));
		// A cancelled pick or shot gives another result code and changes nothing.
		if (resultCode == RESULT_OK) {
			if (requestCode == SELECT_PICTURE) {

				Uri selectedImageUri = data.getData();
				// For a null path, FileInputStream in getImageBitmap throws, the catch returns
				// null, and the bmp check below leaves the picture as it was.
				selectedImagePath = getPath(selectedImageUri, this);
				Bitmap bmp = getImageBitmap(selectedImagePath);
				if (bmp != null) {
					imageView.setImageBitmap(bmp);
					uploadImage(bmp);

				}
			}
			if (requestCode == REQUEST_CAMERA) {

				// With no output location given, the camera returns a small thumbnail in the
				// "data" extra, and that thumbnail is what gets shown and uploaded.
				Bitmap mPicture = (Bitmap) data.getExtras().get("data");
				imageView.setImageBitmap(mPicture);
				uploadImage(mPicture);
			}

		}
	}

	private String getPath(Uri uri, Activity activity) {
		String[] projection = { MediaColumns.DATA };
		Cursor cursor = activity.managedQuery(uri, projection, null, null, null);
		// A provider may give no cursor, or no file path column; then there is no path.
		if (cursor == null || cursor.getColumnIndex(MediaColumns.DATA) < 0) {
			return null;
		}
		int column_index = cursor.getColumnIndexOrThrow(MediaColumns.DATA);
		// Only the first row of the result is read.
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	private Bitmap getImageBitmap(String path) {

		Bitmap bMap = null;
		try {
			FileInputStream in = new FileInputStream(path);
			// The buffer is 8 bytes; decodeStream gives null when the data is not an image, and
			// any exception also ends with a null return.
			BufferedInputStream buf = new BufferedInputStream(in, 8);
			bMap = BitmapFactory.decodeStream(buf);
			if (in != null) {
				in.close();
			}
			if (buf != null) {
				buf.close();
			}
		} catch (Exception e) {
			System.out.println("error in fetching image..." + e);
		}
		return bMap;

	}
	private void uploadImage(Bitmap bmp) {

		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 10 is ignored and the whole image is encoded.
		bmp.compress(Bitmap.CompressFormat.PNG, 10, stream);
		byte[] byte_arr = stream.toByteArray();
		// The Base64 text becomes the image field of the upload request.
		image_str = Base64.encodeBytes(byte_arr);

		Log.e("", "call imageupload");
		if (NetworkUtil.isOnline(this)) {

			// This progress is stopped by whichever action 3 branch of onResponse runs.
			showProgress(getString(R.string.loading));
			sendRequestupdateProfile(image_str);

		} else {

			showToast(getString(R.string.internet_not_available));
		}

	}

	private void sendRequestupdateProfile(String imageData) {
		// A new map replaces the shared one, so this request carries only these three keys.
		params = new HashMap<String, String>();

		params.put("userId", SharedPreferenceUtil.getString("id", ""));
		params.put("sessionId", SharedPreferenceUtil.getString("sessionId", ""));
		params.put("image", imageData);

		// Sent as a POST; action code 3 makes onResponse read the reply as the updated profile.
		HttpPostRequest httpRequest = new HttpPostRequest(getString(R.string.baseurl)+"/"+"updateProfile", params, 3, MyProfileActivity.this);
		Thread thread = new Thread(httpRequest);
		thread.start();
	}

	/**
	 * Checks fields in a fixed order and toasts only the first empty one, so an empty last name
	 * and email give only the last name message. Spaces count as text, and About me is not
	 * checked.
	 */
	private boolean Validate() {
		boolean valid = false;

		if (edtFirstName.getText().toString().length() < 1) {
			showToast("Please Enter your First Name");
		} else if (edtLastName.getText().toString().length() < 1) {
			showToast("Please Enter your Last Name");
		} else if (edtUserName.getText().toString().length() < 1) {
			showToast("Please Enter your User Name");
		} else if (edtPassword.getText().toString().length() < 1) {
			showToast("Please Enter your Password");
		} else if (edtEmail.getText().toString().length() < 1) {
			showToast("Please Enter your Email");
		}

		else {
			valid = true;
		}

		return valid;

	}
	@Override
	protected void setPendingButton() {
	}

	@Override
	protected void setSearchButton() {
	}

	protected boolean isRouteDisplayed() {
		return false;
	}



	@Override
	public void onResponse(final String response, int action) {
		if(response!=null){
			if (action == 1) {
				if(response!=null){


					try {

						// Parsing happens here, while UI changes are posted through handler; a
						// reply that is not JSON or lacks status is only printed and leaves the
						// toggle unchanged.
						final JSONObject jsonObject = new JSONObject(response);
						if(jsonObject.getInt("status")==1){

							handler.post(new Runnable() {

								@Override
								public void run() {									

									try {

										// The message field carries the server's status, "1"
										// meaning on; any other text turns the toggle off.
										if(jsonObject.getString("message").equalsIgnoreCase("1")){

											toggleButton.setChecked(true);

										}else{

											toggleButton.setChecked(false);

										}

									} catch (JSONException e) {

										e.printStackTrace();
									}

								}
							});

						} else{
							// On any status other than 1 the message text is shown as a toast.
							handler.post(new Runnable() {

								@Override
								public void run() {
									
									try {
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

				}
			}else if(action==2){



			}else if(action==3){



				try {
					final JSONObject jsonObject = new JSONObject(response);


					if(jsonObject.getInt("status")==1){

						// On success message is an object whose profile_image name replaces the
						// stored one, so setData loads the new picture next time; the image view
						// already shows the local bitmap.
						final JSONObject profile=jsonObject.getJSONObject("message");

						handler.post(new Runnable() {

							@Override
							public void run() {

								try {

									stopProgress();

									Log.e("profile_image", profile.getString("profile_image"));

									SharedPreferenceUtil.putValue("profile_image", profile.getString("profile_image"));
									SharedPreferenceUtil.save();

								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});

					} else{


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
					// A parse failure stops the progress here directly, because no posted task
					// will run to do it.
					stopProgress();
					e.printStackTrace();
				}

			}
		}else{
			// A request that fails on the network gives no reply; the upload's progress ends all
			// the same.
			super.onResponse(response, action);
		}

	}




}
