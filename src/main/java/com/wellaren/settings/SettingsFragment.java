/*
 * Builds the settings screen and reacts to taps on it. onCreatePreferencesFix(...) inflates the
 * preference tree and keeps the entries it needs in fields. It then prunes the help, feedback,
 * privacy, GDPR, forum and language entries based on the application metadata and the loaded
 * modules, fills the language and signature choice lists, and adds change listeners that enable or
 * disable dependent entries. onPreferenceTreeClick(...) compares the tapped preference with those
 * fields to open the about screen, build a feedback e-mail, open links, reset consent or clear
 * search suggestions. appContext is set during creation and read by the click handler, so clicks
 * depend on creation having run first.
 */
package com.wellaren.settings;

import android.content.Intent;
import android.content.SearchRecentSuggestionsProvider;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.provider.SearchRecentSuggestions;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceScreen;

import com.wellaren.activity.AboutActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.Module;
import com.wellaren.manager.ErrorLogger;
import com.wellaren.metadata.MetadataLanguage;
import com.wellaren.util.ContextHelper;
import com.daily.win.bettingtips.R;
import com.michaelflisar.gdprdialog.GDPR;
import com.michaelflisar.gdprdialog.GDPRConsent;
import com.takisoft.fix.support.v7.preference.EditTextPreference;
import com.takisoft.fix.support.v7.preference.PreferenceCategory;
import com.takisoft.fix.support.v7.preference.PreferenceFragmentCompat;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Settings screen. Preferences are looked up by key from R.xml.settings in
 * onCreatePreferencesFix(...). Entries with no configured target are then removed, so some fields
 * can point to preferences that are no longer shown.
 */
public final class SettingsFragment extends PreferenceFragmentCompat {
	/**
	 * Forum signature choices. Either one stays null when the inflated XML has no preference with
	 * the matching key, which the null checks in onCreatePreferencesFix(...) allow for.
	 */
	private ListPreference signatureOptionPreference;
	private EditTextPreference signatureCustomizePreference;

	/**
	 * Cast to PreferenceScreen when looked up, so its key must map to that type in the XML. It is
	 * disabled after its first tap.
	 */
	private PreferenceScreen clearSearchHistoryPreference;

	/**
	 * Click targets that are compared by identity. A field keeps its value after its entry is
	 * removed from a category, but that entry can no longer be tapped.
	 */
	private Preference aboutPreference;
	private Preference feedbackPreference;
	private Preference gdprPreference;
	private Preference helpPreference;
	private Preference privacyPolicyPreference;
	private PreferenceCategory forumsCategory;
	/**
	 * The application object, cast during creation. It supplies the metadata, settings, modules,
	 * URL opening and tracking used throughout the fragment.
	 */
	private ApplicationContext appContext;

