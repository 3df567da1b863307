/*
 * Holds database handles shared by the activities across the process.
 */
package com.dorlator;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

public class NextTrainApplication extends Application {

  DBManager dbm;
  SQLiteDatabase favoritesDB;
}
