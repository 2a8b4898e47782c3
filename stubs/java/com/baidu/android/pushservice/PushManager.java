/*
 * Stand-in for com.baidu.android.pushservice.PushManager, the Baidu push service. startWork binds
 * this device: it keeps a user id (from the api key and the device) and a channel id (from the
 * device and the app) in the app's preferences, then, as a bound service would, sends the app's
 * "<package>.device" broadcast on the main thread. stopWork unbinds. The app's PushUtils reads the
 * ids with getBindUserId / getBindChannelId (null while unbound).
 */
package com.baidu.android.pushservice;

import java.util.UUID;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

public class PushManager {

	private static final String USER_ID = "user_id";
	private static final String CHANNEL_ID = "channel_id";

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences("pushservice", Context.MODE_PRIVATE);
	}

	private static String id(String seed) {
		return Long.toString(UUID.nameUUIDFromBytes(seed.getBytes()).getMostSignificantBits() & Long.MAX_VALUE);
	}

	public static void startWork(final Context context, int loginType, final String apiKey) {
		// Posted, as the binding of the real service answers later, so that receivers registered
		// right after this call hear the broadcast.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				String device = Settings.Secure.getString(context.getContentResolver(),
						Settings.Secure.ANDROID_ID);
				preferences(context).edit()
						.putString(USER_ID, id(apiKey + "/" + device))
						.putString(CHANNEL_ID, id(device + "/" + context.getPackageName()))
						.commit();
				context.sendBroadcast(new Intent(context.getPackageName() + ".device"));
			}
		});
	}

	public static void stopWork(Context context) {
		preferences(context).edit().remove(USER_ID).remove(CHANNEL_ID).commit();
	}

	public static String getBindUserId(Context context) {
		return preferences(context).getString(USER_ID, null);
	}

	public static String getBindChannelId(Context context) {
		return preferences(context).getString(CHANNEL_ID, null);
	}
}
