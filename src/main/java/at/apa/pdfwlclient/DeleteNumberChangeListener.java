/*
 * Checks a new value for the delete-by-number setting and, when it is accepted, saves it along
 * with the two toggles that choose between deleting by count and by days.
 */
package at.apa.pdfwlclient;

import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceManager;

import at.apa.pdfwlclient.util.FileUtils;
import at.apa.pdfwlclient.wiblatt.R;

final class DeleteNumberChangeListener implements Preference.OnPreferenceChangeListener
{
  final SettingsActivity activity;
  DeleteNumberChangeListener(SettingsActivity activity)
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
      // Accepts whole numbers 1 to 100: "20" is saved, while "0" or "101" shows the toast and is
      // refused.
      if (number > 0 && number <= 100)
      {
        SharedPreferences.Editor prefEditor = PreferenceManager.getDefaultSharedPreferences(activity.getBaseContext()).edit();
        prefEditor.putString("settings_delete_number", value);
        // Turning the number mode on turns the days mode off, so only one toggle is true after the
        // commit.
        prefEditor.putBoolean("settings_toogle_number", true);
        prefEditor.putBoolean("settings_toogle_days", false);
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
      // Text that is not a whole number, such as "abc" or an empty string, ends up here.
      FileUtils.showToast(activity, activity.getString(R.string.valid_number));
      result = false;
    }
    return result;
  }
}
