/*
 * Base screen for the app's activities. Subclasses call onCreate(Bundle, int) to build a
 * horizontally scrolling layout that holds a slide-out menu beside the main page, with a custom
 * top bar whose buttons are handled by one onClick switch. The int decides whether the top-left
 * button closes the screen or slides the menu in and out. Subclasses fill getMiddleContent(), show
 * or hide bar buttons with the setter helpers, and implement setPendingButton and setSearchButton
 * for the two buttons they own. onResume registers a receiver that enables or disables the
 * location button, onPause unregisters it, and showProgress and stopProgress share one
 * ProgressDialog.
 */
package com.zaltedor.android.diveflag;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.zaltedor.android.glide.Glide;
import com.zaltedor.android.http.HttpCallback;
import com.zaltedor.android.scubadive.help.HelpActivity;
import com.zaltedor.android.scubadive.profile_setting.DiveMapActivity;
import com.zaltedor.android.storage.SharedPreferenceUtil;
import com.zaltedor.android.util.NetworkUtil;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.urbanairship.Logger;
import com.urbanairship.location.UALocationManager;

/**
 * Implements View.OnClickListener so one switch handles the top-bar buttons, and HttpCallback so
 * requests report back through onResponse.
 */
public abstract class BaseActivity extends SherlockFragmentActivity implements
		View.OnClickListener,HttpCallback  {

	protected ActionBar ab;
	private View menu;
	private View app;
	private ImageView btnSlide;
	/**
	 * Root content view. Child 0 is the slide menu and child 1 is the app page, as passed to
	 * initViews in onCreate.
	 */
	private MyHorizontalScrollView scrollView;
	protected LinearLayout topLayout, content;
	protected LinearLayout bottom, userTitleLayout;
	private ImageView btnSearch, btnAdd, btnFriendList;
	private ImageView btnPower, btnHelp, btnRating, btnPending, btnBack;
	private TextView txtUserName, txtTopModuleName;
	/**
	 * Created while the activity is constructed on the main thread, so posted runnables such as
	 * the ad load run on the UI thread.
	 */
	protected Handler handler=new Handler();
	private TextView txtActionModuleTitle;
	protected TextView titlebar;
	protected RelativeLayout moduleTitleLayout;
	protected Context mContext;
    /**
     * A single progress dialog, created lazily and reused by both showProgress overloads.
     * stopProgress dismisses it but keeps the instance.
     */
    private ProgressDialog pd;
    private ImageView btnLocation;
    /**
     * Stays null until onResume runs while online.
     */
    IntentFilter boundServiceFilter;
    private View mCustomView;
    private LayoutInflater mInflater;
    RelativeLayout addlayout;

    /**
     * This is not an override of Activity.onCreate(Bundle), so subclasses must call this overload
     * from their own onCreate before using any view field, since every view reference is set here.
     * A backButton of 1 makes the top-left button finish the activity; any other value makes it
     * toggle the slide menu.
     */
    @SuppressLint("CutPasteId")
	public void onCreate(Bundle savedInstanceState,int backButton) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = LayoutInflater.from(this);
		scrollView = (MyHorizontalScrollView) inflater.inflate(
				R.layout.horz_scroll_with_list_menu, null);
		setContentView(scrollView);
		mContext = this;
		menu = inflater.inflate(R.layout.horz_scroll_menu, null);
		app = inflater.inflate(R.layout.baselayout, null);
        getSupportActionBar().hide();
        topLayout=(LinearLayout)app.findViewById(R.id.TobBarTitleLayout);
        mInflater= LayoutInflater.from(this);
        // With a non-null root, inflate attaches the layout to topLayout and returns topLayout
        // itself, so mCustomView is the top bar container and the button lookups below search
        // inside it.
        mCustomView=mInflater.inflate(R.layout.actionbarlayout,topLayout);
		content = (LinearLayout) app.findViewById(R.id.middlelayout);
		userTitleLayout = (LinearLayout) app.findViewById(R.id.TitleLayout);
		moduleTitleLayout = (RelativeLayout) app
				.findViewById(R.id.ModuleTitleLayout);
        addlayout=(RelativeLayout)findViewById(R.id.addLayout);
		btnBack = (ImageView) mCustomView
				.findViewById(R.id.btnBack);
		btnPower = (ImageView) mCustomView
				.findViewById(R.id.btnSignout);

		btnHelp = (ImageView) mCustomView
				.findViewById(R.id.btnHelp);
		btnRating = (ImageView) mCustomView.findViewById(R.id.btnFav);
		btnSearch = (ImageView) mCustomView
				.findViewById(R.id.btnSearch);
		btnPending = (ImageView) mCustomView
				.findViewById(R.id.btnBuddes);
		btnLocation = (ImageView) mCustomView.findViewById(R.id.btnLocation);
		btnAdd = (ImageView) mCustomView.findViewById(R.id.btnAdd);
		btnFriendList = (ImageView) mCustomView
				.findViewById(R.id.btnFriendList);
		txtUserName = (TextView) app.findViewById(R.id.txtUserName);
		txtTopModuleName = (TextView) app.findViewById(R.id.txtModuleName);

		txtActionModuleTitle = (TextView) mCustomView
				.findViewById(R.id.txtModuleTitle);

		// setting up the menu.
		ListView listView = (ListView) menu.findViewById(R.id.list);
		ViewUtils viewUtil = new ViewUtils();
		viewUtil.initListView(this, listView);
		// This is the same view as btnBack, since both look up R.id.btnBack; the listener set
		// below decides whether it acts as back or as the menu toggle.
		btnSlide = (ImageView) mCustomView
				.findViewById(R.id.btnBack);

		if (backButton == 1) {
			// Clicks go to onClick, whose btnBack case calls finish(). setListiner never wires
			// this button, so this line is its only wiring in back mode.
			btnSlide.setOnClickListener(this);
			btnSlide
					.setBackgroundResource(R.drawable.btn_backselector);
		} else {
            btnSlide
                    .setBackgroundResource(R.drawable.btn_homeselector);
			// This replaces the activity as listener, so the btnBack case in onClick is never
			// reached in this mode.
			btnSlide.setOnClickListener(new ClickListenerForScrolling(
					scrollView, menu,mCustomView));
		}

		View[] children = new View[] { menu, app };
		// Index 1 in children is app, the main page, while the menu sits at index 0.
		int scrollToViewIdx = 1;
		// SizeCallbackForMenu narrows the menu by the slide button width plus 80 so part of the
		// page stays visible while the menu is open.
		scrollView.initViews(children, scrollToViewIdx,
				new SizeCallbackForMenu(btnSlide));
		setListiner();

		// The else below pairs with the inner if. When logged in, a stored first name equal to the
		// text "null" gives a plain "Welcome". When not logged in, the user name label keeps its
		// inflated text.
		if (SharedPreferenceUtil.getBoolean("login", false)
				&& !SharedPreferenceUtil.getBoolean("logout", true))
			if (SharedPreferenceUtil.getString("firstname", "") != null
					&& !SharedPreferenceUtil.getString("firstname", "")
							.equalsIgnoreCase("null"))
				setUserName("Welcome, "
						+ SharedPreferenceUtil.getString("firstname", "")
						+ " "
						+ SharedPreferenceUtil.getString("lastname", ""));
			else
				setUserName("Welcome");

	}
	
	/**
	 * Posts the ad load so it runs after the current message on the UI thread. R.id.adView must be
	 * in the activity's view tree by then, or findViewById returns null.
	 */
	protected void setAdd()
	{
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				SharedPreferenceUtil.getBoolean("login", false);
				AdView adView = (AdView) findViewById(R.id.adView);
			    AdRequest adRequest = new AdRequest.Builder().build();
			    adView.loadAd(adRequest);
			}
		});
	}
    private void UrbanAirshipConfiguration(){

            // Listens for the location service binding and unbinding so boundServiceReceiver can
            // toggle the location button.
            boundServiceFilter = new IntentFilter();
            boundServiceFilter.addAction(UALocationManager.ACTION_LOCATION_SERVICE_BOUND);
            boundServiceFilter.addAction(UALocationManager.ACTION_LOCATION_SERVICE_UNBOUND);

    }
    /**
     * Unlike several setters below, this one both shows and hides the button.
     */
    protected void setLocationButtonVisibility(Boolean status)
    {
        if(status)
        {
            btnLocation.setVisibility(View.VISIBLE);
        }
        else
        {
            btnLocation.setVisibility(View.GONE);

        }
    }

	protected void onResume() {
		super.onResume();


            // The receiver is registered only when online. When offline, the unregister in onPause
            // throws IllegalArgumentException, which is caught there.
            if(NetworkUtil.isOnline(this)) {
               UrbanAirshipConfiguration();
                registerReceiver(boundServiceReceiver, boundServiceFilter);

            }
            else {
                showToast(getString(R.string.internet_not_available));
            }
        // Runs on every resume, so views added since the last resume also get the font.
        ViewGroup vg = (ViewGroup)findViewById(android.R.id.content);
        setAllTypeface(vg);
    }
	@Override
	protected void onPause() {
		super.onPause();
	    try {
			   if(boundServiceReceiver != null){
				    // The receiver is kept, so onResume registers it again.
				    unregisterReceiver(boundServiceReceiver);
			        }
		   } catch (IllegalArgumentException e) {
			    Logger.error(e.getMessage());

			   }
	}
	/**
	 * Shows a full-screen image viewer on a black background; tapping the image cancels the
	 * dialog.
	 */
	protected  void showFullImage(String url )
    {
        final Dialog   popUp= new Dialog(this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = (RelativeLayout) inflater.inflate(R.layout.layout_showimage, null);
        view.invalidate();
        Window window = popUp.getWindow();
        // requestFeature must run before the content view is set below, or the window rejects it.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawableResource(R.drawable.black);
        ImageView imv = (ImageView)view.findViewById(R.id.imageview);
        Log.e("fact url",url);
        Glide.load(url).into(imv);
        imv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                popUp.cancel();

            }
        });
        window.setContentView(view);
        window.setGravity(Gravity.FILL);
        popUp.show();
    }

    /**
     * Works like showFullImage, but centred on a transparent background and without removing the
     * dialog's title feature.
     */
    public void showImage(String url )
    {
        final Dialog   popUp= new  Dialog (this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = (RelativeLayout) inflater.inflate(R.layout.layout_showimage, null);
        Window window = popUp.getWindow();
        window.setBackgroundDrawableResource(R.drawable.transparent);
        ImageView imv = (ImageView)view.findViewById(R.id.imageview);
        Log.e("imag url",url);
        Glide.load(url).into(imv);
        imv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                popUp.cancel();

            }
        });
        window.setContentView(view);
        window.setGravity(Gravity.CENTER);
        popUp.show();
    }
    /**
     * Held in a field so onPause unregisters the same instance that onResume registered.
     */
    private BroadcastReceiver boundServiceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any other action, including the unbound one, disables the button.
            if (UALocationManager.ACTION_LOCATION_SERVICE_BOUND.equals(intent.getAction())) {
                // Enable control buttons

                btnLocation.setEnabled(true);
            } else {
                btnLocation.setEnabled(false);


            }
        }
    };


	/**
	 * Sends every top-bar button except back to onClick. It also hides the add and friend-list
	 * buttons by default; subclasses reveal them with setBtnAddVisiblity and
	 * setBtnFriendListVisibility.
	 */
	private void setListiner() {
		btnHelp.setOnClickListener(this);
		btnPending.setOnClickListener(this);
		btnPower.setOnClickListener(this);
		btnRating.setOnClickListener(this);
		btnSearch.setOnClickListener(this);
        btnLocation.setOnClickListener(this);
		btnAdd.setOnClickListener(this);
		btnFriendList.setOnClickListener(this);
		btnAdd.setVisibility(View.GONE);
		btnFriendList.setVisibility(View.GONE);

	}

	protected void setBtnFriendListVisibility(Boolean status) {
		if (status)
			btnFriendList.setVisibility(View.VISIBLE);
		else
			btnFriendList.setVisibility(View.GONE);
	}
	protected void setBtnFriendListBackGround(int icon) {

		btnFriendList.setImageResource(icon);

	}
	protected void setUserTitleBarVisibility(Boolean status) {
		if (status)
			userTitleLayout.setVisibility(View.VISIBLE);
		else
			userTitleLayout.setVisibility(View.GONE);

	}
	protected void setModuleTitleBarVisibility(Boolean status) {
		if (status)
			moduleTitleLayout.setVisibility(View.VISIBLE);
		else
			moduleTitleLayout.setVisibility(View.GONE);

	}
	protected void setHeaderlayoutbtnsVisibility(Boolean status) {
		if (status) {
		} else {
		}
	}
	protected void setBtnAddVisiblity(Boolean status)
	{
		if (!status) {

			btnAdd.setVisibility(View.GONE);
		}
		else
		{
			btnAdd.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Passing true leaves visibility unchanged, so once hidden the search button stays hidden for
	 * this activity.
	 */
	protected void setBtnSearchVisiblity(Boolean status) {
		if (!status) {
			btnSearch.setVisibility(View.GONE);
		}
	}

	protected void setBtnHelpVisiblity(Boolean status) {
		if (!status) {
			btnHelp.setVisibility(View.GONE);
		}
	}

	/**
	 * Called from onClick when the R.id.btnBuddes button is tapped.
	 */
	protected abstract void setPendingButton();

	protected void setBtnSearchBackground(int image) {
	}
	protected void setBtnPendingBackground(int pending) {
		btnPending.setBackgroundResource(pending);

	}

	protected void setBtnPendingVisibility(Boolean status) {

		if (!status) {
			btnPending.setVisibility(View.GONE);
		}else
		{
			btnPending.setVisibility(View.VISIBLE);
		}

	}
	protected void setBtnBackVisibility(Boolean status) {

		if (!status) {
			btnBack.setVisibility(View.GONE);
		}
		else
		{
			btnBack.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Called from onClick when the search button is tapped.
	 */
	protected abstract void setSearchButton();

	protected void setBtnSearchText(String hintString) {
	}

	protected void setBtnHelpVisibility(Boolean status) {
		if (!status) {
			btnHelp.setVisibility(View.GONE);
		}
	}

	/**
	 * This hides rather than disables the button and, like setBtnHelpVisibility, never shows it
	 * again.
	 */
	protected void setBtnHelpEnable(Boolean status) {
		if (!status) {
			btnHelp.setVisibility(View.GONE);
		}
	}

	/**
	 * Only hides the button; passing true leaves it unchanged.
	 */
	protected void setBtnRateEnable(Boolean status) {
		if (!status) {

			btnRating.setVisibility(View.GONE);
		}
	}

	protected void setBtnPowerEnable(Boolean status) {
		if (!status) {
			btnPower.setVisibility(View.GONE);
		}
	}

	protected void setActionMiddileBarName(String name) {
		txtActionModuleTitle.setText(name);
	}

	/**
	 * Each call sends the name as the Google Analytics screen name (&cd) with an app-view hit,
	 * then shows it in the top bar.
	 */
	protected void setTopModuleName(String name) {
		Tracker easyTracker = EasyTracker.getInstance(this);
		easyTracker.set("&cd", name);
		easyTracker.send(MapBuilder.createAppView().build());
		Log.e("Google Analytics", "Name Send: " + name);
		txtTopModuleName.setText(name);
	}

	protected void setUserName(String name) {
		txtUserName.setText(name);
	}


	/*****************************
	 * for set typeface
	 **************************/
	protected void setAllTypeface(View view){
		// Recurses into any ViewGroup that has children, and gives the font to leaf TextViews,
		// including subclasses such as Button and EditText. For example, a LinearLayout holding a
		// TextView and a Button sets the font on both, while an empty ViewGroup is skipped.
		if(view instanceof ViewGroup && ((ViewGroup)view).getChildCount()!= 0){
			for(int index = 0; index< ((ViewGroup)view).getChildCount(); index++)
			{
				setAllTypeface(((ViewGroup)view).getChildAt(index));
			}
		}else if(view instanceof TextView){

			((TextView) view).setTypeface(Typeface
					.createFromAsset(getAssets(), "Futura Medium.ttf"));
		}

	}

	/*************************
	 * for Horizontal ScrollView
	 *****************************/

	static class SizeCallbackForMenu implements MyHorizontalScrollView.SizeCallback {
		/**
		 * Stays 0 until onGlobalLayout runs.
		 */
		int btnWidth;
		View btnSlide;

		public SizeCallbackForMenu(View btnSlide) {
			super();
			this.btnSlide = btnSlide;
		}

		public void onGlobalLayout() {
			btnWidth = btnSlide.getMeasuredWidth();

			System.out.println("btnWidth=" + btnWidth);
		}

		/**
		 * Gives every child the full w by h, except the menu at index 0, which gets w - (btnWidth
		 * + 80). For example, w 480 and btnWidth 64 give a 336-wide menu, leaving 144 of the page
		 * showing. Before onGlobalLayout has run, the menu is w - 80.
		 */
		public void getViewSize(int idx, int w, int h, int[] dims) {
			dims[0] = w;
			dims[1] = h;
			final int menuIdx = 0;
			if (idx == menuIdx) {
				dims[0] = w - (btnWidth + 80);
			}
		}
	}
	static class ClickListenerForScrolling implements View.OnClickListener {
		HorizontalScrollView scrollView;
		View menu;
		View actionbar;
		/**
		 * Starts false because the scroll view opens on the page rather than the menu.
		 */
		boolean menuOut = false;
		public ClickListenerForScrolling(HorizontalScrollView scrollView,
				View menu,View actionbar) {
			super();
			this.scrollView = scrollView;
			this.menu = menu;
			this.actionbar=actionbar;
		}

		public void onClick(View v) {

			Context context = menu.getContext();

			// Scrolling to the menu's laid-out width puts the page flush with the left edge,
			// hiding the menu.
			int menuWidth = menu.getMeasuredWidth();
			if (!menuOut) {
				// Scroll to 0 to reveal menu
				int left = 0;
				scrollView.smoothScrollTo(left, 0);
			} else {
				// Scroll to menuWidth so menu isn't on screen.
				int left = menuWidth;
				scrollView.smoothScrollTo(left, 0);
			}
			// Toggled on every tap, so taps alternate between revealing and hiding the menu.
			menuOut = !menuOut;
		}
	}

	@Override
	public void onClick(View v) {
		// Switches on the tapped view's id; views without a case are ignored.
		switch (v.getId()) {
		// Reached only when onCreate got a backButton of 1.
		case R.id.btnBack:
			finish();
			break;
        case R.id.btnLocation:
            Intent intent=new Intent(this,DiveMapActivity.class);
            startActivity(intent);
            break;

		case R.id.btnBuddes:
			setPendingButton();
			break;

		case R.id.btnSearch:
			setSearchButton();
			break;

		case R.id.btnFav:
			Intent intentt = new Intent(this, CustomerRatingActivity.class);
			startActivity(intentt);
			break;

		case R.id.btnHelp:
			Intent helpintent = new Intent(this, HelpActivity.class);
			startActivity(helpintent);
			break;

		// Logout goes through a confirmation dialog rather than happening at once.
		case R.id.btnSignout:
			showDialog();

			break;
		}
	}
    private void showDialog()
    {
        // YES dismisses any progress dialog and then logs out; NO does nothing beyond closing the
        // dialog.
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("LOGOUT");
        alertDialog.setMessage("Are you sure you want to quit?");
        alertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which) {
                stopProgress();
                setUserActivity();
            }
        });
        alertDialog.setNegativeButton("NO", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
            }
        });

        alertDialog.show();

    }
	/**
	 * Saves the logged-out flags, then launches UserActivity with the stored username and password
	 * as extras, and finally finishes this screen.
	 */
	protected void setUserActivity()
	{
		SharedPreferenceUtil.putValue("logout", true);
		SharedPreferenceUtil.putValue("login", false);
		SharedPreferenceUtil.putValue("logoutForPush", "1");
		SharedPreferenceUtil.save();
		Intent intent = new Intent(getApplicationContext(),
				UserActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // NEW_TASK is required because the intent starts from the application context. CLEAR_TOP
        // removes activities above an existing UserActivity, and NO_HISTORY keeps it off the back
        // stack once left.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("username",
				SharedPreferenceUtil.getString("username", ""));
		intent.putExtra("password",
				SharedPreferenceUtil.getString("password", ""));
		startActivity(intent);
		finish();
	}

	@Override
	public void onResponse(String response, int ActionID) {
        stopProgress();
		if (response != null) {
			Log.e("", response);
		}
	}
    protected LinearLayout getMiddleContent()
    {
    	return this.content;
    }
    protected void setBackground(Bitmap b)
    {
    	// Replaces any previous background of the middle content area with the bitmap.
    	Drawable d = new BitmapDrawable(b);
        content.setBackgroundDrawable(d);

    }


    /**
     * Creates the shared dialog on first use. A second call while the dialog is showing updates
     * its message in place.
     */
    protected void showProgress(int msgId){
           if(pd == null){
               pd =  new ProgressDialog(this);
             }
          pd.setMessage(getString(msgId));
           pd.show();
    }


    protected void showToast(String msg){
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    protected void showToast(int msgId){
        Toast.makeText(this, getString(msgId), Toast.LENGTH_SHORT).show();
    }
    /**
     * Unlike the int overload, this cancels a dialog that is already up before showing it again
     * with the new message.
     */
    public void showProgress(String msg){
        if(pd == null){
            pd = new ProgressDialog(this);
        }else{
            pd.cancel();
        }
        pd.setMessage(msg);
        pd.show();
    }
    /**
     * Does nothing if no dialog was ever created. The dialog is kept, so the next showProgress
     * reuses it.
     */
    public void stopProgress(){
        if(pd != null){
                pd.dismiss();
        }
    }


}
