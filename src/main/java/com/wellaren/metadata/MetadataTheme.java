package com.wellaren.metadata;

public final class MetadataTheme {
	/** "DARK" selects the dark theme; any other value the light one. */
	public String PrimaryBgColor;
	/** "#RRGGBB" */
	public String ActionBarBgColor;
}
