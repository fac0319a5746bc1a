package at.apa.pdfwlclient;

import android.content.SharedPreferences;
import android.preference.Preference;

import com.google.android.gcm.GCMRegistrar;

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
    // The setting registers or unregisters with GCM, with the sender id GCMIntentService uses.
    if(objValue.toString().equals("true"))
    {
      editor.putBoolean("KEY_SETTINGS_RECEIVEPUSH", true);
      GCMRegistrar.register(activity, "YOUR_GCM_SENDER_ID");
    }
    else
    {
      editor.putBoolean("KEY_SETTINGS_RECEIVEPUSH", false);
      GCMRegistrar.unregister(activity);
    }
    // commit writes synchronously before the framework is told to accept the change.
    editor.commit();
    return true;
  }
}
