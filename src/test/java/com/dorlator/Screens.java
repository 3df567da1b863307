/*
 * Helpers shared by the screen tests. Activities are built with Robolectric from the intents the
 * app itself started. next() records each child with its parent and request code, so back() can
 * hand the child's result to its parent later. Every user action is followed by idle(), so work
 * posted to the main looper runs before anything is checked. rows() reads a list screen through
 * its adapter's toString, and trip() builds the text a trip row is expected to show.
 */
package com.dorlator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Adapter;
import android.widget.TextView;
import com.dorlator.lirr.LirrNextTrain;
import java.util.ArrayList;
import java.util.List;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Drives the app's screens the way a user does: each screen is started from the intent that the
 * one before it started, and its result is handed back to that one.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Screens {

  Activity start(Intent intent) {
    Class<? extends Activity> screen;
    try {
      // Loads the activity class named by the intent's component; an unknown name fails the test
      // with an AssertionError.
      screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
    } catch (ClassNotFoundException e) {
      throw new AssertionError(e);
    }
    // setup() runs the activity through create, start and resume with this intent, so the screen
    // sees the extras the app passed.
    return Robolectric.buildActivity(screen, intent).setup().get();
  }

  LirrNextTrain mainMenu() {
    return Robolectric.buildActivity(LirrNextTrain.class).setup().get();
  }

  void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  void click(Activity screen, int id) {
    screen.findViewById(id).performClick();
    idle();
  }

  /** Opens the main menu's time picker and sets the time there. */
  void pickTime(Activity mainMenu, int hour, int minute) {
    click(mainMenu, R.id.pickTime);
    // Takes the dialog the click has just shown; setting the time and pressing the positive button
    // deliver it to the menu's listener.
    TimePickerDialog picker = (TimePickerDialog) ShadowAlertDialog.getLatestDialog();
    picker.updateTime(hour, minute);
    picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    idle();
  }

  String text(Activity screen, int id) {
    return ((TextView) screen.findViewById(id)).getText().toString();
  }

  /** Starts the screen that parent asked for with startActivityForResult. */
  Activity next(Activity parent) {
    // Only screens started for result are found here, and each call takes the next pending one
    // from the shadow's queue.
    ShadowActivity.IntentForResult started = shadowOf(parent).getNextStartedActivityForResult();
    assertNotNull("no screen started", started);
    Activity child = start(started.intent);
    // Child, parent and request code, in that order, as back() reads them.
    requests.add(new Object[] {child, parent, started.requestCode});
    return child;
  }

  /**
   * Grows for the whole test and is never cleared; back() takes the first entry whose child is the
   * same object.
   */
  private final List<Object[]> requests = new ArrayList<>();

  /** Hands the finished child's result to the screen that started it. */
  Activity back(Activity child) {
    for (Object[] request : requests) {
      if (request[0] == child) {
        Activity parent = (Activity) request[1];
        // Result code and intent are read from the child as it last set them.
        shadowOf(parent).callOnActivityResult((Integer) request[2],
            shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
        return parent;
      }
    }
    throw new AssertionError("not started by next()");
  }

  List<String> rows(Activity list) {
    Adapter adapter = ((ListActivity) list).getListView().getAdapter();
    List<String> rows = new ArrayList<>();
    // A list screen with no adapter yet yields an empty list instead of failing.
    for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
      rows.add(adapter.getItem(i).toString());
    }
    return rows;
  }

  /** Taps the row that shows text, then goes back to the screen that started this one. */
  Activity choose(Activity list, String text) {
    int position = rows(list).indexOf(text);
    // On failure the message names the screen and lists all its rows.
    assertTrue(list.getClass().getSimpleName() + " has no row " + text + ": " + rows(list), position >= 0);
    tap(list, position);
    return back(list);
  }

  void tap(Activity list, int position) {
    ((ListActivity) list).getListView().performItemClick(null, position, position);
    idle();
  }

  /** Picks a start and, where destination is not null, a destination from the stop lists. */
  Activity chooseStops(Activity parent, String start, String destination) {
    choose(next(parent), start);
    // next(parent) is called again after the first choice has been handed back, so it picks up the
    // list the parent started for the destination; with a null destination the parent is returned
    // at once.
    return destination == null ? parent : choose(next(parent), destination);
  }

  void assertErrorDialog(String message) {
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals(message, shadowOf(dialog).getMessage().toString());
    // The error dialog's positive button must read Close.
    assertEquals("Close", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
  }

  static String trip(String route, String from, String departs, String to, String arrives) {
    // For example, trip("Alder Line", "Alder", "7:00 am", "Cedar", "7:30 am") gives Route: Alder
    // Line, Depart: Alder @ 7:00 am and Arrive: Cedar @ 7:30 am on three lines.
    return "Route: " + route + "\nDepart: " + from + " @ " + departs + "\nArrive: " + to + " @ " + arrives;
  }
}