	@Override
	public final void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Hands the activity back to ContextHelper after each configuration change, such as a
		// rotation.
		ContextHelper.updateActivity(getActivity());
	}

	/**
	 * Preference listeners
	 */
	@Override
	public final boolean onPreferenceTreeClick(Preference preference) {
		// Clicks are matched by reference against the fields set in onCreatePreferencesFix(...).
		// Every branch still falls through to the superclass call at the end.
		if (preference == aboutPreference) {
			//Intent
			Intent aboutIntent = new Intent(getActivity(), AboutActivity.class);
			// Request code 0. onActivityResult(...) only forwards to the superclass, so the
			// returned result is not acted on here.
			startActivityForResult(aboutIntent, 0);
		} else if (preference == feedbackPreference) {
			//package manager
			PackageManager pm = getActivity().getPackageManager();
			PackageInfo pi;
			try {
				// Flag 0 asks only for the basic package info, which already includes versionName
				// and versionCode.
				pi = pm.getPackageInfo(getActivity().getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException e) {
				// Fallback values, so the environment block can still be built when the lookup
				// fails.
				pi = new PackageInfo();
				pi.versionName = "unknown";
				pi.versionCode = 69;
			}

			//Prapare os env info
			Date now = new Date();
			String version = pi.versionName;
			int build = pi.versionCode;
			// Dots and underscores separate the date, time and zone fields. zzz gives the short
			// time zone name.
			SimpleDateFormat df = new SimpleDateFormat("yyyy.MM.dd_HH.mm.ss_zzz");

			StringBuilder sb = new StringBuilder();
			sb.append("\n\n\n");
			sb.append("-------- Environment --------\n");
			sb.append("Time\t= " + df.format(now) + "\n");
			sb.append("Device\t= " + android.os.Build.FINGERPRINT + "\n");
			try {
				// MANUFACTURER is a static field, so reflection can read it with a null receiver.
				sb.append("Make\t=" + android.os.Build.class.getField("MANUFACTURER").get(null) + "\n");
			} catch (SecurityException e) {
				// The manufacturer line is left out when the field can't be read
			} catch (NoSuchFieldException e) {
			} catch (IllegalArgumentException e) {
			} catch (IllegalAccessException e) {
			}
			sb.append("Model\t= " + android.os.Build.MODEL + "\n");
			sb.append("Product\t= " + android.os.Build.PRODUCT + "\n");
			// Version and build come from pi, so they show the fallback values when the package
			// lookup failed.
			sb.append("App\t\t= " + getActivity().getPackageName() + ", version " + version + " (build " + build + ")\n");
			// getDisplayName() gives the locale name in the device's default language.
			sb.append("Locale\t= " + getResources().getConfiguration().locale.getDisplayName() + "\n");
			sb.append("Res\t\t= " + getResources().getDisplayMetrics().toString() + "\n");
			sb.append("Source Version Name: " + appContext.metadata.MetadataApplication.BuildTemplateVersionName + "\n");
			sb.append("-----------------------------\n");
			sb.append("\n");

			// Send Email For Feedback
			Intent email = new Intent(Intent.ACTION_SEND);
			email.setType("text/plain");
			// EXTRA_EMAIL takes an array of addresses. This branch can only be clicked when
			// FeedbackEmail is non-blank, because onCreatePreferencesFix(...) removes the entry
			// otherwise.
			email.putExtra(Intent.EXTRA_EMAIL, new String[] { appContext.metadata.MetadataSetting.FeedbackEmail });
			// The subject takes its version from appContext.getVersionName(), not from pi, so it
			// does not depend on the lookup above.
			email.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " (" + appContext.getVersionName() + ") " + getString(R.string.feedback));
			email.putExtra(Intent.EXTRA_TEXT, sb.toString());
			// The chooser lets the user pick a mail app. Its title reuses the feedback string.
			startActivity(Intent.createChooser(email, getString(R.string.feedback)));
		} else if (preference == helpPreference) {
			appContext.openUrl(appContext.metadata.MetadataSetting.HelpLink);
		} else if (preference == gdprPreference) {
			// Consent is cleared at once, and the entry is disabled so it cannot be tapped again
			// while this screen instance lives.
			GDPR.getInstance().resetConsent();
			gdprPreference.setEnabled(false);
		} else if (preference == privacyPolicyPreference) {
			appContext.openUrl(appContext.metadata.MetadataSetting.PrivacyPolicyUrl);
		} else if (preference == clearSearchHistoryPreference) {
			// The authority must match the suggestion provider registered as
			// "<package>.suggestion.provider". The mode must match the mode the provider was set up
			// with.
			SearchRecentSuggestions suggestions = new SearchRecentSuggestions(getActivity(), appContext.getPackageName() + ".suggestion.provider", SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES);
			suggestions.clearHistory();
			clearSearchHistoryPreference.setEnabled(false);
		}
		// Every tap reaches the base class, matched above or not, so its own handling still runs.
		return super.onPreferenceTreeClick(preference);
	}

	@Override
	public final void onCreatePreferencesFix(String rootKey) {
		// This must come first, because every metadata check below and the click handler read
		// appContext.
		appContext = (ApplicationContext) getActivity().getApplicationContext();

		//Update basecontext
		ContextHelper.updateBaseContext(appContext);

		//Add the settings xml
		this.setPreferencesFromResource(R.xml.settings, rootKey);

		//Setup about preference
		aboutPreference = findPreference("SETTINGS_ABOUT");
		feedbackPreference = findPreference("SETTINGS_FEEDBACK");
		privacyPolicyPreference = findPreference("SETTINGS_PRIVACY_POLICY");
		gdprPreference = findPreference("SETTINGS_GDPR");
		helpPreference = findPreference("SETTINGS_HELP");

		getString(R.string.settings_clearsearchhistory_title);

		//Hide privacy policy if empty
		if (appContext.metadata.MetadataSetting.PrivacyPolicyUrl == null || appContext.metadata.MetadataSetting.PrivacyPolicyUrl.trim().equals("")) {
			// The value is trimmed before the comparison, so a null value and a value made only of
			// spaces both remove the entry.
			PreferenceCategory category = (PreferenceCategory) findPreference("SETTINGS_OTHER");
			category.removePreference(privacyPolicyPreference);
		}

		// Hide Gdpr
		if (!appContext.metadata.MetadataSetting.IsGDPREnabled || !(GDPR.getInstance().getConsentState().consent == GDPRConsent.PERSONAL_CONSENT || GDPR.getInstance().getConsentState().consent == GDPRConsent.NO_CONSENT || GDPR
				.getInstance().getConsentState().consent == GDPRConsent.NON_PERSONAL_CONSENT_ONLY)) {
			// The GDPR entry stays only when GDPR is enabled in metadata and the stored value is
			// one of the three listed GDPRConsent states. Any other state removes it.
			PreferenceCategory category = (PreferenceCategory) findPreference("SETTINGS_OTHER");
			category.removePreference(gdprPreference);
		}

		//Hide help if empty
		if (appContext.metadata.MetadataSetting.HelpLink == null || appContext.metadata.MetadataSetting.HelpLink.trim().equals("")) {
			PreferenceCategory category = (PreferenceCategory) findPreference("SETTINGS_OTHER");
			category.removePreference(helpPreference);
		}

		//Hide feedback if empty
		if (appContext.metadata.MetadataSetting.FeedbackEmail == null || appContext.metadata.MetadataSetting.FeedbackEmail.trim().equals("")) {
			PreferenceCategory category = (PreferenceCategory) findPreference("SETTINGS_OTHER");
			category.removePreference(feedbackPreference);
		}

		//Hide forum setting
		try {
			//Check for forum modules
			forumsCategory = (PreferenceCategory) findPreference("SETTINGS_FORUMS");
			// The first module whose type equals "Forum", ignoring case ("forum" and "FORUM" also
			// match), keeps the forums category. The loop stops at that match.
			List<Module> modules = appContext.dataManager.getModules();
			// Starts as true, so an empty module list also removes the forums category.
			boolean removedForum = true;
			for (Module module : modules) {
				if (module.getType().equalsIgnoreCase("Forum")) {
					removedForum = false;
					break;
				}
			}
			if (removedForum) {
				//If no forum category
				//Remove forum category
				PreferenceScreen root = (PreferenceScreen) findPreference("SETTING_ROOT");
				// The forums category sits directly under the root screen, so it is removed from
				// there rather than from SETTINGS_OTHER.
				root.removePreference(forumsCategory);
			}
		} catch (Exception ex) {
			// Exceptions are logged and swallowed, so the rest of the screen is still set up.
			ErrorLogger.log(ex);
		}

		//Hide help if null
		if (appContext.metadata.MetadataSetting.HelpLink == null || appContext.metadata.MetadataSetting.HelpLink.trim().equals("")) {
			PreferenceCategory category = (PreferenceCategory) findPreference("SETTINGS_OTHER");
			category.removePreference(helpPreference);
		}

		//Get ClearSearchHistory Preference
		clearSearchHistoryPreference = (PreferenceScreen) findPreference("SETTINGS_CLEARSEARCHHISTORY");

		//Setup language preference
		ListPreference displayLanguagePreference = (ListPreference) this.findPreference("SETTINGS_DISPLAY_LANGUAGEV3");
		// These are parallel arrays filled in metadata order. Index i holds a language's name in
		// the entries and its locale code in the stored values. With two languages, the list shows
		// both names and saves the code at the chosen index.
		String[] typeLang = new String[appContext.metadata.MetadataLanguages.size()];
		String[] typeLangCode = new String[appContext.metadata.MetadataLanguages.size()];
		int i = 0;
		for (MetadataLanguage lang : appContext.metadata.MetadataLanguages) {
			typeLang[i] = lang.Name;
			typeLangCode[i] = lang.LocaleCode;
			i++;
		}
		displayLanguagePreference.setEntries(typeLang);
		displayLanguagePreference.setEntryValues(typeLangCode);

		//Setup update interval preference
		Preference updateIntervalPreference = findPreference("SETTINGS_UPDATES_UPDATEINTERVALV3");
		// The interval entry starts enabled only when auto-update is on. The listener below keeps
		// it in step with later toggles.
		updateIntervalPreference.setEnabled(appContext.settingsManager.isAutoUpdateEnabled());
		Preference updatePreference = findPreference("SETTINGS_UPDATES_AUTOV3");
		updatePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				Preference updateIntervalPreference = findPreference("SETTINGS_UPDATES_UPDATEINTERVALV3");
				// newValue is the switch's new Boolean. Returning true lets the change be saved.
				boolean value = (Boolean) newValue;
				updateIntervalPreference.setEnabled(value);
				return true;
			}
		});

		//Setup notification preferences
		Preference ringtoneCustomizePreference = findPreference("SETTINGS_NOTIFICATIONS_RINGTONEV3");
		// All three notification options follow the main notification switch, both here at startup
		// and later through the listener.
		ringtoneCustomizePreference.setEnabled(appContext.settingsManager.isNotificationEnabled());
		Preference vibratePreference = findPreference("SETTINGS_NOTIFICATIONS_VIBRATEV3");
		vibratePreference.setEnabled(appContext.settingsManager.isNotificationEnabled());
		Preference flashlightPreference = findPreference("SETTINGS_NOTIFICATIONS_FLASHLIGHTV3");
		flashlightPreference.setEnabled(appContext.settingsManager.isNotificationEnabled());
		Preference notificationPreference = findPreference("SETTINGS_NOTIFICATIONS_NOTIFICATIONV3");
		notificationPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				Preference ringtoneCustomizePreference = findPreference("SETTINGS_NOTIFICATIONS_RINGTONEV3");
				Preference vibratePreference = findPreference("SETTINGS_NOTIFICATIONS_VIBRATEV3");
				Preference flashlightPreference = findPreference("SETTINGS_NOTIFICATIONS_FLASHLIGHTV3");
				// The same Boolean drives all three entries, so they are always enabled or
				// disabled together. Returning true keeps the new value.
				boolean isEnabled = (Boolean) newValue;
				ringtoneCustomizePreference.setEnabled(isEnabled);
				vibratePreference.setEnabled(isEnabled);
				flashlightPreference.setEnabled(isEnabled);
				return true;
			}
		});

		//Setup forums preferences
		//forums signature customization
		this.signatureCustomizePreference = (EditTextPreference) findPreference("SETTINGS_FORUMS_SIGNATURE_CUSTOMIZE");
		if (signatureCustomizePreference != null) {
			signatureCustomizePreference.setDialogTitle(getString(R.string.signature));
		}

		this.signatureOptionPreference = (ListPreference) findPreference("SETTINGS_FORUMS_SIGNATURE_OPTION");
		if (signatureOptionPreference != null) {
			// Entries are built in a fixed order: none, two device-based signatures, then
			// customize. The entry values are not set here, and ListPreference pairs entries with
			// values by index, so the values in the XML must list the four choices in this order.
			List<CharSequence> entries = new ArrayList<CharSequence>();
			entries.add(getString(R.string.none));
			try {
				// The placeholders are filled with the device model and the app name. If
				// formatting throws, the unformatted string is added, so the list still has four
				// entries.
				entries.add(String.format(getString(R.string.forum_signature_2), android.os.Build.MODEL, getString(R.string.app_name)));
			} catch (Exception ex) {
				entries.add(getString(R.string.forum_signature_2));
				ErrorLogger.log(ex);
			}

			try {
				// Takes only the device model. The same fallback applies if formatting fails.
				entries.add(String.format(getString(R.string.forum_signature_3), android.os.Build.MODEL));
			} catch (Exception ex) {
				entries.add(getString(R.string.forum_signature_3));
				ErrorLogger.log(ex);
			}

			entries.add(getString(R.string.customize));
			signatureOptionPreference.setEntries(entries.toArray(new CharSequence[entries.size()]));
		}

		try {
			// The language entry is removed only after its lists were filled above, so those
			// lookups still find it. Any failure is logged without stopping setup.
			if (!appContext.metadata.MetadataSetting.IsShowDisplayLanguage) {
				PreferenceCategory category = (PreferenceCategory) findPreference("SETTINGS_DISPLAY_CATEGORY_GENERAL");
				category.removePreference(findPreference("SETTINGS_DISPLAY_LANGUAGEV3"));
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}

		//Tracker
		appContext.tracker.trackScreen("Settings");
	}

	@Override
	public final void onResume() {
		super.onResume();
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
