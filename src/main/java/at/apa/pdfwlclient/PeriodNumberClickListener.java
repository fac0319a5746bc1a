package at.apa.pdfwlclient;

import android.preference.Preference;

/**
 * On a click of the number entry, switches the deletion mode to number and resets the days entry
 * to 20.
 */
final class PeriodNumberClickListener implements Preference.OnPreferenceClickListener
{
  final SettingsActivity activity;
  PeriodNumberClickListener(SettingsActivity activity)
  {
    this.activity = activity;
  }
  @Override
  public final boolean onPreferenceClick(Preference preference)
  {
    activity.deleteDaysTogglePreference.setChecked(false);
    // After the line above the days toggle is false, so this turns number on whenever it was off.
    if(!activity.deleteDaysTogglePreference.isChecked() && !activity.deleteNumberTogglePreference.isChecked())
    {
      activity.deleteNumberTogglePreference.setChecked(true);
    }
    activity.deleteDaysPreference.setText("20");
    return true;
  }
}
