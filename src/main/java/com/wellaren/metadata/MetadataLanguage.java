/*
 * Gson target for each MetadataLanguages entry, pairing a display name with a locale code.
 */
package com.wellaren.metadata;

public final class MetadataLanguage {
	public String Name;
	public String LocaleCode;
}
