/*
 * Writes bitmaps as JPEG files into one fixed folder under external storage.
 */
package com.galsanix.photoall;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片保存在外部存储的固定文件夹里
 */
public class FileUtils {
	/**
	 * Evaluated once, when the class is loaded.
	 */
	public static String SDPATH = Environment.getExternalStorageDirectory() + "/antilost/";

	/** 以JPEG格式保存为 SDPATH + picName + ".JPEG" */
	public static void saveBitmap(Bitmap bm, String picName) {
		if (bm == null) {
			return;
		}
		try {
			File dir = new File(SDPATH);
			if (!dir.exists()) {
				// The result of mkdirs is ignored; if the folder cannot be made, the
				// FileOutputStream below throws and the error is only printed.
				dir.mkdirs();
			}
			FileOutputStream out = new FileOutputStream(new File(SDPATH, picName + ".JPEG"));
			// Quality 90; a file with the same name is overwritten.
			bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
