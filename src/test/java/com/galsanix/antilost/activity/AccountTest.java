/*
 * Drives the account screens as a user would under Robolectric: it types into fields, clicks
 * buttons and dialog rows, then builds the next screen from the intent the current one started.
 * Tests that need real answers first make sure the local tracker server is up. They then create
 * their own user through its app/newuser GET, sending the MD5 of the password, so each test has a
 * fresh phone number and does not depend on another test. Answers arrive on other threads. So the
 * tests wait with TestSupport.waitFor until a dialog closes, a toast appears or an activity
 * finishes.
 */
package com.galsanix.antilost.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galsanix.antilost.MyApplication;
import com.galsanix.antilost.R;
import com.galsanix.antilost.TestSupport;
import com.galsanix.antilost.util.MD5Tool;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Start, login, register, forgot and change password, and My info's profile, nickname, GPS id and password, run as the user does. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * The application context, taken again in every setUp.
	 */
	private Context app;

	@Before
	public void setUp() {
		// Static state is cleared before anything is built, since activities read it and register
		// themselves in it.
		TestSupport.resetStatics();
		app = RuntimeEnvironment.getApplication();
	}

	// ---- helpers: what the user does on a screen ----

	/** Clicks, then lets the main looper run (ButterKnife's clicks are debounced until it does). */
	private static void click(View view) {
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static Activity start(Intent intent) throws Exception {
		// Builds whatever class the intent names, so the test follows the app's own choice of
		// screen instead of assuming one.
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static Activity login() {
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	/** Picks a device type in the device dialog that is up. */
	private static void pickDevice(int id) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		click(dialog.findViewById(id));
		assertFalse(dialog.isShowing());
	}

	/** A user known to the tracker stand-in. */
	private static String newUser(String password) throws Exception {
		String phone = TestSupport.newPhone();
		String answer = TestSupport.get("app/newuser?phone=" + phone + "&password=" + MD5Tool.md5(password)
				+ "&name=Li&address=Shenzhen&email=li@example.com");
		// The test demands result 1 from the server before going on, so a failed setup stops here
		// and not in the screen under test.
		assertEquals(1, new JSONObject(answer).getInt("result"));
		return phone;
	}

	/**
	 * Returns the next activity the login screen started, or null when it started none; the
	 * refusal tests use the null to check that login failed.
	 */
	private static Intent loginAndWait(Activity login, String phone, String password) {
		type(login, R.id.et_login_cellphone, phone);
		type(login, R.id.et_login_password, password);
		click(login.findViewById(R.id.btn_login));
		// The dialog is taken right after the click, and its text check proves it is the login
		// wait dialog and not the device dialog shown earlier.
		Dialog wait = ShadowDialog.getLatestDialog();
		assertEquals("登录中...", text(wait.findViewById(R.id.tv_dlg_login_wait_textview)));
		// The answer is handled after a background request; the dialog closing marks that the
		// screen has handled it, whether it succeeded or failed.
		TestSupport.waitFor("the login answer", () -> !wait.isShowing());
		return shadowOf(login).getNextStartedActivity();
	}

	/** Fills the register form for the phone, with password secret1, and submits it. */
	private static void register(Activity register, String phone) {
		type(register, R.id.et_register_cellphone, phone);
		type(register, R.id.et_register_password, "secret1");
		type(register, R.id.et_register_password_again, "secret1");
		type(register, R.id.et_register_name, "Li");
		type(register, R.id.et_register_email, "li@example.com");
		type(register, R.id.et_register_address, "Shenzhen");
		click(register.findViewById(R.id.btn_register));
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	// ---- tests ----

	@Test
	public void startAsksDeviceShowsLocationAndStoresVersion() throws Exception {
		// The GPS fix is set on the shadow LocationManager before the launch, so the login screen
		// can read it when it starts.
		TestSupport.startTrackerServer();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(22.543096);
		fix.setLongitude(114.057865);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity login = start(launch);
		assertTrue(login instanceof LoginActivity);

		// There is no dialog right after setup; the device dialog shows only once 500 ms of
		// delayed looper work has run.
		assertNull(ShadowDialog.getLatestDialog());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// The dialog is reached through the juli row's id, and that row's text is checked.
		assertEquals("DIGO-S3", text(ShadowDialog.getLatestDialog().findViewById(R.id.tv_device_juli)));
		assertTrue(text(login, R.id.tv_location_info).contains("22.543096"));
		assertEquals("22.543096", MyApplication.instance.getUserLocation().get("latitude"));

		// The expected version is fetched from the server directly with an empty phone, so the
		// test holds no copy of the version data.
		JSONObject version = new JSONObject(TestSupport.get("app/getversion?type=0&usesystem=1&phone="));
		// The code stays 0 until the app's own version request has been answered, so waiting for
		// non-zero waits for that answer.
		TestSupport.waitFor("the version answer", () -> MyApplication.instance.getNewAppVersionCode() != 0);
		assertEquals(version.getInt("versionnum"), MyApplication.instance.getNewAppVersionCode());
		assertEquals(version.getString("title"), MyApplication.instance.getNewAppVersionName());
		assertEquals(version.getString("url"), MyApplication.instance.getNewAppUrl());
	}

	@Test
	public void deviceChoiceOutlivesRestart() {
		Activity first = login();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		pickDevice(R.id.tv_device_qualcomm);
		assertEquals("DIGO-S2", text(first, R.id.tv_device_name));
		first.finish();

		Activity again = login();
		// A full second is twice the delay the dialog needed the first time, so an extra dialog
		// would have had time to appear.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("DIGO-S2", text(again, R.id.tv_device_name));
		// Only one dialog was shown in the whole test, so the second login screen never opened the
		// device dialog.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void loginOpensTheMainPageOfEachDeviceType() throws Exception {
		TestSupport.startTrackerServer();
		String phone = newUser("secret1");
		// choices[i] and pages[i] pair up by index: the general row leads to MainPageActivity,
		// qualcomm to the Qualcomm page and juli to the Juli page.
		int[] choices = { R.id.tv_device_general, R.id.tv_device_qualcomm, R.id.tv_device_juli };
		Class<?>[] pages = { MainPageActivity.class, MainPageQualcommActivity.class, MainPageJuliActivity.class };
		for (int i = 0; i < choices.length; i++) {
			Activity login = login();
			// Only the first login screen opens the device dialog by itself; the later ones
			// already have a stored choice, so the dialog is opened by clicking the device row.
			if (i == 0) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			} else {
				click(login.findViewById(R.id.llayout_device));
			}
			pickDevice(choices[i]);
			Intent page = loginAndWait(login, phone, "secret1");
			assertEquals(pages[i].getName(), page.getComponent().getClassName());
			// A successful login finishes the login screen after starting the main page.
			assertTrue(login.isFinishing());
		}
		// The application keeps the phone and the password as typed, not its MD5.
		assertEquals(phone, MyApplication.instance.getUserCellphone());
		assertEquals("secret1", MyApplication.instance.getUserOriginalPassword());
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		TestSupport.startTrackerServer();
		String phone = newUser("secret1");
		// Without a stored device type the login click stops at a toast before any request, as
		// badEntriesStopBeforeAnyRequest shows.
		MyApplication.instance.setUserDeviceType("HMD");
		Activity login = login();
		assertNull(loginAndWait(login, phone, "secret2"));
		assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
	}

	@Test
	public void registerThenLogIn() throws Exception {
		TestSupport.startTrackerServer();
		String phone = TestSupport.newPhone();
		Activity login = login();
		click(login.findViewById(R.id.tv_login_register));
		// The register screen is built from the intent the login screen started, so start's class
		// lookup checks where the click leads.
		Activity register = start(shadowOf(login).getNextStartedActivity());
		register(register, phone);

		// The register screen finishes once the server has answered, and it starts the login
		// screen.
		TestSupport.waitFor("the register answer", () -> register.isFinishing());
		assertEquals(LoginActivity.class.getName(),
				shadowOf(register).getNextStartedActivity().getComponent().getClassName());
		// Logging in straight against the server proves the account was stored with the MD5 of the
		// password typed into the form.
		JSONObject answer = new JSONObject(TestSupport.get("app/login?phone=" + phone + "&password=" + MD5Tool.md5("secret1")));
		assertEquals(1, answer.getInt("result"));
	}

	@Test
	public void loginAndRegisterEndTheirWaitWhenTheServerIsOutOfReach() throws Exception {
		// With the server stopped every connect fails, which is what leads to the failure toasts;
		// the next test that calls startTrackerServer brings the server back.
		TestSupport.stopTrackerServer();
		MyApplication.instance.setUserDeviceType("HMD");
		assertNull(loginAndWait(login(), TestSupport.newPhone(), "secret1"));
		assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
		Activity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		register(register, TestSupport.newPhone());
		TestSupport.waitFor("the register answer", () -> "注册失败".equals(ShadowToast.getTextOfLatestToast()));
		// The register wait dialog is the latest dialog, and it must have closed after the
		// failure.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void registerStopsAtMismatchedPasswords() {
		Activity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(register, R.id.et_register_cellphone, "13912345678");
		type(register, R.id.et_register_password, "secret1");
		type(register, R.id.et_register_password_again, "secret2");
		click(register.findViewById(R.id.btn_register));
		assertEquals("俩次输入的密码不相同", ShadowToast.getTextOfLatestToast());
		// The mismatch is caught before any wait dialog is created.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void forgotPasswordThenNewPasswordLogsIn() throws Exception {
		TestSupport.startTrackerServer();
		String phone = newUser("secret1");
		MyApplication.instance.setUserDeviceType("DIGO-S3");
		Activity login = login();
		click(login.findViewById(R.id.tv_login_forget_pwd));
		Activity forget = start(shadowOf(login).getNextStartedActivity());
		type(forget, R.id.et_forget_cellphone, phone);
		click(forget.findViewById(R.id.btn_submit));

		// With a valid number the forgot screen goes straight to the change screen and passes the
		// phone as the cellphone extra.
		Intent change = shadowOf(forget).getNextStartedActivity();
		assertEquals(phone, change.getStringExtra("cellphone"));
		Activity changer = start(change);
		type(changer, R.id.et_change_password, "newpass1");
		type(changer, R.id.et_change_password_again, "newpass1");
		click(changer.findViewById(R.id.btn_submit));
		TestSupport.waitFor("the password change", () -> changer.isFinishing());
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		// A successful change also finishes the forgot screen behind it.
		assertTrue(forget.isFinishing());

		// The same login screen is reused, with the device type set above, so the page must be the
		// Juli one.
		Intent page = loginAndWait(login, phone, "newpass1");
		assertEquals(MainPageJuliActivity.class.getName(), page.getComponent().getClassName());
	}

	/** My info as a logged-in user sees it. */
	private Activity myInfo(String phone) {
		// The screen works with the phone stored in the application, so that phone must be set
		// before the screen is built to choose the account.
		MyApplication.instance.setUserCellphone(phone);
		return Robolectric.buildActivity(MyInfoActivity.class).setup().get();
	}

	@Test
	public void myInfoShowsTheProfile() throws Exception {
		TestSupport.startTrackerServer();
		String phone = newUser("secret1");
		TestSupport.get("app/setGPS?phone=" + phone + "&gpsnum=860001");
		Activity info = myInfo(phone);
		// The GPS id is the field waited on; once it matches, the other profile fields are
		// expected to be filled already.
		TestSupport.waitFor("the profile", () -> text(info, R.id.tv_gps_id).equals("860001"));
		assertEquals("Li", text(info, R.id.tv_name));
		assertEquals("Shenzhen", text(info, R.id.tv_address));
		assertEquals("li@example.com", text(info, R.id.tv_email));
		assertEquals(phone, text(info, R.id.tv_cellphone));
	}

	/** Opens a popup from My info, submits it empty (toast), then with the value. */
	private static void submitPopup(Activity info, int row, String emptyToast, String value) {
		// The popup is found as the latest one the application shadow recorded, so rows must be
		// opened one at a time.
		click(info.findViewById(row));
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		View view = popup.getContentView();
		// Clearing the field first makes the first submit an empty one, whatever the popup showed,
		// and that submit must toast and keep the popup open.
		view.findViewById(R.id.iv_clear).performClick();
		view.findViewById(R.id.iv_change_name_submit).performClick();
		assertEquals(emptyToast, ShadowToast.getTextOfLatestToast());
		assertTrue(popup.isShowing());
		((EditText) view.findViewById(R.id.et_change_name)).setText(value);
		view.findViewById(R.id.iv_change_name_submit).performClick();
		assertFalse(popup.isShowing());
	}

	@Test
	public void nicknameChangesThroughItsPopup() throws Exception {
		TestSupport.startTrackerServer();
		String phone = newUser("secret1");
		Activity info = myInfo(phone);
		submitPopup(info, R.id.rlayout_my_nickname, "请输入昵称", "Bagman");
		TestSupport.waitFor("the nickname answer", () -> "昵称修改成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("Bagman", text(info, R.id.tv_nickname));
		// The getinfo answer shows that the server stored the new name, not only the screen.
		assertEquals("Bagman", new JSONObject(TestSupport.get("app/getinfo?phone=" + phone)).getString("username"));
	}

	@Test
	public void gpsIdChangesThroughItsPopup() throws Exception {
		TestSupport.startTrackerServer();
		String phone = newUser("secret1");
		Activity info = myInfo(phone);
		submitPopup(info, R.id.rlayout_gps_id, "请输入GPS编号", "860001");
		TestSupport.waitFor("the GPS id answer", () -> "修改GPS编号成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("860001", text(info, R.id.tv_gps_id));
		assertEquals("860001", new JSONObject(TestSupport.get("app/getinfo?phone=" + phone)).getString("gpsnum"));
	}

	@Test
	public void refusedNicknameAndGpsIdKeepTheStoredOnes() throws Exception {
		TestSupport.startTrackerServer();
		MyApplication.instance.setUserName("Li");
		MyApplication.instance.setUserGpsId("860001");
		Activity info = myInfo(TestSupport.newPhone());// the server knows no such account
		submitPopup(info, R.id.rlayout_my_nickname, "请输入昵称", "Bagman");
		TestSupport.waitFor("the nickname answer", () -> "昵称修改失败".equals(ShadowToast.getTextOfLatestToast()));
		// A refused change leaves the application's stored name as it was.
		assertEquals("Li", MyApplication.instance.getUserName());
		submitPopup(info, R.id.rlayout_gps_id, "请输入GPS编号", "860002");
		TestSupport.waitFor("the GPS id answer", () -> "修改GPS编号失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("860001", MyApplication.instance.getUserGpsId());
	}

	@Test
	public void badEntriesStopBeforeAnyRequest() throws Exception {
		// No device type is stored in this test, so the first click stops at the device toast.
		Activity login = login();
		type(login, R.id.et_login_cellphone, "13912345678");
		click(login.findViewById(R.id.btn_login));
		assertEquals("请选择设备类型", ShadowToast.getTextOfLatestToast());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		pickDevice(R.id.tv_device_general);
		// A ten-digit number must fail the phone check once a device is chosen.
		type(login, R.id.et_login_cellphone, "1391234567");
		click(login.findViewById(R.id.btn_login));
		assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());

		click(login.findViewById(R.id.tv_login_forget_pwd));
		Activity forget = start(shadowOf(login).getNextStartedActivity());
		// Eleven digits that start with 2 must still fail the forgot screen's phone check.
		type(forget, R.id.et_forget_cellphone, "23912345678");
		click(forget.findViewById(R.id.btn_submit));
		assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(forget).getNextStartedActivity());
		// Only the device dialog was ever shown, so none of the refused entries opened a wait
		// dialog.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		click(forget.findViewById(R.id.ibtn_back));
		assertTrue(forget.isFinishing());
	}

	@Test
	public void changePasswordFromMyInfoWantsTwoEqualEntries() throws Exception {
		Activity info = myInfo("13912345678");
		click(info.findViewById(R.id.rlayout_change_password));
		Intent change = shadowOf(info).getNextStartedActivity();
		// The change screen learns which screen opened it through the activity extra.
		assertEquals("MyInfoActivity", change.getStringExtra("activity"));
		Activity changer = start(change);
		type(changer, R.id.et_change_password, "newpass1");
		type(changer, R.id.et_change_password_again, "newpass2");
		click(changer.findViewById(R.id.btn_submit));
		assertEquals("请输入相同的密码", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
		assertFalse(changer.isFinishing());
	}
}
