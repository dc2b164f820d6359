/*
 * Drives NavigatorSlim under Robolectric from start to exit: the background load, GPS fixes turned
 * into unit texts, the waypoint and settings files read back on a later start, the CDI reset, and
 * the dialogs that end the process. Most tests go through AppHost.start, which resets the statics
 * and waits for both the load and the trial prompt. Views and values are read from NavigatorSlim's
 * static fields.
 */
package com.jalletro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.GeomagneticField;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class NavigatorSlimTest {
	@Test
	public void startShowsLoadingThenNavigationWithBundledAirports() {
		// Only create() runs here, so the loading screen can be checked before the load ends. The
		// reset comes first because activityLoaded may still be true from an earlier test.
		AppHost.reset();
		final NavigatorSlim activity = Robolectric.buildActivity(NavigatorSlim.class).create().get();
		assertNotNull(activity.findViewById(R.id.splash_progress));

		AppHost.waitFor(() -> NavigatorSlim.activityLoaded);
		assertNotNull(activity.findViewById(R.id.hsi));
		// Nine airports come bundled. A fresh start has no user waypoints, and the units default
		// to nautical miles and feet.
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
		final ActivityController<NavigatorSlim> controller = AppHost.start();
		final NavigatorSlim activity = controller.get();
		AppHost.fix(activity, 30.3965, -84.3503, 1500, 60, 45);
		AppHost.frame(activity);

		// 60 m/s is 116.6 kt, shown cut to 116; 1500 m is 4921.3 ft.
		assertEquals("116Kt", NavigatorSlim.spdTxt.getText().toString());
		assertEquals("4921Ft", NavigatorSlim.altTxt.getText().toString());
		final float declination = new GeomagneticField(30.3965f, -84.3503f, 1500f, System.currentTimeMillis()).getDeclination();
		// The heading is the GPS bearing less the magnetic declination at the fix: 45 minus the
		// field's value.
		assertEquals(45 - declination, NavigatorSlim.hdg, 0.01);

		// After 11 seconds with no new fix, checkGps clears gpsActive.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(11));
		NavigatorSlim.checkGps();
		assertFalse(NavigatorSlim.gpsActive);

		// a destroyed activity hears no more fixes
		controller.pause().stop().destroy();
		// A zero-speed fix after destroy leaves spd at 116, so the destroyed activity gets no more
		// updates.
		AppHost.fix(activity, 30.3965, -84.3503, 0, 0, 0);
		assertEquals(116, NavigatorSlim.spd);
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

	@Test
	public void settingsSaveUnitsAtOnceAndTheNextStartReadsThem() {
		final NavigatorSlim activity = AppHost.start().get();
		// button4 opens the settings dialog. Row 0 of its list holds the distance choice and row 1
		// the altitude choice, each a group of radio buttons.
		activity.findViewById(R.id.button4).performClick();
		final ListView list = AppHost.dialog().getListView();
		final View distance = list.getAdapter().getView(0, null, list);
		assertTrue(((RadioButton) distance.findViewById(R.id.radioButton1)).isChecked());
		((RadioButton) distance.findViewById(R.id.radioButton3)).performClick();
		((RadioButton) list.getAdapter().getView(1, null, list).findViewById(R.id.radioButton2)).performClick();
		// Pressing the third distance radio unchecks the first, and config.dat is already written
		// without any OK press.
		assertFalse(((RadioButton) distance.findViewById(R.id.radioButton1)).isChecked());
		assertTrue(new File(NavigatorSlim.filesDir, "config.dat").exists());

		AppHost.fix(activity, 30.3965, -84.3503, 1500, 60, 45);
		AppHost.frame(activity);
		// 214 comes from 116 kt times 1.852 = 214.8, not from 60 m/s times 3.6 = 216, so the speed
		// is kept in whole knots before conversion. Likewise 4921 ft times 0.3048 = 1499.9 gives
		// 1499m.
		assertEquals("214Km/h", NavigatorSlim.spdTxt.getText().toString());
		assertEquals("1499m", NavigatorSlim.altTxt.getText().toString());

		// reset puts both units back to 0, so the 2 and 1 seen after this start can only come from
		// config.dat, and the dialog's radios follow them.
		AppHost.start().get().findViewById(R.id.button4).performClick();
		assertEquals(2, NavigatorSlim.distParam);
		assertEquals(1, NavigatorSlim.altParam);
		final ListView reread = AppHost.dialog().getListView();
		assertTrue(((RadioButton) reread.getAdapter().getView(0, null, reread).findViewById(R.id.radioButton3)).isChecked());
		assertTrue(((RadioButton) reread.getAdapter().getView(1, null, reread).findViewById(R.id.radioButton2)).isChecked());
	}

	@Test
	public void cdiResetStartsTheTrackAtThePresentPosition() {
		final NavigatorSlim activity = AppHost.start().get();
		// Origin and destination are set by hand; the fix that follows lies more than one Nm off
		// that track.
		NavigatorSlim.originLat = 29.0;
		NavigatorSlim.originLon = -84.5;
		NavigatorSlim.destLat = 51.4706;
		NavigatorSlim.destLon = -0.461941;
		AppHost.fix(activity, 30.3965, -84.3503, 0, 50, 0);
		final GraphicClass grp = new GraphicClass();
		assertTrue(Math.abs(grp.calcWTrack(NavigatorSlim.originLat, NavigatorSlim.originLon, NavigatorSlim.destLat, NavigatorSlim.destLon)) > 1);

		// button3 moves the origin to the last GPS position, so the cross-track from the new
		// origin is zero.
		activity.findViewById(R.id.button3).performClick();
		assertEquals(30.3965, NavigatorSlim.originLat, 1e-9);
		assertEquals(-84.3503, NavigatorSlim.originLon, 1e-9);
		assertEquals(0, grp.calcWTrack(NavigatorSlim.originLat, NavigatorSlim.originLon, NavigatorSlim.destLat, NavigatorSlim.destLon), 0.01);
	}

	@Test
	public void metarShowsTheDemoNoticeOnceADestinationIsSet() {
		final ActivityController<NavigatorSlim> controller = AppHost.start();
		final NavigatorSlim activity = controller.get();
		// The METAR button stays disabled until a destination is set; pause and resume make the
		// activity read destOk again.
		assertFalse(activity.findViewById(R.id.button2).isEnabled());
		NavigatorSlim.destOk = true;
		controller.pause().resume();
		assertTrue(activity.findViewById(R.id.button2).isEnabled());

		activity.findViewById(R.id.button2).performClick();
		assertEquals(activity.getText(R.string.alert_demo), shadowOf(AppHost.dialog()).getMessage());
		// No closes the demo notice and the process lives on; Yes opens the store page and kills
		// the process.
		AppHost.answer(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(AppHost.dialog().isShowing());
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));

		activity.findViewById(R.id.button2).performClick();
		AppHost.answer(DialogInterface.BUTTON_POSITIVE);
		assertStorePageOpenedAndKilled(activity);
	}

	@Test
	public void trialPromptCannotBeCancelledAndEndsTheApp() {
		final NavigatorSlim activity = AppHost.start().get();
		// Back or a touch outside cannot dismiss the trial prompt. No ends the process without
		// opening any page.
		assertEquals(activity.getText(R.string.try_text), shadowOf(AppHost.dialog()).getMessage());
		assertFalse(shadowOf(AppHost.dialog()).isCancelable());
		AppHost.answer(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		assertNull(shadowOf(activity).getNextStartedActivity());

		// The kill record is cleared, so the next check sees only the second run's kill.
		ShadowProcess.clearKilledProcesses();
		final NavigatorSlim next = AppHost.start().get();
		AppHost.answer(DialogInterface.BUTTON_POSITIVE);
		assertStorePageOpenedAndKilled(next);
	}

	@Test
	public void backAsksBeforeEndingTheApp() {
		final NavigatorSlim activity = AppHost.start().get();
		// Back asks first: No leaves the activity running, and Yes kills the process.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(activity.getText(R.string.alert_exit), shadowOf(AppHost.dialog()).getMessage());
		AppHost.answer(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		assertFalse(activity.isFinishing());

		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AppHost.answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void rotationKeepsTheActivityAndStartsNoSecondLoad() {
		AppHost.reset();
		// create() alone starts the load, so the device is turned while the loading screen still
		// shows.
		final ActivityController<NavigatorSlim> controller = Robolectric.buildActivity(NavigatorSlim.class).create();
		final NavigatorSlim activity = controller.get();
		// screenSet makes no executor for a second load
		assertEquals(0, rotate(controller, Configuration.ORIENTATION_LANDSCAPE));
		assertNotNull(activity.findViewById(R.id.splash_progress));

		AppHost.waitFor(() -> NavigatorSlim.activityLoaded);
		// The controller still holds the same activity, so the turn did not recreate it. The
		// loaded layout is horizontal in landscape.
		assertSame(activity, controller.get());
		assertEquals(LinearLayout.HORIZONTAL, ((LinearLayout) NavigatorSlim.hsiView.getParent()).getOrientation());
		rotate(controller, Configuration.ORIENTATION_PORTRAIT);
		// After the turn back to portrait, the static view fields point at the new views and the
		// layout is vertical.
		assertSame(activity.findViewById(R.id.hsi), NavigatorSlim.hsiView);
		assertSame(activity.findViewById(R.id.hsi_spd), NavigatorSlim.spdTxt);
		assertEquals(LinearLayout.VERTICAL, ((LinearLayout) NavigatorSlim.hsiView.getParent()).getOrientation());
	}

	/** Turns the device; returns how many thread pools the activity made meanwhile. */
	private static int rotate(final ActivityController<NavigatorSlim> controller, final int orientation) {
		final Configuration config = new Configuration(controller.get().getResources().getConfiguration());
		config.orientation = orientation;
		// Width and height in dp are swapped to match the new orientation.
		config.screenWidthDp = config.screenHeightDp;
		config.screenHeightDp = controller.get().getResources().getConfiguration().screenWidthDp;
		final int pools = poolNumber();
		controller.configurationChange(config);
		// poolNumber makes one pool itself, so one is subtracted. With no pool made in between,
		// readings of 4 and 5 give 5 - 4 - 1 = 0.
		return poolNumber() - pools - 1;
	}

	/** Each new thread pool made with the default factory takes the next pool number. */
	private static int poolNumber() {
		// Default thread names read pool-N-thread-M, and N counts the pools made so far.
		final String name = Executors.defaultThreadFactory().newThread(() -> {}).getName();
		return Integer.parseInt(name.substring(5, name.indexOf("-thread")));
	}

	private static void assertStorePageOpenedAndKilled(final NavigatorSlim activity) {
		// The store page opens through ACTION_VIEW on the Google Play host before the process is
		// killed.
		final Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("play.google.com", store.getData().getHost());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
