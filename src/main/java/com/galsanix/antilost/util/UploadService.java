/*
 * Sends profile data and up to three image files to a server as one multipart POST, off the
 * calling thread, and reports the outcome through the Handler given to the constructor.
 * uploadImageToServer starts a new thread that calls uploadImageFiles and sends an empty message
 * whose code depends on the returned boolean or on an exception. uploadImageFiles builds the form
 * from the non-null files and from fixed keys read out of the params map, then decides success
 * from both the HTTP status and the JSON body.
 */
package com.galsanix.antilost.util;

import android.os.Handler;
import android.util.Log;

import com.galsanix.antilost.Constant;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/*******************************************************************************
 * 异步提交用户资料及图片
 * **************************************************************************
 */
public class UploadService {
	
	private Handler handler;// 消息处理器
	private String avatarUrl;
	private String nickName;
	
	public final static int UPLOAD_SUCCESS = 291;
	public final static int UPLOAD_FAIL = 292;
	
	
	/**
	 * The result messages are sent from the worker thread, but the handler processes them on its
	 * own looper's thread.
	 */
	public UploadService(Handler handler) {
		this.handler = handler;
	}
	
	/**
	 * 异步上传资料，结果通过handler通知
	 */
	public void uploadImageToServer(final String url,
			final Map<String, String> params,
			final File pic_logo,
			final File pic_idcard,
			final File pic_biye) {
		
		// Runs off the calling thread. Receivers get Constant.UPLOAD_SUCCESS and Constant.UPLOAD_FAIL,
		// not this class's own codes. An exception, such as a network error, also sends the failure.
		new Thread(new Runnable() {
			@Override
			public void run() {

				try {
					if (uploadImageFiles(url, params, pic_logo,  pic_idcard,pic_biye)) {
						// 加载成功向handler发送消息
						handler.sendEmptyMessage(Constant.UPLOAD_SUCCESS);
					} else {
						// 加载失败向handler发送消息
						handler.sendEmptyMessage(Constant.UPLOAD_FAIL);
						
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(Constant.UPLOAD_FAIL);
				}

			}
		}).start();

	}
	
	/**
	 * 提交资料和图片到服务器
	 * 
	 * @param url
	 *            服务器能够处理该请求的url地址
	 * @param params
	 *            请求的参数
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	private boolean uploadImageFiles(String url, Map<String, String> params,
			File pic_logo, File pic_idcard, File pic_biye) throws ClientProtocolException, IOException {
		
		// 创建http请求执行引擎对象
		HttpClient httpClient = new DefaultHttpClient();
		// 创建http post请求方法
		HttpPost httpPost = new HttpPost(url);
		// 创建multipart表单实体对象
		MultipartEntityBuilder multipartEntityBuilder = MultipartEntityBuilder
				.create();
		multipartEntityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
		multipartEntityBuilder.setCharset(Charset.forName("UTF-8")); // 设置请求的编码格式
		
		// Text parts other than fileTypes are tagged text/plain with UTF-8 so non-ASCII values
		// such as names reach the server intact; fileTypes uses the builder's default content
		// type.
		ContentType contentType = ContentType.create("text/plain", "UTF-8");
		
		// 把图片文件加入到multipart表单实体中
		if (pic_logo != null) {
			// Each file part is added only when its File is non-null, so callers can send any
			// subset of the three images under the part names pic_logo, pic_idcard and pic_biye.
			multipartEntityBuilder.addBinaryBody("pic_logo", pic_logo);
			Log.i("----pic_logo----" + pic_logo, "-----------");
		}
		
		if (pic_idcard != null) {
			multipartEntityBuilder.addBinaryBody("pic_idcard", pic_idcard);
			Log.i("----pic_idcard----" + pic_idcard, "-----------");
		}
		
		if (pic_biye != null) {
			multipartEntityBuilder.addBinaryBody("pic_biye", pic_biye);
			Log.i("----pic_biye----" + pic_biye, "-----------");
		}
		
		
		
		// 把params集合中的值存入到multipart表单实体中
		multipartEntityBuilder.addTextBody("fileTypes", params.get("fileTypes"));

		multipartEntityBuilder.addTextBody("userid", params.get("userid"),
				contentType);

		multipartEntityBuilder.addTextBody("accountid", params.get("accountid"),
				contentType);

		multipartEntityBuilder.addTextBody("truename", params.get("truename"),
				contentType);

		multipartEntityBuilder.addTextBody("sex", params.get("sex"),
				contentType);

		multipartEntityBuilder.addTextBody("brithday", params.get("brithday"),
				contentType);

		multipartEntityBuilder.addTextBody("idcard", params.get("idcard"),
				contentType);

		multipartEntityBuilder.addTextBody("guanji", params.get("guanji"),
				contentType);
		
		// xueli_id is the only optional text field and is sent only when its value is non-empty;
		// every other text key is added unconditionally.
		if (params.get("xueli_id").length() > 0) {
			multipartEntityBuilder.addTextBody("xueli_id",
					params.get("xueli_id"),
					contentType);
		}
		
		
		multipartEntityBuilder.addTextBody("phone", params.get("phone"),
				contentType);
		
		multipartEntityBuilder.addTextBody("qq", params.get("qq"),
				contentType);
		
		multipartEntityBuilder.addTextBody("email", params.get("email"),
				contentType);

		multipartEntityBuilder.addTextBody("jingyan",
				params.get("jingyan"), contentType);
		
		Log.e("=-=-===URL------", multipartEntityBuilder.toString());

		HttpEntity requestEntity = multipartEntityBuilder.build();
		httpPost.setEntity(requestEntity);

		HttpResponse response = httpClient.execute(httpPost);
		String result=EntityUtils.toString(response.getEntity());
		// The response body is read into a string before the connection manager is shut down,
		// because the entity stream cannot be read afterwards.
		httpClient.getConnectionManager().shutdown();
		
		Log.e("----response----", response.toString() + "");

		try {

			Log.e("----json----", result + "");
			
		    JSONObject jo = new JSONObject(result);
			
			// The JSON field result is read as text and parsed to an int; a missing field, a
			// non-numeric value or a body that is not JSON lands in the catch below, and the
			// method returns false.
			int i = Integer.parseInt( jo.get("result").toString());
			
			// 返回请求响应码200代表请求成功
			if (response.getStatusLine().getStatusCode() == 200 && i >= 1) {
				
				Log.e("----json--200--", result + "----result-----" + i);
				
				return true;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		
		return false;
	}
	
}
