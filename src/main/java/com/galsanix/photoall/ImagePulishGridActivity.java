/*
 * Shows a grid of images passed in through the intent and, when the done button is pressed, copies
 * the chosen image paths into Bimp.drr in ascending order of their keys, then closes. The list
 * arrives as a Serializable extra under EXTRA_IMAGE_LIST and goes to an ImageGridAdapter along
 * with mHandler and a TextCallback that keeps the button label in step with the selection count.
 * The back icon and the back text both just finish the activity.
 */
package com.galsanix.photoall;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galsanix.antilost.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

@SuppressLint("HandlerLeak") public class ImagePulishGridActivity extends Activity {
	public static final String EXTRA_IMAGE_LIST = "imagelist";

	List<ImageItem> dataList;
	GridView gridView;// gridview
	ImageGridAdapter adapter;// 自定义的适配器
	AlbumHelper helper;
	TextView bt;

	ImageView ivBack;
	TextView tvBack;

	/**
	 * The adapter can post message 0 here to show a toast saying only one image may be chosen;
	 * other codes are ignored.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(ImagePulishGridActivity.this, "只能选择1张图片",
						Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_grid);

		helper = AlbumHelper.getHelper();
		helper.init(getApplicationContext());

		dataList = (List<ImageItem>) getIntent().getSerializableExtra(
				EXTRA_IMAGE_LIST);

		initView();

		bt = (TextView) findViewById(R.id.bt);
		bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				ArrayList<String> list = new ArrayList<String>();
				Collection<String> c = adapter.map.values();
				c.iterator();

				Set<Long> k = adapter.orderMap.keySet();
				List<Long> mlist = new ArrayList<Long>();

				 for(Long key : k){
				 
				 mlist.add(key);

				 }
				
				// 按选择时间从早到晚排列图片路径
				for (int i = 0; i < adapter.orderMap.size(); i++) {
					long temst = 0;
					int at = -1;
					for (int j = mlist.size() - 1; j >= 0; j--) {
						if (temst == 0) {
							temst = mlist.get(j);
							at = j;

						}
						if (temst > mlist.get(j)) {
							temst = mlist.get(j);
							at = j;

						}

					}
					if (at != -1) {
						mlist.remove(at);

					}

					if(!list.contains(adapter.orderMap.get(temst))){
						list.add(adapter.orderMap.get(temst));
					}
					
				}

				for (int i = 0; i < list.size(); i++) {

					 Log.e("---时间---", "--time--"+i);
					 Log.e("---图片地址--顺序地址--adapter.orderMap", "--path--"+list.get(i));
				 }
		
				for (int i = 0; i < list.size(); i++) {

					// Bimp.drr is capped at 9 paths, so any selected paths beyond that limit are
					// dropped.
					if (Bimp.drr.size() < 9) {
						Bimp.drr.add(list.get(i));

						 Log.w("---图片地址--Bimp.drr-", "--path--"+Bimp.drr.get(i));
					}

				}
				
				if (Bimp.act_bool) {
					Bimp.act_bool = false;
				}

				finish();
			}

		});
	}

	private void initView() {
		ivBack = (ImageView) findViewById(R.id.iv_image_pulish_gridview_back);
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		tvBack = (TextView) findViewById(R.id.tv_image_pulish_gridview_back);
		tvBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		gridView = (GridView) findViewById(R.id.gridview);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));// 去掉点击时的黑色背景
		adapter = new ImageGridAdapter(ImagePulishGridActivity.this, dataList,
				mHandler);
		gridView.setAdapter(adapter);
		adapter.setTextCallback(new ImageGridAdapter.TextCallback() {
			// A count of 0 shows the bare label, and a count of 3 shows 完成(3).
			public void onListen(int count) {
				if (count == 0) {
					bt.setText("完成");
				} else {
					bt.setText("完成" + "(" + count + ")");
				}

			}
		});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Item clicks only redraw the grid; the selection itself lives in the adapter's
				// maps, which the done button reads.
				adapter.notifyDataSetChanged();
			}

		});

	}

}
