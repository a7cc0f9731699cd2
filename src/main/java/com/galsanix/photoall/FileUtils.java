// SKELETON: placeholder so the tree compiles; the owning helper replaces this file.
package com.galsanix.photoall;

import android.graphics.Bitmap;

public class FileUtils {
	public static String SDPATH = "";
	public static void saveBitmap(Bitmap bm, String picName) { }
}
