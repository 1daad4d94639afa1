/*
 * Reads two on/off settings from the default shared preferences each time they are asked for.
 */
package com.wellaren.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.preference.PreferenceManager;

/**
 * The settings that the settings screen writes, with the defaults of xml/settings.
 */
public final class SettingsManager {
	private final SharedPreferences preferences;

	public SettingsManager(Context context) {
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public boolean isAutoUpdateEnabled() {
		// Both settings default to true, so a fresh install has updates and notifications on until
		// the user turns them off.
		return preferences.getBoolean("SETTINGS_UPDATES_AUTOV3", true);
	}

	public boolean isNotificationEnabled() {
		return preferences.getBoolean("SETTINGS_NOTIFICATIONS_NOTIFICATIONV3", true);
	}
}
