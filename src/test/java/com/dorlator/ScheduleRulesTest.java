/*
 * Exercises the timetable rules by starting ShowScheduleActivity directly with intent extras
 * instead of through the menus. The rules covered are service days from the weekday columns and
 * calendar dates, the three-hour departure window, and the minimum transfer time. It also covers
 * 12- and 24-hour printing and the replacement of an outdated timetable database copy.
 */
package com.dorlator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import java.io.File;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ScheduleRulesTest extends Screens {

  /** The schedule screen as the main menu starts it, here with a chosen date. */
  Activity schedule(String date, int time, String start, String end, String transferTime) {
    // Every extra is a string: date as yyyymmdd, time as seconds after midnight, stops as ids such
    // as A or B; a null end stop or transfer time is put as given.
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowScheduleActivity.class)
        .putExtra("date", date).putExtra("time", Integer.toString(time))
        .putExtra("start_stop_id", start).putExtra("end_stop_id", end)
        .putExtra("transfer_time", transferTime);
    return start(intent);
  }

  List<String> departuresFromBirch(String date) {
    // Time 0 with no end stop asks for every departure from stop B from midnight on.
    return rows(schedule(date, 0, "B", null, null));
  }

  @Test
  public void serviceFollowsTheWeekdayColumnsAndTheCalendarDates() {
    String early = trip("Alder Line", "Birch", "7:15 am", "Cedar", "7:30 am");
    String late = trip("Alder Line", "Birch", "12:15 pm", "Cedar", "12:30 pm");
    // Monday 5 January 2026, Saturday 3 January 2026, and Thursday 1 January 2026, when
    // calendar_dates adds the extra shuttle and removes the weekday one.
    assertEquals(Arrays.asList(early, trip("Fir Shuttle", "Birch", "8:10 am", "Fir", "8:30 am"), late),
        departuresFromBirch("20260105"));
    assertEquals(Arrays.asList(early, trip("Fir Shuttle", "Birch", "9:10 am", "Fir", "9:30 am"), late),
        departuresFromBirch("20260103"));
    assertEquals(Arrays.asList(early, trip("Fir Shuttle", "Birch", "8:40 am", "Fir", "9:00 am"), late),
        departuresFromBirch("20260101"));
  }

  @Test
  public void aTripMustLeaveWithinThreeHours() {
    // 9 * 3600 - 60 is 8:59 am; the next Alder departure is at 12:00 pm, 3 hours 1 minute later,
    // so nothing is found and the screen finishes with the error in its result intent.
    Activity tooLate = schedule("20260105", 9 * 3600 - 60, "A", "B", null);
    assertTrue(tooLate.isFinishing());
    assertEquals("No trips found. Try another date or start-stop pair.",
        shadowOf(tooLate).getResultIntent().getStringExtra("error"));
    // At exactly 9:00 am the 12:00 pm trip is 3 hours away and is listed, so the window includes
    // its end.
    assertEquals(Arrays.asList(trip("Alder Line", "Alder", "12:00 pm", "Birch", "12:15 pm")),
        rows(schedule("20260105", 9 * 3600, "A", "B", null)));
  }

  @Test
  public void theNextLegLeavesAtLeastTheTransferTimeAfterArrival() {
    String first = trip("Alder Line", "Alder", "7:00 am", "Cedar", "7:30 am") + "\n<Transfer>\n";
    // With no transfer_time extra, the 7:30 Cedar Line train, leaving as the Alder Line train
    // arrives, is passed over for the 7:40 one; "0" lets the 7:30 connection through.
    assertEquals(Arrays.asList(first + trip("Cedar Line", "Cedar", "7:40 am", "Dogwood", "8:10 am")),
        rows(schedule("20260105", 6 * 3600, "A", "D", null)));
    assertEquals(Arrays.asList(first + trip("Cedar Line", "Cedar", "7:30 am", "Dogwood", "8:00 am")),
        rows(schedule("20260105", 6 * 3600, "A", "D", "0")));
  }

  @Test
  public void timesShowIn12Or24Hours() {
    // printTime takes seconds after midnight: 45000 is 12:30 pm, and 90000 is 25:00, past midnight
    // into the next day, shown as 1:00 am in 12-hour form but kept as 25:00 in 24-hour form.
    assertEquals("12:00 am", StopListStop.printTime(0, true));
    assertEquals("11:59 am", StopListStop.printTime(12 * 3600 - 60, true));
    assertEquals("12:30 pm", StopListStop.printTime(45000, true));
    assertEquals("1:00 am", StopListStop.printTime(90000, true));
    assertEquals("0:00", StopListStop.printTime(0, false));
    assertEquals("25:00", StopListStop.printTime(90000, false));
  }

  @Test
  public void aStaleTimetableCopyIsReplaced() {
    Context context = RuntimeEnvironment.getApplication();
    // Plants a database file named db in the files directory with version 0 in version_table;
    // DBManager, given db.sqlite, is expected to treat it as stale and replace it, shown by a
    // stops table with rows.
    File copy = new File(context.getFilesDir(), "db");
    SQLiteDatabase stale = SQLiteDatabase.openOrCreateDatabase(copy, null);
    stale.execSQL("CREATE TABLE version_table(component TEXT, version TEXT)");
    stale.execSQL("INSERT INTO version_table VALUES ('db', '0')");
    stale.close();
    assertNotEquals(0, new DBManager(context, "db.sqlite").getDB()
        .rawQuery("SELECT stop_id FROM stops", null).getCount());
  }
}
