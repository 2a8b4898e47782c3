/*
 * Stand-in for xtom.frame.util.XtomFileUtil of the xtom framework: the app's cache and temporary
 * folders, on external storage when it is mounted (so that the camera app can write there),
 * otherwise in the internal cache.
 */
package xtom.frame.util;

import java.io.File;

import android.content.Context;
import android.os.Environment;

public class XtomFileUtil {

	/** The cache folder, without a trailing separator. */
	public static String getCacheDir(Context context) {
		File dir = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			dir = context.getExternalCacheDir();
		}
		if (dir == null) {
			dir = context.getCacheDir();
		}
		return dir.getAbsolutePath();
	}

	/** The folder for temporary files, created if missing, ending with a separator. */
	public static String getTempFileDir(Context context) {
		File dir = new File(getCacheDir(context), "temp");
		dir.mkdirs();
		return dir.getAbsolutePath() + File.separator;
	}
}
