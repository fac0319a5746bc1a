/*
 * Hands a changed subscription password, cast to String, to APAWlApp.storeAboPasswordMd5 and
 * returns true so the preference accepts the new value.
 */
package at.apa.pdfwlclient;

import android.preference.Preference;

/**
 * Stores the salted hash of a changed subscription password, which issueDetails sends.
 */
final class AboPasswordChangeListener implements Preference.OnPreferenceChangeListener
{
  @Override
  public final boolean onPreferenceChange(Preference preference, Object objValue)
  {
    APAWlApp.storeAboPasswordMd5((String) objValue);
    return true;
  }
}
