/*
 * Reads one download setting from the default shared preferences, the same store that
 * SettingsManager reads.
 */
package com.wellaren.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.preference.PreferenceManager;

public final class NetworkManager {
	/**
	 * The store is opened once, but getBoolean reads the current value on every call, so changes
	 * show up without building a new manager.
	 */
	private final SharedPreferences preferences;

	public NetworkManager(Context context) {
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	/** Whether downloads wait for Wi-Fi; off unless stored. */
	public boolean isWifiOnly() {
		return preferences.getBoolean("SETTINGS_DOWNLOADS_WIFIONLYV3", false);
	}
}
