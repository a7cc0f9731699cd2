// SKELETON: placeholder so the tree compiles; the owning helper replaces this file.
package com.galsanix.photoall;

import android.app.Activity;
import android.os.Handler;
import android.widget.BaseAdapter;
import android.view.View;
import android.view.ViewGroup;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageGridAdapter extends BaseAdapter {
	public interface TextCallback { void onListen(int count); }
	public Map<String, String> map = new HashMap<String, String>();
	public Map<Long, String> orderMap = new HashMap<Long, String>();
	public ImageGridAdapter(Activity act, List<ImageItem> list, Handler mHandler) { }
	public void setTextCallback(TextCallback listener) { }
	public int getCount() { return 0; }
	public Object getItem(int position) { return null; }
	public long getItemId(int position) { return position; }
	public View getView(int position, View convertView, ViewGroup parent) { return null; }
}
