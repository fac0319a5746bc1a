/*
 * Opens a 24-hour time picker preset from the time stored under one push key, or from the given
 * default while nothing is stored yet, and writes the confirmed hour and minute back as a
 * millisecond timestamp. The same instance is both the click listener and the time-set callback,
 * so the key it was built with decides which preference both steps read and write.
 */
package at.apa.pdfwlclient;

import android.app.TimePickerDialog;
import android.preference.Preference;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * Lets the user pick the push window's start or end time and stores it in milliseconds under
 * the preference key.
 */
final class PushTimeClickListener implements Preference.OnPreferenceClickListener, TimePickerDialog.OnTimeSetListener
{
  final SettingsActivity activity;
  final String key;
  final long defaultMillis;
  PushTimeClickListener(SettingsActivity activity, String key, long defaultMillis)
  {
    this.activity = activity;
    this.key = key;
    this.defaultMillis = defaultMillis;
  }
  @Override
  public final boolean onPreferenceClick(Preference preference)
  {
    Calendar cal = Calendar.getInstance();
    cal.setTimeInMillis(APAWlApp.getPreferences().getLong(key, defaultMillis));
    new TimePickerDialog(activity, this, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), true).show();
    return true;
  }
  @Override
  public final void onTimeSet(TimePicker view, int hourOfDay, int minute)
  {
    // The stored value is today's date with the picked time and zero seconds, so only its hour and
    // minute matter when onPreferenceClick reads it back.
    Calendar cal = Calendar.getInstance();
    cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
    cal.set(Calendar.MINUTE, minute);
    cal.set(Calendar.SECOND, 0);
    cal.set(Calendar.MILLISECOND, 0);
    APAWlApp.getPreferences().edit().putLong(key, cal.getTimeInMillis()).commit();
  }
}
