/*
 * Static state for image picking that the whole process shares: selected paths in drr, decoded
 * bitmaps in bmp, a position max into the paths, and act_bool, which GetPicActivity reads to learn
 * that picking has finished. revitionImageSize decodes a file at reduced size by sampling.
 */
package com.galsanix.photoall;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 选中的图片：路径、位图，以及选图是否还在进行
 */
public class Bimp {
	public static int max = 0;// 下一张要取的路径的序号
	public static boolean act_bool = true;// 选图完成后为false
	public static List<Bitmap> bmp = new ArrayList<Bitmap>();
	public static List<String> drr = new ArrayList<String>();// 选中图片的路径

	/** 按头像大小缩小解码图片，长宽都不超过256 */
	public static Bitmap revitionImageSize(String path) throws IOException {
		BufferedInputStream in = new BufferedInputStream(new FileInputStream(new File(path)));
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the dimensions and decodes no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(in, null, options);
		in.close();
		int i = 0;
		// Finds the smallest power-of-two divisor that brings both sides to 256 or less: 1000x600
		// needs i=2, giving 250x150, so inSampleSize is 4.
		while ((options.outWidth >> i) > 256 || (options.outHeight >> i) > 256) {
			i++;
		}
		options.inSampleSize = 1 << i;
		options.inJustDecodeBounds = false;
		in = new BufferedInputStream(new FileInputStream(new File(path)));
		// The first decode used up its stream, so a fresh stream is opened for the real decode.
		Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
		in.close();
		return bitmap;
	}
}
