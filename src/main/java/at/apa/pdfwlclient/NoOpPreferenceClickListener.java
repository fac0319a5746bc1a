/*
 * Reports preference clicks as handled without doing anything; the settings activity is stored but
 * onPreferenceClick does not use it.
 */
package at.apa.pdfwlclient;

import android.preference.Preference;

final class NoOpPreferenceClickListener implements Preference.OnPreferenceClickListener
{
  final SettingsActivity activity;
  NoOpPreferenceClickListener(SettingsActivity activity)
  {
    this.activity = activity;
  }
  @Override
  public final boolean onPreferenceClick(Preference preference)
  {
    return true;
  }
}
