/*
 * Computes and lists train trips for the stops passed in its launching intent. With an end stop it
 * looks up candidate stop sequences in the destinations table, trying direct, then one change,
 * then two changes. It then times each sequence leg by leg, each leg starting after the previous
 * arrival plus a transfer allowance. Without an end stop it lists the next departures from the
 * start stop to each trip's last stop, and every query is limited to services running on the
 * requested date. When nothing is found or a step throws, the activity finishes with
 * RESULT_CANCELED and an error message for the caller to show.
 */
package com.dorlator;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.format.Time;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import info.timmyd.DialogHelper;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ShowScheduleActivity extends NextTrainListActivity
  implements AdapterView.OnItemClickListener {

  private ArrayAdapter<Trip> tripAdapter;
  private Trip[] trips;

  /**
   * Formats today shifted by dayOffset days as yyyyMMdd, the form the calendar tables are queried
   * with; an offset of 1 yields tomorrow.
   */
  public static String getDate(int dayOffset) {
    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
    Calendar c = Calendar.getInstance();
    if (dayOffset != 0)
      c.add(Calendar.DATE,dayOffset); 
    return sdf.format(c.getTime());
  }

  /**
   * Returns seconds after midnight plus timeOffset as text, e.g. 09:30 with offset 0 gives 34200.
   */
  public static String getTime(int timeOffset) {
    Time now = new Time();
    now.setToNow();
    return Integer.toString(now.hour*60*60+now.minute*60+timeOffset);
  }

  /**
   * Shows errors reported by the stop-list screen started from onItemClick.
   */
  protected void onActivityResult (int requestCode,
                                   int resultCode,
                                   Intent intent) {
    super.onActivityResult(requestCode,resultCode,intent);
    if (resultCode == RESULT_CANCELED) {
      String error = null;
      if (intent != null) 
        error = intent.getStringExtra("error");
      if (error != null)
        DialogHelper.showErrorMessage(ShowScheduleActivity.this,error,getString(R.string.closeError));
    }
  }

  public void onItemClick(AdapterView<?> parent, 
                              View v,
                              int position,
                              long id) {
    // show this trip's route
    Intent intent = new Intent(this, ShowStopListActivity.class);
    // The adapter's item, because the text filter can leave fewer rows than trips holds.
    intent.putExtra("path",tripAdapter.getItem(position).toPath());
    intent.putExtra("title","Stops on this trip");
    startActivityForResult(intent,1);
  }

  /**
   * Ends this screen with an error extra for the opener to show; a null error, such as an
   * exception without a message, closes without a dialog.
   */
  public void dismiss(String error) {
    Intent intent = new Intent();
    intent.putExtra("error",error);
    this.setResult(RESULT_CANCELED, intent);
    finish();
  }

  /**
   * Turns each result row into one candidate stop sequence, a Stop array whose ids are the row's
   * column values in column order; the two placeholders take the start and end stop ids. An empty
   * array means no row matched.
   */
  private Stop[][] getDestinationList(SQLiteDatabase db, String query, String startId, String stopId) {
    Stop[][] stops = new Stop[0][0];
    String[] val = {startId,stopId};
    // Once the cursor is non-null, it is closed on every branch.
    Cursor c = db.rawQuery(query,val);
    if (c != null) {
      if (c.moveToFirst()) {
	int count = c.getCount();
	if (count >= 1) {
	  stops = new Stop[count][c.getColumnCount()];
          int i = 0;
	  do {
	    stops[i] = new Stop[c.getColumnCount()];
	    for (int k = 0; k < c.getColumnCount(); k++) {
	      Stop stop = new Stop();
              stop.id = c.getString(k);
	      stops[i][k] = stop;
	    }
	    i++;
	  } while (c.moveToNext());
	  c.close(); 
	}
        else
	  c.close(); 
      }
      else
	c.close(); 
    }
    return stops;
  }

  /**
   * Maps a yyyyMMdd date to the lowercase weekday naming a column of the calendar table; a null or
   * unparseable date falls back to today.
   */
  private String getDayOfWeekString(String date) {
    DateFormat fmt = new SimpleDateFormat("yyyyMMdd");
    Date d;
    try {
        d = (date == null) ? new Date() : fmt.parse(date);
    } catch (ParseException e) {
      d = new Date();
    }
    Calendar c = Calendar.getInstance();
    c.setTime(d);
    int dow = c.get(Calendar.DAY_OF_WEEK);
    // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so only indexes 1 to 7 are
    // ever read.
    String[] dowStrings = {"sunday","sunday","monday","tuesday","wednesday","thursday","friday","saturday","sunday"};
    return dowStrings[dow];
  }

  /**
   * Builds SQL selecting the service ids running on the date: those added by an exception of type
   * 1, plus those whose calendar range covers the date and whose weekday column is set, minus
   * those removed by an exception of type 2. SQLite applies compound operators left to right, so
   * the removal covers both sources. All four placeholders take the date.
   */
  private String getDowQuery(String date) {
    // get cal_dates U service_ids from calendar table where date is between start and end. 
    String dowquery =
        "SELECT service_id FROM calendar_dates WHERE calendar_dates.date = ?"+
          " AND exception_type=1 UNION "+
          "SELECT service_id FROM calendar WHERE start_date <= ? AND end_date >= ?"+
	  " AND ";
    // The weekday is spliced in as a column name, since placeholders can only bind values.
    dowquery += getDayOfWeekString(date)+"=1";
    dowquery +=" EXCEPT SELECT service_id FROM calendar_dates WHERE date = ? and exception_type = 2";
    return dowquery;
  }

  /**
   * Finds the one trip that leaves startId within three hours of currentTime and reaches stopId
   * later in the same trip's stop sequence, choosing the earliest arrival; returns null when none
   * does.
   */
  private Route findLeg(SQLiteDatabase db, String startId, String stopId, String date, int currentTime) {

    int lookaheadTime = 60*60*3; // number of seconds to look ahead for a departure

    String dowquery = getDowQuery(date);

    // Get stop times for begin and end sub queries, but restrict them to our date.
    // Now, we need to relate the stop times back to their routes.
    //

    String query = 
      "SELECT t1.departure_time, t1.stop_id, begin_stop.stop_name, t2.arrival_time, t2.stop_id, end_stop.stop_name, t1.trip_id, routes.route_long_name"+
        " FROM (SELECT trip_id FROM ("+ dowquery +") as cd INNER JOIN trips ON trips.service_id = cd.service_id) as dates"+
	  " INNER JOIN ("+
	    "SELECT trip_id, stop_id, departure_time, stop_sequence FROM stop_times WHERE stop_id = ?"+
	      " AND departure_time >= ? AND departure_time <= ?"+
	  ") AS t1 ON t1.trip_id = dates.trip_id"+
	  " INNER JOIN ("+
	    "SELECT trip_id, stop_id, arrival_time, stop_sequence FROM stop_times WHERE stop_id = ?"+
	  ") AS t2 ON t1.trip_id = t2.trip_id"+
	  " INNER JOIN trips ON t1.trip_id = trips.trip_id"+
	  " INNER JOIN routes ON routes.route_id = trips.route_id"+
	  " INNER JOIN stops as begin_stop ON begin_stop.stop_id = t1.stop_id"+
	  " INNER JOIN stops as end_stop ON end_stop.stop_id = t2.stop_id"+
	  " WHERE t2.stop_sequence > t1.stop_sequence"+
      " ORDER BY t2.arrival_time LIMIT 1"; 

      // The first four parameters fill the date placeholders of the service query; a null date
      // means today.
      String[] val = new String[8];
      if (date != null) {
        val[0] = date;
        val[1] = val[0];
        val[2] = val[0];
        val[3] = val[0];
      }
      else {
        val[0] = getDate(0);
        val[1] = val[0];
        val[2] = val[0];
        val[3] = val[0];
      } 
      val[4] = startId;
      // For example, currentTime 50700 (14:05) searches departures from 50700 up to 61500 (17:05).
      val[5] = Integer.toString(currentTime);
      val[6] = Integer.toString(currentTime+lookaheadTime);
      val[7] = stopId;

      Cursor c = db.rawQuery(query,val);
      if (c == null) {
        return null;
      }
      else {
        if (c.moveToFirst()) {
	  if (c.getCount() < 1) {
            c.close();
            return null;
	  }
          Route route = new Route();
          route.departureTime = c.getInt(0);
          route.startStopId = c.getString(1);
          route.startStopName = c.getString(2);
          route.arrivalTime = c.getInt(3);
          route.endStopId = c.getString(4);
          route.endStopName = c.getString(5);
          // The flag is copied from preferences, so toString follows the current 12hr setting.
          route.display12Hr = preferences.getBoolean("12hr",true);
          route.tripId = c.getString(6);
          route.routeName = c.getString(7);
          c.close();
          return route;
	}
	else {
          c.close();
        }
      }
      return null;
  }

  /**
   * Times one candidate stop sequence: n stops give n-1 legs, each searched from the previous
   * leg's arrival plus transferTime. A leg arriving at 36000 with transferTime 60 makes the next
   * search start at 36060. If any leg has no train, the whole sequence yields null.
   */
  private Trip findRoute(SQLiteDatabase db, Stop[] stops, String date, int time, int transferTime) {
    Route[] route = new Route[stops.length-1];
    for (int i = 0; i < route.length; i++) {
      route[i] = findLeg(db,stops[i].id,stops[i+1].id,date,time);
      if (route[i] == null)
        return null;
      time = route[i].arrivalTime + transferTime; // next leg starts after this leg's arrival plus the transfer time
    }
    Trip trip = new Trip();
    trip.routes = route;
    return trip;
  }

  /**
   * Lists up to ten trips leaving startId at or after currentTime on the date, with no upper time
   * bound. Each is shown as a single leg to its trip's final stop, the stop with the highest
   * stop_sequence, so a trip that ends at startId drops out. Its six parameters are four dates,
   * the start stop and the time.
   */
  private Trip[] findDepartingTrains(SQLiteDatabase db, String date, int currentTime, String startId) {
    ArrayList<Trip> trips = new ArrayList<Trip>();
    String dowquery = getDowQuery(date);
    // Get stop times for begin and end sub queries, but restrict them to our date.
    // Now, we need to relate the stop times back to their routes.
    //
    String query = 
      "SELECT t1.departure_time, t1.stop_id, begin_stop.stop_name, t2.arrival_time, t2.stop_id, end_stop.stop_name, t1.trip_id, routes.route_long_name"+
        " FROM (SELECT trip_id FROM ("+ dowquery +") as cd INNER JOIN trips ON trips.service_id = cd.service_id) as dates"+
	  " INNER JOIN ("+
	    "SELECT trip_id, stop_id, departure_time, stop_sequence FROM stop_times WHERE stop_id = ?"+
	      " AND departure_time >= ?"+
	  ") AS t1 ON t1.trip_id = dates.trip_id"+
	  " INNER JOIN ("+
	    "SELECT st2.trip_id as trip_id, stop_id, arrival_time, st2.mss as mss"+
            " FROM stop_times st1 INNER JOIN (SELECT trip_id, max(stop_sequence) as mss FROM stop_times GROUP BY trip_id) st2 on st1.trip_id = st2.trip_id and st1.stop_sequence = st2.mss"+
	  ") t2 ON t1.trip_id = t2.trip_id"+
	  " INNER JOIN trips ON t1.trip_id = trips.trip_id"+
	  " INNER JOIN routes ON routes.route_id = trips.route_id"+
	  " INNER JOIN stops as begin_stop ON begin_stop.stop_id = t1.stop_id"+
	  " INNER JOIN stops as end_stop ON end_stop.stop_id = t2.stop_id"+
	  " WHERE t2.mss > t1.stop_sequence"+
          " ORDER BY t1.departure_time LIMIT 10"; 
      String[] val = new String[6];
      if (date != null) {
        val[0] = date;
        val[1] = val[0];
        val[2] = val[0];
        val[3] = val[0];
      }
      else {
        val[0] = getDate(0);
        val[1] = val[0];
        val[2] = val[0];
        val[3] = val[0];
      } 
      val[4] = startId;
      val[5] = Integer.toString(currentTime);
      Cursor c = db.rawQuery(query,val);
      if (c == null) {
        return null;
      }
      else {
        if (c.moveToFirst()) {
	  if (c.getCount() < 1) {
            c.close();
            return null;
	  }
          do {
            Route route = new Route();
            route.departureTime = c.getInt(0);
            route.startStopId = c.getString(1);
            route.startStopName = c.getString(2);
            route.arrivalTime = c.getInt(3);
            route.endStopId = c.getString(4);
            route.endStopName = c.getString(5);
            route.display12Hr = preferences.getBoolean("12hr",true);
            route.tripId = c.getString(6);
            route.routeName = c.getString(7);
            Trip trip = new Trip();
            trip.routes = new Route[1];
            trip.routes[0] = route;
            trips.add(trip);
          } while (c.moveToNext());
          c.close();
	  return ((trips.size() == 0) ? null : trips.toArray(new Trip[0]));
	}
	else {
          c.close();
        }
      }
      return null;
  }


  /**
   * Reads the search from the intent extras; a missing time means midnight and a missing
   * transfer_time means 60 seconds. A non-numeric time or transfer value throws, which onCreate
   * turns into an error result.
   */
  private Trip[] getSchedule(SQLiteDatabase db) throws Exception {
    String startId = getIntent().getStringExtra("start_stop_id");
    String stopId = getIntent().getStringExtra("end_stop_id");
    String date = getIntent().getStringExtra("date");
    String time = getIntent().getStringExtra("time");
    String transferTimeString = getIntent().getStringExtra("transfer_time");
    int currentTime = ((time == null) ? 0 : Integer.parseInt(time));
    int transferTime = ((transferTimeString == null) ? 60 : Integer.parseInt(transferTimeString));
    Trip[] trips;

    if (db == null) {
      trips = null;
    }
    else if (stopId != null){
      // Find Stops with possibilities
      //
      String directQuery = "SELECT DISTINCT t1.begin_stop_id, t1.end_stop_id"+
        " FROM destinations t1"+
	" WHERE t1.begin_stop_id = ?"+
	  " AND t1.end_stop_id = ?";

      String directQuery2 = "SELECT DISTINCT t1.begin_stop_id, t1.end_stop_id, t2.end_stop_id"+
        " FROM destinations t1, destinations t2"+ // don't specify 2nd stop id, thereby allowing 1 change.
	" WHERE t1.begin_stop_id = ?"+
	  " AND t2.end_stop_id = ?"+
	  " AND t1.end_stop_id = t2.begin_stop_id"+
        " ORDER BY t1.stop_count+t2.stop_count LIMIT 3";

      String directQuery3 = "SELECT DISTINCT t1.begin_stop_id, t1.end_stop_id, t2.end_stop_id, t3.end_stop_id"+
        " FROM destinations t1, destinations t2, destinations t3"+ // don't specify intermediate stop ids, thereby allowing 2 changes.
	" WHERE t1.begin_stop_id = ?"+
	  " AND t3.end_stop_id = ?"+
	  " AND t1.end_stop_id = t2.begin_stop_id"+
	  " AND t2.end_stop_id = t3.begin_stop_id"+
        " ORDER BY t1.stop_count+t2.stop_count+t3.stop_count LIMIT 3";

      // More changes are tried only when the fewer-change query returns no stop sequence at all;
      // if direct sequences exist but none can be timed, the change queries are not consulted.
      Stop[][] stops = getDestinationList(db,directQuery,startId,stopId);
      if (stops.length == 0)
        stops = getDestinationList(db,directQuery2,startId,stopId);
      if (stops.length == 0)
        stops = getDestinationList(db,directQuery3,startId,stopId);

      // Find a trip along each candidate list of stops.
      //

      ArrayList<Trip> tripList = new ArrayList<Trip>();
      // Each candidate sequence is timed independently from the same start time, and sequences
      // without a fully timed trip are dropped.
      for (int i = 0; i < stops.length; i++) {
        Trip trip = findRoute(db,stops[i],date,currentTime,transferTime);
        if (trip != null) {
          tripList.add(trip);
        }
      }

      // An empty result is reported as null, which onCreate treats as nothing found.
      trips = ((tripList.size() == 0) ? null : tripList.toArray(new Trip[0]));
    }
    else {
      trips = findDepartingTrains(db,date,currentTime,startId);
    }
    return trips;
  }

  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.routelistdisplay);

    // Get and set title
    String titleText = getIntent().getStringExtra("title"); 
    if (titleText != null) {
      TextView title = (TextView) findViewById(R.id.title);
      title.setText(titleText);
    }

    ListView lv = getListView();
    // A null database makes getSchedule return null, which ends in the no-trips message.
    SQLiteDatabase db = getDB();
    try {
      trips = getSchedule(db);
    } catch (Exception e) {
      // Returning right after dismiss skips the list setup, since trips was never assigned.
      dismiss(e.getLocalizedMessage());
      return;
    }

    if (trips != null) {
      tripAdapter = new ArrayAdapter<Trip>(this,R.layout.list_item,trips);
      lv.setAdapter(tripAdapter); 
      lv.setTextFilterEnabled(true);
      lv.setOnItemClickListener(this);
    }
    else {
      dismiss("No trips found. Try another date or start-stop pair.");
    }
  }
}
