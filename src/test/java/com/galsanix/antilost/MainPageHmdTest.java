/*
 * Checks the HMD main page and TestActivity against Robolectric's Bluetooth shadows. setUp bonds a
 * named HMD device, marks it connected on the A2DP proxy and installs the A2DP and headset
 * proxies, so the main page starts in its normal state. The tests then drop or restore the link by
 * changing the A2DP state and sending the adapter's broadcasts, and they read the results from the
 * state text, toasts, the vibrator and the sound pools. Two custom shadows record what the pages
 * ask of SoundPool and BluetoothAdapter. Some of the pages' timers run in real time, so waitFor
 * polls and tearDown sleeps past the last state change.
 */
package com.galsanix.antilost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Looper;
import android.os.Vibrator;
import android.widget.TextView;

import com.galsanix.antilost.activity.MainPageActivity;
import com.galsanix.antilost.activity.TestActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

/** The HMD main page and TestActivity, the bag's side played through the Bluetooth shadows. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { MainPageHmdTest.Pool.class, MainPageHmdTest.Adapter.class })
public class MainPageHmdTest {

	/** Robolectric's SoundPool, which also keeps every pool made and the ids given to stop() and unload(). */
	@Implements(SoundPool.class)
	public static class Pool extends ShadowSoundPool {
		/**
		 * Every pool made during a test, in creation order, so ALL.get(0) is the first pool the
		 * page made. The list is static, so setUp clears it.
		 */
		static final List<Pool> ALL = Collections.synchronizedList(new ArrayList<Pool>());
		/**
		 * Synchronized lists, so ids added from any thread are seen by a test that is polling.
		 */
		final List<Integer> stopped = Collections.synchronizedList(new ArrayList<Integer>());
		final List<Integer> unloaded = Collections.synchronizedList(new ArrayList<Integer>());

		public Pool() {
			ALL.add(this);
		}

		@Implementation protected void stop(int streamId) {
			stopped.add(streamId);
		}

		@Implementation protected boolean unload(int soundId) {
			return unloaded.add(soundId);
		}

		/** Each play's stream id, unlike Robolectric's constant 1, is its sample id plus 100. */
		@Implementation(minSdk = 34)
		protected int _play(int soundId, float left, float right, int priority, int loop, float rate, int playerId) {
			// Keeps the base playback record so that wasResourcePlayed and getResourcePlaybacks
			// still work.
			super._play(soundId, left, right, priority, loop, rate, playerId);
			// For example, sample 3 plays as stream 103, so a test finds the stream given to stop
			// by adding 100 to the sample.
			return soundId + 100;
		}
	}

	/** Robolectric's adapter, which also keeps the profiles asked for. */
	@Implements(BluetoothAdapter.class)
	public static class Adapter extends ShadowBluetoothAdapter {
		/**
		 * Profile ids in call order; each call still goes on to the base shadow.
		 */
		final List<Integer> asked = new ArrayList<Integer>();

		@Implementation protected boolean getProfileProxy(Context context, BluetoothProfile.ServiceListener l, int profile) {
			asked.add(profile);
			return super.getProfileProxy(context, l, profile);
		}
	}

	private BluetoothDevice hmd;
	private BluetoothA2dp a2dp;
	private BluetoothHeadset headset;
	// Wall-clock time of the last state broadcast, which tearDown waits from; 0 means no state was
	// sent.
	private long lastState;

	@Before public void setUp() {
		TestSupport.resetStatics();
		// A static flag, reset so that a true value set by one test does not carry into the next.
		MainPageActivity.closeBluetooth = false;
		Pool.ALL.clear();
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		app.setUserCellphone(TestSupport.newPhone());
		app.setUserDeviceType("HMD");
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		hmd = adapter.getRemoteDevice("00:11:22:33:44:55");
		shadowOf(hmd).setName("HMD-01");
		// hmd is the only bonded device unless a test replaces the set.
		shadowOf(adapter).setBondedDevices(Collections.singleton(hmd));
		a2dp = Shadow.newInstanceOf(BluetoothA2dp.class);
		// Connected on A2DP, so the page reaches its normal state without any broadcast.
		shadowOf(a2dp).addDevice(hmd, BluetoothProfile.STATE_CONNECTED);
		// The headset proxy starts with no device, so TestActivity finds the headset link down.
		headset = Shadow.newInstanceOf(BluetoothHeadset.class);
		shadowOf(adapter).setProfileProxy(BluetoothProfile.A2DP, a2dp);
		shadowOf(adapter).setProfileProxy(BluetoothProfile.HEADSET, headset);
	}

	/** The page's 1 s and 2 s timers after a state change end here, not in a later test. */
	@After public void tearDown() throws InterruptedException {
		if (lastState > 0) {
			// Sleeps until 2.3 s after the last broadcast, then runs whatever came due. Example: a
			// broadcast at T and a tearDown at T + 500 sleep for 1800 ms.
			Thread.sleep(Math.max(0, lastState + 2300 - System.currentTimeMillis()));
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The page once the A2DP proxy has told it the bag is there. */
	private MainPageActivity page() {
		MainPageActivity page = Robolectric.buildActivity(MainPageActivity.class).setup().get();
		// The state text changes only after the A2DP proxy callback arrives, so the helper waits
		// for it.
		TestSupport.waitFor("状态正常", () -> "状态正常".equals(state(page)));
		return page;
	}

	private static String state(Activity page) {
		return ((TextView) page.findViewById(R.id.tv_online_state)).getText().toString();
	}

	/** The bag drops: the A2DP link goes and the adapter tells of it. */
	private void drop() {
		// Adding the device again with DISCONNECTED replaces its state in the proxy.
		shadowOf(a2dp).addDevice(hmd, BluetoothProfile.STATE_DISCONNECTED);
		connectionState(BluetoothAdapter.STATE_DISCONNECTED);
	}

	private void connectionState(int state) {
		// Recorded before sending, so tearDown also waits out the timers of this change.
		lastState = System.currentTimeMillis();
		send(new Intent(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED)
				.putExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, state));
	}

	private void send(Intent intent) {
		// Every broadcast carries hmd as its device.
		RuntimeEnvironment.getApplication().sendBroadcast(intent.putExtra(BluetoothDevice.EXTRA_DEVICE, hmd));
		// Runs the receivers and the work they post at once.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The looping alarm's sound id, once a pool has played it. */
	private static int loopPlayed(Pool pool) {
		TestSupport.waitFor("alarm_loop", () -> pool.wasResourcePlayed(R.raw.alarm_loop));
		ShadowSoundPool.Playback playback = pool.getResourcePlaybacks(R.raw.alarm_loop).get(0);
		// A loop of -1 repeats the sound until it is stopped.
		assertEquals(-1, playback.loop);
		return playback.soundId;
	}

	private static Vibrator vibrator() {
		return (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
	}

	@Test public void disconnectStartsTheLoopingAlarm() {
		MainPageActivity page = page();
		drop();
		assertEquals("未连接", state(page));
		// The drop vibrates for 1000 ms.
		assertEquals(1000, shadowOf(vibrator()).getMilliseconds());
		loopPlayed(Pool.ALL.get(0));
		// still not back 2 s later: the user is asked to connect the bag in the phone's settings
		TestSupport.waitFor("settings hint", () -> "请在手机设置中连接蓝牙设备".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test public void connectShowsNormalState() {
		MainPageActivity page = page();
		drop();
		// ACL_CONNECTED brings back the normal state and stores the device name.
		send(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED));
		assertEquals("状态正常", state(page));
		assertEquals("HMD-01", MyApplication.instance.getBluetoothDeviceName());
	}

	@Test public void tapOnStateIconStopsTheAlarm() {
		MainPageActivity page = page();
		drop();
		Pool pool = Pool.ALL.get(0);
		// The sample id comes from the playback, and the stream id follows the shadow's plus-100
		// rule.
		int sample = loopPlayed(pool), loop = sample + 100;
		// Not stopped before the tap, so the tap alone causes the stop.
		assertFalse(pool.stopped.contains(loop));
		page.findViewById(R.id.iv_online_state).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(pool.stopped.contains(loop));
		// The tap both stops the loop's stream and unloads its sample.
		assertTrue(pool.unloaded.contains(sample));
	}

	@Test public void longPressWhileNotConnectedOpensTestActivity() {
		MainPageActivity page = page();
		drop();
		// performLongClick returns true, so the long press was consumed.
		assertTrue(page.findViewById(R.id.iv_online_state).performLongClick());
		assertEquals("搜索设备中...", ShadowToast.getTextOfLatestToast());
		Intent next = shadowOf(page).getNextStartedActivity();
		assertEquals(TestActivity.class.getName(), next.getComponent().getClassName());
		// 1.2 s later the search sounds the one-shot alarm8 as well
		TestSupport.waitFor("alarm8", () -> Pool.ALL.get(0).wasResourcePlayed(R.raw.alarm8));
		// A loop of 0 plays alarm8 once.
		assertEquals(0, Pool.ALL.get(0).getResourcePlaybacks(R.raw.alarm8).get(0).loop);
	}

	@Test public void testActivityAsksForProxiesAndClosesItself() {
		long start = System.currentTimeMillis();
		Activity test = Robolectric.buildActivity(TestActivity.class).setup().get();
		Adapter adapter = Shadow.extract(BluetoothAdapter.getDefaultAdapter());
		// Waits until both proxies are asked; the order is not fixed, so each is checked with
		// contains.
		TestSupport.waitFor("proxies", () -> adapter.asked.size() == 2);
		assertTrue(adapter.asked.contains(BluetoothProfile.A2DP));
		assertTrue(adapter.asked.contains(BluetoothProfile.HEADSET));
		// the headset link was down, so it asked the proxy to connect the bag
		assertEquals(BluetoothProfile.STATE_CONNECTED, headset.getConnectionState(hmd));
		TestSupport.waitFor("finish", test::isFinishing);
		// The page closes no earlier than 2.4 s after it was opened.
		assertTrue(System.currentTimeMillis() - start >= 2400);
	}

	/** Drops that raise no alarm: one after a failed connecting attempt, one after Bluetooth was switched off in settings. */
	@Test public void quietDisconnects() throws Exception {
		MainPageActivity page = page();
		// A CONNECTING state just before the drop keeps the drop quiet.
		connectionState(BluetoothAdapter.STATE_CONNECTING);
		drop();
		assertEquals("未连接", state(page));
		MainPageActivity.closeBluetooth = true;
		drop();
		// The page clears the flag after the quiet drop.
		assertFalse(MainPageActivity.closeBluetooth);
		// Waits 0.7 s of real time, then runs any posted work, before checking that nothing
		// vibrated or played.
		Thread.sleep(700);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, shadowOf(vibrator()).getMilliseconds());
		assertFalse(Pool.ALL.get(0).wasResourcePlayed(R.raw.alarm_loop));
	}

	/** The alarm started before a long press is stopped when the bag comes back after the search. */
	@Test public void reconnectAfterSearchStopsTheAlarm() {
		MainPageActivity page = page();
		drop();
		Pool pool = Pool.ALL.get(0);
		int loop = loopPlayed(pool) + 100;
		page.findViewById(R.id.iv_online_state).performLongClick();
		// Any pool counts, because the search may play through a pool made after the first.
		TestSupport.waitFor("alarm8", () -> Pool.ALL.stream().anyMatch(p -> p.wasResourcePlayed(R.raw.alarm8)));
		shadowOf(a2dp).addDevice(hmd, BluetoothProfile.STATE_CONNECTED);
		connectionState(BluetoothAdapter.STATE_CONNECTED);
		TestSupport.waitFor("状态正常", () -> "状态正常".equals(state(page)));
		// The loop in the first pool is stopped once the link is back.
		assertTrue(pool.stopped.contains(loop));
	}

	/** Without Bluetooth hardware both pages close instead of crashing. */
	@Test public void noBluetoothClosesThePages() {
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		assertTrue(Robolectric.buildActivity(MainPageActivity.class).setup().get().isFinishing());
		assertTrue(Robolectric.buildActivity(TestActivity.class).setup().get().isFinishing());
	}

	/** A bonded device whose name is not known yet is passed over, and the bag is still found. */
	@Test public void bondedDeviceWithoutNameIsSkipped() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// LinkedHashSet keeps the unnamed device first, so the search meets it before hmd.
		shadowOf(adapter).setBondedDevices(new LinkedHashSet<>(Arrays.asList(adapter.getRemoteDevice("00:11:22:33:44:66"), hmd)));
		page();
		Activity test = Robolectric.buildActivity(TestActivity.class).setup().get();
		TestSupport.waitFor("bag connected", () -> headset.getConnectionState(hmd) == BluetoothProfile.STATE_CONNECTED);
		TestSupport.waitFor("finish", test::isFinishing);
	}

	/** Devices found in a scan: only an HMD bag is bonded with. */
	@Test public void scanBondsOnlyWithTheBag() {
		page();
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		BluetoothDevice phone = adapter.getRemoteDevice("00:11:22:33:44:77");
		BluetoothDevice bag = adapter.getRemoteDevice("00:11:22:33:44:88");
		shadowOf(phone).setName("Phone");
		shadowOf(bag).setName("HMD-02");
		for (BluetoothDevice found : Arrays.asList(phone, bag)) {
			// setCreatedBond(true) lets createBond succeed and move the device to bonded; the
			// phone staying at BOND_NONE shows the page never bonded with it.
			shadowOf(found).setCreatedBond(true);
			RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(BluetoothDevice.BOND_NONE, phone.getBondState());
		assertEquals(BluetoothDevice.BOND_BONDED, bag.getBondState());
	}
}
