/*
 * One stop of a trip leg, with times in seconds, formatted by toString as four labelled lines.
 */
package com.dorlator;

public class StopListStop implements TrainListItem {
	
	public String stopId;
	public String stopName;
	public int arrivalTime;
	public int departureTime;
	public boolean display12Hr;
	public boolean highlight;
	public String tripId;
	public String routeName;
	
	public boolean isHighlighted() {
		return highlight;
	}
	
	/**
	 * Treats val as seconds: 49500 gives "13:45", or "1:45 pm" in 12-hour mode. Hours of 24 or
	 * more count as am, so 90000 gives "25:00" or "1:00 am".
	 */
	public static String printTime(int val, boolean display12Hr) {
		int min = (val / 60) % 60;
		int hr = val / 60 / 60;
		String ret;
		if (! display12Hr) {
			ret = String.format("%d:%02d", hr, min);
		} else {
			boolean pm = false;
			if (hr > 11 && hr < 24) {
				pm = true;
			} else if (hr >= 24) {
				pm = false;
			}
			hr = hr % 12;
			if (hr == 0) {
				hr = 12;
			}
			ret = String.format("%d:%02d %s", hr, min, pm ? "pm" : "am");
		}
		return ret;
	}
	
	public String toString() {
		String text = "Route: " + routeName + "\n" +
			"Stop: " + stopName + "\n" +
			"Arrive: " + printTime(arrivalTime, display12Hr) + "\n" +
			"Depart: " + printTime(departureTime, display12Hr);
		return text;
	}
}
