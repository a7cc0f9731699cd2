/*
 * Plain holder for one album: its name, image count and images.
 */
package com.galsanix.photoall;

import java.util.List;

/**
 *
 * 	可以专门创建一个数据类，ImageBucket.java，这个类专门用来保存一个相册的数据。
 */
public class ImageBucket {
	public int count = 0;
	public String bucketName;
	public List<ImageItem> imageList;

	
}
