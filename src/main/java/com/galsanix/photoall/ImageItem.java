/*
 * Plain serializable record of one image's id, thumbnail path, full path and selection flag.
 */
package com.galsanix.photoall;

import java.io.Serializable;

/**
 * 项目名称：ImageItem
 * 类描述：ImageItem数据类 备用
 * 
 */
public class ImageItem implements Serializable {
	
	public String imageId;
	public String thumbnailPath;
	public String imagePath;
	public boolean isSelected = false;

	
}
