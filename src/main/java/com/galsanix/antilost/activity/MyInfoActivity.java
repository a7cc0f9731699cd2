/*
 * Shows and edits the current user's profile: nickname, GPS number and avatar, with contact fields
 * displayed. Values come from MyApplication.instance, are shown on create, then shown again when a
 * server fetch reports success. Popups, the camera and the picture picker all report back through
 * the one mHandler, which either starts a network request or applies its result to the views and
 * the stored profile. Avatar pictures pass through the static Bimp lists: a pick or camera shot
 * adds a path, and onResume reads it, saves a scaled copy and uploads it.
 */
package com.galsanix.antilost.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.NetworkImageView;
import com.galsanix.antilost.Constant;
import com.galsanix.antilost.MyApplication;
import com.galsanix.antilost.R;
import com.galsanix.antilost.net.VolleyNetRequest;
import com.galsanix.antilost.popupwindow.CustomPopupWindow;
import com.galsanix.antilost.popupwindow.GpsIdPopupWindow;
import com.galsanix.antilost.popupwindow.PopupWindowImageSelect;
import com.galsanix.photoall.Bimp;
import com.galsanix.photoall.FileUtils;
import com.galsanix.photoall.GetPicActivity;
import com.galsanix.photoall.UploadService;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("HandlerLeak") public class MyInfoActivity extends BaseActivity {
	private String TAG = "MyInfoActivity";
	private static final int TAKE_PICTURE = 0x000000;
	/**
	 * Static, so the last camera file path outlives this instance; photo sets it, onActivityResult
	 * and onResume read it.
	 */
	private static String path = "";
	@InjectView(R.id.ibtn_back) ImageButton ibtnBack;
	@InjectView(R.id.rlayout_my_nickname) RelativeLayout rlayoutChangeNickname;
	@InjectView(R.id.niv_avatar) NetworkImageView nivAvatar;
	@InjectView(R.id.tv_name) TextView tvName;
	@InjectView(R.id.rlayout_gps_id) RelativeLayout rlayoutGpsID;
	@InjectView(R.id.ibtn_change_password_right) ImageButton ibtnChangePassword;
	@InjectView(R.id.tv_cellphone) TextView tvCellphone;
	@InjectView(R.id.tv_email) TextView tvEmail;
	@InjectView(R.id.rlayout_user_avatar) RelativeLayout rlayoutUserAvatar;
	@InjectView(R.id.iv_avatar) ImageView ivAvatar;
	@InjectView(R.id.tv_gps_id) TextView tvGpsID;
	@InjectView(R.id.rlayout_change_password) RelativeLayout rlayoutChangePassword;
	@InjectView(R.id.tv_address) TextView tvAddress;
	@InjectView(R.id.tv_nickname) TextView tvNickname;
	/**
	 * New GPS number waiting for the server's answer; it is copied into the stored profile only on
	 * success.
	 */
	private String GPS_ID = "";
	/**
	 * Nickname in effect before the pending change, used to roll back if the change fails.
	 */
	private String oldNickname = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_info);
		ButterKnife.inject(this);
		MyApplication.activityName = "MyInfoActivity";
		// The fetch answers later, so initData shows the cached profile now and runs again on
		// FLAG_GET_USER_INFO_SUCCESS.
		NetRequestGetInfo(MyApplication.instance.getUserCellphone());
		initData();
	}

	private void initData() {
		// Error and default images are set before any URL so that a failed or pending load shows
		// the placeholder avatar drawable.
		nivAvatar.setErrorImageResId(R.drawable.iv_user_avatar_);
		nivAvatar.setDefaultImageResId(R.drawable.iv_user_avatar_);
		if (MyApplication.instance.getUserAvatarUrl().contains("http:")) {
			nivAvatar.setImageUrl(MyApplication.instance.getUserAvatarUrl(), MyApplication.mImageLoader);
		} else {
			nivAvatar.setImageUrl("http://sdssf2342s.sfgs", MyApplication.mImageLoader);
		}
		tvCellphone.setText(MyApplication.instance.getUserCellphone());
		tvNickname.setText(MyApplication.instance.getUserName());
		tvGpsID.setText(MyApplication.instance.getUserGpsId());
		tvAddress.setText(MyApplication.instance.getUserAddress());
		tvName.setText(MyApplication.instance.getUserTrueName());
		tvEmail.setText(MyApplication.instance.getUserEmail());
	}

	@OnClick({ R.id.ibtn_back, R.id.rlayout_my_nickname, R.id.niv_avatar, R.id.rlayout_gps_id, R.id.iv_avatar,
			R.id.tv_gps_id, R.id.rlayout_change_password, R.id.rlayout_user_avatar, R.id.tv_nickname,
			R.id.ibtn_change_password_right }) public void onMyClick(View v) {
		Intent intent;
		// Several ids share one action so that a tap on a row or on its text does the same thing;
		// each popup gets mHandler and its input comes back as a message below.
		switch (v.getId()) {
			case R.id.ibtn_back:
				finish();
				break;
			case R.id.tv_nickname:
			case R.id.rlayout_my_nickname:
				CustomPopupWindow window = new CustomPopupWindow(MyInfoActivity.this, mHandler, MyApplication.instance.getUserName());
				window.showAtLocation(MyInfoActivity.this.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
				break;
			case R.id.niv_avatar:
			case R.id.iv_avatar:
			case R.id.rlayout_user_avatar:
				// Bimp state is reset before a new pick so that onResume, which reads index
				// Bimp.max (now 0), finds only the newly added path.
				clearData();
				PopupWindowImageSelect windowSelect = new PopupWindowImageSelect(MyInfoActivity.this, mHandler);
				windowSelect.showAtLocation(MyInfoActivity.this.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
				break;
			case R.id.tv_gps_id:
			case R.id.rlayout_gps_id:
				GpsIdPopupWindow windowGpsId = new GpsIdPopupWindow(MyInfoActivity.this, mHandler,
						MyApplication.instance.getUserGpsId());
				windowGpsId.showAtLocation(MyInfoActivity.this.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
				break;
			case R.id.ibtn_change_password_right:
			case R.id.rlayout_change_password:
				intent = new Intent();
				intent.setClass(MyInfoActivity.this, ChangePasswordActivity.class);
				intent.putExtra("cellphone", MyApplication.instance.getUserCellphone());
				intent.putExtra("activity", "MyInfoActivity");
				startActivity(intent);
				break;
			default:
				break;
		}
	}

	/**
	 * Created during activity setup, so it runs on the main thread and may touch views. A nickname
	 * change is applied at once and undone on failure: changing "Tom" to "Ann" stores "Ann" in
	 * FLAG_CHANGE_NAME; if FLAG_CHANGE_NICKNAME_FAIL follows, "Tom" is stored again and the label,
	 * never changed, still reads "Tom".
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Intent intent;
			switch (msg.what) {
				// nickname request succeeded
				case Constant.FLAG_CHANGE_NICKNAME_SUCCESS:
					Toast.makeText(MyInfoActivity.this, "昵称修改成功", Toast.LENGTH_SHORT).show();
					tvNickname.setText(MyApplication.instance.getUserName());
					break;
				// nickname request failed
				case Constant.FLAG_CHANGE_NICKNAME_FAIL:
					MyApplication.instance.setUserName(oldNickname);
					Toast.makeText(MyInfoActivity.this, "昵称修改失败", Toast.LENGTH_SHORT).show();
					break;
				// new nickname entered in the popup
				case Constant.FLAG_CHANGE_NAME:
					String nickname = (String) msg.obj;
					oldNickname = MyApplication.instance.getUserName();
					MyApplication.instance.setUserName(nickname);
					NetRequestChangeNickname(MyApplication.instance.getUserCellphone(), nickname);
					break;
				// GPS id request succeeded
				case Constant.FLAG_GPS_ID_SUCCESS:
					// Only here does the GPS number entered earlier reach the stored profile; on
					// failure the old value stays.
					MyApplication.instance.setUserGpsId(GPS_ID);
					Toast.makeText(MyInfoActivity.this, "修改GPS编号成功", Toast.LENGTH_SHORT).show();
					tvGpsID.setText(MyApplication.instance.getUserGpsId());
					break;
				// GPS id request failed
				case Constant.FLAG_GPS_ID_FAIL:
					Toast.makeText(MyInfoActivity.this, "修改GPS编号失败", Toast.LENGTH_SHORT).show();
					break;
				// new GPS id entered in the popup
				case Constant.FLAG_GPS_ID:
					String gps_id = (String) msg.obj;
					GPS_ID = gps_id;
					NetRequestGpsId(MyApplication.instance.getUserCellphone(), gps_id);
					break;
				// pick avatar from gallery
				case Constant.FLAG_LOCAL_IMAGE:
					intent = new Intent(MyInfoActivity.this, GetPicActivity.class);
					startActivity(intent);
					break;
				// take avatar with camera
				case Constant.FLAG_TAKE_PICTURES:
					photo();
					break;
				// user info loaded
				case Constant.FLAG_GET_USER_INFO_SUCCESS:
					tvGpsID.setText(MyApplication.instance.getUserGpsId());
					if (MyApplication.instance.getUserAvatarUrl().contains("http:")) {
						nivAvatar.setErrorImageResId(R.drawable.iv_user_avatar_);
						nivAvatar.setDefaultImageResId(R.drawable.iv_user_avatar_);
						nivAvatar.setImageUrl(MyApplication.instance.getUserAvatarUrl(), MyApplication.mImageLoader);
					}
					initData();
					break;
				// avatar upload succeeded
				case Constant.UPLOAD_SUCCESS:
					Toast.makeText(MyInfoActivity.this, "头像上传成功", Toast.LENGTH_SHORT).show();
					nivAvatar.setErrorImageResId(R.drawable.iv_user_avatar_);
					nivAvatar.setDefaultImageResId(R.drawable.iv_user_avatar_);
					// Shows whatever avatar URL the profile holds at this point, and only if it
					// contains "http:".
					if (MyApplication.instance.getUserAvatarUrl().contains("http:")) {
						nivAvatar.setImageUrl(MyApplication.instance.getUserAvatarUrl(), MyApplication.mImageLoader);
					}
					break;
				// avatar upload failed
				case Constant.UPLOAD_FAIL:
					Toast.makeText(MyInfoActivity.this, "头像上传失败", Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Uri.Builder encodes each query value, so a nickname with spaces or non-Latin letters is sent
	 * escaped. Exceptions are only printed, so no message reaches the handler then and the name
	 * stored in FLAG_CHANGE_NAME stays in place.
	 */
	private void NetRequestChangeNickname(String cellphone, String name) {
		VolleyNetRequest netRequest = new VolleyNetRequest();
		RequestQueue mVolleyQueue = MyApplication.mRequestQueue;
		try {
			String url = "http://api.example:8088/app/app.php/upload/uploadFile?";
			Uri.Builder builder = Uri.parse(url).buildUpon();
			builder.appendQueryParameter("phone", cellphone);
			builder.appendQueryParameter("username", name);
			netRequest.makeHttpRequest(builder.toString(), Constant.FLAG_CHANGE_NICKNAME_SUCCESS, mHandler, TAG, mVolleyQueue);
			Log.e(TAG + "----builder----", builder.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same pattern as the nickname request, sending the number as "gpsnum" and keyed on
	 * FLAG_GPS_ID_SUCCESS.
	 */
	private void NetRequestGpsId(String cellphone, String gps_id) {
		VolleyNetRequest netRequest = new VolleyNetRequest();
		RequestQueue mVolleyQueue = MyApplication.mRequestQueue;
		try {
			String url = "http://api.example:8088/app/app.php/app/setGPS?";
			Uri.Builder builder = Uri.parse(url).buildUpon();
			builder.appendQueryParameter("phone", cellphone);
			builder.appendQueryParameter("gpsnum", gps_id);
			netRequest.makeHttpRequest(builder.toString(), Constant.FLAG_GPS_ID_SUCCESS, mHandler, TAG, mVolleyQueue);
			Log.e(TAG + "----builder----", builder.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void NetRequestGetInfo(String cellphone) {
		VolleyNetRequest netRequest = new VolleyNetRequest();
		RequestQueue mVolleyQueue = MyApplication.mRequestQueue;
		try {
			String url = "http://api.example:8088/app/app.php/app/getinfo?";
			Uri.Builder builder = Uri.parse(url).buildUpon();
			builder.appendQueryParameter("phone", cellphone);
			netRequest.makeHttpRequest(builder.toString(), Constant.FLAG_GET_USER_INFO_SUCCESS, mHandler, TAG, mVolleyQueue);
			Log.e(TAG + "----builder----", builder.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private String tempImagePath = "";

	/**
	 * Sends the file at tempImagePath as a one-element list with the phone and file type as form
	 * fields; UploadService is given mHandler, which has the UPLOAD_SUCCESS and UPLOAD_FAIL cases.
	 * onResume calls this only after that file exists.
	 */
	public void uploadImage() {
		Map<String, String> params = new HashMap<String, String>();
		String url = "http://api.example:8088/app/app.php/upload/uploadFile?";
		params.clear();
		params.put("fileTypes", "jpeg");
		params.put("phone", MyApplication.instance.getUserCellphone());
		ArrayList<File> files = new ArrayList<File>();
		File file = new File(tempImagePath);
		files.add(file);
		UploadService service = new UploadService(mHandler);
		service.uploadImageToServer(url, params, files);
	}

	/**
	 * Names the output file by the current time in milliseconds, so 12345 gives
	 * ".../DCIM/Camera/12345.jpg", and passes its Uri as EXTRA_OUTPUT so the camera app writes the
	 * shot there.
	 */
	public void photo() {
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		File path1 = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera/");
		if (!path1.exists()) {
			path1.mkdirs();
		}
		File file = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera/", new Date().getTime() + ".jpg");
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		path = file.getPath();
		Uri imageUri = Uri.fromFile(file);

		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(openCameraIntent, TAKE_PICTURE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Adds the shot only when it came from photo(), the camera returned RESULT_OK and fewer
		// than 9 paths are held; with 9 already present it is dropped. Android calls this before
		// onResume, so the path is in place when onResume reads it.
		if (requestCode == TAKE_PICTURE && Bimp.drr.size() < 9 && resultCode == RESULT_OK) {
			Log.e("----onActivityResult----", "存储图片1111：：" + path);
			Bimp.drr.add(path);
		}
	}

	/**
	 * Asks the media scanner to index the file so galleries can list it; errors are printed, not
	 * thrown.
	 */
	public static void scanPhotos(String filePath, Context context) {
		try {
			Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			Uri uri = Uri.fromFile(new File(filePath));
			intent.setData(uri);
			context.sendBroadcast(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void clearData() {
		if (Bimp.bmp != null) {
			Bimp.bmp.clear();
		}
		if (Bimp.drr != null) {
			Bimp.drr.clear();
		}
		// Bimp.max is the index onResume reads from Bimp.drr, so it returns to 0 along with the
		// lists.
		Bimp.max = 0;
		Bimp.act_bool = true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		scanPhotos(path, this);
		try {
			String imageName = "userAvatar";
			// Reads the path at Bimp.max, which is 0 after clearData; any exception in this block,
			// such as when no path was added, is caught so the screen still resumes, just without
			// an upload.
			String path1 = Bimp.drr.get(Bimp.max);
			Log.e("--onResume----存储图片----", "--path--" + path1);
			Bitmap bm = Bimp.revitionImageSize(path1);
			Bimp.bmp.add(bm);
			FileUtils.saveBitmap(bm, imageName);
			// The upload reads this path, built from FileUtils.SDPATH, the same name and ".JPEG";
			// the check below uploads only if a bitmap was decoded and a file is actually there.
			tempImagePath = FileUtils.SDPATH + imageName + ".JPEG";
			if (bm != null && (new File(tempImagePath)).exists()) {
				uploadImage();
			}
			// Emptying the lists afterwards keeps a later resume from uploading the same picture
			// again.
			clearData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
