/*
 * Album list for picking images: on create it loads all buckets through AlbumHelper and shows each
 * one with its name, count and a cover. Tapping a bucket opens ImagePulishGridActivity with that
 * bucket's image list. The picking flow signals that it is done through Bimp.act_bool; if this
 * screen resumes with that flag false, it finishes itself so the user goes back past the album
 * list.
 */
package com.galsanix.photoall;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsanix.antilost.R;

import java.io.IOException;
import java.io.Serializable;
import java.util.List;

/**
 * 相册列表：点一个相册进入选图，选图完成后关闭
 */
public class GetPicActivity extends Activity {

	List<ImageBucket> dataList;
	GridView gridView;
	AlbumHelper helper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_bucket);

		helper = AlbumHelper.getHelper();
		helper.init(getApplicationContext());
		// The media query runs on the main thread in onCreate, and the list is not reloaded
		// afterwards.
		dataList = helper.getImagesBucketList();

		View.OnClickListener back = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		};
		findViewById(R.id.iv_getpicactivity_back).setOnClickListener(back);
		findViewById(R.id.tv_getpicactivity_back).setOnClickListener(back);

		gridView = (GridView) findViewById(R.id.gridview);
		gridView.setAdapter(new BucketAdapter());
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(GetPicActivity.this, ImagePulishGridActivity.class);
				// The list is passed as a Serializable, so the list and every ImageItem in it must
				// be serializable.
				intent.putExtra(ImagePulishGridActivity.EXTRA_IMAGE_LIST,
						(Serializable) dataList.get(position).imageList);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 选图完成，回到我的信息页上传
		if (!Bimp.act_bool) {
			finish();
		}
	}

	class BucketAdapter extends BaseAdapter {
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Views are recycled, so every field is set again below to keep a reused view from
			// showing an earlier bucket.
			if (convertView == null) {
				convertView = View.inflate(GetPicActivity.this, R.layout.item_image_bucket, null);
			}
			ImageBucket bucket = dataList.get(position);
			((TextView) convertView.findViewById(R.id.name)).setText(bucket.bucketName);
			((TextView) convertView.findViewById(R.id.count)).setText("" + bucket.count);
			// The cover is decoded synchronously on every getView call, at most 256 pixels per
			// side; get(0) always exists because a bucket is created only when it has a row.
			try {
				// 相册封面为第一张图片
				((ImageView) convertView.findViewById(R.id.image))
						.setImageBitmap(Bimp.revitionImageSize(bucket.imageList.get(0).imagePath));
			} catch (IOException e) {
				// If the cover cannot be read, the image view keeps whatever it showed before,
				// which for a recycled view is an earlier bucket's cover.
				e.printStackTrace();
			}
			return convertView;
		}
	}
}
