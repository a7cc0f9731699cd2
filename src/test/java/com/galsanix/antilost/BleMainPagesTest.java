/*
 * Drives the two BLE main pages under Robolectric while the test plays the bag's side of the link.
 * start opens a page and lets its delayed scan begin, advertise feeds the registered scan
 * callbacks, and accept builds the bag's GATT services on the single connection the page opened
 * and reports it as connected. notifyValue and signal then push characteristic values and RSSI
 * levels, and they rely on the gatt and bag fields that only accept sets. Time on the paused main
 * looper is moved with idle. Sounds and some writes happen outside that looper, so they are polled
 * in real time. Reflection reaches private fields and methods so the averaging rules can be
 * checked directly.
 */
package com.galsanix.antilost;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galsanix.antilost.activity.MainPageJuliActivity;
import com.galsanix.antilost.activity.MainPageQualcommActivity;
import com.galsanix.antilost.model.ModelTimeRssi;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;
import java.util.function.Function;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

/** DIGO-S2 and DIGO-S3 main pages, the bag's side played through Robolectric's Bluetooth shadows. */
@RunWith(RobolectricTestRunner.class)
public class BleMainPagesTest {

	private static final String ADDRESS = "00:11:22:33:44:55";
	/**
	 * The ring command the pages write to the bag; parseHexStringToBytes turns "0x020001" into
	 * exactly these bytes.
	 */
	private static final byte[] START = {2, 0, 1};
	/**
	 * The stop command, compared against the last bytes the bag received.
	 */
	private static final byte[] STOP = {2, 0, 0};

	/**
	 * Kept so tearDown can pause, stop and destroy whichever page the test opened last.
	 */
	private ActivityController<? extends Activity> controller;
	private BluetoothGatt gatt;
	/**
	 * Set by accept; the shadow delivers connection changes, RSSI and notifications to the page's
	 * callback.
	 */
	private ShadowBluetoothGatt bag;

	@Before
	public void setUp() {
		TestSupport.resetStatics();
		// Reports BLE as a system feature, so the pages' check for the feature finds it present.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
	}

	@After
	public void tearDown() {
		if (controller != null) {
			controller.pause().stop().destroy();
		}
	}

	/**
	 * Advances the main looper's clock by ms and runs every task that falls due in that span, so
	 * the pages' delays pass without real waiting; idle(0) runs only the tasks already due.
	 */
	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private <T extends Activity> T start(Class<T> page) {
		// setup takes the activity through create, start and resume before any time passes.
		ActivityController<T> c = Robolectric.buildActivity(page).setup();
		controller = c;
		idle(1000); // the page makes its BleWrapper and starts scanning 1 s after it opens
		return c.get();
	}

