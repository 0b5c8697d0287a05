/*
 * Shows another diver's profile from the launching Intent's extras and lets the viewer send a
 * friend request, open a chat, browse image albums or remove the buddy. onCreate inflates the
 * layout into the base screen's middle area, binds and fills views in init, then shows or hides
 * buttons by the "search" extra. Both server calls run an HttpRequest on a new thread and answer
 * through onResponse with an action code, 1 for the friend request and 2 for removal. onResponse
 * posts its visible UI work through the shared handler.
 */
package com.zaltedor.android.scubadive.dive_buddies;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltedor.android.diveflag.BaseActivity;
import com.zaltedor.android.diveflag.R;
import com.zaltedor.android.facebookImages.Business_Fb_Images_Activity;
import com.zaltedor.android.facebookImages.User_fb_imagesActivity;
import com.zaltedor.android.glide.Glide;
import com.zaltedor.android.http.HttpCallback;
import com.zaltedor.android.http.HttpRequest;
import com.zaltedor.android.storage.SharedPreferenceUtil;
import com.zaltedor.android.util.NetworkUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BuddiesProfileActivity extends BaseActivity implements HttpCallback{
	
	private ImageView btnMsg, btnMinus,imageView, btnFbAlbum;
	private EditText edtDob,edtDateoffirstdive,edtEmail,edtLavel,edtGender,edtFullname,edtUserType,edtAboutMe;	
	/**
	 * Shared by both requests; each writes the same three keys, so values left by an earlier
	 * request are overwritten.
	 */
	private HashMap<String, String> params = new HashMap<String, String>();
	private TextView txtStatus,txtUsername;
	LayoutInflater inflater;
	View view;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, 1);
		inflater = LayoutInflater.from(this);
		// Inflating into getMiddleContent places the profile inside the base activity's frame
		// rather than replacing it.
		view = inflater.inflate(R.layout.layout_buddiesprofile, getMiddleContent());
		init();
		visibilityANDsetText();
		// setAdd is queued on the handler, so it runs on a later pass of the queue instead of
		// inside onCreate.
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				setAdd();
			}
		});
	}
	
	/**
	 * The "search" extra must be present, since equalsIgnoreCase is called on it directly.
	 */
	private void visibilityANDsetText() {
		setTopModuleName("BUDDIES PROFILE");
		setBtnSearchVisiblity(false);
		setBtnPendingVisibility(false);

		
		// With "1" or "3" the message and remove buttons are hidden. Only "1" also changes the
		// title. Any other value leaves both buttons visible.
		if (getIntent().getStringExtra("search").equalsIgnoreCase("1")) {
			btnMsg.setVisibility(View.GONE);
			btnMinus.setVisibility(View.GONE);
			setTopModuleName("Buddies Profile");
		} else if (getIntent().getStringExtra("search").equalsIgnoreCase("3")) {
			btnMinus.setVisibility(View.GONE);
			btnMsg.setVisibility(View.GONE);
		}
		// The add button is shown whatever the search value is.
		setBtnAddVisiblity(true);
	}

	private void init() {
		btnMsg = (ImageView) findViewById(R.id.btnmsg);
		btnMinus = (ImageView)findViewById(R.id.minus);
		btnMinus.setBackgroundResource(R.drawable.btn_removeiconselector);
		imageView = (ImageView) findViewById(R.id.imgprofile);
		btnFbAlbum = (ImageView)findViewById(R.id.btnFbAlbum);
		txtStatus = (TextView)findViewById(R.id.txtstatus);
		txtUsername = (TextView)findViewById(R.id.txtusername);
		edtDateoffirstdive = (EditText)findViewById(R.id.edtdateoffirstdiver);
		edtDob = (EditText)findViewById(R.id.edtDob);
		edtEmail = (EditText)findViewById(R.id.edtEmail);
		edtFullname = (EditText)findViewById(R.id.edtFullname);
		edtGender = (EditText)findViewById(R.id.edtGender);
		edtLavel = (EditText)findViewById(R.id.edtLavelCertificate);
		edtUserType = (EditText)findViewById(R.id.edtUsertype);
		edtAboutMe = (EditText)findViewById(R.id.edtAbout_me);
		
		// These fields are for display only, so editing is switched off.
		edtDateoffirstdive.setEnabled(false);
		edtUserType.setEnabled(false);
		edtDateoffirstdive.setEnabled(false);
		edtDob.setEnabled(false);
		edtEmail.setEnabled(false);
		// Filling the views is queued on the handler and runs after init has returned. Missing
		// "status", "gender" or "usertype" extras would throw here.
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				// Only "1" counts as online; any other value, such as "0" or "2", shows Offline.
				if(getIntent().getStringExtra("status").equalsIgnoreCase("1"))
				{
					txtStatus.setText("Online");
				}else
				{
					txtStatus.setText("Offline");
				}
				txtUsername.setText(getIntent().getStringExtra("username"));
				edtDateoffirstdive.setText(getIntent().getStringExtra("firstactivitydate"));
				edtDob.setText(getIntent().getStringExtra("dob"));
				edtEmail.setText(getIntent().getStringExtra("email"));
				edtFullname.setText(getIntent().getStringExtra("firstname"));
				// Only aboutme is null-checked; the other text extras are set directly.
				if(getIntent().getStringExtra("aboutme")!=null)
				{
				edtAboutMe.setText(getIntent().getStringExtra("aboutme"));
				}
				// "0" maps to Male and every other value to Female. Likewise, usertype "0" is
				// Diver and anything else is Business.
				if(getIntent().getStringExtra("gender").equalsIgnoreCase("0"))
						{
						edtGender.setText("Male");
						}else
							edtGender.setText("Female");
				edtLavel.setText(getIntent().getStringExtra("experiencelevel"));
				if(getIntent().getStringExtra("usertype").equalsIgnoreCase("0"))
					edtUserType.setText("Diver");
				else
					edtUserType.setText("Business");
				
				// The image URL is the profile_imgurl string resource with the profile_image extra
				// appended.
				Glide.load(getString(R.string.profile_imgurl)+ getIntent().getStringExtra("profile_image")).into(imageView);
				
				
			}
		});
		

                        
        btnFbAlbum.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (getIntent().getExtras() != null) {
					// The usertype is parsed as an integer, so a non-numeric value throws
					// NumberFormatException. For example, "1" opens the business album screen and
					// "0" opens the user album screen, each given the friendId.
					if(Integer.parseInt(getIntent().getExtras().getString("usertype")) ==1){
						Intent intent = new Intent(BuddiesProfileActivity.this, Business_Fb_Images_Activity.class);
	                    intent.putExtra("friendId", getIntent().getStringExtra("friendId"));
	                    startActivity(intent);
					}
					else{
						Intent intent = new Intent(BuddiesProfileActivity.this, User_fb_imagesActivity.class);
	                    intent.putExtra("friendId", getIntent().getStringExtra("friendId"));
	                    startActivity(intent);	
					}
                }
			}
		});
        
		btnMsg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// In search mode "1", the button sends a friend request, but only when online. In
				// mode "0" it opens MessageActivity with the friend's id, name and image. Any
				// other mode does nothing.
				if (getIntent().getStringExtra("search").equalsIgnoreCase("1")) {
					if (NetworkUtil.isOnline(BuddiesProfileActivity.this)) {
						sendFriendRequest();
					} else {
						showToast(getString(R.string.internet_not_available));
					}
				} else if (getIntent().getStringExtra("search").equalsIgnoreCase("0")) {
					stopProgress();
					Intent intentMessage = new Intent(BuddiesProfileActivity.this, MessageActivity.class);
					intentMessage.putExtra("friendId", getIntent().getStringExtra("friendId"));
					intentMessage.putExtra("friendname", getIntent().getStringExtra("firstname"));
					intentMessage.putExtra("profile_image", getIntent().getStringExtra("profile_image"));
					intentMessage.putExtra("status", "1");
					startActivity(intentMessage);
				}
			}
		});
		

		
		btnMinus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog();
			}
		});
		
		imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				showFullImage(getString(R.string.profile_imgurl)+ getIntent().getStringExtra("profile_image"));
			}
		});
	}
	
	
	/**
	 * Asks for confirmation before removal; NO only dismisses the dialog.
	 */
	protected void AlertDialog() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle("Confirm");
		alertDialog.setMessage("Are You sure to remove "+getIntent().getStringExtra("firstname") +" from your buddies list ?")
				.setNegativeButton("NO", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		alertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Offline, only a toast is shown and nothing is deleted. Online, the friend's
				// locally stored messages are deleted before the removal request is sent, so they
				// are gone even if the server call later fails.
				if (NetworkUtil.isOnline(BuddiesProfileActivity.this)) {
					MessageDao.deletMessageFromLocalDatabase(getIntent().getStringExtra("friendId"));
					sendRequestForRemoveFriendList();
				} else {
					showToast(getString(R.string.internet_not_available));
				}

			}
		});
		alertDialog.show();
	}



	/**
	 * Handles clicks routed through BaseActivity; the add button sends a friend request whatever
	 * the search mode.
	 */
	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch(view.getId())
		{
		case R.id.btnAdd:
			sendFriendRequest();
			break;
		}
	}

	private void sendRequestForRemoveFriendList() {
		showProgress(getString(R.string.loading));
		HttpRequest request = null;
		params.put("friendId", getIntent().getStringExtra("friendId"));
		params.put("sessionId", SharedPreferenceUtil.getString("sessionId", ""));
		params.put("userId", SharedPreferenceUtil.getString("id", ""));
		// Action code 2 routes the reply to the removal branch in onResponse.
		request = new HttpRequest(getString(R.string.baseurl) + "/removeFriend", params, 2, BuddiesProfileActivity.this);
		// The request runs on its own thread to keep network work off the UI thread.
		new Thread(request).start();
	}

	protected void sendFriendRequest() {
		showProgress(getString(R.string.loading));
		HttpRequest request = null;
		// Only this request clears params; the removal request just overwrites the same keys.
		params.clear();
		params.put("friendId", getIntent().getStringExtra("friendId"));
		params.put("sessionId", SharedPreferenceUtil.getString("sessionId", ""));
		params.put("userId", SharedPreferenceUtil.getString("id", ""));
		// Action code 1 routes the reply to the friend-request branch in onResponse.
		request = new HttpRequest(getString(R.string.baseurl) + "/sendFriendsRequest", params, 1, this);
		new Thread(request).start();
	}

	
	
	/**
	 * Left empty, so the base activity's pending and search hooks do nothing on this screen.
	 */
	@Override
	protected void setPendingButton() {
		
	}

	@Override
	protected void setSearchButton() {
		
	}

	@Override
	public void onResponse(String response, int action) {
		// A null response is ignored entirely, so the progress indicator stays up.
		if (response != null) {
			Log.e("", response);
			 stopProgress();
			 // action 1: friend request sent, action 2: friend removed
			 if (action == 1) {
					try {
						final JSONObject jsonObject = new JSONObject(response);
						// The server's message is toasted whether or not status is 1.
						if (jsonObject.getInt("status") == 1) {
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
							
							
						} else {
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
			
					} catch (JSONException except) {
						// Malformed JSON is only logged; the user sees no toast.
						except.printStackTrace();
					}
			 }else if (action == 2) {
					try {
						final JSONObject jsonObject = new JSONObject(response);

						// Only status 1 acts. It toasts, opens the buddy list with remove_fromList
						// set to true, then finishes this screen. Any other status shows nothing.
						if (jsonObject.getInt("status") == 1) {
							
							handler.post(new Runnable() {
								
								@Override
								public void run() {
									try {
										showToast(jsonObject.getString("message"));
										stopProgress();
										
										Intent todivebuddiesList = new Intent(BuddiesProfileActivity.this, DiveBudiesListActivity.class);
										todivebuddiesList.putExtra("remove_fromList", true);
										startActivity(todivebuddiesList);
										BuddiesProfileActivity.this.finish();
									} catch (JSONException e) {
										e.printStackTrace();
									}
									
								}
							});
							
							
						}
			
					} catch (JSONException except) {
						except.printStackTrace();
					}
			 }
		}
		
	}

}
