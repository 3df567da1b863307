/*
 * Gives list screens shared access to the schedule database through the application-wide
 * DBManager, to a favorites database, and to the default shared preferences. The favorites
 * database is opened once per process in the app's files directory and its table is created if
 * absent.
 */
package com.dorlator;

import android.app.ListActivity;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;

import java.io.File;

public abstract class NextTrainListActivity extends ListActivity {

  protected SharedPreferences preferences;

  protected NextTrainApplication thisApp(){
    return (NextTrainApplication) getApplication();
  }

  public String getDatabaseOutputName() { return "db.sqlite"; }

  public String getFavoriteDatabaseName() { return "db.sqlite"; }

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

  /**
   * Opens or creates favorites.sqlite on first call and keeps the handle on the application;
   * stop_id and stop_name may be null, while the start stop and date are required.
   */
  protected SQLiteDatabase getFavoritesDB() {
    NextTrainApplication nta = thisApp();
    if (nta.favoritesDB == null){
      File filesdir = this.getFilesDir();
      filesdir.mkdirs();
      File myPath = new File(filesdir,"favorites.sqlite");
      nta.favoritesDB =  SQLiteDatabase.openDatabase(
                             myPath.getAbsolutePath(), null, SQLiteDatabase.CREATE_IF_NECESSARY);
      nta.favoritesDB.execSQL("CREATE TABLE IF NOT EXISTS favorites(id INTEGER PRIMARY KEY, start_id text NOT NULL, start_name text NOT NULL, stop_id text, stop_name text, date timestamp NOT NULL)");
    }
    return nta.favoritesDB;
  }

  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Subclasses must call super.onCreate before touching preferences, which stays null until this
    // line runs.
    preferences = PreferenceManager.getDefaultSharedPreferences(this);
  }

}
