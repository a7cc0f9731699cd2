/*
 * Singleton that queries the external images table on every call and groups the rows by bucket id
 * into ImageBucket objects, each holding ImageItem id and path pairs. init must be called with a
 * context before getImagesBucketList; otherwise cr is null.
 */
package com.galsanix.photoall;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore.Images.Media;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 从系统媒体库读取图片，按相册分组
 */
public class AlbumHelper {
	private static AlbumHelper instance;
	private ContentResolver cr;

	private AlbumHelper() {
	}

	public static AlbumHelper getHelper() {
		if (instance == null) {
			instance = new AlbumHelper();
		}
		return instance;
	}

	public void init(Context context) {
		cr = context.getContentResolver();
	}

	/** 每个相册一个ImageBucket，顺序同媒体库 */
	public List<ImageBucket> getImagesBucketList() {
		// LinkedHashMap keeps buckets in the order in which each one's first image appears in the
		// cursor.
		Map<String, ImageBucket> buckets = new LinkedHashMap<String, ImageBucket>();
		String[] columns = { Media._ID, Media.BUCKET_ID, Media.BUCKET_DISPLAY_NAME, Media.DATA };
		// No sort order is passed, so the provider's default order decides the order of both
		// buckets and images.
		Cursor cur = cr.query(Media.EXTERNAL_CONTENT_URI, columns, null, null, null);
		// A null cursor gives an empty list.
		if (cur != null) {
			while (cur.moveToNext()) {
				String bucketId = cur.getString(cur.getColumnIndexOrThrow(Media.BUCKET_ID));
				ImageBucket bucket = buckets.get(bucketId);
				if (bucket == null) {
					bucket = new ImageBucket();
					// The bucket name is taken from the first row seen for that bucket.
					bucket.bucketName = cur.getString(cur.getColumnIndexOrThrow(Media.BUCKET_DISPLAY_NAME));
					bucket.imageList = new ArrayList<ImageItem>();
					buckets.put(bucketId, bucket);
				}
				ImageItem item = new ImageItem();
				item.imageId = cur.getString(cur.getColumnIndexOrThrow(Media._ID));
				item.imagePath = cur.getString(cur.getColumnIndexOrThrow(Media.DATA));
				bucket.imageList.add(item);
				// count is always equal to imageList.size().
				bucket.count++;
			}
			cur.close();
		}
		return new ArrayList<ImageBucket>(buckets.values());
	}
}
