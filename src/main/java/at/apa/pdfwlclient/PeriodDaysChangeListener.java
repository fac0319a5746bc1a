/*
 * Checks a new value for the delete-by-days period and, if it lies in range, saves it and makes
 * days the active deletion mode; other input shows a toast and is refused.
 */
package at.apa.pdfwlclient;

import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceManager;

import at.apa.pdfwlclient.util.FileUtils;
import at.apa.pdfwlclient.wiblatt.R;

final class PeriodDaysChangeListener implements Preference.OnPreferenceChangeListener
{
  final SettingsActivity activity;
  PeriodDaysChangeListener(SettingsActivity activity)
  {
    this.activity = activity;
  }
  @Override
  public final boolean onPreferenceChange(Preference preference, Object objValue)
  {
    boolean result = true;
    String value = objValue.toString();
    try
    {
      int number = Integer.parseInt(value);
      // Accepts whole numbers 1 to 100: "30" is saved, while "0", "150" or "-5" is refused with
      // the valid-number toast.
      if (number > 0 && number <= 100)
      {
        SharedPreferences.Editor prefEditor = PreferenceManager.getDefaultSharedPreferences(activity.getBaseContext()).edit();
        // Stored as text, as the preference and the shelf read it. Choosing a day period switches the
        // number toggle off.
        prefEditor.putString("settings_period_days", value);
        prefEditor.putBoolean("settings_toogle_days", true);
        prefEditor.putBoolean("settings_toogle_number", false);
        prefEditor.commit();
      }
      else
      {
        FileUtils.showToast(activity, activity.getString(R.string.valid_number));
        // Returning false keeps the preference at its previous value.
        result = false;
      }
    }
    catch (NumberFormatException aE)
    {
      // Text that is not a whole number, such as "7.5" or an empty string, ends up here.
      FileUtils.showToast(activity, activity.getString(R.string.valid_number));
      activity.deleteNumberPreference.setText("");
      result = false;
    }
    return result;
  }
}
