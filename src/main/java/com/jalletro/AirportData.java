package com.jalletro;

/**
 * One airport or user waypoint; lat and lon are in degrees, selected marks a row ticked for
 * deletion in the user list.
 */
public class AirportData {
	public String id = "";
	public String name = "";
	public double lat = 0D;
	public double lon = 0D;
	/**
	 * Starts false, so a new row is never ticked for deletion.
	 */
	public boolean selected = false;
}
