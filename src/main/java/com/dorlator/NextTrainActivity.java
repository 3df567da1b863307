/*
 * Drives the main screen of a train-schedule flow: it keeps a chosen start time, lets a time
 * picker change it, and turns button taps into chains of child activities. mHour and mMinute are
 * set from the clock in onCreate or from the picker. Each change recomputes mCurrentTime in
 * seconds after midnight before the button label is refreshed. A trip search runs the start-stop
 * chooser, then the destination chooser, then the schedule screen, each step started from
 * onActivityResult with the extras the previous step returned. The database manager is created
 * lazily and kept on the application object so other activities reuse it.
 */
package com.dorlator;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TimePicker;

import info.timmyd.DialogHelper;

import java.util.Calendar;

public abstract class NextTrainActivity extends Activity {

  /**
   * Request codes tell onActivityResult which child returned; they only need to be distinct among
   * the requests this activity starts.
   */
  public static final int RequestCodeChooseStartStop = 1;
  public static final int RequestCodeChooseEndStop = 2;
  public static final int RequestCodeShowSchedule = 3;
  public static final int RequestCodeChooseDepartureStop = 4;
  public static final int RequestCodeChooseFavorite = 5;

  protected NextTrainApplication thisApp(){
    return (NextTrainApplication) getApplication();
  }

  /**
   * Creates the DBManager on first use and stores it on the application, so every activity of that
   * application gets the same instance; the name from getDatabaseOutputName only matters for
   * whichever call creates it.
   */
  protected DBManager getDBM(){
    NextTrainApplication nta = thisApp();
    if (nta.dbm == null){
      nta.dbm = new DBManager(this, getDatabaseOutputName());
    }
    return nta.dbm;
  }
  protected SQLiteDatabase getDB() {
    return getDBM().getDB();
  }

  public String getDatabaseOutputName() { return "db.sqlite"; }

  private Button mPickTime;

  /**
   * Start time in seconds after midnight, derived from mHour and mMinute by updateCurrentTime; it
   * is the value handed to the favorites and schedule screens.
   */
  int mCurrentTime;
  int mHour;
  int mMinute;

  static final int TIME_DIALOG_ID = 0;

