/*
 * Opens the settings screen of MainActivity and checks that its preference entries are built from
 * the app metadata. It also checks that entries with no target are removed and that clicking each
 * entry starts an activity, clears data, resets consent or changes the locale. open builds the
 * activity, clicks Menu.FIRST and takes the fragment from android.R.id.content. Tests change
 * metadata, GDPR consent or shared preferences before calling open, so the screen is built from
 * those values.
 */
package com.wellaren.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.TwoStatePreference;
import android.view.Menu;

import com.michaelflisar.gdprdialog.GDPR;
import com.michaelflisar.gdprdialog.GDPRConsent;
import com.takisoft.fix.support.v7.preference.EditTextPreference;
import com.wellaren.activity.AboutActivity;
import com.wellaren.activity.MainActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.metadata.MetadataSetting;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {
	/**
	 * Content Uri of the search suggestion provider; suggestions counts its rows.
	 */
	private static final Uri SUGGESTIONS = Uri.parse("content://com.daily.win.bettingtips.suggestion.provider/suggestions");
	private ApplicationContext app;
	private MainActivity activity;
	private SettingsFragment settings;

	@Before
	public void setUp() {
		app = (ApplicationContext) RuntimeEnvironment.getApplication();
	}

	private void open() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// The second idle lets the fragment transaction that Menu.FIRST triggers commit before the
		// fragment is looked up.
		shadowOf(activity).clickMenuItem(Menu.FIRST);
		shadowOf(Looper.getMainLooper()).idle();
		// The cast fails if the settings fragment did not take the content container.
		settings = (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
	}

	private Preference find(String key) {
		return settings.findPreference(key);
	}

	private Intent next() {
		return shadowOf(app).getNextStartedActivity();
	}

	private int suggestions() {
		// Passing no selection counts every stored suggestion.
		Cursor cursor = app.getContentResolver().query(SUGGESTIONS, null, null, null, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	@Test
	public void buildsTheScreenFromTheMetadataAndEachEntryDoesItsJob() {
		open();
		// Opening the screen logs "screen Settings" under the Tracker tag.
		assertTrue(ShadowLog.getLogsForTag("Tracker").stream().anyMatch(log -> log.msg.equals("screen Settings")));
		ListPreference language = (ListPreference) find("SETTINGS_DISPLAY_LANGUAGEV3");
		assertArrayEquals(new CharSequence[] { "English", "Español" }, language.getEntries());
		assertArrayEquals(new CharSequence[] { "en", "es" }, language.getEntryValues());
		// Build.MODEL is inserted into two signature options, so the expected strings follow
		// whatever device Robolectric reports.
		assertArrayEquals(new CharSequence[] { "None", "Sent from my " + Build.MODEL + " using Daily Tips", "Sent from my " + Build.MODEL, "Customize" },
				((ListPreference) find("SETTINGS_FORUMS_SIGNATURE_OPTION")).getEntries());
		assertEquals("Signature", ((EditTextPreference) find("SETTINGS_FORUMS_SIGNATURE_CUSTOMIZE")).getDialogTitle());
		// No GDPR entry appears when the test has not set a consent.
		assertNull(find("SETTINGS_GDPR"));

		find("SETTINGS_ABOUT").performClick();
		assertEquals(AboutActivity.class.getName(), next().getComponent().getClassName());

		find("SETTINGS_FEEDBACK").performClick();
		// Feedback starts a chooser whose EXTRA_INTENT holds the mail intent, carrying the
		// recipient, a subject with version 1.0 and a body with the source version.
		Intent mail = next().getParcelableExtra(Intent.EXTRA_INTENT);
		assertArrayEquals(new String[] { "feedback@example.com" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Daily Tips (1.0) Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Source Version Name: 3.2.0"));

		find("SETTINGS_HELP").performClick();
		Intent help = next();
		assertEquals(Uri.parse("https://example.com/help"), help.getData());
		// The help link is opened in a new task.
		assertTrue((help.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		find("SETTINGS_PRIVACY_POLICY").performClick();
		assertEquals(Uri.parse("https://example.com/privacy"), next().getData());

		ContentValues query = new ContentValues();
		query.put("query", "odds");
		query.put("date", System.currentTimeMillis());
		// One inserted row, with a query and a date, gives a count of 1 before clearing.
		app.getContentResolver().insert(SUGGESTIONS, query);
		assertEquals(1, suggestions());
		find("SETTINGS_CLEARSEARCHHISTORY").performClick();
		assertEquals(0, suggestions());
		// Once the history is cleared, the entry is disabled.
		assertFalse(find("SETTINGS_CLEARSEARCHHISTORY").isEnabled());

		// Choosing "es" changes the locale of both the activity and the application resources.
		language.setValue("es");
		assertEquals("es", activity.getResources().getConfiguration().getLocales().get(0).getLanguage());
		assertEquals("es", app.getResources().getConfiguration().getLocales().get(0).getLanguage());
	}

	@Test
	public void entriesWithoutTargetsAreRemoved() {
		MetadataSetting setting = app.metadata.MetadataSetting;
		// Blank spaces, null and an empty string each count as no target, and the flag set to
		// false removes the language list.
		setting.PrivacyPolicyUrl = "  ";
		setting.HelpLink = null;
		setting.FeedbackEmail = "";
		setting.IsShowDisplayLanguage = false;
		// With the module at index 2 removed, the forums category is expected to be gone.
		app.dataManager.getModules().remove(2);
		open();
		assertNull(find("SETTINGS_PRIVACY_POLICY"));
		assertNull(find("SETTINGS_HELP"));
		assertNull(find("SETTINGS_FEEDBACK"));
		assertNull(find("SETTINGS_DISPLAY_LANGUAGEV3"));
		assertNull(find("SETTINGS_FORUMS"));
		// About has no metadata target and always stays.
		assertNotNull(find("SETTINGS_ABOUT"));
	}

	@Test
	public void gdprEntryShowsForAGivenConsentAndResetsIt() {
		// Setting a consent before open makes the GDPR entry appear.
		GDPR.getInstance().getConsentState().consent = GDPRConsent.NON_PERSONAL_CONSENT_ONLY;
		open();
		find("SETTINGS_GDPR").performClick();
		// A click resets consent to UNKNOWN and then disables the entry.
		assertEquals(GDPRConsent.UNKNOWN, GDPR.getInstance().getConsentState().consent);
		assertFalse(find("SETTINGS_GDPR").isEnabled());
	}

	@Test
	public void dependentEntriesFollowTheirSwitches() {
		// Writes the default shared preferences file, named after the package plus "_preferences"
		// with mode 0. commit writes at once, so the switch is off before open reads it.
		app.getSharedPreferences(app.getPackageName() + "_preferences", 0).edit().putBoolean("SETTINGS_UPDATES_AUTOV3", false).commit();
		open();
		assertFalse(find("SETTINGS_UPDATES_UPDATEINTERVALV3").isEnabled());
		// One click turns the switch on, which enables the interval entry that depends on it.
		find("SETTINGS_UPDATES_AUTOV3").performClick();
		assertTrue(((TwoStatePreference) find("SETTINGS_UPDATES_AUTOV3")).isChecked());
		assertTrue(find("SETTINGS_UPDATES_UPDATEINTERVALV3").isEnabled());

		assertTrue(find("SETTINGS_NOTIFICATIONS_VIBRATEV3").isEnabled());
		// Vibrate starts enabled, so the notification switch starts on, and one click turns it off
		// and disables its three dependents.
		find("SETTINGS_NOTIFICATIONS_NOTIFICATIONV3").performClick();
		assertFalse(find("SETTINGS_NOTIFICATIONS_RINGTONEV3").isEnabled());
		assertFalse(find("SETTINGS_NOTIFICATIONS_VIBRATEV3").isEnabled());
		assertFalse(find("SETTINGS_NOTIFICATIONS_FLASHLIGHTV3").isEnabled());
	}
}
