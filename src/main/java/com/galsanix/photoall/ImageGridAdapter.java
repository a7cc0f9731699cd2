/*
 * Shows each ImageItem's thumbnail in a grid cell and toggles its selection when the image is
 * tapped. The selection is kept in four places that must change together: the item's isSelected
 * flag, the running selectTotal, and the map and orderMap of chosen paths. After every change the
 * TextCallback, if one is set, receives the new count. A tap that would raise Bimp.drr.size() plus
 * selectTotal past one is refused, and the refusal is reported by sending empty message 0 to the
 * handler.
 */
package com.galsanix.photoall;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsanix.antilost.R;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 相册里的图片格子，点图片选中或取消；最多选1张（已选的Bimp.drr也算）
 */
public class ImageGridAdapter extends BaseAdapter {

	public interface TextCallback {
		void onListen(int count);
	}

	private TextCallback textcallback = null;
	private Activity act;
	private List<ImageItem> dataList;
	private Handler mHandler;
	/**
	 * Counts the items selected through this adapter. It is never recomputed from dataList, so
	 * only the click handler may change it.
	 */
	private int selectTotal = 0;
	public Map<String, String> map = new HashMap<String, String>();// 选中的路径
	public Map<Long, String> orderMap = new HashMap<Long, String>();// 选中时间 -> 路径

	public ImageGridAdapter(Activity act, List<ImageItem> list, Handler mHandler) {
		this.act = act;
		this.dataList = list;
		this.mHandler = mHandler;
	}

	public void setTextCallback(TextCallback listener) {
		textcallback = listener;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class Holder {
		private ImageView iv;
		private ImageView selected;
		private TextView text;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Holder holder;
		// A new cell looks up its views once and stores them in a Holder tag; a recycled cell
		// reads that Holder back instead of searching again.
		if (convertView == null) {
			holder = new Holder();
			convertView = View.inflate(act, R.layout.item_image_grid, null);
			holder.iv = (ImageView) convertView.findViewById(R.id.image);
			holder.selected = (ImageView) convertView.findViewById(R.id.isselected);
			holder.text = (TextView) convertView.findViewById(R.id.item_image_grid_text);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		final ImageItem item = dataList.get(position);
		try {
			holder.iv.setImageBitmap(Bimp.revitionImageSize(item.imagePath));
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Drawn from item.isSelected, which is stored on the item, so a recycled cell shows the
		// state of the item it now holds.
		showSelected(holder, item.isSelected);
		// A fresh listener is set on every bind so that it captures this position's item and
		// holder, not the ones the cell showed before.
		holder.iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String path = item.imagePath;
				if (item.isSelected) {
					item.isSelected = false;
					selectTotal--;
					map.remove(path);
					// Removes the first orderMap entry whose value is this path, because the click
					// time used as its key is not kept.
					orderMap.values().remove(path);
				} else if (Bimp.drr.size() + selectTotal < 1) {
					item.isSelected = true;
					selectTotal++;
					map.put(path, path);
					orderMap.put(System.currentTimeMillis(), path);
				} else {
					// 只能选择1张图片
					mHandler.sendEmptyMessage(0);
					// Nothing changed, so the view refresh and the callback are skipped.
					return;
				}
				showSelected(holder, item.isSelected);
				if (textcallback != null) {
					textcallback.onListen(selectTotal);
				}
			}
		});
		return convertView;
	}

	private void showSelected(Holder holder, boolean selected) {
		holder.selected.setVisibility(selected ? View.VISIBLE : View.GONE);
		holder.text.setBackgroundColor(selected ? 0x6632A041 : Color.TRANSPARENT);
	}
}
