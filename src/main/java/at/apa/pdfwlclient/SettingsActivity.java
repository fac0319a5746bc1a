/*
 * Builds the settings screen from its XML resource, looks up the preferences by key and gives each
 * its own listener class for the subscription password, the auto-delete count and days, the push
 * switches and the push time window. It also fills the info entry's summary with the app version
 * and device id. It enables the push time entries only when immediate delivery is off. All the
 * work happens in onCreate, and the lookups must follow addPreferencesFromResource, because
 * findPreference only finds preferences that have already been added.
 */
package at.apa.pdfwlclient;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import at.apa.pdfwlclient.wiblatt.R;

/**
 * Settings screen: subscription login, auto-delete, push and the logcat/info entries
 * (res/xml/settings.xml).
 */
public class SettingsActivity extends PreferenceActivity {

	/**
	 * Kept as fields so that the listeners, which are given this activity, can reach the
	 * auto-delete and push time preferences.
	 */
	EditTextPreference deleteNumberPreference;
	EditTextPreference deleteDaysPreference;
	CheckBoxPreference deleteNumberTogglePreference;
	CheckBoxPreference deleteDaysTogglePreference;
	Preference pushFromPreference;
	Preference pushToPreference;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);

		deleteNumberPreference = (EditTextPreference) findPreference("settings_delete_number");
		deleteDaysPreference = (EditTextPreference) findPreference("settings_period_days");
		deleteNumberTogglePreference = (CheckBoxPreference) findPreference("settings_toogle_number");
		deleteDaysTogglePreference = (CheckBoxPreference) findPreference("settings_toogle_days");
		pushFromPreference = findPreference("KEY_SETTINGS_RECEIVEPUSH_FROM");
		pushToPreference = findPreference("KEY_SETTINGS_RECEIVEPUSH_TO");

		findPreference("settings_abopassword").setOnPreferenceChangeListener(new AboPasswordChangeListener());
		deleteDaysPreference.setOnPreferenceChangeListener(new PeriodDaysChangeListener(this));
		deleteNumberPreference.setOnPreferenceChangeListener(new DeleteNumberChangeListener(this));
		deleteDaysTogglePreference.setOnPreferenceClickListener(new PeriodDaysClickListener(this));
		deleteNumberTogglePreference.setOnPreferenceClickListener(new PeriodNumberClickListener(this));
		findPreference("KEY_SETTINGS_RECEIVEPUSH").setOnPreferenceChangeListener(new ReceivePushChangeListener(this));
		findPreference("KEY_SETTINGS_RECEIVEPUSH_IMMEDIATELY").setOnPreferenceChangeListener(
				new ReceivePushImmediatelyChangeListener(this));
		// Both time entries share PushTimeClickListener. The key decides which value is read and
		// written, and the default applies until a time has been stored.
		pushFromPreference.setOnPreferenceClickListener(
				new PushTimeClickListener(this, "KEY_SETTINGS_RECEIVEPUSH_FROM", APAWlApp.dayStartMillis));
		pushToPreference.setOnPreferenceClickListener(
				new PushTimeClickListener(this, "KEY_SETTINGS_RECEIVEPUSH_TO", APAWlApp.dayEndMillis));
		findPreference("settings_logcat").setOnPreferenceClickListener(new OpenLogcatClickListener(this));

		Preference info = findPreference("settings_info");
		info.setOnPreferenceClickListener(new NoOpPreferenceClickListener(this));
		// Starts empty, so if the package lookup fails the summary still shows the device id on
		// its own line.
		String version = "";
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// no version shown
		}
		info.setSummary(version + "\n" + APAWlApp.getUdid());

		// the from/to times only apply when pushes are not delivered immediately
		boolean immediately = APAWlApp.getPreferences().getBoolean("KEY_SETTINGS_RECEIVEPUSH_IMMEDIATELY", true);
		pushFromPreference.setEnabled(!immediately);
		pushToPreference.setEnabled(!immediately);
	}
}
