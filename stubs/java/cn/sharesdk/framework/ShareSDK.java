/*
 * Stand-in for cn.sharesdk.framework.ShareSDK: the share service's start and stop. Sharing goes
 * through Android's own share chooser (see OnekeyShare), which needs no setup.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	/** Nothing to set up for Android's share chooser. */
	public static void initSDK(Context context) {
	}

	/** Nothing to release. */
	public static void stopSDK(Context context) {
	}
}
