/*
 * Stores and reads bitmaps in a Volley disk cache so an ImageLoader can use it as its image cache.
 * Both putBitmap and getBitmap turn the URL into the same key, an underscore followed by
 * MD5Tool.md5 of the URL, so a bitmap written under one URL is found again under that URL. Writes
 * go through BitmapUtil.downSizeBitmap before being stored as bytes, so reads return the reduced
 * bitmap rather than the one passed in.
 */
package com.galsanix.antilost.util;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.android.volley.Cache;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.ImageLoader;

import java.io.File;

/**
 * 
 * 基于磁盘的图片缓存，缓存键为URL的MD5值
 * 
 * 
 */
public class DiskBitmapCache extends DiskBasedCache
		implements ImageLoader.ImageCache {

	public DiskBitmapCache(File rootDirectory, int maxCacheSizeInBytes) {
		super(rootDirectory, maxCacheSizeInBytes);
	}

	public DiskBitmapCache(File cacheDir) {
		super(cacheDir);
	}

	@SuppressLint("NewApi") @Override
	public Bitmap getBitmap(String url) {
		
		Log.e("------getBitmap------", "-------真实的路径------" + url);

		url = "_" + MD5Tool.md5(url);
		
		Log.e("------getBitmap------", "-------缓存后的路径------" + url);
		
		Bitmap bitmap = null;
		Cache.Entry entry = get(url);

		Log.e("------getBitmap------", "------ get(url);--获取缓存后的路径--" + url);
		if (entry == null)
			return null;
		// If the stored bytes cannot be decoded, decodeByteArray returns null; the logging below
		// then throws, the exception is caught, and null is still returned.
		bitmap = BitmapFactory.decodeByteArray(entry.data, 0, entry.data.length);
		
		try {
			Log.e("--DISK---getBitmap---缓存---",
					bitmap.getWidth() + "----" + bitmap.getHeight()
					 +"--size--"+bitmap.getByteCount()
						);
		} catch (Exception e) {
			Log.e("------getBitmap------", "----出错的URL--" + url);
			e.printStackTrace();
		}
		
		return bitmap;
	}
	
	@SuppressLint("NewApi") @Override
	public void putBitmap(String url, Bitmap bitmap) {
		
		Log.e("------putBitmap------", "-------真实的路径------" + url);
		url = "_" + MD5Tool.md5(url);
		
		Log.e("------putBitmap------", "-------缓存后的路径------" + url);
		
		try {
			Log.e("--DISK--缓存的图片的大小--putBitmap0---下载--缓存---",
					bitmap.getWidth() + "----" + bitmap.getHeight()
					+"--size--"+bitmap.getByteCount()
					);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		Cache.Entry entry = new Cache.Entry();

		// 缩小图片后再写入缓存
		Bitmap newBitmap= BitmapUtil.downSizeBitmap(bitmap, 200);
		entry.data = BitmapUtil.convertBitmapToBytes(newBitmap);
		
		put(url, entry);
		
		Log.e("------putBitmap------", "------put(url, entry);--写入缓存的路径--" + url);
	}

}