  // the callback received when the user "sets" the time in the dialog
  private TimePickerDialog.OnTimeSetListener mTimeSetListener =
    new TimePickerDialog.OnTimeSetListener() {

      // Runs when the picker's time is confirmed; the seconds value must be recomputed first,
      // because updateDisplay formats mCurrentTime rather than the hour and minute.
      public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
	mHour = hourOfDay;
	mMinute = minute;
	updateCurrentTime();
        updateDisplay();
      }
    };

  //
  // updates the time we display on the time button
  //
  private void updateDisplay() {
    String strTime;
    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
    // Falls back to 12-hour text when no preference has been stored.
    boolean use12hr = true;
    if (sp != null)
	use12hr = sp.getBoolean("12hr", true);
    strTime = StopListStop.printTime(mCurrentTime,use12hr);
    mPickTime.setText(
	    "From: "+(strTime));
  }

  private void updateCurrentTime() {
    // For example 14:05 gives 5*60 + 14*3600 = 50700 seconds.
    mCurrentTime = mMinute*60+mHour*60*60;
  }

  public void onClick(View v) { 
    // Each branch compares the tapped view with a freshly looked-up button; the choosers are
    // started for a result so onActivityResult can continue the flow, while preferences and map
    // are plain launches.
    if (v == findViewById(R.id.button1)) {
      Intent intent = new Intent(this, ListStopsActivity.class);
      intent.putExtra("title","Begin trip from:");
      startActivityForResult(intent, RequestCodeChooseStartStop); 
    } 
    else if (v == findViewById(R.id.viewDeparturesButton)) {
      Intent intent = new Intent(this, ListStopsActivity.class);
      intent.putExtra("title","Departures from:");
      startActivityForResult(intent, RequestCodeChooseDepartureStop); 
    } 
    else if (v == findViewById(R.id.favoritesButton)) {
      Intent intent = new Intent(this, FavoritesActivity.class);
      intent.putExtra("title","Favorites");
      // Passed as an int here, whereas the schedule screen gets the time as a string because it
      // reads it with getStringExtra and parses it.
      intent.putExtra("time",mCurrentTime);
      startActivityForResult(intent, RequestCodeChooseFavorite); 
    } 
    else if (v == findViewById(R.id.prefsButton)) {
      Intent intent = new Intent(this, Preferences.class);
      startActivity(intent);
    } 
    else if (v == findViewById(R.id.viewMapButton)) {
      Intent intent = new Intent(this, MapActivity.class);
      startActivity(intent);
    } 
  }

  protected void onActivityResult (int requestCode,
                                   int resultCode,
                                   Intent intent) {
    super.onActivityResult(requestCode,resultCode,intent);
    // A child that gives up reports why in an "error" extra; without that extra the cancel is
    // silent.
    if (resultCode == Activity.RESULT_CANCELED) {
      String error = null;
      if (intent != null) 
        error = intent.getStringExtra("error");
      if (error != null)
        DialogHelper.showErrorMessage(NextTrainActivity.this,error,getString(R.string.closeError));
    }
    if (resultCode == Activity.RESULT_OK) {
      // OK results for request codes not listed here, such as returns from the schedule screen,
      // are ignored.
      switch (requestCode) {
      case RequestCodeChooseStartStop: {
        String value = intent.getStringExtra("start_stop_id");
        Intent newintent = new Intent(this, ListStopsActivity.class);
        newintent.putExtra("title","Choose Destination:");
        // The schedule request started after the destination choice takes its date from the extras
        // the destination chooser returns, not from this value.
        newintent.putExtra("date",ShowScheduleActivity.getDate(0));
        newintent.putExtra("start_stop_id",value);
        newintent.putExtra("start_stop_name",intent.getStringExtra("start_stop_name"));
        startActivityForResult(newintent, RequestCodeChooseEndStop); 
        break;
      }
      case RequestCodeChooseEndStop: {
	Intent newintent = new Intent(this, ShowScheduleActivity.class);
        newintent.putExtra("title","Available times:");
        newintent.putExtra("date",intent.getStringExtra("date"));
        newintent.putExtra("time",Integer.toString(mCurrentTime));
        newintent.putExtra("start_stop_id",intent.getStringExtra("start_stop_id"));
        newintent.putExtra("start_stop_name",intent.getStringExtra("start_stop_name"));
        newintent.putExtra("end_stop_id",intent.getStringExtra("end_stop_id"));
        newintent.putExtra("end_stop_name",intent.getStringExtra("end_stop_name"));
        startActivityForResult(newintent, RequestCodeShowSchedule); 
	break;
      }
      // Departures omit end_stop_id, which makes ShowScheduleActivity list trains leaving the stop
      // instead of routing to a destination.
      case RequestCodeChooseDepartureStop: {
	Intent newintent = new Intent(this, ShowScheduleActivity.class);
        newintent.putExtra("title","Departures:");
        newintent.putExtra("date",ShowScheduleActivity.getDate(0));
        newintent.putExtra("time",Integer.toString(mCurrentTime));
        newintent.putExtra("start_stop_id",intent.getStringExtra("start_stop_id"));
        newintent.putExtra("start_stop_name",intent.getStringExtra("start_stop_name"));
        startActivityForResult(newintent, RequestCodeShowSchedule); 
	break;
      }
      }
    }
  }

  /**
   * The framework keeps the dialog built here after the first showDialog call, so the picker
   * starts at the hour and minute current at that moment; unknown ids yield null. The false
   * argument selects a 12-hour picker whatever the 12hr preference says.
   */
  protected Dialog onCreateDialog(int id) {
    Dialog td = null;
    switch (id) {
      case TIME_DIALOG_ID:
        td = new TimePickerDialog(this,
	            mTimeSetListener, mHour, mMinute, false);
        break;
    }
    return td;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.main);
    
    // mPickTime must be assigned before updateDisplay runs below, since updateDisplay writes its
    // label.
    mPickTime = (Button) findViewById(R.id.pickTime);
    mPickTime.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        showDialog(TIME_DIALOG_ID);
      }
    });
    // get the current time
    final Calendar c = Calendar.getInstance();
    mHour = c.get(Calendar.HOUR_OF_DAY);
    mMinute = c.get(Calendar.MINUTE);
    updateCurrentTime();
    // display the current time
    updateDisplay();
  }
}
