package com.zaltedor.android.scubadive.logbook;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.FacebookError;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

/**
 * A Facebook request callback. Completion dismisses the dialog passed in; every error callback
 * only logs and leaves the dialog showing.
 */
public class photoRequestListener implements AsyncFacebookRunner.RequestListener {
	ProgressDialog prg;
	Context context;
	public photoRequestListener(Context context,ProgressDialog prg) {
		this.prg = prg;
		prg = new ProgressDialog(context);
		this.context = context;
	}

	public void onComplete(String response, Object state) {
		System.out.println("hey done");

		// The dialog handed to the constructor must be non-null, or this call throws.
		prg.dismiss();
	}

	public void onIOException(IOException e, Object state) {

		Log.w("Facebook-Example", "Facebook Error: " + e.getMessage());

	}

	public void onFileNotFoundException(FileNotFoundException e, Object state) {
		Log.w("Facebook-Example", "Facebook Error: " + e.getMessage());
	}

	public void onMalformedURLException(MalformedURLException e, Object state) {
		Log.w("Facebook-Example", "Facebook Error: " + e.getMessage());
	}

	public void onFacebookError(FacebookError e, Object state) {
		Log.w("Facebook-Example", "Facebook Error: " + e.getMessage());
	}
}
