/*
 * Exercises the schedule screens as a user reaches them from the main menu. These are Find Next
 * Train between two stops, View Departures from one stop, and the stop list of a chosen trip with
 * its bold rows. It also checks the error that reaches the menu when no connection exists.
 * ALDER_TO_ELM is the three-leg journey expected from Alder to Elm at 6:30, and FavoritesTest
 * reuses it.
 */
package com.dorlator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ListActivity;
import android.widget.ListView;
import android.widget.TextView;
import java.util.Arrays;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScheduleTest extends Screens {

  /**
   * Legs are joined by a <Transfer> line; the waits are 10 minutes at Cedar and again at Dogwood.
   */
  static final String ALDER_TO_ELM = trip("Alder Line", "Alder", "7:00 am", "Cedar", "7:30 am")
      + "\n<Transfer>\n" + trip("Cedar Line", "Cedar", "7:40 am", "Dogwood", "8:10 am")
      + "\n<Transfer>\n" + trip("Dogwood Line", "Dogwood", "8:20 am", "Elm", "8:50 am");

  Activity findNextTrain(int hour, int minute, String start, String destination) {
    Activity menu = mainMenu();
    pickTime(menu, hour, minute);
    click(menu, R.id.button1);
    // Returns the schedule the menu starts once both the start and the destination stop are
    // chosen.
    return next(chooseStops(menu, start, destination));
  }

  @Test
  public void findNextTrainListsTheEarliestTripOnEachPath() {
    Activity schedule = findNextTrain(6, 30, "Alder", "Elm");
    assertEquals("Available times:", text(schedule, R.id.title));
    // The Cedar Line train at 7:30 leaves as the Alder Line one arrives, inside the transfer time.
    assertEquals(Arrays.asList(ALDER_TO_ELM), rows(schedule));
  }

  @Test
  public void viewDeparturesListsTheNextTripsToTheirLastStop() {
    Activity menu = mainMenu();
    pickTime(menu, 6, 0);
    click(menu, R.id.viewDeparturesButton);
    Activity departures = next(chooseStops(menu, "Alder", null));
    assertEquals("Departures:", text(departures, R.id.title));
    assertEquals(Arrays.asList(trip("Alder Line", "Alder", "7:00 am", "Cedar", "7:30 am"),
        trip("Alder Line", "Alder", "12:00 pm", "Cedar", "12:30 pm")), rows(departures));

    // Typing into the list leaves the 12:00 trip alone; tapping it lists that trip's stops.
    ((ListActivity) departures).getListView().setFilterText("12");
    idle();
    tap(departures, 0);
    assertEquals("Route: Alder Line\nStop: Alder\nArrive: 12:00 pm\nDepart: 12:00 pm", rows(next(departures)).get(0));
  }

  @Test
  public void tappingATripListsItsStopsAndTappingAStopGoesBack() {
    Activity schedule = findNextTrain(6, 30, "Alder", "Elm");
    tap(schedule, 0);
    Activity stops = next(schedule);
    assertEquals("Stops on this trip", text(stops, R.id.title));
    assertEquals(Arrays.asList("Route: Alder Line\nStop: Alder\nArrive: 7:00 am\nDepart: 7:00 am",
        "Route: Alder Line\nStop: Birch\nArrive: 7:15 am\nDepart: 7:15 am",
        "Route: Alder Line\nStop: Cedar\nArrive: 7:30 am\nDepart: 7:30 am",
        "Route: Cedar Line\nStop: Cedar\nArrive: 7:40 am\nDepart: 7:40 am",
        "Route: Cedar Line\nStop: Dogwood\nArrive: 8:10 am\nDepart: 8:10 am",
        "Route: Dogwood Line\nStop: Dogwood\nArrive: 8:20 am\nDepart: 8:20 am",
        "Route: Dogwood Line\nStop: Elm\nArrive: 8:50 am\nDepart: 8:50 am"), rows(stops));
    ListView list = ((ListActivity) stops).getListView();
    // Reads each row's typeface through the adapter; a row without a typeface counts as not bold.
    boolean[] boldRows = new boolean[list.getCount()];
    for (int i = 0; i < boldRows.length; i++) {
      TextView row = (TextView) list.getAdapter().getView(i, null, list);
      boldRows[i] = row.getTypeface() != null && row.getTypeface().isBold();
    }
    // Only Birch, a stop passed through, is plain; the start, each transfer stop on both of its
    // lines, and the destination are bold.
    assertEquals("[true, false, true, true, true, true, true]", Arrays.toString(boldRows));

    // Tapping a stop finishes the stop list; back() hands its result over and the schedule stays
    // open.
    tap(stops, 1);
    assertTrue(stops.isFinishing());
    back(stops);
    assertFalse(schedule.isFinishing());
  }

  @Test
  public void noConnectionShowsTheErrorOnTheMainMenu() {
    // No trip joins Alder to Grove, so the schedule finishes at once; back() passes its result to
    // the menu, which shows the error in a dialog.
    Activity schedule = findNextTrain(6, 30, "Alder", "Grove");
    assertTrue(schedule.isFinishing());
    back(schedule);
    assertErrorDialog("No trips found. Try another date or start-stop pair.");
  }
}
