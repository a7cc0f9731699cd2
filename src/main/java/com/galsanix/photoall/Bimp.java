// SKELETON: placeholder so the tree compiles; the owning helper replaces this file.
package com.galsanix.photoall;

import android.graphics.Bitmap;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Bimp {
	public static int max = 0;
	public static boolean act_bool = true;
	public static List<Bitmap> bmp = new ArrayList<Bitmap>();
	public static List<String> drr = new ArrayList<String>();
	public static Bitmap revitionImageSize(String path) throws IOException { return null; }
}
