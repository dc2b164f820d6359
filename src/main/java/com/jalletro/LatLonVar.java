package com.jalletro;

/**
 * A position as GraphicClass.DegreesLatLon returns it: degrees times 180000.
 */
public class LatLonVar {
	/**
	 * Example: 45.5 degrees is held as 8190000.
	 */
	public double Lat = 0D;
	public double Lon = 0D;
}
