/*
 * Walks from the navigation screen through GOTO and the search menu into the airport and user
 * lists. It filters them, picks a row, checks the route texts the navigation screen then draws,
 * and deletes user waypoints. nav holds the navigation controller from open until pick brings it
 * back. Each list test starts from a fix near Tallahassee at 50 m/s.
 */
package com.jalletro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.location.Location;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
	/**
	 * open sets this and pick uses it, so pick must follow open within the same test.
	 */
	private ActivityController<NavigatorSlim> nav;

	@Test
	public void gotoAirportFiltersByIdOrNameAndSetsTheRoute() {
		final airportSearch search = open(R.id.button1, airportSearch.class);
		final ListView list = search.findViewById(R.id.apt_search_listview);
		assertEquals(9, list.getAdapter().getCount());
		// 'ed' keeps three of the nine rows, in bundled order: KJFK through 'Kennedy' in its name,
		// EDDF through its id, and RJTT.
		filter(search, list, "ed", 3);
		assertEquals("KJFK", ((aptAdapter) list.getAdapter()).dataList[0].id);
		assertEquals("EDDF", ((aptAdapter) list.getAdapter()).dataList[1].id);
		assertEquals("RJTT", ((aptAdapter) list.getAdapter()).dataList[2].id);
		filter(search, list, "xyz", 0);
		// An empty filter brings back all nine rows.
		filter(search, list, "", 9);
		filter(search, list, "HEATH", 1);

		pick(search, list);
		assertEquals("GOTO EGLL", NavigatorSlim.titleTxt.getText().toString());
		// 50 m/s is 97 kt, so a distance in the 3700s takes over 38 hours.
		assertTrue(NavigatorSlim.distTxt.getText().toString().matches("Dist: 37\\d\\dNm"));
		assertTrue(NavigatorSlim.eteTxt.getText().toString().matches("ETE: 3\\d:\\d\\d"));
		assertTrue(NavigatorSlim.etaTxt.getText().toString().matches("ETA: \\d\\d:\\d\\d"));
		assertTrue(NavigatorSlim.metarBtn.isEnabled());
		final Location here = new Location("test");
		here.setLatitude(30.3965);
		here.setLongitude(-84.3503);
		final Location dest = new Location("test");
		dest.setLatitude(51.4706);
		dest.setLongitude(-0.461941);
		// The bearing to the destination should carry the same correction that hsiView.addDMG
		// applies to Location's true bearing.
		assertEquals(NavigatorSlim.hsiView.addDMG(here.bearingTo(dest)), NavigatorSlim.hdgTo, 0.01);
	}

	@Test
	public void gotoUserWaypointFromTheUserFile() {
		final userSearch search = openUserList();
		final ListView list = search.findViewById(R.id.user_search_listview);
		assertEquals(3, list.getAdapter().getCount());
		filter(search, list, "lake", 1);

		pick(search, list);
		assertEquals("GOTO LAKE", NavigatorSlim.titleTxt.getText().toString());
		// Lake Jackson lies 0.1035 degree north and 0.05 degree east, about 6.2 and 2.6 Nm, so 6.7
		// Nm in all; at 97 kt that takes 4.2 minutes.
		assertTrue(NavigatorSlim.distTxt.getText().toString().matches("Dist: 6\\.\\dNm"));
		assertEquals("ETE: 00:04", NavigatorSlim.eteTxt.getText().toString());
	}

	@Test
	public void deleteRemovesTickedWaypointsOnYesOnly() {
		final userSearch search = openUserList();
		final Button delete = search.findViewById(R.id.button2);
		// Delete is enabled only once a row's box is ticked; row 1 is LAKE.
		assertFalse(delete.isEnabled());
		final ListView list = search.findViewById(R.id.user_search_listview);
		((CheckBox) list.getAdapter().getView(1, null, list).findViewById(R.id.user_select)).performClick();
		assertTrue(delete.isEnabled());

		delete.performClick();
		// No leaves all three waypoints. Yes removes LAKE both from the list and from the file a
		// new start reads.
		AppHost.answer(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(3, NavigatorSlim.userData.length);

		delete.performClick();
		AppHost.answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(2, ((ListView) search.findViewById(R.id.user_search_listview)).getAdapter().getCount());
		AppHost.start();
		assertEquals(2, NavigatorSlim.userData.length);
		assertEquals("HORN", NavigatorSlim.userData[0].id);
		assertEquals("BAY", NavigatorSlim.userData[1].id);
	}

	@Test
	public void newWaypointShowsTheDemoNoticeOnly() {
		final userSearch search = openUserList();
		search.findViewById(R.id.button1).performClick();
		assertEquals(search.getText(R.string.alert_demo), shadowOf(AppHost.dialog()).getMessage());
		assertEquals(3, NavigatorSlim.userData.length);
	}

	private userSearch openUserList() {
		AppHost.start();
		AppHost.saveWaypoints(AppHost.waypoint("HORN", "Cape Horn", -55.98, -67.27),
				AppHost.waypoint("LAKE", "Lake Jackson", 30.5, -84.3),
				AppHost.waypoint("BAY", "Apalachee Bay", 29.9, -84.2));
		return open(R.id.button2, userSearch.class);
	}

	/** From the navigation screen at Tallahassee: GOTO, then the search menu's button. */
	private <T extends Activity> T open(final int menuButton, final Class<T> list) {
		nav = AppHost.start();
		AppHost.fix(nav.get(), 30.3965, -84.3503, 0, 50, 0);
		nav.get().findViewById(R.id.button1).performClick();
		// The navigation activity goes to the background, as the system would do once it starts
		// the menu.
		nav.pause().stop();
		final searchMenu menu = AppHost.next(nav.get(), searchMenu.class);
		menu.findViewById(menuButton).performClick();
		// The menu finishes itself as it opens a list.
		assertTrue(menu.isFinishing());
		return AppHost.next(menu, list);
	}

	private static void filter(final Activity search, final ListView list, final String text, final int rows) {
		((EditText) search.findViewById(R.id.filterText)).setText(text);
		// The count is polled, since the list may change only after the text is set.
		AppHost.waitFor(() -> list.getAdapter().getCount() == rows);
	}

	/** Taps the first row, then the navigation screen comes back and draws. */
	private void pick(final Activity search, final ListView list) {
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertTrue(search.isFinishing());
		// A pick finishes the search. The navigation activity then comes back to the front, and
		// one frame is drawn so its texts update.
		nav.restart().start().resume();
		AppHost.frame(nav.get());
	}
}
