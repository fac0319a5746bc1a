/*
 * On a click of the days entry, switches the deletion mode to days and resets the number entry to
 * 20.
 */
package at.apa.pdfwlclient;

import android.preference.Preference;

final class PeriodDaysClickListener implements Preference.OnPreferenceClickListener
{
  final SettingsActivity activity;
  PeriodDaysClickListener(SettingsActivity activity)
  {
    this.activity = activity;
  }
  @Override
  public final boolean onPreferenceClick(Preference preference)
  {
    activity.deleteNumberTogglePreference.setChecked(false);
    // After the line above the number toggle is false, so this turns days on whenever it was off.
    if(!activity.deleteDaysTogglePreference.isChecked() && !activity.deleteNumberTogglePreference.isChecked())
    {
      activity.deleteDaysTogglePreference.setChecked(true);
    }
    activity.deleteNumberPreference.setText("20");
    return true;
  }
}
