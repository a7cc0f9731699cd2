/*
 * Bitmap helpers for shrinking a bitmap and encoding it to bytes.
 */
package com.galsanix.antilost.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class BitmapUtil {

	/** 等比缩小图片，使其最长边不超过 maxSide */
	public static Bitmap downSizeBitmap(Bitmap bitmap, int maxSide) {
		int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (longest <= maxSide) {
			return bitmap;
		}
		// Example: for 2000x1000 with maxSide 500, scale is 0.25 and the result is 500x250; the
		// aspect ratio is kept up to rounding.
		float scale = (float) maxSide / longest;
		return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
				Math.round(bitmap.getHeight() * scale), true);
	}

	public static byte[] convertBitmapToBytes(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument of 100 has no effect on the output.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}
}
