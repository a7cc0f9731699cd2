/*
 * Uploads one image plus the fileTypes and phone fields as a multipart POST on a new thread and
 * reports success or failure through the constructor's Handler. uploadImageToServer runs
 * uploadImageFiles on that thread and maps its boolean, or any exception, to a message code.
 * uploadImageFiles reads result and picpath from the JSON reply and stores picpath through
 * MyApplication.instance.setUserAvatarUrl before it checks the status and the result code.
 */
package com.galsanix.photoall;

import android.os.Handler;
import android.util.Log;

import com.galsanix.antilost.Constant;
import com.galsanix.antilost.MyApplication;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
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
 * 异步提交用户头像
 * **************************************************************************
 */
public class UploadService {
	
	private Handler handler;// 消息处理器
	private String avatarUrl;
	private String nickName;
	
	public final static int UPLOAD_SUCCESS = 291;
	public final static int UPLOAD_FAIL = 292;
	
	
	public UploadService(Handler handler) {
		this.handler = handler;
	}
	
	/**
	 * 异步上传头像，结果通过handler通知
	 */
	public void uploadImageToServer(final String url,
			final Map<String, String> params,
			final ArrayList<File> files) {
		
		// Uses the same message codes as the profile upload: Constant.UPLOAD_SUCCESS on success,
		// Constant.UPLOAD_FAIL on failure, including an exception such as a network error.
		new Thread(new Runnable() {
			@Override
			public void run() {

				try {
					if (uploadImageFiles(url, params, files)) {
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
	 * 提交头像到服务器
	 * 
	 * @param url
	 *            服务器能够处理该请求的url地址
	 * @param params
	 *            请求的参数
	 * @param files
	 *            要发送到服务器的图片文件，只上传第一张
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	private boolean uploadImageFiles(String url, Map<String, String> params,
			ArrayList<File> files) throws ClientProtocolException, IOException {
		
		// i starts at 1 and is incremented right after the first file is added, so the loop always
		// breaks there: only the first file is sent, and an empty list sends no pic part.
		int i=1;
	    
		// 创建http请求执行引擎对象
		HttpClient httpClient = new DefaultHttpClient();
		// 创建http post请求方法
		HttpPost httpPost = new HttpPost(url);
		// 创建multipart表单实体对象
		MultipartEntityBuilder multipartEntityBuilder = MultipartEntityBuilder
				.create();
		multipartEntityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
		multipartEntityBuilder.setCharset(Charset.forName("UTF-8")); // 设置请求的编码格式
		// 把图片文件加入到multipart表单实体中
		for (File file : files) {
			multipartEntityBuilder.addBinaryBody("pic", file);
			if(++i>1)
			{
				break;
			}
		}
		
		ContentType contentType = ContentType.create("text/plain", "UTF-8");

		// 把params集合中的值存入到multipart表单实体中
		multipartEntityBuilder.addTextBody("fileTypes", params.get("fileTypes"));
		
		multipartEntityBuilder.addTextBody("phone", params.get("phone"), contentType);
		
		HttpEntity requestEntity = multipartEntityBuilder.build();
		httpPost.setEntity(requestEntity);

		HttpResponse response = httpClient.execute(httpPost);
		String result=EntityUtils.toString(response.getEntity());
		// The body is read into result before shutdown because the entity stream cannot be read
		// once the connection manager is closed.
		httpClient.getConnectionManager().shutdown();
		
		Log.e("----response----", response.toString() + "");

		try {

			Log.e("----json----", result + "");
			
		    JSONObject jo = new JSONObject(result);
			
			// getInt and getString throw if result or picpath is missing, so such a reply returns
			// false and never updates the stored avatar URL.
			int resultCode = jo.getInt("result");
			String picpath = jo.getString("picpath");
			
			// The avatar URL is stored before the status and the result code are checked, so a
			// parseable reply with a non-200 status or a result below 1 still updates it while
			// returning false.
			MyApplication.instance.setUserAvatarUrl(picpath);
			
			// 返回请求响应码200代表请求成功
			if (response.getStatusLine().getStatusCode() == 200 && resultCode >= 1) {
				
				Log.e("----json--200--", result + "----result-----" + resultCode);
				
				return true;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return false;
	}
	
}
