// SKELETON: placeholder so the tree compiles; the owning helper replaces this file.
package com.galsanix.photoall;

import android.content.Context;

public class AlbumHelper {
	public static AlbumHelper getHelper() { return new AlbumHelper(); }
	public void init(Context context) { }
}
