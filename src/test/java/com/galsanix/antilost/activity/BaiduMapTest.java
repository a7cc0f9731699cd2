/*
 * Checks the map screen from start to back. It stores a location, phone and GPS id in the
 * application, builds the map activity and reads the Baidu map from the first child of the map
 * layout. It expects the user marker first and the bag marker, fetched from the local tracker
 * server, second. It then finds the refresh thread by its stack, closes the screen and checks that
 * the thread ends.
 */
package com.galsanix.antilost.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.galsanix.antilost.MyApplication;
import com.galsanix.antilost.R;
import com.galsanix.antilost.TestSupport;

import java.util.Arrays;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The map: the user's marker, the bag's marker from app/getGPS, and the refresh ending on back. */
@RunWith(RobolectricTestRunner.class)
public class BaiduMapTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.resetStatics();
		// Statics are cleared and the server is up before each test, since the bag position comes
		// from the server.
		TestSupport.startTrackerServer();
	}

	@Test
	public void mapShowsTheUserThenTheBagAndStopsRefreshingOnBack() throws Exception {
		MyApplication app = MyApplication.instance;
		app.setUserLocation(22.5, 114.0);
		app.setUserCellphone(TestSupport.newPhone());
		app.setUserGpsId("860001");
		ActivityController<BaiduMapActivity> controller = Robolectric.buildActivity(BaiduMapActivity.class).setup();
		BaiduMapActivity map = controller.get();
		// The MapView is taken as child 0 of rlayout_map, so the layout must keep it there.
		final BaiduMap baidu = ((MapView) ((ViewGroup) map.findViewById(R.id.rlayout_map)).getChildAt(0)).getMap();
		// A delta of 0 demands that the map centre is exactly the stored location.
		assertEquals(22.5, baidu.getMapStatus().target.latitude, 0);
		assertEquals(114.0, baidu.getMapStatus().target.longitude, 0);
		Marker user = (Marker) baidu.getOverlays().get(0);
		assertEquals(22.5, user.getPosition().latitude, 0);
		assertEquals(114.0, user.getPosition().longitude, 0);
		assertEquals(R.drawable.iv_map_my_avatar, user.getIcon().getResourceId());
		assertEquals("860001", app.getUserGpsId());

		// the first refresh comes after 10 s
		TestSupport.waitFor("the bag's marker", 30000, () -> baidu.getOverlays().size() == 2);
		Marker bag = (Marker) baidu.getOverlays().get(1);
		// The 1e-9 tolerance absorbs rounding in the parsed coordinates.
		assertEquals(22.543096, bag.getPosition().latitude, 1e-9);
		assertEquals(114.057865, bag.getPosition().longitude, 1e-9);
		assertEquals(R.drawable.iv_map_my_package, bag.getIcon().getResourceId());

		Thread refresh = null;
		// Any thread with a frame in a nested or anonymous class of the activity counts as the
		// refresh; if several match, the last one seen is kept.
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			if (Arrays.stream(thread.getValue()).anyMatch(
					frame -> frame.getClassName().startsWith(BaiduMapActivity.class.getName() + "$"))) {
				refresh = thread.getKey();
			}
		}
		map.findViewById(R.id.ibtn_back).performClick();
		shadowOf(getMainLooper()).idle();
		assertTrue(map.isFinishing());
		// Finishing only marks the activity, so the controller drives the rest of its lifecycle
		// before the thread is woken.
		controller.pause().stop().destroy();
		// woken from its 10 s sleep, the refresh sees threadStop and ends
		refresh.interrupt();
		// join waits at most 2 s, then isAlive shows whether the thread ended.
		refresh.join(2000);
		assertFalse(refresh.isAlive());
	}
}
