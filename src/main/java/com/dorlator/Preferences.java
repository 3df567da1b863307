/*
 * Settings screen whose whole content is inflated from the preferences XML resource as the
 * activity is created.
 */
package com.dorlator;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Settings screen. Its one setting, "12hr", chooses 12- or 24-hour times.
 */
public class Preferences extends PreferenceActivity {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    addPreferencesFromResource(R.xml.preferences);
  }
}
