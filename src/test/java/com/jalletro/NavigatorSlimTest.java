package com.jalletro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.hardware.GeomagneticField;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class NavigatorSlimTest {
	@Test
	public void startShowsLoadingThenNavigationWithBundledAirports() {
		AppHost.reset();
		final NavigatorSlim activity = Robolectric.buildActivity(NavigatorSlim.class).create().get();
		assertNotNull(activity.findViewById(R.id.splash_progress));

		AppHost.waitFor(() -> NavigatorSlim.activityLoaded);
		assertNotNull(activity.findViewById(R.id.hsi));
		assertEquals(9, NavigatorSlim.apData.length);
		assertEquals("KJFK", NavigatorSlim.apData[0].id);
		assertEquals("John F Kennedy Intl", NavigatorSlim.apData[0].name);
		assertEquals(-33.946098, NavigatorSlim.apData[7].lat, 1e-5);
		assertEquals(151.177002, NavigatorSlim.apData[7].lon, 1e-5);
		assertEquals(0, NavigatorSlim.userData.length);
		assertEquals(0, NavigatorSlim.distParam);
		assertEquals(0, NavigatorSlim.altParam);
	}

	@Test
	public void gpsFixShowsSpeedAltitudeAndHeadingThenLapses() {
		final NavigatorSlim activity = AppHost.start().get();
		AppHost.fix(activity, 30.3965, -84.3503, 1500, 60, 45);
		AppHost.frame(activity);

		assertEquals("116Kt", NavigatorSlim.spdTxt.getText().toString());
		assertEquals("4921Ft", NavigatorSlim.altTxt.getText().toString());
		final float declination = new GeomagneticField(30.3965f, -84.3503f, 1500f, System.currentTimeMillis()).getDeclination();
		assertEquals(45 - declination, NavigatorSlim.hdg, 0.01);

		ShadowSystemClock.advanceBy(Duration.ofSeconds(11));
		NavigatorSlim.checkGps();
		assertFalse(NavigatorSlim.gpsActive);
	}

	@Test
	public void userWaypointsSavedAreReadBackOnTheNextStart() {
		AppHost.start();
		AppHost.saveWaypoints(AppHost.waypoint("HORN", "Cape Horn", -55.98, -67.27), AppHost.waypoint("NE1", "North East", 10.5, 20.25));

		AppHost.start();
		assertEquals(2, NavigatorSlim.userData.length);
		assertEquals("HORN", NavigatorSlim.userData[0].id);
		assertEquals("Cape Horn", NavigatorSlim.userData[0].name);
		assertEquals(-55.98, NavigatorSlim.userData[0].lat, 1e-5);
		assertEquals(-67.27, NavigatorSlim.userData[0].lon, 1e-5);
		assertEquals(20.25, NavigatorSlim.userData[1].lon, 1e-5);
	}
}
