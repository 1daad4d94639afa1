package com.wellaren.metadata;

import com.wellaren.data.Module;

import java.util.List;

/**
 * The app's metadata, mapped from the metadata.json asset.
 */
public final class Metadata {
	public MetadataApplication MetadataApplication;
	public MetadataSetting MetadataSetting;
	public List<MetadataLanguage> MetadataLanguages;
	public MetadataTheme MetadataTheme;
	public List<Module> Modules;
}
