// SKELETON: placeholder so the tree compiles; the owning helper replaces this file.
package com.galsanix.photoall;

import android.app.Activity;

public class GetPicActivity extends Activity {
}
