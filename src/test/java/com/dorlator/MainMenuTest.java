/*
 * Exercises the main menu: its button labels and the From time it starts with, the time picker,
 * and the 12hr preference changing the time format on the menu, schedule and stop screens alike.
 */
package com.dorlator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.preference.CheckBoxPreference;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import org.junit.Test;

public class MainMenuTest extends Screens {

  @Test
  public void startShowsTheMenuWithTheTimeNow() {
    String before = fromNow();
    Activity menu = mainMenu();
    String after = fromNow();
    assertEquals(Arrays.asList("Find Next Train", "View Departures", "Favorites", "Preferences", "View Map"),
        Arrays.asList(text(menu, R.id.button1), text(menu, R.id.viewDeparturesButton),
            text(menu, R.id.favoritesButton), text(menu, R.id.prefsButton), text(menu, R.id.viewMapButton)));
    String shown = text(menu, R.id.pickTime);
    // The clock can pass into a new minute while the menu starts, so the shown text may equal
    // either the reading taken before or after; the message prints what was shown.
    assertTrue(shown, shown.equals(before) || shown.equals(after));
  }

  static String fromNow() {
    Calendar now = Calendar.getInstance();
    // Builds the label expected on the menu: hour without a leading zero and a lowercase am or pm,
    // in US English, so 19:05 gives From: 7:05 pm.
    return "From: " + new SimpleDateFormat("h:mm a", Locale.US).format(now.getTime()).toLowerCase(Locale.US);
  }

  @Test
  public void pickingATimeShowsItOnTheButton() {
    Activity menu = mainMenu();
    pickTime(menu, 19, 5);
    assertEquals("From: 7:05 pm", text(menu, R.id.pickTime));
  }

  @Test
  public void twelveHourPreferenceSwitchesEveryTimeShown() {
    Activity menu = mainMenu();
    click(menu, R.id.prefsButton);
    // The settings screen is started with startActivity, not for result, so it is taken from
    // getNextStartedActivity rather than through next().
    Preferences settings = (Preferences) start(shadowOf(menu).getNextStartedActivity());
    CheckBoxPreference twelveHour = (CheckBoxPreference) settings.findPreference("12hr");
    assertTrue(twelveHour.isChecked());

    // Tapping row 0 turns off the one preference, 12hr, so the same 13:05 now shows in 24-hour
    // form on every screen after.
    tap(settings, 0);
    pickTime(menu, 13, 5);
    assertEquals("From: 13:05", text(menu, R.id.pickTime));
    click(menu, R.id.button1);
    Activity schedule = next(chooseStops(menu, "Dogwood", "Elm"));
    assertEquals(Arrays.asList(trip("Dogwood Line", "Dogwood", "13:20", "Elm", "13:50")), rows(schedule));
    tap(schedule, 0);
    assertEquals("Route: Dogwood Line\nStop: Dogwood\nArrive: 13:20\nDepart: 13:20", rows(next(schedule)).get(0));

    // A second tap turns 12hr back on, and the same times are checked again in 12-hour form.
    tap(settings, 0);
    assertTrue(twelveHour.isChecked());
    pickTime(menu, 13, 5);
    assertEquals("From: 1:05 pm", text(menu, R.id.pickTime));
    click(menu, R.id.button1);
    assertEquals(Arrays.asList(trip("Dogwood Line", "Dogwood", "1:20 pm", "Elm", "1:50 pm")),
        rows(next(chooseStops(menu, "Dogwood", "Elm"))));
  }
}
