/*
 * Journey as a chain of Route legs. toPath writes the "tripId,start,end;" form that
 * ShowStopListActivity parses.
 */
package com.dorlator;

public class Trip {
	Route[] routes;
	
	public String toString() {
		// Needs at least one route; only the last leg lacks a transfer marker after it.
		String s = "";
		for(int i = 0; i < routes.length - 1; i++) {
			s += routes[i].toString();
			s += "\n<Transfer>\n";
		}
		s += routes[routes.length-1].toString();
		return s;
	}
	
	public String toPath() {
		String s = "";
		for(Route r : routes) {
			s += r.tripId + ","
				+ r.startStopId + ","
				+ r.endStopId + ";"; 
		}
		return s;
	}
}
