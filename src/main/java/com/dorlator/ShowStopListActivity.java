/*
 * Shows every stop on a multi-leg journey as a list, then closes with a result. The journey comes
 * from the "path" intent extra. onCreate opens the database, getSchedule splits the path into
 * legs, and addStopsFromTrip appends each leg's stops. It finds each leg's boundary positions with
 * getStopSequence. Any exception or an empty result ends the activity through dismiss, with
 * RESULT_CANCELED and an "error" extra; tapping a row ends it with RESULT_OK.
 */
package com.dorlator;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class ShowStopListActivity extends NextTrainListActivity implements ListView.OnItemClickListener {

	/**
	 * Starts empty in onCreate and stays empty if loading throws.
	 */
	private StopListStop[] stops;

	private TrainListAdapter stopAdapter;

	/**
	 * Every row finishes with RESULT_OK and an intent with no extras, so the caller is not told
	 * which position was tapped.
	 */
	public void onItemClick(AdapterView<?> l, View v, int position, long id) {
		Intent intent = new Intent();
        setResult(Activity.RESULT_OK, intent);
        finish();
	}
	
	public void dismiss(String error) {
		Intent intent = new Intent();
		intent.putExtra("error", error);
        setResult(Activity.RESULT_CANCELED, intent);
    	finish();
	}
	
	/**
	 * Returns stopId's stop_sequence within tripId as a string, reading only the first matching
	 * row. It returns "0" when db is null or nothing matches.
	 */
	private String getStopSequence(SQLiteDatabase db, String tripId, String stopId) {
		String res = "0";
		if (db != null) {
			Cursor c;
			String query = "SELECT stop_sequence FROM stop_times WHERE"
					+ " trip_id = ? AND stop_id = ?";
			String[] val = new String[2];
			val[0] = tripId;
			val[1] = stopId;
			c = db.rawQuery(query, val);
			if (c != null) {
				if (! c.moveToFirst()) {
					c.close();
				} else {
					int count = c.getCount();
					if (count < 1) {
						c.close();
					} else {			
						res = c.getString(0);
						c.close();
					}
				}
			}
		}
		return res;
	}
	
	/**
	 * Appends the stops of tripId from startId's sequence to stopId's, inclusive and in
	 * stop_sequence order. Each stop carries its route name, and the two endpoints are
	 * highlighted. An endpoint not found on the trip falls back to sequence "0".
	 */
	private void addStopsFromTrip(SQLiteDatabase db, ArrayList<StopListStop> stopList, String tripId, String startId, String stopId) {
		if (db != null) {
			String startSeq = getStopSequence(db, tripId, startId);
			String stopSeq = getStopSequence(db, tripId, stopId);
			
			Cursor c;
			String query = "SELECT stops.stop_id, stop_name, arrival_time, departure_time, routes.route_long_name FROM stop_times "
				+" INNER JOIN stops on stop_times.stop_id = stops.stop_id "
				+ "INNER JOIN trips ON stop_times.trip_id = trips.trip_id "
				+ "INNER JOIN routes ON routes.route_id = trips.route_id WHERE "
				+ "stop_times.trip_id = ? AND stop_sequence >= ? AND stop_sequence <= ? ORDER BY stop_sequence";
			String[] val = new String[3];
			val[0] = tripId;
			val[1] = startSeq;
			val[2] = stopSeq;
			c = db.rawQuery(query, val);
			if (c != null) {
				if (!c.moveToFirst()) {
					c.close();
				} else {
					int count = c.getCount();
					if (count < 1) {
						c.close();
					} else {
						do {
							StopListStop stop = new StopListStop();
							stop.stopId = c.getString(0);
							stop.stopName = c.getString(1);
							stop.arrivalTime = c.getInt(2);
							stop.departureTime = c.getInt(3);
							// The 12-hour flag defaults to true when unset and is copied into each
							// stop, so toString can format without preferences.
							stop.display12Hr = preferences.getBoolean("12hr", true);
							stop.tripId = tripId;
							stop.routeName = c.getString(4);
							// Matching is by stop id, so any row whose id equals either endpoint
							// is flagged.
							stop.highlight = stop.stopId.equals(startId)
								|| stop.stopId.equals(stopId);
							stopList.add(stop);
						} while (c.moveToNext());
						c.close();
					}
				}
			}
		}
	}
	
	// The path is a list of "tripId,startStopId,endStopId" entries, each ended by ';'
	private StopListStop[] getSchedule(SQLiteDatabase db) throws Exception {
		String path = getIntent().getStringExtra("path");
		ArrayList<StopListStop> stopList = new ArrayList<StopListStop>();
		// Legs are appended in path order. Empty pieces, as from a leading or doubled ';', are
		// skipped. A null path or an entry with fewer than three comma fields throws, and onCreate
		// turns that into dismiss.
		String[] routes = path.split(";");
		for (String route : routes) {
			if (! route.equals("")) {
				String[] parts = route.split(",");
				String tripId = parts[0];
				String startId = parts[1];
				String stopId = parts[2];
				addStopsFromTrip(db, stopList, tripId, startId, stopId);
			}
		}
		return stopList.toArray(new StopListStop[0]);
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.routelistdisplay);
        String titleText = getIntent().getStringExtra("title");
        if (titleText != null) {
        	TextView title = (TextView) findViewById(R.id.title);
        	title.setText(titleText);
        }
        ListView lv = getListView();
        stops = new StopListStop[0];
        try {
        	SQLiteDatabase db = getDB();
        	stops = getSchedule(db);
        } catch (Exception e) {
        	// Covers failures in both getDB and path parsing; the return keeps the list from being
        	// set up after finish.
        	dismiss(e.getLocalizedMessage());
        	return;
        }
        // An empty schedule is reported as an error, so the caller never receives a blank list.
        if (stops.length > 0) {
        	stopAdapter = new TrainListAdapter(this, R.layout.list_item, stops);
        	lv.setAdapter(stopAdapter);
        	lv.setTextFilterEnabled(true);
        	lv.setOnItemClickListener(this);
        } else {
        	dismiss("No trips found. Try another date or start-stop pair.");
        }
	}
}
