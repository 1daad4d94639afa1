package com.wellaren.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.support.v7.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Applies the display language chosen under SETTINGS_DISPLAY_LANGUAGEV3; with none chosen the
 * system's stays.
 */
public final class ContextHelper {
	private ContextHelper() {
	}

	/** Applies it to the app and to the activity. */
	public static void updateActivity(Activity activity) {
		updateBaseContext(activity.getApplicationContext());
		updateBaseContext(activity);
	}

	public static void updateBaseContext(Context context) {
		String localeCode = PreferenceManager.getDefaultSharedPreferences(context).getString("SETTINGS_DISPLAY_LANGUAGEV3", null);
		if (TextUtils.isEmpty(localeCode))
			return;
		Resources resources = context.getResources();
		Configuration config = new Configuration(resources.getConfiguration());
		config.setLocale(Locale.forLanguageTag(localeCode));
		resources.updateConfiguration(config, resources.getDisplayMetrics());
	}
}
