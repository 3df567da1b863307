/*
 * Holds one leg of a journey: departure and arrival in the same seconds-after-midnight units as
 * the search time, the two stops, trip and route name, and a 12-hour flag used by toString.
 */
package com.dorlator;

public class Route {
  public int departureTime;
  public int arrivalTime;
  public String startStopId;
  public String startStopName;
  public String endStopId;
  public String endStopName;
  public String tripId;
  public String routeName;
  public boolean display12Hr;

  public String toString() {
    return "Route: "+routeName+"\nDepart: "+startStopName+" @ "+StopListStop.printTime(departureTime,display12Hr)+"\nArrive: "+endStopName+" @ "+StopListStop.printTime(arrivalTime,display12Hr);
  }
}
