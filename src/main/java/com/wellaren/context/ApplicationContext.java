/*
 * Runs once per process, before any activity. It reads metadata.json from assets with Gson, then
 * builds the managers that screens reach through the public fields after casting
 * getApplicationContext(). The order of construction matters: ThemeManager and DataManager take
 * parts of the metadata, and ForumManager takes the DataManager. It also builds a user agent
 * string and adds a new-task flag to every activity it starts.
 */
package com.wellaren.context;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.WebSettings;

import com.google.gson.Gson;
import com.wellaren.manager.CredentialStore;
import com.wellaren.manager.DataManager;
import com.wellaren.manager.FileManager;
import com.wellaren.manager.ForumManager;
import com.wellaren.manager.MediaManager;
import com.wellaren.manager.NetworkManager;
import com.wellaren.manager.SettingsManager;
import com.wellaren.manager.ThemeManager;
import com.wellaren.manager.Tracker;
import com.wellaren.metadata.Metadata;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * The application: creates the managers once, from the metadata.json asset.
 */
public class ApplicationContext extends Application {
	public Metadata metadata;
	public ThemeManager themeManager;
	public DataManager dataManager;
	public ForumManager forumManager;
	public CredentialStore credentialStore;
	public SettingsManager settingsManager;
	public NetworkManager networkManager;
	public FileManager fileManager;
	public Tracker tracker;
	public MediaManager mediaPlayer;
	public String userAgent;

	@Override
	public void onCreate() {
		super.onCreate();
		try {
			// A missing or unreadable asset stops the app with IllegalStateException, so the
			// managers are never left unbuilt.
			Reader reader = new InputStreamReader(getAssets().open("metadata.json"), "UTF-8");
			// Gson matches JSON keys to the field names exactly as written, such as MetadataTheme
			// and Modules in Metadata.
			metadata = new Gson().fromJson(reader, Metadata.class);
			reader.close();
		} catch (IOException ex) {
			throw new IllegalStateException("metadata.json can't be read", ex);
		}
		themeManager = new ThemeManager(metadata.MetadataTheme);
		dataManager = new DataManager(metadata.Modules);
		forumManager = new ForumManager(dataManager);
		credentialStore = new CredentialStore(this);
		settingsManager = new SettingsManager(this);
		networkManager = new NetworkManager(this);
		fileManager = new FileManager();
		tracker = new Tracker();
		mediaPlayer = new MediaManager();
		// Built from the WebView's default agent, a space, the package name, a slash and the
		// versionName.
		userAgent = WebSettings.getDefaultUserAgent(this) + " " + getPackageName() + "/" + getVersionName();
	}

	public String getVersionName() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException ex) {
			// Looking up the app's own package always finds it, so the checked exception is
			// wrapped in an unchecked one.
			throw new IllegalStateException(ex);
		}
	}

	public void openUrl(String url) {
		// The URL goes to whichever app handles ACTION_VIEW; if none is installed, startActivity
		// throws ActivityNotFoundException.
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	/** The screens start activities from this context, where Android asks for a new task. */
	@Override
	public void startActivity(Intent intent) {
		// addFlags changes the caller's Intent and returns it, so the flag stays on that Intent
		// after the call.
		super.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}
}
