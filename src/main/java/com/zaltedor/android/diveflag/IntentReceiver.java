package com.zaltedor.android.diveflag;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zaltedor.android.scubadive.dive_buddies.MessageActivity;
import com.zaltedor.android.scubadive.dive_buddies.MessageDao;
import com.zaltedor.android.storage.SharedPreferenceUtil;
import com.urbanairship.push.PushManager;

import java.util.HashMap;

/**
 * Receives the push service's broadcasts. Registration stores the device id that login sends as
 * deviceToken. A chat push carries the keys MessageDao.addMessag reads as its extras; it is
 * stored in the inbox and shown at once if that conversation is open. Opening its notification
 * opens the conversation. After a logout chat pushes are ignored.
 */
public class IntentReceiver extends BroadcastReceiver {

	private static final String[] MESSAGE_KEYS = { "userId", "message", "Date",
			"friendId", "friendname", "profile_image", "recived", "conversion" };

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (PushManager.ACTION_REGISTRATION_FINISHED.equals(action)) {
			SharedPreferenceUtil.putValue("Registration_APPID",
					intent.getStringExtra(PushManager.EXTRA_APID));
			SharedPreferenceUtil.save();
		} else if (PushManager.ACTION_PUSH_RECEIVED.equals(action)) {
			if (!isChatPush(intent))
				return;
			HashMap<String, String> hm = new HashMap<String, String>();
			for (String key : MESSAGE_KEYS) {
				hm.put(key, intent.getStringExtra(key));
			}
			MessageDao.addMessag(hm);
			// onReceive runs on the main thread, so the open list can be refreshed here.
			if (MessageActivity.MessageActivyOpen
					&& hm.get("userId").equals(MessageActivity.friendid)) {
				MessageActivity.refreshList(hm.get("userId"));
			}
		} else if (PushManager.ACTION_NOTIFICATION_OPENED.equals(action)) {
			if (!isChatPush(intent))
				return;
			Intent messageIntent = new Intent(context, MessageActivity.class);
			messageIntent.putExtra("friendId", intent.getStringExtra("userId"));
			messageIntent.putExtra("friendname", intent.getStringExtra("friendname"));
			messageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(messageIntent);
		}
	}

	private boolean isChatPush(Intent intent) {
		return intent.getStringExtra("userId") != null
				&& !SharedPreferenceUtil.getString("logoutForPush", "").equals("1");
	}
}
