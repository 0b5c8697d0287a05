/*
 * Process-wide static state: one shared Facebook client and the list of selected large-photo
 * links.
 */
package com.zaltedor.android.facebookImages;

import com.facebook.android.Facebook;

import java.util.ArrayList;

public class AlbumListFinal {

	public static Facebook fb = new Facebook("YOUR_FACEBOOK_APP_ID");
	public static ArrayList<String> BigImagelinks = new ArrayList<String>();

}
