/*
 * Saves whether pushes arrive immediately and enables the from and to entries only while that
 * setting is off; only the text "true" counts as on.
 */
package at.apa.pdfwlclient;

import android.content.SharedPreferences;
import android.preference.Preference;

final class ReceivePushImmediatelyChangeListener implements Preference.OnPreferenceChangeListener
{
  final SettingsActivity activity;
  ReceivePushImmediatelyChangeListener(SettingsActivity activity)
  {
    this.activity = activity;
  }
  @Override
  public final boolean onPreferenceChange(Preference preference, Object objValue)
  {
    SharedPreferences.Editor editor = APAWlApp.getPreferences().edit();
    if(objValue.toString().equals("true"))
    {
      editor.putBoolean("KEY_SETTINGS_RECEIVEPUSH_IMMEDIATELY", true);
      // The from and to entries stay disabled while immediate delivery is on and are enabled again
      // when it is turned off.
      activity.pushFromPreference.setEnabled(false);
      activity.pushToPreference.setEnabled(false);
    }
    else
    {
      editor.putBoolean("KEY_SETTINGS_RECEIVEPUSH_IMMEDIATELY", false);
      activity.pushFromPreference.setEnabled(true);
      activity.pushToPreference.setEnabled(true);
    }
    editor.commit();
    // Returning true lets the preference keep the new value as well.
    return true;
  }
}
