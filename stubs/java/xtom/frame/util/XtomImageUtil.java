/*
 * Stand-in for xtom.frame.util.XtomImageUtil of the xtom framework: shrinking a picture before it
 * is uploaded, and rounding a bitmap's corners.
 */
package xtom.frame.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

public class XtomImageUtil {

	/**
	 * Writes a JPEG copy of the picture at srcPath into saveDir (which ends with a separator) and
	 * returns its path. The copy is at most maxWidth pixels wide, and its quality starts at quality
	 * and drops in steps of 10 until the file is at most maxKB kilobytes (or quality reaches 10).
	 */
	public static String compressPictureWithSaveDir(String srcPath, int maxKB, int maxWidth,
			int quality, String saveDir, Context context) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			throw new IOException("Not a picture: " + srcPath);
		}
		int sample = 1;
		while (options.outWidth / (sample * 2) >= maxWidth) {
			sample *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
		if (bitmap == null) {
			throw new IOException("Can't decode " + srcPath);
		}
		if (bitmap.getWidth() > maxWidth) {
			int height = Math.max(1, bitmap.getHeight() * maxWidth / bitmap.getWidth());
			bitmap = Bitmap.createScaledBitmap(bitmap, maxWidth, height, true);
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
		while (bytes.size() > maxKB * 1024 && quality > 10) {
			quality -= 10;
			bytes.reset();
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
		}
		new File(saveDir).mkdirs();
		String path = saveDir + XtomBaseUtil.getFileName() + ".jpg";
		FileOutputStream out = new FileOutputStream(path);
		try {
			bytes.writeTo(out);
		} finally {
			out.close();
		}
		return path;
	}

	/** A copy of the bitmap with its corners rounded to the radius, in pixels. */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int radius) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
				Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		new Canvas(output).drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
				radius, radius, paint);
		return output;
	}
}
