// Stand-in for Urban Airship's CustomPushNotificationBuilder (pre-4.0): the icon, layout and
// notification ids the app sets. The push stand-in keeps it but shows no notifications.
package com.urbanairship.push;

public class CustomPushNotificationBuilder {

	public int statusBarIconDrawableId;
	public int layout;
	public int layoutIconDrawableId;
	public int layoutIconId;
	public int layoutSubjectId;
	public int layoutMessageId;
	public int constantNotificationId;
}
