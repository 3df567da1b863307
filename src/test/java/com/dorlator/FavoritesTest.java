/*
 * Exercises the favorites screen end to end. It starts empty, then adds a trip favorite and a
 * departure-only favorite through the options menu. It reopens the screen to show both were stored
 * and opens each into its schedule. Last, it deletes one through the long-press dialog and checks
 * the SQLite file directly. The time is picked at 6:30 first, so the trip favorite lists the same
 * train as ScheduleTest expects.
 */
package com.dorlator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.ListActivity;
import android.database.sqlite.SQLiteDatabase;
import android.view.Window;
import java.io.File;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class FavoritesTest extends Screens {

  Activity openFavorites(Activity menu) {
    click(menu, R.id.favoritesButton);
    return next(menu);
  }

  void add(Activity favorites, int kind, String start, String destination) {
    // Runs the options-menu item with the given id as if chosen, so kind decides whether a trip or
    // a departure favorite is added; chooseStops then answers the stop lists it opens.
    favorites.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, kind, 0);
    idle();
    chooseStops(favorites, start, destination);
  }

  List<String> sorted(List<String> rows) {
    // Sorts in natural order, because only which favorites come back is asserted, not their order.
    rows.sort(null);
    return rows;
  }

  @Test
  public void favoritesAreSavedOpenedAndDeleted() {
    Activity menu = mainMenu();
    pickTime(menu, 6, 30);
    Activity favorites = openFavorites(menu);
    assertEquals("Favorites", text(favorites, R.id.title));
    assertEquals(Arrays.asList(), rows(favorites));
    assertFalse(favorites.isFinishing());

    add(favorites, R.id.AddFavoriteTrip, "Alder", "Elm");
    add(favorites, R.id.AddFavoriteDeparture, "Birch", null);
    // Finishing and reopening makes a fresh screen load the list again, so the rows show the
    // favorites were kept, not just displayed.
    favorites.finish();
    favorites = openFavorites(menu);
    assertEquals(Arrays.asList("Alder \u2192 Elm", "Birch \u2192 <Anywhere>"), sorted(rows(favorites)));

    tap(favorites, rows(favorites).indexOf("Alder \u2192 Elm"));
    Activity schedule = next(favorites);
    assertEquals("Available times:", text(schedule, R.id.title));
    assertEquals(Arrays.asList(ScheduleTest.ALDER_TO_ELM), rows(schedule));
    int departure = rows(favorites).indexOf("Birch \u2192 <Anywhere>");
    tap(favorites, departure);
    assertEquals(trip("Alder Line", "Birch", "7:15 am", "Cedar", "7:30 am"), rows(next(favorites)).get(0));

    ((ListActivity) favorites).getListView().getChildAt(departure).performLongClick();
    idle();
    // Picks the first item of the long-press menu, which the following assertions show removes the
    // Birch favorite.
    ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
    idle();
    assertEquals(Arrays.asList("Alder \u2192 Elm"), rows(favorites));
    // Opens the favorites file directly and read-only, to confirm the delete reached storage and
    // not just the list.
    SQLiteDatabase saved = SQLiteDatabase.openDatabase(
        new File(favorites.getFilesDir(), "favorites.sqlite").getPath(), null, SQLiteDatabase.OPEN_READONLY);
    assertEquals(1, saved.rawQuery("SELECT id FROM favorites", null).getCount());
  }
}
