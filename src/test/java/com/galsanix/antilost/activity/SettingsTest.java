/*
 * Exercises the settings screen under Robolectric. Each test builds a fresh SettingActivity over
 * application state, taps a row, runs the main looper, then checks views, stored values, toasts,
 * broadcasts or the next started activity. Screens reached from a row are built by follow from the
 * very intent the settings screen started. setUp stores a device type and enables the shadow
 * Bluetooth adapter. tearDown clears MainPageActivity.closeBluetooth so that no test sees it set
 * by an earlier one.
 */
package com.galsanix.antilost.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galsanix.antilost.Constant;
import com.galsanix.antilost.MyApplication;
import com.galsanix.antilost.R;
import com.galsanix.antilost.TestSupport;

import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings: each row as its user taps it, and the help, about, intro and call state screens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private MyApplication app;
	/**
	 * The default adapter as the shadow sees it; tests flip it directly and check what the screen
	 * does to it.
	 */
	private BluetoothAdapter adapter;

	@Before
	public void setUp() {
		TestSupport.resetStatics();
		app = MyApplication.instance;
		app.setUserDeviceType("DIGO-S2");
		adapter = BluetoothAdapter.getDefaultAdapter();
		// The adapter is enabled here, which is why the switch starts with the online icon.
		shadowOf(adapter).setEnabled(true);
	}

	@After
	public void tearDown() {
		MainPageActivity.closeBluetooth = false;
	}

	private static SettingActivity open() {
		return Robolectric.buildActivity(SettingActivity.class).setup().get();
	}

	private static void tap(Activity activity, int id) {
		activity.findViewById(id).performClick();
		shadowOf(getMainLooper()).idle();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static int icon(Activity activity, int id) {
		// Drawables are compared by the resource they were created from, since the loaded image
		// cannot be compared with an id directly.
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** Taps the row and opens the screen it asked for, checking which one. */
	private static <T extends Activity> T follow(Activity from, int row, Class<T> screen) {
		tap(from, row);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	@Test
	public void versionLineShowsTheVersionOrOpensTheUpdatePopup() {
		// With no newer version stored, the hint shows the current version.
		assertEquals("当前已是最新版本1.0", text(open(), R.id.tv_setting_version_update_hint));

		// Values stored before open() are read when the screen is built, so a fresh screen is
		// opened after setting them.
		app.setNewAppVersionCode(2);
		app.setNewAppVersionName("1.1");
		app.setNewAppUrl("http://app.service.example/antilost.apk");
		SettingActivity settings = open();
		assertEquals("有新版本", text(settings, R.id.tv_setting_version_update_hint));
		tap(settings, R.id.tv_setting_version_update_hint);
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		View hint = popup.getContentView();
		assertEquals("发现新版本(1.1)", ((TextView) hint.findViewById(R.id.tv_update_version)).getText().toString());
		// The OK button starts a view intent for the stored address and closes the popup.
		hint.findViewById(R.id.btn_ok).performClick();
		Intent browser = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://app.service.example/antilost.apk", browser.getDataString());
		assertFalse(popup.isShowing());
	}

	@Test
	public void bluetoothSwitchTurnsTheAdapterOffAndOn() {
		SettingActivity settings = open();
		assertEquals(R.drawable.iv_online, icon(settings, R.id.iv_setting_online_state));
		tap(settings, R.id.iv_setting_online_state);
		assertFalse(adapter.isEnabled());
		assertEquals(R.drawable.iv_not_online, icon(settings, R.id.iv_setting_online_state));
		tap(settings, R.id.iv_setting_online_state);
		assertTrue(adapter.isEnabled());
		assertEquals(R.drawable.iv_online, icon(settings, R.id.iv_setting_online_state));
		// turned off outside this screen: the switch's tap still means off, as its icon shows
		shadowOf(adapter).setEnabled(false);
		tap(settings, R.id.iv_setting_online_state);
		assertFalse(adapter.isEnabled());
		assertEquals(R.drawable.iv_not_online, icon(settings, R.id.iv_setting_online_state));
	}

	@Test
	public void deviceAlarmSwitchStoresAndBroadcastsTheState() {
		SettingActivity settings = open();
		assertEquals(View.VISIBLE, settings.findViewById(R.id.rlayout_device_state).getVisibility());
		tap(settings, R.id.iv_setting_device_online_state);
		assertFalse(app.getDeviceAlarmState());
		assertEquals(R.drawable.iv_not_online, icon(settings, R.id.iv_setting_device_online_state));
		// 1200 ms of looper time lets every delayed repeat of the broadcast run.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1200));
		List<Intent> sent = new ArrayList<Intent>();
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if (Constant.FILTER_ALARM_BROADCAST.equals(intent.getAction())) {
				sent.add(intent);
				// Every copy must carry alarmState false; the default of true makes a copy without
				// the extra fail.
				assertFalse(intent.getBooleanExtra("alarmState", true));
			}
		}
		// sent at once and again after 300, 600, 1000 and 1200 ms
		assertEquals(5, sent.size());
	}

	@Test
	public void alarmDistanceDialogStoresTheChoice() {
		SettingActivity settings = open();
		assertEquals("远", text(settings, R.id.tv_setting_alarm_dist));
		tap(settings, R.id.rlayout_alarm_dist);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The first row of the selection dialog is the one whose text is expected back in the
		// store, on the screen and with the toast.
		dialog.findViewById(R.id.tv_alertdialog_select_0).performClick();
		shadowOf(getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertEquals("近", app.getDeviceAlarmDist());
		assertEquals("近", text(settings, R.id.tv_setting_alarm_dist));
		assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void helpTextFollowsTheDeviceTypeAndIsHiddenForDigoS3() {
		// The help row and the right help button open the same screen, and its title and text
		// follow the stored device type.
		app.setUserDeviceType("HMD");
		HelpActivity help = follow(open(), R.id.rlayout_setting_help, HelpActivity.class);
		assertEquals("智能包操作说明", text(help, R.id.tv_title));
		assertTrue(text(help, R.id.tv_text).startsWith("1.直接插上USB线"));
		tap(help, R.id.ibtn_back);
		assertTrue(help.isFinishing());

		app.setUserDeviceType("DIGO-S2");
		help = follow(open(), R.id.ibtn_help_right, HelpActivity.class);
		assertEquals("智能包操作说明（DIGO-S2）", text(help, R.id.tv_title));
		assertTrue(text(help, R.id.tv_text).startsWith("一、基本功能"));

		app.setUserDeviceType("DIGO-S3");
		SettingActivity settings = open();
		// For this type the help row is gone, and the help button starts nothing.
		assertEquals(View.GONE, settings.findViewById(R.id.rlayout_setting_help).getVisibility());
		tap(settings, R.id.ibtn_help_right);
		assertNull(shadowOf(settings).getNextStartedActivity());
	}

	@Test
	public void aboutShowsItsTextsAndBackCloses() {
		AboutGalsanixActivity about = follow(open(), R.id.rlayout_setting_about_galsanix, AboutGalsanixActivity.class);
		for (int text : new int[] {R.string.galsanix_text, R.string.galsanix_describe_text, R.string.galsanix_ownership}) {
			ArrayList<View> found = new ArrayList<View>();
			// findViewsWithText searches the whole window, so each text may sit in any view.
			about.getWindow().getDecorView().findViewsWithText(found, about.getString(text), View.FIND_VIEWS_WITH_TEXT);
			assertFalse(about.getString(text), found.isEmpty());
		}
		tap(about, R.id.ibtn_back);
		assertTrue(about.isFinishing());
	}

	@Test
	public void activityIntroLoadsItsPageAndBackCloses() {
		GalsanixHnysjyActivity intro = follow(open(), R.id.rlayout_setting_hnysjy, GalsanixHnysjyActivity.class);
		WebView page = (WebView) intro.findViewById(R.id.wv_unysjy_details);
		// Only the start of the loaded address is checked, not the rest of its query.
		assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("http://mp.weixin.qq.com/s?"));
		tap(intro, R.id.iv_common_back);
		assertTrue(intro.isFinishing());
	}

	@Test
	public void logoutAsksThenClosesEverythingAndExits() {
		// Logout must finish whatever mainActivity holds, so a plain activity is enough.
		MyApplication.mainActivity = Robolectric.buildActivity(Activity.class).setup().get();
		SettingActivity settings = open();
		tap(settings, R.id.rlayout_setting_logout);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("确认退出?", ((TextView) dialog.findViewById(R.id.tv_simple_hint)).getText().toString());
		// Cancel only closes the dialog and leaves the settings screen open.
		dialog.findViewById(R.id.btn_cancel).performClick();
		shadowOf(getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertFalse(settings.isFinishing());

		// The logout text opens the same confirmation dialog again.
		tap(settings, R.id.tv_setting_logout);
		// The OK click's work runs at the next idle, inside the try below, where exit is refused.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		// The app's own System.exit(0) runs, but is refused for this call only.
		final int[] exit = {-1};
		SecurityManager before = System.getSecurityManager();
		// Both checkPermission overrides allow everything, so only exit is refused while this
		// manager is set, and the status is saved before the throw.
		System.setSecurityManager(new SecurityManager() {
			@Override public void checkPermission(Permission perm) {
			}
			@Override public void checkPermission(Permission perm, Object context) {
			}
			@Override public void checkExit(int status) {
				exit[0] = status;
				throw new SecurityException("exit refused by the test");
			}
		});
		try {
			shadowOf(getMainLooper()).idle();
		} finally {
			// Restored in finally so that the refusing manager never outlives this idle, even when
			// idle throws.
			System.setSecurityManager(before);
		}
		assertEquals(0, exit[0]);
		assertTrue(MyApplication.mainActivity.isFinishing());
		assertTrue(settings.isFinishing());
		// Logout also turns the Bluetooth adapter off.
		assertFalse(adapter.isEnabled());
	}

	@Test
	public void phoneCallStateScreenShowsEachState() {
		ActivityController<PhoneCallStateActivity> controller = Robolectric.buildActivity(PhoneCallStateActivity.class).setup();
		PhoneCallStateActivity screen = controller.get();
		TelephonyManager phone = (TelephonyManager) screen.getSystemService(Context.TELEPHONY_SERVICE);
		// The shadow hands each state to the screen's listener at once, so the text is checked
		// straight after.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "13800138000");
		assertEquals(" 手机铃声响了，来电号码:13800138000", text(screen, R.id.tv_phone_state));
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		assertEquals(" 电话被挂起了 ", text(screen, R.id.tv_phone_state));
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertEquals(" 手机空闲起来了 ", text(screen, R.id.tv_phone_state));
		// closed, the screen listens no more
		controller.pause().stop().destroy();
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		// The text still shows the idle state, so no listener received the last one.
		assertEquals(" 手机空闲起来了 ", text(screen, R.id.tv_phone_state));
	}
}
