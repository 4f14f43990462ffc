/*
 * Opens the system dialer with the number filled in, leaving the call to the user.
 */
package com.dornemex.eas.eclite.commons;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.melvenix.android.util.ResourceUtils;
import com.galvonex.app.context.AppResources;

public class PhoneDialer {
	public static void dial(Context context , String number){
		try {
			Intent intent = new Intent(Intent.ACTION_DIAL);
			intent.setData(Uri.parse("tel:"+ number));
			// Lets this start from a context that is not an Activity, such as an application
			// context.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (Exception e) {
			// Reached when startActivity throws, for example when no app handles ACTION_DIAL; the
			// message is formatted with the app name.
			ResourceUtils.showToast(String.format(context.getString(
					AppResources.StringIds.ext_457),
					context.getResources().getString(
							AppResources.StringIds.app_name)));
		}
	}
}
