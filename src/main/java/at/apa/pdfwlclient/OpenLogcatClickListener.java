/*
 * Opens LogcatActivity from a settings entry, building the intent from the preference's context
 * and starting it through the settings activity; returning true marks the click as handled.
 */
package at.apa.pdfwlclient;

import android.content.Intent;
import android.preference.Preference;

import at.apa.pdfwlclient.util.LogcatActivity;

final class OpenLogcatClickListener implements Preference.OnPreferenceClickListener
{
  final SettingsActivity activity;
  OpenLogcatClickListener(SettingsActivity activity)
  {
    this.activity = activity;
  }
  @Override
  public final boolean onPreferenceClick(Preference preference)
  {
    Intent intent = new Intent(preference.getContext(), LogcatActivity.class);
    activity.startActivity(intent);
    return true;
  }
}
