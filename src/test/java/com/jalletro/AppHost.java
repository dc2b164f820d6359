package com.jalletro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Does the host's part for the tests and the start: starts NavigatorSlim as a new process would,
 * waits for its load, hands it GPS fixes and draws its frames.
 */
final class AppHost {
	private AppHost() {}

	static ActivityController<NavigatorSlim> start() {
		// Statics left by an earlier test would otherwise skip the load or change units.
		reset();
		final ActivityController<NavigatorSlim> controller = Robolectric.buildActivity(NavigatorSlim.class).setup();
		// The load finishes off the main thread; waitFor keeps the main looper running until it
		// does.
		waitFor(() -> NavigatorSlim.activityLoaded);
		// Robolectric's clock runs through the trial's wait at once: the prompt follows the load
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return controller;
	}

	/** NavigatorSlim's statics outlive an activity: sets them back to a new process's values. */
	static void reset() {
		ShadowAlertDialog.reset();
		NavigatorSlim.activityLoaded = false;
		NavigatorSlim.isTryVersion = true;
		NavigatorSlim.destOk = false;
		NavigatorSlim.destID = "";
		NavigatorSlim.newRoute = false;
		NavigatorSlim.distParam = 0;
		NavigatorSlim.altParam = 0;
		NavigatorSlim.gpsActive = false;
	}

	/** Writes the user waypoint file through the app's own userSave. */
	static void saveWaypoints(final AirportData... waypoints) {
		NavigatorSlim.userData = waypoints;
		NavigatorSlim.userSave();
	}

	static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Presses one of the latest dialog's buttons. */
	static void answer(final int button) {
		dialog().getButton(button).performClick();
		idle();
	}

	static AirportData waypoint(final String id, final String name, final double lat, final double lon) {
		final AirportData waypoint = new AirportData();
		waypoint.id = id;
		waypoint.name = name;
		waypoint.lat = lat;
		waypoint.lon = lon;
		return waypoint;
	}

	static void waitFor(final BooleanSupplier done) {
		// A 30 s wall-clock cap; the 10 ms sleep gives the loading thread time between looper
		// runs.
		final long until = System.currentTimeMillis() + 30000;
		while(!done.getAsBoolean() && System.currentTimeMillis() < until) {
			idle();
			try {
				Thread.sleep(10);
			} catch(InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		// Checked once more after the loop, so a timeout fails the test instead of letting it go
		// on.
		assertTrue("timed out", done.getAsBoolean());
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** One GPS fix from the receiver: altitude in metres, speed in m/s, bearing in degrees. */
	static void fix(final Activity activity, final double lat, final double lon, final double altitude, final float speed, final float bearing) {
		final Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lon);
		location.setAltitude(altitude);
		location.setSpeed(speed);
		location.setBearing(bearing);
		// Stamped with the present clock, so advancing the clock ages the fix.
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		idle();
	}

	/** Draws the activity's window once, as the device's display would, and lays out what changed. */
	static Bitmap frame(final Activity activity) {
		final View screen = activity.getWindow().getDecorView();
		// At least 1 x 1, since createBitmap throws for a width or height of 0 before the first
		// layout.
		final Bitmap bitmap = Bitmap.createBitmap(Math.max(screen.getWidth(), 1), Math.max(screen.getHeight(), 1), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// Runs the layout and other work the draw posted, so the next frame shows it.
		idle();
		return bitmap;
	}

	/** Builds the activity that {@code from} started last, as the system would. */
	static <T extends Activity> T next(final Activity from, final Class<T> type) {
		final Intent intent = shadowOf(from).getNextStartedActivity();
		// Fails on the wrong target before building anything.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}
