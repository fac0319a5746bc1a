/*
 * Tests SettingsActivity by changing each setting through its preference and reading it back as
 * the rest of the app does, from APAWlApp's preferences and getters. enterText imitates the OK
 * button of an EditTextPreference: the change listener can refuse the text, and otherwise the text
 * is stored. click reaches Preference's non-public performClick through reflection, as a tap in
 * the list would. setUp mounts storage and drains the main looper before it builds the activity,
 * so each test starts from a settled app.
 */
package at.apa.pdfwlclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Method;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import at.apa.pdfwlclient.util.FileUtils;
import at.apa.pdfwlclient.util.LogcatActivity;
import at.apa.pdfwlclient.wiblatt.R;

/**
 * Issue 5: the settings screen; each setting changed through its preference, read back as the app reads it.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	private SettingsActivity activity;
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		AppTestSupport.mountStorage();
		shadowOf(Looper.getMainLooper()).idle();
		prefs = APAWlApp.getPreferences();
		activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
	}

	@Test
	public void passwordIsStoredSaltedAndHashed() throws Exception {
		// the salt init delivered
		String salt = AppTestSupport.standInData().getProperty("salt");
		// The salt is a template containing {password}, taken from the test data.
		APAWlApp.setAboMd5Salt(salt);

		enterText("settings_abonumber", "4711");
		enterText("settings_abopassword", "secret");

		assertEquals("4711", APAWlApp.getAboNumber());
		// The stored value is the md5 hex of the template with {password} replaced, so a template
		// "x{password}y" would give md5 of "xsecrety".
		assertEquals(FileUtils.md5Hex(salt.replace("{password}", "secret")), APAWlApp.getAboPasswordMd5());
	}

	@Test
	public void deleteRuleByDaysOrByCountExcludeEachOther() throws Exception {
		click(activity.deleteDaysTogglePreference);
		assertTrue(enterText("settings_period_days", "5"));

		// what ShelfActivity.deleteIssues reads
		assertTrue(prefs.getBoolean("settings_toogle_days", false));
		// The default of true makes this pass only if the count rule was explicitly stored as off.
		assertFalse(prefs.getBoolean("settings_toogle_number", true));
		assertEquals("5", prefs.getString("settings_period_days", ""));

		click(activity.deleteNumberTogglePreference);
		assertTrue(enterText("settings_delete_number", "7"));

		assertTrue(prefs.getBoolean("settings_toogle_number", false));
		assertFalse(prefs.getBoolean("settings_toogle_days", true));
		assertEquals("7", prefs.getString("settings_delete_number", ""));
		// Switching to the count rule sets the period back to "20" instead of keeping the 5
		// entered before.
		assertEquals("20", prefs.getString("settings_period_days", ""));
	}

	@Test
	public void enteredCountOrPeriodSwitchesItsRuleOn() {
		// Entering a count alone, without touching any toggle, switches the count rule on and the
		// days rule off.
		assertTrue(enterText("settings_delete_number", "7"));

		// what ShelfActivity.deleteIssues reads
		assertTrue(prefs.getBoolean("settings_toogle_number", false));
		assertFalse(prefs.getBoolean("settings_toogle_days", true));
		assertEquals("7", prefs.getString("settings_delete_number", ""));

		assertTrue(enterText("settings_period_days", "5"));

		assertTrue(prefs.getBoolean("settings_toogle_days", false));
		assertFalse(prefs.getBoolean("settings_toogle_number", true));
		assertEquals("5", prefs.getString("settings_period_days", ""));
	}

	@Test
	public void valueThatIsNoNumberOrOutOfRangeIsRefused() {
		assertTrue(enterText("settings_delete_number", "12"));

		// The listener refuses text that is not a number, so "12" stays stored.
		assertFalse(enterText("settings_delete_number", "twelve"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(activity.getString(R.string.valid_number), ShadowToast.getTextOfLatestToast());
		// 101 is refused as out of range; this step does not check for a toast.
		assertFalse(enterText("settings_period_days", "101"));

		assertEquals("12", prefs.getString("settings_delete_number", ""));
	}

	@Test
	public void pushTimesAreEditableOnlyWhenNotImmediately() throws Exception {
		// Immediate push is on by default, so the time pickers start disabled.
		assertFalse(activity.pushFromPreference.isEnabled());

		click(activity.findPreference("KEY_SETTINGS_RECEIVEPUSH_IMMEDIATELY"));
		assertTrue(activity.pushFromPreference.isEnabled());
		assertTrue(activity.pushToPreference.isEnabled());
		assertFalse(prefs.getBoolean("KEY_SETTINGS_RECEIVEPUSH_IMMEDIATELY", true));

		click(activity.pushFromPreference);
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// updateTime sets 6:30, and the positive button hands that time to the activity's
		// listener, which stores it.
		picker.updateTime(6, 30);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// what the push service reads
		Calendar from = Calendar.getInstance();
		// The time is stored in milliseconds and read back in the default time zone; only hour and
		// minute are checked.
		from.setTimeInMillis(prefs.getLong("KEY_SETTINGS_RECEIVEPUSH_FROM", 0L));
		assertEquals(6, from.get(Calendar.HOUR_OF_DAY));
		assertEquals(30, from.get(Calendar.MINUTE));

		click(activity.findPreference("KEY_SETTINGS_RECEIVEPUSH_IMMEDIATELY"));
		assertFalse(activity.pushToPreference.isEnabled());
		assertTrue(prefs.getBoolean("KEY_SETTINGS_RECEIVEPUSH_IMMEDIATELY", false));
	}

	@Test
	public void logcatEntryOpensLogViewer() throws Exception {
		click(activity.findPreference("settings_logcat"));

		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(LogcatActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void settingsOpenFromOptionsMenu() throws Exception {
		SearchActivity screen = Robolectric.buildActivity(SearchActivity.class).setup().get();
		// clickMenuItem returns true only if the menu handled the item.
		assertTrue(shadowOf(screen).clickMenuItem(R.id.menu_item_options_settings));
		assertEquals(SettingsActivity.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	/** As the EditTextPreference dialog's OK does: the change listener decides, then the text is stored. */
	private boolean enterText(String key, String text) {
		EditTextPreference preference = (EditTextPreference) activity.findPreference(key);
		Preference.OnPreferenceChangeListener listener = preference.getOnPreferenceChangeListener();
		// A preference without a listener accepts any text, as the plain dialog would.
		if (listener == null || listener.onPreferenceChange(preference, text)) {
			preference.setText(text);
			return true;
		}
		return false;
	}

	/** A tap on the preference in the list. */
	private void click(Preference preference) throws Exception {
		// performClick(PreferenceScreen) is not public, hence setAccessible; the idle afterwards
		// runs what the click posted, such as a dialog.
		Method performClick = Preference.class.getDeclaredMethod("performClick", PreferenceScreen.class);
		performClick.setAccessible(true);
		performClick.invoke(preference, activity.getPreferenceScreen());
		shadowOf(Looper.getMainLooper()).idle();
	}
}
