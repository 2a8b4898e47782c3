package com.prinetro.qilin.push;

import xtom.frame.util.XtomSharedPreferencesUtil;
import android.content.Context;

import com.baidu.android.pushservice.PushManager;

/**
 * The push binding of this device: whether it is bound, and the ids that the push service gave
 * it, which are reported to the server with deviceSave.
 */
public class PushUtils {

	public static void setBind(Context context, boolean bind) {
		XtomSharedPreferencesUtil.save(context, "push_bind", String.valueOf(bind));
	}

	public static String getUserId(Context context) {
		return PushManager.getBindUserId(context);
	}

	public static String getChannelId(Context context) {
		return PushManager.getBindChannelId(context);
	}
}
