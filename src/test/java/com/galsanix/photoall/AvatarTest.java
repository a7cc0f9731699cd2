package com.galsanix.photoall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.galsanix.antilost.Constant;
import com.galsanix.antilost.MyApplication;
import com.galsanix.antilost.R;
import com.galsanix.antilost.TestSupport;
import com.galsanix.antilost.activity.MyInfoActivity;
import com.galsanix.antilost.util.UploadService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The avatar from the album or the camera, uploaded to the tracker stand-in and shown. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AvatarTest {

	/**
	 * The device's media store: its images table, one row per picture (_id, bucket_id, bucket name, path),
	 * and its scan call, which Android makes for the camera intent's file:// output: the file gets a
	 * content uri, under which the camera writes it.
	 */
	public static class MediaImages extends ContentProvider {
		static final List<Object[]> rows = new ArrayList<Object[]>();
		static final List<File> scanned = new ArrayList<File>();

		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_ID,
					MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA });
			for (Object[] row : rows) {
				cursor.addRow(row);
			}
			return cursor;
		}
		@Override public Bundle call(String method, String arg, Bundle extras) {
			scanned.add(new File(arg));
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, scanned.size()));
			return out;
		}
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	private String phone;

	@Before
	public void setUp() throws Exception {
		TestSupport.resetStatics();
		TestSupport.startTrackerServer();
		phone = TestSupport.newPhone();
		TestSupport.get("app/newuser?phone=" + phone + "&password=x&name=Lin&address=SZ&email=l@x.cn");
		MyApplication.instance.setUserCellphone(phone);
		MediaImages.rows.clear();
		MediaImages.scanned.clear();
		Bimp.drr.clear();
		Robolectric.setupContentProvider(MediaImages.class, MediaStore.AUTHORITY);
	}

	@Test
	public void albumPictureBecomesTheAvatar() throws Exception {
		String red = picture("DCIM/Camera/a.jpg", Color.RED);
		String blue = picture("DCIM/Camera/b.jpg", Color.BLUE);
		String green = picture("Pictures/Screenshots/c.png", Color.GREEN);
		MediaImages.rows.add(new Object[] { 1, "10", "Camera", red });
		MediaImages.rows.add(new Object[] { 2, "20", "Screenshots", green });
		MediaImages.rows.add(new Object[] { 3, "10", "Camera", blue });
		ActivityController<MyInfoActivity> info = openMyInfo();

		// My info -> avatar -> 从相册选择
		chooseInPopup(info.get(), R.id.tv_local_image);
		Intent toAlbum = shadowOf(info.get()).getNextStartedActivity();
		assertEquals(GetPicActivity.class.getName(), toAlbum.getComponent().getClassName());
		info.pause();
		ActivityController<GetPicActivity> album = Robolectric.buildActivity(GetPicActivity.class, toAlbum).setup();
		GridView buckets = (GridView) album.get().findViewById(R.id.gridview);
		idle();
		assertEquals(2, buckets.getCount());
		assertEquals("Camera", ((TextView) buckets.getChildAt(0).findViewById(R.id.name)).getText().toString());
		assertEquals("2", ((TextView) buckets.getChildAt(0).findViewById(R.id.count)).getText().toString());

		// the Camera bucket -> its second picture -> 完成
		buckets.performItemClick(buckets.getChildAt(0), 0, 0);
		Intent toGrid = shadowOf(album.get()).getNextStartedActivity();
		album.pause();
		ActivityController<ImagePulishGridActivity> grid = Robolectric.buildActivity(ImagePulishGridActivity.class, toGrid).setup();
		TextView done = pick(grid.get(), 1);
		assertEquals("完成(1)", done.getText().toString());
		done.performClick();
		assertTrue(grid.get().isFinishing());
		grid.pause().stop().destroy();
		album.resume();
		assertTrue(album.get().isFinishing());
		album.stop().destroy();
		info.resume();

		String url = waitForUpload();
		Bitmap sent = download(url);
		assertEquals(200, sent.getWidth());// 400x300 decoded at half size
		assertBlue(sent);

		// the avatar view loads it through the image loader's DiskBitmapCache
		NetworkImageView avatar = (NetworkImageView) info.get().findViewById(R.id.niv_avatar);
		TestSupport.waitFor("the avatar in the disk cache", () -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return MyApplication.mImageLoader.isCached(url, avatar.getWidth(), avatar.getHeight(), avatar.getScaleType());
		});
	}

	@Test
	public void cameraPictureBecomesTheAvatar() throws Exception {
		ActivityController<MyInfoActivity> info = openMyInfo();
		chooseInPopup(info.get(), R.id.tv_take_pictures);
		ShadowActivity.IntentForResult camera = shadowOf(info.get()).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		info.pause().stop();

		// the camera app writes its picture where it was told, and returns RESULT_OK
		File shot = MediaImages.scanned.get((int) ContentUris.parseId(output) - 1);
		write(new FileOutputStream(shot), Color.BLUE, Bitmap.CompressFormat.JPEG);
		shadowOf(info.get()).receiveResult(camera.intent, Activity.RESULT_OK, null);
		info.restart().resume();

		assertBlue(download(waitForUpload()));
	}

	@Test
	public void onlyOnePictureCanBePicked() throws Exception {
		ArrayList<ImageItem> pictures = new ArrayList<ImageItem>();
		for (String name : new String[] { "a.jpg", "b.jpg" }) {
			ImageItem item = new ImageItem();
			item.imagePath = picture("DCIM/Camera/" + name, Color.RED);
			pictures.add(item);
		}
		Intent intent = new Intent().putExtra(ImagePulishGridActivity.EXTRA_IMAGE_LIST, pictures);
		ImagePulishGridActivity grid = Robolectric.buildActivity(ImagePulishGridActivity.class, intent).setup().get();

		TextView done = pick(grid, 0);
		pick(grid, 1);
		idle();
		assertEquals("只能选择1张图片", ShadowToast.getTextOfLatestToast());
		assertEquals("完成(1)", done.getText().toString());
		GridView cells = (GridView) grid.findViewById(R.id.gridview);
		assertEquals(View.GONE, cells.getChildAt(1).findViewById(R.id.isselected).getVisibility());

		// a picture that is already picked (the camera's) counts too
		Bimp.drr.add(pictures.get(1).imagePath);
		pick(grid, 0);// unpicks the first
		ShadowToast.reset();
		pick(grid, 0);
		idle();
		assertEquals("只能选择1张图片", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void profileUploadReportsTheServersAnswer() throws Exception {
		final List<Integer> answers = new ArrayList<Integer>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				answers.add(msg.what);
			}
		};
		Map<String, String> params = new HashMap<String, String>();
		for (String key : new String[] { "fileTypes", "userid", "accountid", "truename", "sex", "brithday", "idcard",
				"guanji", "xueli_id", "qq", "email", "jingyan" }) {
			params.put(key, "1");
		}
		params.put("phone", phone);
		File logo = new File(picture("Pictures/logo.png", Color.GREEN));

		new UploadService(handler).uploadImageToServer(TestSupport.SERVER + "upload/uploadFile", params, logo, null, null);

		// the stand-in takes a picture only as "pic": pic_logo is refused (result 0)
		TestSupport.waitFor("the upload's answer", () -> !answers.isEmpty());
		assertEquals(Constant.UPLOAD_FAIL, (int) answers.get(0));

		// a server that can't be reached is a failure too, for the profile and the avatar upload
		new UploadService(handler).uploadImageToServer("http://offline.example/upload/uploadFile", params, logo, null, null);
		new com.galsanix.photoall.UploadService(handler).uploadImageToServer("http://offline.example/upload/uploadFile",
				params, new ArrayList<File>(Arrays.asList(logo)));
		TestSupport.waitFor("both failures", () -> answers.size() == 3);
		assertEquals(Arrays.asList(Constant.UPLOAD_FAIL, Constant.UPLOAD_FAIL, Constant.UPLOAD_FAIL), answers);
	}

	private ActivityController<MyInfoActivity> openMyInfo() {
		ActivityController<MyInfoActivity> info = Robolectric.buildActivity(MyInfoActivity.class).setup();
		TextView name = (TextView) info.get().findViewById(R.id.tv_name);
		TestSupport.waitFor("the profile", () -> "Lin".equals(name.getText().toString()));
		return info;
	}

	/** Taps the avatar, then one line of the popup. */
	private void chooseInPopup(MyInfoActivity activity, int line) {
		activity.findViewById(R.id.rlayout_user_avatar).performClick();
		idle();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(line).performClick();
		idle();
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
	}

	/** Taps the picture in one cell of the grid; gives the 完成 button. */
	private TextView pick(ImagePulishGridActivity grid, int cell) {
		idle();
		((GridView) grid.findViewById(R.id.gridview)).getChildAt(cell).findViewById(R.id.image).performClick();
		return (TextView) grid.findViewById(R.id.bt);
	}

	private String waitForUpload() {
		TestSupport.waitFor("头像上传成功", () -> "头像上传成功".equals(ShadowToast.getTextOfLatestToast()));
		String url = MyApplication.instance.getUserAvatarUrl();
		assertTrue(url, url.startsWith("http://api.example:8088/app/app.php/upload/pics/"));
		return url;
	}

	private static Bitmap download(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return BitmapFactory.decodeStream(in);
		}
	}

	private static void assertBlue(Bitmap bitmap) {
		int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
		assertTrue(Integer.toHexString(pixel), Color.blue(pixel) > 200 && Color.red(pixel) < 50);
	}

	/** A real 400x300 picture under the test's external storage. */
	private static String picture(String path, int color) throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), path);
		file.getParentFile().mkdirs();
		write(new FileOutputStream(file), color, path.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG);
		return file.getPath();
	}

	private static void write(OutputStream stream, int color, Bitmap.CompressFormat format) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		try (OutputStream out = stream) {
			bitmap.compress(format, 90, out);
		}
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
