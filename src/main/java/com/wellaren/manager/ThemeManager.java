/*
 * Wraps the metadata theme and derives a dark or light mode from it.
 */
package com.wellaren.manager;

import com.wellaren.metadata.MetadataTheme;

public final class ThemeManager {
	public enum ThemeMode { DARK, LIGHT }

	public final MetadataTheme theme;

	public ThemeManager(MetadataTheme theme) {
		this.theme = theme;
	}

	public ThemeMode getThemeMode() {
		// The match is case-sensitive: "dark" or a colour such as "#000000" gives LIGHT.
		return "DARK".equals(theme.PrimaryBgColor) ? ThemeMode.DARK : ThemeMode.LIGHT;
	}
}
