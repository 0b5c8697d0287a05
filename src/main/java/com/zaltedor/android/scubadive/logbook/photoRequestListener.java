package com.zaltedor.android.scubadive.logbook;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.FacebookError;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

/**
 * A Facebook request callback. Completion dismisses the dialog passed in; every error callback
 * logs, dismisses it and shows the error on the screen (context) that started the request.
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
		failed(e);

	}

	public void onFileNotFoundException(FileNotFoundException e, Object state) {
		Log.w("Facebook-Example", "Facebook Error: " + e.getMessage());
		failed(e);
	}

	public void onMalformedURLException(MalformedURLException e, Object state) {
		Log.w("Facebook-Example", "Facebook Error: " + e.getMessage());
		failed(e);
	}

	public void onFacebookError(FacebookError e, Object state) {
		Log.w("Facebook-Example", "Facebook Error: " + e.getMessage());
		failed(e);
	}

	/** The callbacks run on the request's thread, so the dialog and the message go to the UI thread. */
	private void failed(final Exception e) {
		((Activity) context).runOnUiThread(new Runnable() {
			public void run() {
				prg.dismiss();
				Toast.makeText(context, "Facebook Error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
			}
		});
	}
}
