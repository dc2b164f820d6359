/*
 * Checks GraphicClass's unit texts, travel times, position texts and cross-track distance against
 * hand-worked values. The units come from the static NavigatorSlim.distParam and altParam, so
 * every test that changes them relies on the reset that follows it.
 */
package com.jalletro;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GraphicClassTest {
	private final GraphicClass grp = new GraphicClass();

	/**
	 * The unit settings are statics shared by every test in the run, so they go back to nautical
	 * miles and feet after each one.
	 */
	@After
	public void units() {
		NavigatorSlim.distParam = 0;
		NavigatorSlim.altParam = 0;
	}

	@Test
	public void unitTextsFollowEachSetting() {
		// Worked values: 10 Nm is 11.5 Mi and 18.5 Km; 150 Nm is 172.6 Mi and 277.8 Km, expected
		// as 172 and 277, which is cut rather than rounded, with no decimal at that size; 100 Kt
		// is 115 Mph and 185 Km/h.
		final String[][] expected = {{"10.0Nm", "150Nm", "100Kt"}, {"11.5Mi", "172Mi", "115Mph"}, {"18.5Km", "277Km", "185Km/h"}};
		for(byte setting = 0; setting < 3; setting++) {
			NavigatorSlim.distParam = setting;
			assertEquals(expected[setting][0], grp.Dist2Str(10));
			assertEquals(expected[setting][1], grp.Dist2Str(150));
			assertEquals(expected[setting][2], grp.Speed2Str(100));
		}
		assertEquals("1000Ft", grp.Alt2Str(1000));
		NavigatorSlim.altParam = 1;
		assertEquals("304m", grp.Alt2Str(1000));
	}

	@Test
	public void eteWithoutSpeedOrPastOneHundredHours() {
		assertEquals("--:--", grp.CalcETE(10, 0));
		assertEquals("01:30", grp.CalcETE(90, 60));
		// 5999 Nm at 60 kt is 99 h 59 min; 6000 Nm reaches 100 hours, and the expected text is
		// then the fixed 99:99.
		assertEquals("99:59", grp.CalcETE(5999, 60));
		assertEquals("99:99", grp.CalcETE(6000, 60));
	}

	@Test
	public void etaWrapsPastMidnightAndCountsTheSeconds() {
		Calendar now;
		String eta;
		// 1470 minutes is 24 h 30 min, so subtracting the time of day, seconds included, puts
		// arrival 0.3 s after 00:30 tomorrow; a result that ignored the seconds would land s
		// seconds early, at 00:29. The loop repeats when the second is 0, where ignoring them
		// would pass too, or when the second changed during the call.
		do {
			now = Calendar.getInstance();
			// at 60 kt one Nm a minute: arrival just after 00:30 tomorrow once the seconds count
			eta = grp.CalcETA(1470.005 - now.get(Calendar.HOUR_OF_DAY) * 60 - now.get(Calendar.MINUTE) - now.get(Calendar.SECOND) / 60D, 60);
		} while(now.get(Calendar.SECOND) == 0 || Calendar.getInstance().get(Calendar.SECOND) != now.get(Calendar.SECOND));
		assertEquals("00:30", eta);
	}

	@Test
	public void latitudeAndLongitudeTextsInEachHemisphere() {
		// Degrees and decimal minutes: 45.5 is 45 degrees 30 minutes. Longitude degrees take three
		// digits.
		assertEquals("N45 30.0000", grp.Lat2Str(45.5));
		assertEquals("S33 45.0000", grp.Lat2Str(-33.75));
		assertEquals("W073 30.0000", grp.Lon2Str(-73.5));
		assertEquals("E151 15.0000", grp.Lon2Str(151.25));
	}

	@Test
	public void crossTrackIsPositiveLeftOfTheTrackAndNegativeRight() {
		// eastbound along the equator; 0.1 degree is 6 Nm
		NavigatorSlim.gpsLon = 0.5;
		NavigatorSlim.gpsLat = 0.1;
		assertEquals(6.0, grp.calcWTrack(0, 0, 0, 1), 0.01);
		NavigatorSlim.gpsLat = -0.1;
		assertEquals(-6.0, grp.calcWTrack(0, 0, 0, 1), 0.01);
	}
}
