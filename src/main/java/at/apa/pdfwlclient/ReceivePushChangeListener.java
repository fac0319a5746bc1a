package at.apa.pdfwlclient;

import android.content.SharedPreferences;
import android.preference.Preference;

final class ReceivePushChangeListener implements Preference.OnPreferenceChangeListener
{
  final SettingsActivity activity;
  ReceivePushChangeListener(SettingsActivity activity)
  {
    this.activity = activity;
  }
  @Override
  public final boolean onPreferenceChange(Preference preference, Object objValue)
  {
    SharedPreferences.Editor editor = APAWlApp.getPreferences().edit();
    // objValue is compared as text, so any value other than "true" stores false.
    if(objValue.toString().equals("true"))
    {
      editor.putBoolean("KEY_SETTINGS_RECEIVEPUSH", true);
    }
    else
    {
      editor.putBoolean("KEY_SETTINGS_RECEIVEPUSH", false);
    }
    // commit writes synchronously before the framework is told to accept the change.
    editor.commit();
    return true;
  }
}
