/*
 * Gson target for the MetadataApplication object in metadata.json, holding one string field.
 */
package com.wellaren.metadata;

public final class MetadataApplication {
	public String BuildTemplateVersionName;
}
