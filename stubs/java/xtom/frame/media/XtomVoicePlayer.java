/*
 * Stand-in for xtom.frame.media.XtomVoicePlayer of the xtom framework: the shared voice player,
 * on Android's MediaPlayer, with its cache folder of downloaded voice files.
 */
package xtom.frame.media;

import java.io.File;

import android.content.Context;
import android.media.MediaPlayer;

import xtom.frame.util.XtomFileUtil;

public class XtomVoicePlayer {

	private static XtomVoicePlayer instance;

	private final MediaPlayer player = new MediaPlayer();
	private final File cacheDir;

	private XtomVoicePlayer(Context context) {
		cacheDir = new File(XtomFileUtil.getCacheDir(context), "voice");
	}

	public static synchronized XtomVoicePlayer getInstance(Context context) {
		if (instance == null) {
			instance = new XtomVoicePlayer(context.getApplicationContext());
		}
		return instance;
	}

	/** Deletes the cached voice files. */
	public void deleteCache() {
		File[] files = cacheDir.listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}

	/** Releases the MediaPlayer; the next getInstance makes a new player. */
	public void release() {
		synchronized (XtomVoicePlayer.class) {
			player.release();
			if (instance == this) {
				instance = null;
			}
		}
	}
}