	/** The bag advertises, together with a phone (and, for the DIGO-S2 list, an unnamed device). */
	private BluetoothDevice advertise(String name) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
		shadowOf(device).setName(name);
		BluetoothDevice phone = adapter.getRemoteDevice("66:77:88:99:AA:BB");
		shadowOf(phone).setName("Phone");
		BluetoothDevice unnamed = adapter.getRemoteDevice("CC:DD:EE:FF:00:11");
		// Every registered callback gets the same sightings. The bag comes last at -60, after the
		// phone at -70 and, for DIGO-T2 only, the unnamed device at -80.
		for (BluetoothAdapter.LeScanCallback scan : shadowOf(adapter).getLeScanCallbacks()) {
			if (name.equals("DIGO-T2")) {
				scan.onLeScan(unnamed, -80, new byte[0]);
			}
			scan.onLeScan(phone, -70, new byte[0]);
			scan.onLeScan(device, -60, new byte[0]);
		}
		return device;
	}

	/**
	 * The bag accepts the connection the page asked for: three services laid out alike (the shadow
	 * lists them in no fixed order), the pages use the third one's characteristics 0 to 3.
	 */
	private void accept(BluetoothDevice device, int rssi) {
		// Checks that the page opened exactly one GATT connection to the bag before it is
		// answered.
		assertEquals(1, shadowOf(device).getBluetoothGatts().size());
		gatt = shadowOf(device).getBluetoothGatts().get(0);
		bag = shadowOf(gatt);
		// Services use heads 0x33221100 to 0x33221102 and characteristics use heads 0x33221102 to
		// 0x33221105. Each characteristic can notify and be written, and each carries the standard
		// Client Characteristic Configuration descriptor, which a page writes to when it turns
		// notifications on.
		for (int s = 0; s < 3; s++) {
			BluetoothGattService service = new BluetoothGattService(uuid(0x33221100 + s),
					BluetoothGattService.SERVICE_TYPE_PRIMARY);
			for (int c = 0; c < 4; c++) {
				BluetoothGattCharacteristic ch = new BluetoothGattCharacteristic(uuid(0x33221102 + c),
						BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_WRITE,
						BluetoothGattCharacteristic.PERMISSION_WRITE);
				ch.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
						BluetoothGattDescriptor.PERMISSION_WRITE));
				service.addCharacteristic(ch);
				// Lets the page switch notifications on for ch through the shadow.
				bag.allowCharacteristicNotification(ch);
			}
			bag.addDiscoverableService(service);
		}
		// The RSSI is set before the connection is reported, so the readings taken while
		// connecting already see this level.
		bag.setRssi(rssi);
		bag.notifyConnection(ADDRESS);
	}

	private static UUID uuid(int head) {
		// Puts head into the first eight hex digits of the Bluetooth base UUID; for example,
		// 0x33221100 gives 33221100-0000-1000-8000-00805f9b34fb.
		return UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", head));
	}

	/** The bag notifies a value on its first characteristic. */
	private void notifyValue(byte... value) {
		// Index 2 is the third service in the gatt's list, the one the pages use, and its first
		// characteristic carries the value.
		BluetoothGattCharacteristic ch = gatt.getServices().get(2).getCharacteristics().get(0);
		ch.setValue(value);
		// Calls the page's GATT callback directly, as the Bluetooth stack would when a
		// notification arrives.
		bag.getGattCallback().onCharacteristicChanged(gatt, ch);
	}

	/** The bag's signal stays at rssi while the page reads it once a second, count times. */
	private void signal(int rssi, int count) {
		bag.setRssi(rssi);
		// The page reads once per second, so count readings need count seconds of looper time;
		// signal(-105, 13) moves the clock 13 s.
		idle(count * 1000L);
	}

	static Object field(Object target, String name) throws Exception {
		// getDeclaredField searches only the target's own class, not its superclasses.
		Field f = target.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(target);
	}

	private static ShadowSoundPool sounds(Activity page) throws Exception {
		// Follows page.soundPoolControl.soundPool to reach the SoundPool that the page plays its
		// alarms through.
		return shadowOf((SoundPool) field(field(page, "soundPoolControl"), "soundPool"));
	}

	/** Sounds start 0.5 s after they are asked for. */
	private static boolean playsWithin(ShadowSoundPool pool, int res, long ms) throws InterruptedException {
		// Polls in real time for up to ms and drains the main looper on each pass; false means the
		// sound had still not played when the time ran out.
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (pool.wasResourcePlayed(res)) {
				return true;
			}
			Thread.sleep(20);
		}
		return false;
	}

	private static int background(View view) {
		// The drawable resource id the view's background was created from, so it can be compared
		// with R.drawable constants.
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	private static void click(Activity page, int id) {
		page.findViewById(id).performClick();
		idle(0); // lets the debounced buttons take the next click
	}

	private static String text(Activity page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	@Test
	public void digoS2_listConnectBatteryDistanceAlarmsAndMute() throws Exception {
		MainPageQualcommActivity page = start(MainPageQualcommActivity.class);
		BluetoothDevice device = advertise("DIGO-T2");
		idle(2000); // the scan ends and, with no saved address, the page lists the bags it found
		// The latest dialog is the list of bags the page built; a count of one shows the phone and
		// the unnamed device were left out.
		AlertDialog list = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView bags = list.getWindow().findViewById(R.id.lv_region);
		assertEquals(1, bags.getAdapter().getCount());
		assertEquals("DIGO-T2", bags.getAdapter().getItem(0));
		// Picking the bag should close the list and open the connection that accept expects to
		// find.
		shadowOf(bags).performItemClick(0);
		idle(0);
		assertFalse(list.isShowing());

		// At -105 every reading from the connection on counts as far.
		accept(device, -105);
		assertEquals("已连接", text(page, R.id.tv_online_state));
		// The chosen bag's address is saved in MyApplication.
		assertEquals(ADDRESS, MyApplication.instance.getDeviceAddress());
		idle(3600); // notifications are set up again once the services are known
		assertEquals("监听蓝牙成功", ShadowToast.getTextOfLatestToast());

		// battery: the mean of two readings picks the icon
		notifyValue((byte) 60);
		// A single reading is not enough, so the icon stays hidden.
		assertEquals(View.INVISIBLE, page.findViewById(R.id.iv_battery_level).getVisibility());
		notifyValue((byte) 62);
		// (60 + 62) / 2 = 61 selects the iv_battery_level_2 icon.
		assertEquals(View.VISIBLE, page.findViewById(R.id.iv_battery_level).getVisibility());
		assertEquals(R.drawable.iv_battery_level_2, background(page.findViewById(R.id.iv_battery_level)));

		// far (default): with the three read while connecting, 16 readings: the first 12 are dropped,
		// and the 12 held at the 16th give a mean of 105 > 100
		ShadowSoundPool pool = sounds(page);
		signal(-105, 13);
		assertEquals(View.VISIBLE, page.findViewById(R.id.tv_out_dist_hint).getVisibility());
		// The far alarm writes START to the bag, vibrates for 1000 ms and plays alarm8 on the
		// phone.
		assertArrayEquals(START, bag.getLatestWrittenBytes());
		assertEquals(1000, shadowOf((Vibrator) page.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		assertTrue(playsWithin(pool, R.raw.alarm8, 3000));
		signal(-60, 4); // mean 91
		assertEquals(View.INVISIBLE, page.findViewById(R.id.tv_out_dist_hint).getVisibility());
		// Back in range, the bag is sent STOP.
		assertArrayEquals(STOP, bag.getLatestWrittenBytes());

		// near, with the phone's alarm muted: the bag is told to ring, the phone stays silent
		click(page, R.id.iv_device_near);
		// Choosing near stores the near setting in MyApplication and swaps the distance icon.
		assertEquals("近", MyApplication.instance.getDeviceAlarmDist());
		assertEquals(R.drawable.iv_device_dist_near, background(page.findViewById(R.id.iv_device_alarm_dist)));
		// Mutes the phone's own alarm; the button's background becomes iv_not_online.
		click(page, R.id.ibt_stop_alarm);
		assertEquals(R.drawable.iv_not_online, background(page.findViewById(R.id.ibt_stop_alarm)));
		// Clears the recorded plays so the check below sees only new ones.
		pool.clearPlayed();
		signal(-90, 4); // mean 85 > 82
		assertEquals(View.VISIBLE, page.findViewById(R.id.tv_out_dist_hint).getVisibility());
		assertArrayEquals(START, bag.getLatestWrittenBytes());
		// 0.7 s is longer than the 0.5 s start delay, so a play would have shown by then.
		assertFalse(playsWithin(pool, R.raw.alarm8, 700));
		// Unmutes the phone's alarm again.
		click(page, R.id.ibt_stop_alarm);
		assertEquals(R.drawable.iv_online, background(page.findViewById(R.id.ibt_stop_alarm)));
		signal(-60, 4); // mean 69
		assertEquals(View.INVISIBLE, page.findViewById(R.id.tv_out_dist_hint).getVisibility());
		assertArrayEquals(STOP, bag.getLatestWrittenBytes());

		// the link drops: the phone rings and the page connects to the chosen bag again
		pool.clearPlayed();
		bag.notifyDisconnection(ADDRESS);
		// The page reconnects at once, so the state text still reads connected while the lost-link
		// alarm plays.
		assertEquals("已连接", text(page, R.id.tv_online_state));
		assertTrue(playsWithin(pool, R.raw.alarm8, 3000));
	}

	@Test
	public void digoS2_searchPressAndReleaseThenSettingsStopsTheBag() throws Exception {
		MainPageQualcommActivity page = start(MainPageQualcommActivity.class);
		MyApplication.instance.setDeviceAddress(ADDRESS); // chosen before: connected without the list
		BluetoothDevice device = advertise("DIGO-T2");
		idle(2000);
		accept(device, -60);
		assertEquals("已连接", text(page, R.id.tv_online_state));
		// The toast is not checked here; the wait only lets the notification setup finish.
		idle(3600); // notifications set up

		View search = page.findViewById(R.id.iv_search_device_alarm);
		View searching = page.findViewById(R.id.iv_search_device);
		long now = SystemClock.uptimeMillis();
		// Starts a press held from now; the matching release comes at now + 900.
		search.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
		idle(200);
		// Within 200 ms the search icon is hidden and the searching animation shows and runs.
		assertEquals(View.VISIBLE, searching.getVisibility());
		assertEquals(View.INVISIBLE, search.getVisibility());
		assertTrue(((AnimationDrawable) searching.getBackground()).isRunning());
		// the search thread writes the notification switch, then the ring command
		TestSupport.waitFor("the ring command", () -> Arrays.equals(START, bag.getLatestWrittenBytes()));
		Thread.sleep(700); // the bag keeps being told to ring every 0.5 s while held
		// After 0.7 s START is still the latest write, because the writes keep repeating while the
		// button is held.
		TestSupport.waitFor("the ring command", () -> Arrays.equals(START, bag.getLatestWrittenBytes()));

		// The release restores both icons at once, before any time passes.
		search.dispatchTouchEvent(MotionEvent.obtain(now, now + 900, MotionEvent.ACTION_UP, 0, 0, 0));
		assertEquals(View.INVISIBLE, searching.getVisibility());
		assertEquals(View.VISIBLE, search.getVisibility());
		Thread.sleep(600); // the repeating writer's last round
		idle(600); // and the page's own repeated stop
		assertArrayEquals(STOP, bag.getLatestWrittenBytes());

		// out of range during a call: nothing rings; after the call the bag is told to ring
		ShadowTelephonyManager phone = shadowOf((TelephonyManager) page.getSystemService(Context.TELEPHONY_SERVICE));
		// While the phone rings, 16 far readings must neither show the hint nor send START.
		phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
		signal(-110, 16);
		assertEquals(View.INVISIBLE, page.findViewById(R.id.tv_out_dist_hint).getVisibility());
		assertArrayEquals(STOP, bag.getLatestWrittenBytes());
		phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
		// After the call ends, four more far readings are enough, because every reading already
		// held is -110.
		signal(-110, 4);
		assertEquals(View.VISIBLE, page.findViewById(R.id.tv_out_dist_hint).getVisibility());
		assertArrayEquals(START, bag.getLatestWrittenBytes());

		// the settings' device alarm switch goes off
		MyApplication.instance.setDeviceAlarmState(false);
		// Both the stored switch and the broadcast are set; the page answers the broadcast by
		// writing STOP.
		page.sendBroadcast(new Intent(Constant.FILTER_ALARM_BROADCAST).putExtra("alarmState", false));
		idle(0);
		assertArrayEquals(STOP, bag.getLatestWrittenBytes());
		signal(-110, 4); // still out of range: no more ring commands
		assertArrayEquals(STOP, bag.getLatestWrittenBytes());
	}

	@Test
	public void digoS2_bagConnectedThroughTheSavedAddressIsReconnectedAfterADrop() throws Exception {
		MainPageQualcommActivity page = start(MainPageQualcommActivity.class);
		// A saved address lets the page connect without showing the list.
		MyApplication.instance.setDeviceAddress(ADDRESS);
		BluetoothDevice device = advertise("DIGO-T2");
		idle(2000);
		accept(device, -60);
		assertEquals("已连接", text(page, R.id.tv_online_state));

		bag.notifyDisconnection(ADDRESS);
		// The drop is answered by a new connection, so the state text stays connected.
		assertEquals("已连接", text(page, R.id.tv_online_state));
	}

	@Test
	public void digoS2_longPressScansAgainAndAnotherBagCanBeChosen() throws Exception {
		MainPageQualcommActivity page = start(MainPageQualcommActivity.class);
		MyApplication.instance.setDeviceAddress(ADDRESS);
		BluetoothDevice device = advertise("DIGO-T2");
		idle(2000);
		accept(device, -60);

		// A long press on the state icon starts a new scan.
		page.findViewById(R.id.iv_online_state).performLongClick();
		Thread.sleep(2500); // a round of the page's background reconnect loop
		assertEquals(1, shadowOf(device).getBluetoothGatts().size()); // the old bag is left alone
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		BluetoothDevice other = adapter.getRemoteDevice("12:34:56:78:9A:BC");
		shadowOf(other).setName("DIGO-T2");
		// Only the new bag is advertised, yet the list below holds two entries because the old bag
		// is kept.
		for (BluetoothAdapter.LeScanCallback scan : shadowOf(adapter).getLeScanCallbacks()) {
			scan.onLeScan(other, -60, new byte[0]);
		}
		idle(2000); // the scan ends and the bags found are listed
		ListView bags = ((AlertDialog) ShadowDialog.getLatestDialog()).getWindow().findViewById(R.id.lv_region);
		assertEquals(2, bags.getAdapter().getCount());
		// Index 1 is the new bag. It gets one connection, and the old bag keeps its single one.
		shadowOf(bags).performItemClick(1);
		idle(0);
		assertEquals(1, shadowOf(other).getBluetoothGatts().size());
		assertEquals(1, shadowOf(device).getBluetoothGatts().size());
	}

	@Test
	public void digoS3_autoConnectBatteryDeviceAlarmMuteAndDistanceAlarm() throws Exception {
		MainPageJuliActivity page = start(MainPageJuliActivity.class);
		BluetoothDevice device = advertise("DIGO-T3");
		// The DIGO-T3 page connects as soon as it sees the bag, so its scan callback is already
		// gone.
		assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
		accept(device, -110);
		assertEquals("已连接", text(page, R.id.tv_online_state));
		// The connected bag's name is saved in MyApplication.
		assertEquals("DIGO-T3", MyApplication.instance.getBluetoothDeviceName());
		idle(3600);
		// This toast is this page's confirmation that notifications are set up.
		assertEquals("监听蓝牙通知成功", ShadowToast.getTextOfLatestToast());

		TextView battery = page.findViewById(R.id.tv_battery_level);
		notifyValue((byte) 85);
		// 85 is shown as a percentage in one colour; 15 below turns the text red and shows the
		// low-battery toast.
		assertEquals("85%", battery.getText().toString());
		assertEquals(0xFFE0721B, battery.getCurrentTextColor());
		notifyValue((byte) 15);
		assertEquals("15%", battery.getText().toString());
		assertEquals(0xFFFF0000, battery.getCurrentTextColor());
		assertEquals("设备电量过低,请及时充电", ShadowToast.getTextOfLatestToast());

		// a tap on the state icon tells the bag to ring (the command is static: start from its first value)
		Field command = MainPageJuliActivity.class.getDeclaredField("setValue");
		command.setAccessible(true);
		// The field is static, so it is set on null rather than on the page.
		command.set(null, "0x020000");
		click(page, R.id.iv_online_state);
		assertEquals("开启报警...", ShadowToast.getTextOfLatestToast());
		assertArrayEquals(START, bag.getLatestWrittenBytes());

		// the bag's button: 0x0102 rings the phone, 0x0002 stops it
		ShadowSoundPool pool = sounds(page);
		notifyValue((byte) 0x02, (byte) 0x01);
		assertEquals("手机开启报警 ", ShadowToast.getTextOfLatestToast());
		assertTrue(playsWithin(pool, R.raw.alarm_loop, 3000));
		notifyValue((byte) 0x02, (byte) 0x00);
		assertEquals("手机停止报警", ShadowToast.getTextOfLatestToast());
		// The button's two-byte values leave the battery text unchanged, so they are not read as a
		// level.
		assertEquals("15%", battery.getText().toString());

		// muted, the bag's ring is not played; the button toggles back
		click(page, R.id.ibt_stop_alarm);
		assertEquals("停止手机报警成功", ShadowToast.getTextOfLatestToast());
		assertEquals("点击开启手机报警", text(page, R.id.tv_alarm_hint));
		pool.clearPlayed();
		notifyValue((byte) 0x02, (byte) 0x01);
		// While the phone is muted, the bag's ring request plays nothing.
		assertFalse(playsWithin(pool, R.raw.alarm_loop, 700));
		notifyValue((byte) 0x02, (byte) 0x00);
		// Unmutes the phone's alarm, and the hint text switches back.
		click(page, R.id.ibt_stop_alarm);
		assertEquals("开启手机报警成功", ShadowToast.getTextOfLatestToast());
		assertEquals("点击停止手机报警", text(page, R.id.tv_alarm_hint));

		// far (default): with the three read while connecting, ten readings averaging 110 > 105 ring
		// the phone, once until the bag is back in range
		signal(-110, 7);
		assertTrue(playsWithin(pool, R.raw.alarm_loop, 3000));
		pool.clearPlayed();
		// Ten more far readings play nothing, because the alarm sounds only once each time the bag
		// leaves range.
		signal(-110, 10);
		assertFalse(playsWithin(pool, R.raw.alarm_loop, 700));
		// Ten near readings end the alarm, and the next far stretch plays it again.
		signal(-60, 10);
		// back in range, the phone's streams are no longer muted
		assertFalse(((AudioManager) page.getSystemService(Context.AUDIO_SERVICE)).isStreamMute(AudioManager.STREAM_MUSIC));
		signal(-110, 10);
		assertTrue(playsWithin(pool, R.raw.alarm_loop, 3000));
	}

	@Test
	public void digoS3_earlyTapUnnamedDeviceAndTheAlarmsMuting() throws Exception {
		// tapped and closed before the page makes its BleWrapper (1 s): no crash, no scan afterwards
		controller = Robolectric.buildActivity(MainPageJuliActivity.class).setup();
		// The click comes before the page's one-second delayed setup has run.
		click(controller.get(), R.id.iv_online_state);
		controller.pause().stop().destroy();
		// Lets that delayed work fall due after the page is gone.
		idle(1000);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());

		// a device with no name is passed over
		MainPageJuliActivity page = start(MainPageJuliActivity.class);
		for (BluetoothAdapter.LeScanCallback scan : shadowOf(adapter).getLeScanCallbacks()) {
			// The unnamed device is seen first; the page must pass it over and still connect to
			// DIGO-T3 in accept.
			scan.onLeScan(adapter.getRemoteDevice("CC:DD:EE:FF:00:11"), -80, new byte[0]);
		}
		accept(advertise("DIGO-T3"), -60);

		// the lost-link alarm mutes the phone's streams until it stops, or until the page closes
		AudioManager audio = (AudioManager) page.getSystemService(Context.AUDIO_SERVICE);
		bag.notifyDisconnection(ADDRESS);
		idle(0);
		// The drop mutes the music stream and turns Bluetooth SCO on.
		assertTrue(audio.isStreamMute(AudioManager.STREAM_MUSIC));
		assertTrue(audio.isBluetoothScoOn());
		// Reconnecting unmutes the voice call, music and alarm streams and turns SCO off.
		bag.notifyConnection(ADDRESS);
		idle(0);
		assertFalse(audio.isStreamMute(AudioManager.STREAM_VOICE_CALL));
		assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC));
		assertFalse(audio.isStreamMute(AudioManager.STREAM_ALARM));
		assertFalse(audio.isBluetoothScoOn());
		bag.notifyDisconnection(ADDRESS);
		idle(0);
		controller.pause().stop().destroy();
		// Cleared so tearDown does not destroy the already destroyed page a second time.
		controller = null;
		// Destroying the page during the alarm unmutes the streams.
		assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void parseHexStringToBytes_lowercaseDigitPairsAfterThePrefix() throws Exception {
		MainPageQualcommActivity s2 = start(MainPageQualcommActivity.class);
		// Built directly, because only its parser is used.
		MainPageJuliActivity s3 = Robolectric.buildActivity(MainPageJuliActivity.class).setup().get();
		// Both pages' parsers must give the same results for the same inputs.
		for (Function<String, byte[]> parse : List.<Function<String, byte[]>>of(
				s2::parseHexStringToBytes, s3::parseHexStringToBytes)) {
			assertArrayEquals(START, parse.apply("0x020001"));
			assertArrayEquals(new byte[] {-1, 0x7f}, parse.apply("0xff7f"));
			assertArrayEquals(new byte[0], parse.apply("0xFF")); // upper case is dropped: callers lower it first
			assertArrayEquals(new byte[] {(byte) 0xab}, parse.apply("0xabc")); // an odd last digit is ignored
		}
	}

	@Test
	public void digoS2_noBagFound_andTheRssiRules() throws Exception {
		MainPageQualcommActivity page = start(MainPageQualcommActivity.class);
		idle(2000);
		// With no bag advertised, the end of the scan shows the not-found toast.
		assertEquals("没有搜索到智能包", ShadowToast.getTextOfLatestToast());

		// the mean drops the strongest and weakest readings, and waits for four (the sum starts at 1)
		Method mean = MainPageQualcommActivity.class.getDeclaredMethod("calculateMean", int.class);
		mean.setAccessible(true);
		// The first three readings give 0 until a fourth arrives.
		assertEquals(0, mean.invoke(page, -60));
		assertEquals(0, mean.invoke(page, -70));
		assertEquals(0, mean.invoke(page, -80));
		// (1 + 60 + 70 + 80 + 90 - 90 - 60) / 2 = 151 / 2 = 75 with integer division.
		assertEquals(75, mean.invoke(page, -90));
		assertEquals(80, mean.invoke(page, -127)); // (1 + 60+70+80+90+127 - 127 - 60) / 3

		// of the last four means, an isolated jump next to the oldest one makes the round ignored
		Method steady = MainPageQualcommActivity.class.getDeclaredMethod("getMeanRssiState",
				LinkedList.class);
		steady.setAccessible(true);
		// A list of three means counts as steady.
		assertEquals(true, steady.invoke(page, means(90, 95, 90)));
		assertEquals(false, steady.invoke(page, means(90, 95, 90, 105)));
		assertEquals(false, steady.invoke(page, means(90, 95, 99, 91)));
		assertEquals(true, steady.invoke(page, means(90, 91, 92, 105)));
		assertEquals(true, steady.invoke(page, means(105, 91, 85, 69)));
	}

	private static LinkedList<ModelTimeRssi> means(int... values) {
		LinkedList<ModelTimeRssi> list = new LinkedList<>();
		for (int v : values) {
			// Each value is wrapped with 0 as the first constructor argument.
			list.add(new ModelTimeRssi(0, v));
		}
		return list;
	}
}
